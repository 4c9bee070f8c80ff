package com.ralvodex.sdk.purchase.log;

import android.util.Log;

/**
 * The purchase SDK's log: info only while debug is on, errors always.
 */
public class Logger2 {
    /**
     * Off by default, so info is dropped until setDebugAble(true); errors ignore this flag.
     */
    private static boolean debugAble = false;

    public static void setDebugAble(boolean debug) {
        debugAble = debug;
    }

    public static void info(String tag, String msg) {
        if (debugAble) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
