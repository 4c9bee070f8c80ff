package com.fineboost.core.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import stubs.StubData;

/**
 * Stand-in for Fineboost's ad and online-parameter agent, whose ads and parameters come from the
 * vendor's servers: onCreate loads the parameters from stubs.properties (online.*) and then calls
 * the callback on the main thread; the ad calls log what they are given under the tag "Fineboost".
 */
public class BaseAgent {
    private static final String TAG = "Fineboost";
    private static final Map<String, String> onlineParameters = new HashMap<>();

    public static void onCreate(Activity activity, InfoUpdateCallback callback) {
        Log.i(TAG, "BaseAgent.onCreate");
        new Handler(Looper.getMainLooper()).post(() -> {
            onlineParameters.putAll(StubData.withPrefix("online."));
            callback.onCall();
        });
    }

    public static void autoShowPolicy(boolean autoShow) {
        Log.i(TAG, "BaseAgent.autoShowPolicy " + autoShow);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "BaseAgent.onResume");
    }

    /** "" for a name that the loaded parameters lack. */
    public static String getOnlineParameters(String name) {
        String value = onlineParameters.get(name);
        return value == null ? "" : value;
    }
}
