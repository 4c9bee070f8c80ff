package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

/** Stand-in for Play Games Services v2, a sign-in service not served here: initialize only logs. */
public class PlayGamesSdk {
    public static void initialize(Context context) {
        Log.i("PlayGames", "PlayGamesSdk.initialize");
    }
}
