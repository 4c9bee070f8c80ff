/*
 * Built from plain fields, without the original JSON and signature that the library's purchase
 * carries.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

/** Stand-in for Google Play Billing's purchase: what the store gives for a bought product. */
public final class Purchase {
    private final String orderId;
    private final String productId;
    final String productType;
    private final String purchaseToken;
    private final long purchaseTime;
    private final String packageName;

    Purchase(String orderId, String productId, String productType, String purchaseToken, long purchaseTime, String packageName) {
        this.orderId = orderId;
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.packageName = packageName;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(productId));
    }

    public String getOrderId() {
        return orderId;
    }

    /** The stand-in's flows give purchased items only. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
