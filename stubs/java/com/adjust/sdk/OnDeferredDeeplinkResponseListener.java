package com.adjust.sdk;

import android.net.Uri;

/** Stand-in for Adjust's listener of the same name. */
public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
