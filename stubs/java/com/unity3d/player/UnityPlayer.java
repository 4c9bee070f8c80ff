package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's message bridge: each message is logged under the tag "Unity"
 * as "object method text", so that a run or a test can read what the engine would receive.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("Unity", gameObject + " " + method + " " + text);
    }
}
