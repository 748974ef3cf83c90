// Stand-in for Unity's player, the host that loads this plug-in; Unity itself is not rebuilt.
// It holds the current activity and logs each message sent to Unity, so that the example and
// tests can read what Unity was sent.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Logs only; Unity invokes the object's method.
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
