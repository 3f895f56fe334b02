// Stand-in for Unity: the engine side of UnitySendMessage. Each message is printed as
// "Unity <- <object>.<method>(<params>)" and recorded as "<object>.<method>(<params>)".
package com.ralbelia.stubs;

import java.util.ArrayList;
import java.util.List;

public final class UnityStandIn {
    private static final List<String> messages = new ArrayList<String>();

    private UnityStandIn() {
    }

    public static void receive(String obj, String method, String params) {
        String message = obj + "." + method + "(" + params + ")";
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("Unity <- " + message);
    }

    /** The messages received so far, oldest first (a copy). */
    public static List<String> messages() {
        synchronized (messages) {
            return new ArrayList<String>(messages);
        }
    }

    public static void clear() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
