/*
 * Stand-in for the Unity engine's player: it receives UnitySendMessage, prints each message as
 * "Unity <- <object>.<method>(<params>)" and keeps them for the host and the tests to read.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UnityPlayer {

    /** Every message received, as "<object>.<method>(<params>)". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String params) {
        String message = gameObject + "." + method + "(" + params + ")";
        messages.add(message);
        System.out.println("Unity <- " + message);
    }
}
