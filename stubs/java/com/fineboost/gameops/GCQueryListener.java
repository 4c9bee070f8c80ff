package com.fineboost.gameops;

/** Stand-in for Fineboost's gift code query listener. */
public interface GCQueryListener {
    void onCompleted(GameCode gameCode);

    void onFailed(int error, String errorMsg);
}
