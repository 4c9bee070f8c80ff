package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's call logger: logs its text.
 */
public class Logger {
    public static void d(String text) {
        Log.d("SafeDK", text);
    }
}
