package com.fineboost.sdk.dataacqu;

import android.util.Log;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Fineboost's analytics agent: logs each event or user property map under the tag
 * "YFDataAgent" (a null map as null), and gives one id for the install.
 */
public class YFDataAgent {
    private static final String TAG = "YFDataAgent";
    private static String dataFid;

    public static void trackEvents(String eventName, Map<String, Object> properties) {
        Log.i(TAG, "trackEvents " + eventName + " " + properties);
    }

    public static void trackUserAdd(Map<String, Object> properties) {
        Log.i(TAG, "trackUserAdd " + properties);
    }

    public static void trackUserSet(Map<String, Object> properties) {
        Log.i(TAG, "trackUserSet " + properties);
    }

    public static void trackUserSetOnce(Map<String, Object> properties) {
        Log.i(TAG, "trackUserSetOnce " + properties);
    }

    public static synchronized String getDataFid() {
        if (dataFid == null) {
            dataFid = UUID.randomUUID().toString();
        }
        return dataFid;
    }
}
