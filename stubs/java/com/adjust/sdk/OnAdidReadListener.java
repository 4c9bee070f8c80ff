package com.adjust.sdk;

/** Stand-in for Adjust's listener of the same name. */
public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
