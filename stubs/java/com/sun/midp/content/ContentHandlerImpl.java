/* Stand-in for the content handler framework's handler class: its shared empty array. */
package com.sun.midp.content;

class ContentHandlerImpl {
    static final String[] ZERO_STRINGS = {};
}
