package com.fineboost.gameops;

/** Stand-in for Fineboost's gift code activation listener. */
public interface GCActivateListener {
    void onCompleted(String data);

    void onError(String errorJson, int code, String message);
}
