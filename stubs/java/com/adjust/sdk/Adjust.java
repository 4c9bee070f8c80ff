package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import stubs.StubData;

/**
 * Stand-in for the Adjust SDK, whose ids and attribution only Adjust's servers give. initSdk keeps
 * the config, makes the install's adid and then reports the install's attribution, read from
 * stubs.properties, to the attribution-changed listener once. Tracking calls log what they are
 * given under the tag "Adjust"; nothing leaves the machine. Answers come on the main thread.
 */
public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;
    private static String adid;
    private static AdjustAttribution attribution;

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        Log.i(TAG, "initSdk appToken=" + config.appToken + " environment=" + config.environment);
        post(() -> {
            attribution = installAttribution();
            if (config.onAttributionChangedListener != null) {
                config.onAttributionChangedListener.onAttributionChanged(attribution);
            }
        });
    }

    private static AdjustAttribution installAttribution() {
        AdjustAttribution a = new AdjustAttribution();
        a.trackerToken = StubData.get("adjust.trackerToken");
        a.network = StubData.get("adjust.network");
        a.campaign = StubData.get("adjust.campaign");
        a.adgroup = StubData.get("adjust.adgroup");
        a.creative = StubData.get("adjust.creative");
        a.costType = StubData.get("adjust.costType");
        String cost = StubData.get("adjust.costAmount");
        a.costAmount = cost == null ? null : Double.valueOf(cost);
        a.costCurrency = StubData.get("adjust.costCurrency");
        a.fbInstallReferrer = StubData.get("adjust.fbInstallReferrer");
        return a;
    }

    /** Answers null before initSdk, as the SDK does before it has an id. */
    public static void getAdid(OnAdidReadListener listener) {
        post(() -> listener.onAdidRead(adid));
    }

    /** Answers null until the attribution has arrived. */
    public static void getAttribution(OnAttributionReadListener listener) {
        post(() -> listener.onAttributionRead(attribution));
    }

    /**
     * Adjust sends events to its servers, but this stub only logs them, as it also does for ad
     * revenue and sharing.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event.eventToken + (event.revenue == null ? "" : " revenue=" + event.revenue + " " + event.currency)
                + " callback=" + event.callbackParameters
                + " partner=" + event.partnerParameters);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i(TAG, "trackAdRevenue " + adRevenue.source + " revenue=" + adRevenue.revenue + " " + adRevenue.currency
                + " network=" + adRevenue.adRevenueNetwork + " unit=" + adRevenue.adRevenueUnit
                + " placement=" + adRevenue.adRevenuePlacement);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.i(TAG, "trackThirdPartySharing enabled=" + sharing.isEnabled + " options=" + sharing.granularOptions);
    }

    public static void gdprForgetMe(Context context) {
        Log.i(TAG, "gdprForgetMe adid=" + adid);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
