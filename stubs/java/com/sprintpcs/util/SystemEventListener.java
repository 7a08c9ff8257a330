/* Stand-in for the carrier API's listener of system events; MIDlets implement it. */
package com.sprintpcs.util;

public interface SystemEventListener {
    void systemEvent(String name, String value);
}
