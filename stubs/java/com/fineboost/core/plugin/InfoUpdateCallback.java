package com.fineboost.core.plugin;

/** Stand-in for Fineboost's callback that its online parameters are loaded. */
public interface InfoUpdateCallback {
    void onCall();
}
