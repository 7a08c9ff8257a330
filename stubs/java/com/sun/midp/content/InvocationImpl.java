/* Stand-in for the content handler framework's invocation: the URL and content type of a request. */
package com.sun.midp.content;

import javax.microedition.content.Invocation;

class InvocationImpl {
    private String url;
    private String type;

    InvocationImpl(Invocation invocation) {
        url = invocation.getURL();
    }

    void setURL(String url) {
        this.url = url;
    }

    String getURL() {
        return url;
    }

    void setType(String type) {
        this.type = type;
    }

    String getType() {
        return type;
    }
}
