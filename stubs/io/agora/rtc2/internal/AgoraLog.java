/*
 * Stand-in for Agora's log (not served): each line goes to android.util.Log.
 */
package io.agora.rtc2.internal;

import android.util.Log;

public class AgoraLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
