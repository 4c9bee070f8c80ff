package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.StubData;

/**
 * Stand-in for Google Play Billing's client, a billing service not served here. Its catalog is in
 * stubs.properties (billing.*), and so is what the service does on connection (billing.service).
 * It answers unpaid: a billing flow ends cancelled by the user, unless a test has called
 * payForTest for that product; a paid flow gives one purchased item with a fresh order id and
 * token, owned until consumed. Answers come on the main thread.
 */
public final class BillingClient {
    private static final Map<String, Boolean> paidForTest = new HashMap<>();
    private static final Map<String, Boolean> issuedTokens = new HashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: the next billing flow for productId is paid, by a licence tester or for real. */
    public static synchronized void payForTest(String productId, boolean licenceTester) {
        paidForTest.put(productId, licenceTester);
    }

    /** Whether a paid flow issued this token as a licence tester's purchase; null for a token that no paid flow issued. */
    public static synchronized Boolean paidByLicenceTester(String purchaseToken) {
        return issuedTokens.get(purchaseToken);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Where the library binds to the Play Store's billing service, this only reads
     * billing.service: "unavailable" fails setup, "disconnected" reports a lost connection just
     * after setup finishes, and any other value connects.
     */
    public void startConnection(BillingClientStateListener listener) {
        String service = StubData.get("billing.service");
        post(() -> {
            if ("unavailable".equals(service)) {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "billing unavailable"));
                return;
            }
            ready = true;
            if ("disconnected".equals(service)) {
                post(() -> {
                    ready = false;
                    listener.onBillingServiceDisconnected();
                });
            }
            listener.onBillingSetupFinished(ok());
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            if (!ready) {
                listener.onProductDetailsResponse(disconnected(), found);
                return;
            }
            for (QueryProductDetailsParams.Product product : params.products) {
                String line = StubData.get("billing." + product.productId);
                String[] f = line == null ? null : line.split("\\|", -1);
                if (f != null && f.length == 5 && f[0].equals(product.productType)) {
                    found.add(new ProductDetails(product.productId, f[0], f[1], f[2], f[3], f[4]));
                }
            }
            listener.onProductDetailsResponse(ok(), found);
        });
    }

    /**
     * The activity is ignored and no purchase screen is shown; only the first product in the
     * params is bought, and OK comes back before the flow's answer is posted.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        post(() -> {
            Purchase purchase;
            synchronized (BillingClient.class) {
                Boolean licenceTester = paidForTest.remove(details.getProductId());
                if (licenceTester == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user cancelled"), null);
                    return;
                }
                String orderId = "GPA." + UUID.randomUUID().toString().toUpperCase().substring(0, 23);
                purchase = new Purchase(orderId, details.getProductId(), details.getProductType(),
                        UUID.randomUUID().toString(), System.currentTimeMillis(), context.getPackageName());
                issuedTokens.put(purchase.getPurchaseToken(), licenceTester);
                owned.put(purchase.getPurchaseToken(), purchase);
            }
            purchasesUpdatedListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        });
        return ok();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        post(() -> {
            List<Purchase> found = new ArrayList<>();
            if (!ready) {
                listener.onQueryPurchasesResponse(disconnected(), found);
                return;
            }
            synchronized (BillingClient.class) {
                for (Purchase purchase : owned.values()) {
                    if (purchase.productType.equals(params.productType)) {
                        found.add(purchase);
                    }
                }
            }
            listener.onQueryPurchasesResponse(ok(), found);
        });
    }

    /** Consumes an owned purchase; a token that is not owned (never, or no longer) answers ITEM_NOT_OWNED. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        post(() -> {
            if (!ready) {
                listener.onConsumeResponse(disconnected(), params.purchaseToken);
                return;
            }
            boolean wasOwned;
            synchronized (BillingClient.class) {
                wasOwned = owned.remove(params.purchaseToken) != null;
            }
            listener.onConsumeResponse(wasOwned ? ok()
                    : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned"), params.purchaseToken);
        });
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "service disconnected");
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build checks neither this call nor a listener, while the library's
         * build throws when either is missing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_NOT_OWNED = 8;
    }
}
