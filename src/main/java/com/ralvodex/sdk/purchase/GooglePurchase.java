/*
 * Holds one purchase as a serializable record. from copies the store purchase's fields, its first
 * SKU and, when details are cached, the price. fromJson reads the same store-side fields back from
 * JSON with capitalized keys. The server-side fields keep their zero, false or null defaults until
 * VerifyPurchaseUtil sets some of them from a confirmed reply.
 */
package com.ralvodex.sdk.purchase;

import com.android.billingclient.api.Purchase;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A purchase as this SDK keeps it: the store's fields, then those that the purchase server fills
 * when it verifies the order.
 */
public class GooglePurchase implements Serializable {

    /**
     * Only the first SKU of the purchase is kept.
     */
    String productId;
    int purchaseState;
    long purchaseTime;
    String purchaseToken;
    /**
     * Set from the verification reply; 0 until then.
     */
    int purchaseType;
    String orderId;
    long expiryTimeMillis;
    int subPaymentState;
    long serverTimeMillis;
    long startTimeMillis;
    String priceCurrencyCode;
    /**
     * The store's formatted price text; null when no details were cached.
     */
    String price;
    int consumptionState;
    // 1 once the purchase server has verified the order, 0 before.
    int state;
    int billingResponse;
    String skuType;
    String packageName;
    /**
     * Wall-clock millis at the moment from built this object; fromJson restores the stored value
     * instead of taking a new one.
     */
    long localTime;
    String notes;
    /**
     * Price in millionths of the currency unit, for example 990000 for 0.99; 0 when no details
     * were known.
     */
    long priceAmountMicros;
    String requestToken;
    long resultTime;
    boolean autoRenewing;
    String mmpCondition;
    String callbackConfig;
    String signature;

    /**
     * Needs a purchase with at least one SKU, since it reads index 0. With details null, price and
     * currency stay null and micros stay 0.
     */
    static GooglePurchase from(Purchase purchase, String skuType, int billingResponse, String notes, GoogleDetails details) {
        GooglePurchase p = new GooglePurchase();
        p.productId = purchase.getSkus().get(0);
        p.purchaseState = purchase.getPurchaseState();
        p.purchaseTime = purchase.getPurchaseTime();
        p.purchaseToken = purchase.getPurchaseToken();
        p.orderId = purchase.getOrderId();
        p.packageName = purchase.getPackageName();
        p.skuType = skuType;
        p.billingResponse = billingResponse;
        p.notes = notes;
        p.localTime = System.currentTimeMillis();
        if (details != null) {
            p.price = details.getFormattedPrice();
            p.priceAmountMicros = details.getPriceAmountMicros();
            p.priceCurrencyCode = details.getPriceCurrencyCode();
        }
        return p;
    }

    /** Reads back what PurchaseDatabase stored of a purchase that is not verified yet. */
    static GooglePurchase fromJson(JSONObject o) {
        GooglePurchase p = new GooglePurchase();
        // Missing keys read as an empty string or 0, except Price and PriceCurrencyCode, which
        // fall back to null, as from leaves them when details are missing.
        p.productId = o.optString("ProductId");
        p.purchaseState = o.optInt("PurchaseState");
        p.purchaseTime = o.optLong("PurchaseTime");
        p.purchaseToken = o.optString("PurchaseToken");
        p.orderId = o.optString("OrderId");
        p.skuType = o.optString("SkuType");
        p.packageName = o.optString("PackageName");
        p.billingResponse = o.optInt("BillingResponse");
        p.notes = o.optString("Notes");
        p.localTime = o.optLong("LocalTime");
        p.price = o.optString("Price", null);
        p.priceAmountMicros = o.optLong("PriceAmountMicros");
        p.priceCurrencyCode = o.optString("PriceCurrencyCode", null);
        return p;
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public int getSubPaymentState() {
        return subPaymentState;
    }

    public long getServerTimeMillis() {
        return serverTimeMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPrice() {
        return price;
    }

    public int getConsumptionState() {
        return consumptionState;
    }

    public int getState() {
        return state;
    }

    public int getBillingResponse() {
        return billingResponse;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getLocalTime() {
        return localTime;
    }

    public String getNotes() {
        return notes;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public long getResultTime() {
        return resultTime;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getMmpCondition() {
        return mmpCondition;
    }

    public String getCallbackConfig() {
        return callbackConfig;
    }

    public String getSignature() {
        return signature;
    }
}
