package com.ralvodex.sdk.purchase.store;

public abstract class PurchaseConfig {
    public static String packageName;
    public static String channel;
    public static String appKey;
    public static String appId;
    public static String deviceId;
    public static String userId;
    public static String region;
    public static String token;
    public static String appSecret;

    public static String apiVersion = "1";

    public static String consumptionUrl = "https://iap.vendor.example/api/purchase/google/consumption";
    public static String refundUrl = "https://xt.vendor.example/iap/subscribe/google/refund";
    public static String revokeUrl = "https://xt.vendor.example/iap/subscribe/google/revoke";
    public static String cancelUrl = "https://xt.vendor.example/iap/subscribe/google/cancel";

}
