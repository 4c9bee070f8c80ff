package com.platinmods;

import android.content.Context;

/**
 * Stand-in for the mod loader's injection hook: does nothing.
 */
public class Injection {
    public static void Start(Context context) {
    }
}
