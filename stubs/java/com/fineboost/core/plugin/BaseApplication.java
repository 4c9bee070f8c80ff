package com.fineboost.core.plugin;

import android.app.Application;
import android.util.Log;

/** Stand-in for Fineboost's application hook: logs that it was called. */
public class BaseApplication {
    public static void init(Application application) {
        Log.i("Fineboost", "BaseApplication.init " + application.getPackageName());
    }
}
