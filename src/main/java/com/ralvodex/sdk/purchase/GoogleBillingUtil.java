/*
 * Drives Google Play Billing through one shared BillingClient. build connects and, once ready,
 * asks for product details for the in-app ids, and for the subscription ids when any are set,
 * caching each answer by product id. purchaseInApp launches a flow only for a SKU found in that
 * cache, so a details query must have finished first. Purchase updates and owned-purchase queries
 * both record purchases by order id, which updateStatus later looks up to consume the token when
 * auto-consume is on. Outcomes go to the matching listener, and each report is skipped when that
 * listener is null.
 */
package com.ralvodex.sdk.purchase;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralvodex.sdk.purchase.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton over Google Play Billing's BillingClient: connects, asks for the details of the
 * configured SKUs, buys, lists the owned purchases and consumes them, and reports each step to the
 * listeners set before build.
 */
public class GoogleBillingUtil {
    private static final String TAG = "GoogleBillingUtil";
    private static GoogleBillingUtil instance = null;

    /**
     * Product ids whose details are asked for as in-app items on each successful build.
     */
    private String[] inAppSKUS = {};
    /**
     * Subscription ids; they are queried only when the array is non-empty.
     */
    private String[] subsSKUS = {};
    /**
     * When true, updateStatus consumes an order reported as purchased; with the default false,
     * nothing is ever consumed.
     */
    private boolean autoConsumeAsync = false;

    private OnStartSetupFinishedListener onStartSetupFinishedListener;
    private OnQueryFinishedListener onQueryFinishedListener;
    private OnQueryUnConsumeOrderListener onQueryUnConsumeOrderListener;
    private OnPurchaseFinishedListener onPurchaseFinishedListener;
    private OnConsumeFinishedListener onConsumeFinishedListener;
    private OnQueryHistoryQurchaseListener onQueryHistoryQurchaseListener;

    private BillingClient billingClient;
    /**
     * Details keyed by product id from every details answer; getDetails, purchaseInApp and the
     * price fields of GooglePurchase read it. Entries are replaced by newer answers and never
     * removed.
     */
    private final Map<String, GoogleDetails> googleDetails = new HashMap<>();
    /**
     * Purchases keyed by order id, filled from purchase updates and owned-purchase queries, so
     * updateStatus can turn an order id back into its purchase token.
     */
    private final Map<String, Purchase> purchasesByOrder = new HashMap<>();
    /**
     * Tokens that the store confirmed as consumed in this process; the set is not persisted, so a
     * new process starts empty.
     */
    private final Set<String> consumedTokens = new HashSet<>();

    /**
     * Creates the instance on first use; the setters return it, so configuration can be chained
     * before build.
     */
    public static GoogleBillingUtil getInstance() {
        if (instance == null) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    public GoogleBillingUtil setDebugAble(boolean debugAble) {
        Logger2.setDebugAble(debugAble);
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] inAppSKUS) {
        this.inAppSKUS = inAppSKUS;
        return this;
    }

    public GoogleBillingUtil setSubsSKUS(String[] subsSKUS) {
        this.subsSKUS = subsSKUS;
        return this;
    }

    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsumeAsync) {
        this.autoConsumeAsync = autoConsumeAsync;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        onStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        onQueryFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
        onQueryUnConsumeOrderListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        onPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        onConsumeFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
        onQueryHistoryQurchaseListener = listener;
        return this;
    }

    /**
     * Connects on the first call, or after the service dropped; once connected, asks for the
     * details of the SKUs again.
     */
    public GoogleBillingUtil build(Activity activity) {
        // The client is created once and reused on later builds; its listener routes every
        // purchase result to onPurchasesUpdated. It is built from the application context, so the
        // kept client holds no reference to the passed activity.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this::onPurchasesUpdated)
                    .enablePendingPurchases()
                    .build();
        }
        // A ready client skips reconnecting and only refreshes details, so calling build again is
        // how details are queried again.
        if (billingClient.isReady()) {
            queryAllDetails();
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int code = billingResult.getResponseCode();
                    Logger2.info(TAG, "onBillingSetupFinished code:" + code);
                    // A failed setup stops here with no details query, so purchaseInApp reports no
                    // details until a later build succeeds.
                    if (code != BillingClient.BillingResponseCode.OK) {
                        if (onStartSetupFinishedListener != null) {
                            onStartSetupFinishedListener.onSetupFail(code);
                        }
                        return;
                    }
                    if (onStartSetupFinishedListener != null) {
                        onStartSetupFinishedListener.onSetupSuccess();
                    }
                    queryAllDetails();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped connection is only reported; isReady is then false, so the next
                    // build call starts a new connection.
                    Logger2.error(TAG, "onBillingServiceDisconnected");
                    if (onStartSetupFinishedListener != null) {
                        onStartSetupFinishedListener.onSetupError();
                    }
                }
            });
        }
        return this;
    }

    private void queryAllDetails() {
        queryDetails(BillingClient.ProductType.INAPP, inAppSKUS);
        // Each of the two queries reports separately to the same listener, tagged with its sku
        // type.
        if (subsSKUS.length > 0) {
            queryDetails(BillingClient.ProductType.SUBS, subsSKUS);
        }
    }

    private void queryDetails(String skuType, String[] skus) {
        // A client that is not ready gets onQueryError, with no response code and no request sent.
        if (!billingClient.isReady()) {
            if (onQueryFinishedListener != null) {
                onQueryFinishedListener.onQueryError();
            }
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(skuType).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        // Details are cached before the listener check, so they are stored even with no listener;
        // on a non-OK code the received list is still cached and handed to onQueryFail.
        billingClient.queryProductDetailsAsync(params, (billingResult, detailsList) -> {
            List<GoogleDetails> result = new ArrayList<>();
            for (ProductDetails details : detailsList) {
                GoogleDetails googleDetail = new GoogleDetails();
                googleDetail.setProductDetails(details);
                googleDetails.put(details.getProductId(), googleDetail);
                result.add(googleDetail);
            }
            if (onQueryFinishedListener == null) {
                return;
            }
            int code = billingResult.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK) {
                onQueryFinishedListener.onQuerySuccess(skuType, result);
            } else {
                onQueryFinishedListener.onQueryFail(code, skuType, result);
            }
        });
    }

    /**
     * Package-visible lookup that VerifyPurchaseUtil uses for price fields; null when the SKU has
     * no cached details.
     */
    GoogleDetails getDetails(String sku) {
        return googleDetails.get(sku);
    }

    /** Launches the billing flow for a SKU whose details were received; onPurchaseError otherwise. */
    public void purchaseInApp(Activity activity, String sku) {
        GoogleDetails details = googleDetails.get(sku);
        // A null client means build never ran; a missing entry means the SKU's details never
        // arrived or the id is unknown. Both cases end in onPurchaseError.
        if (billingClient == null || details == null) {
            if (onPurchaseFinishedListener != null) {
                onPurchaseFinishedListener.onPurchaseError("no details for sku " + sku);
            }
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.getProductDetails()).build()))
                .build();
        // Only the launch result is checked here; the purchase outcome arrives later through
        // onPurchasesUpdated. A failed launch is passed to onPurchaseFailed with the launch code.
        int code = billingClient.launchBillingFlow(activity, params).getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK && onPurchaseFinishedListener != null) {
            onPurchaseFinishedListener.onPurchaseFailed(code);
        }
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        Logger2.info(TAG, "onPurchasesUpdated code:" + code);
        // Each purchase is stored before the listener check, so updateStatus can find the order
        // even when nobody listens. States other than purchased and pending are stored but not
        // reported.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                purchasesByOrder.put(purchase.getOrderId(), purchase);
                if (onPurchaseFinishedListener == null) {
                    continue;
                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    onPurchaseFinishedListener.onPurchaseCompleted(code, purchase);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    onPurchaseFinishedListener.onPurchasePending(code, purchase);
                }
            }
        } else if (onPurchaseFinishedListener != null) {
            // An OK code with a null list lands here as well and goes to onPurchaseFailed with OK
            // as its code.
            if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                onPurchaseFinishedListener.onPurchaseCanceled();
            } else {
                onPurchaseFinishedListener.onPurchaseFailed(code);
            }
        }
    }

    /** Answers the owned purchases that are not consumed yet. */
    public void queryPurchasesInApp() {
        // Without build there is no client, so the call returns with no report.
        if (billingClient == null) {
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            // With no listener the result is dropped before the loop below, so these orders are
            // not added to purchasesByOrder either.
            if (onQueryUnConsumeOrderListener == null) {
                return;
            }
            int code = billingResult.getResponseCode();
            if (code != BillingClient.BillingResponseCode.OK) {
                onQueryUnConsumeOrderListener.onQueryUnConsumeFail(code, billingResult.getDebugMessage());
                return;
            }
            List<GooglePurchase> result = new ArrayList<>();
            for (Purchase purchase : purchases) {
                purchasesByOrder.put(purchase.getOrderId(), purchase);
                // Each purchase is wrapped with the cached details of its first SKU for the price
                // fields; notes stay null.
                result.add(GooglePurchase.from(purchase, BillingClient.ProductType.INAPP, code, null,
                        googleDetails.get(purchase.getSkus().get(0))));
            }
            onQueryUnConsumeOrderListener.onQueryUnConsumeSuccess(code, result);
        });
    }

    /** Records the order's purchase state; with auto-consume on, a purchased order is consumed. */
    public void updateStatus(String orderId, int purchaseState) {
        Logger2.info(TAG, "updateStatus orderId:" + orderId + " purchaseState:" + purchaseState);
        // Only orders seen in this process can be consumed. An unknown order id, auto-consume off,
        // or any state other than purchased leaves only the log line.
        Purchase purchase = purchasesByOrder.get(orderId);
        if (autoConsumeAsync && purchase != null && purchaseState == Purchase.PurchaseState.PURCHASED) {
            consume(purchase.getPurchaseToken());
        }
    }

    private void consume(String purchaseToken) {
        // A token confirmed earlier is reported as a repeat and not sent again.
        if (consumedTokens.contains(purchaseToken)) {
            if (onConsumeFinishedListener != null) {
                onConsumeFinishedListener.onRepeatConsume(purchaseToken);
            }
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(params, (billingResult, token) -> {
            int code = billingResult.getResponseCode();
            Logger2.info(TAG, "consume " + token + " code:" + code);
            // Only a confirmed consume is remembered, so a token whose consume failed can be sent
            // again.
            if (code == BillingClient.BillingResponseCode.OK) {
                consumedTokens.add(token);
            }
            if (onConsumeFinishedListener == null) {
                return;
            }
            if (code == BillingClient.BillingResponseCode.OK) {
                onConsumeFinishedListener.onConsumeSuccess(token);
            } else {
                onConsumeFinishedListener.onConsumeFail(code, billingResult.getDebugMessage());
            }
        });
    }

    /**
     * onSetupSuccess and onSetupFail follow the setup answer; onSetupError follows a service
     * disconnect.
     */
    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupError();

        void onSetupFail(int responseCode);
    }

    /**
     * onQueryError means the client was not ready and no request was made; onQueryFail still
     * carries whatever details arrived.
     */
    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<GoogleDetails> result);

        void onQueryFail(int responseCode, String skuType, List<GoogleDetails> result);

        void onQueryError();
    }

    /**
     * onPurchaseError covers a missing client or missing details, onPurchaseFailed a failed launch
     * or a failed update code, and onPurchaseCanceled a user cancel; completed and pending follow
     * each purchase's state.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchaseFailed(int responseCode);

        void onPurchaseCanceled();

        void onPurchasePending(int responseCode, Purchase purchase);

        void onPurchaseError(String msg);
    }

    /**
     * onRepeatConsume is called instead of a request when the token is already in the consumed
     * set.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int code, String msg);

        void onRepeatConsume(String purchaseToken);
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> result);

        void onQueryUnConsumeFail(int responseCode, String msg);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String historyJson, int codeStatus, List<Purchase> purchaseHistory);
    }
}
