/*
 * Sends each purchase to the verification endpoint and records the outcome. verifyPurchase stores
 * the order in PurchaseDatabase if it is absent, then posts it, retrying up to maxVerifyTime
 * tries. On HTTP 200 with a reply code of 0, request fills the server fields, the stored order's
 * status is updated and onVerifyFinish runs; otherwise onVerifyError gets the last code. build
 * must run before verifyPurchase, because it sets database; it also resends one stored unverified
 * order. All store access and requests run in the worker's order of submission, one at a time.
 */
package com.ralvodex.sdk.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.log.Logger2;
import com.ralvodex.sdk.purchase.store.PurchaseConfig;
import com.ralvodex.sdk.purchase.store.PurchaseDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies purchases with the purchase server at PurchaseConfig.consumptionUrl, keeping each order
 * in PurchaseDatabase until the server confirms it. Requests run on one worker thread; the
 * listener is called on the main thread.
 */
public class VerifyPurchaseUtil {
    private static final String TAG = "VerifyPurchaseUtil";
    /**
     * Pause taken before each retry, never before the first try.
     */
    private static final int RETRY_PAUSE_MS = 100;
    /**
     * Used for both connect and read, so one try against a silent server can take about 20000 ms.
     */
    private static final int TIMEOUT_MS = 10000;
    private static VerifyPurchaseUtil instance = null;

    // The most tries of one order's verification in one run, counted in tries.
    private int maxVerifyTime = 1;
    private OnVerifyPurchaseListener onVerifyPurchaseListener;
    /**
     * Null until build sets it; the tasks that verifyPurchase queues read it.
     */
    private PurchaseDatabase database;
    /**
     * One thread, so a slow try or a retry pause delays every order queued behind it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static VerifyPurchaseUtil getInstance() {
        if (instance == null) {
            instance = new VerifyPurchaseUtil();
        }
        return instance;
    }

    /** @param maxVerifyTime the most tries of one order in one run */
    public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) {
        this.maxVerifyTime = maxVerifyTime;
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        onVerifyPurchaseListener = listener;
        return this;
    }

    /** Opens the order store and tries again the earliest order that the server has not verified. */
    public VerifyPurchaseUtil build(Activity activity) {
        database = PurchaseDatabase.getInstance(activity);
        worker.execute(() -> {
            // Only the one order returned here is retried per build.
            JSONObject failed = database.findEarliestFailedOrder();
            if (failed == null) {
                return;
            }
            try {
                // The stored order keeps the purchase as JSON text under "__purchase". Unreadable
                // text is only logged and nothing is retried.
                verify(GooglePurchase.fromJson(new JSONObject(failed.getString("__purchase"))));
            } catch (JSONException e) {
                Logger2.error(TAG, "stored order can't be read: " + e.getMessage());
            }
        });
        return this;
    }

    public void verifyPurchase(int responseCode, Purchase purchase, String notes) {
        // Built on the caller's thread, with the billing cache's details for the first SKU; the
        // notes travel with it into the request body.
        GooglePurchase googlePurchase = GooglePurchase.from(purchase, BillingClient.ProductType.INAPP, responseCode, notes,
                GoogleBillingUtil.getInstance().getDetails(purchase.getSkus().get(0)));
        worker.execute(() -> {
            // An order already stored, such as one retried by build, is not inserted twice, but it
            // is verified again either way.
            if (!database.orderExists(googlePurchase.getOrderId())) {
                database.insertVerifyOrder(googlePurchase.getOrderId(), System.currentTimeMillis(), googlePurchase);
            }
            verify(googlePurchase);
        });
    }

    // On the worker thread.
    private void verify(GooglePurchase purchase) {
        int code = -1;
        // With maxVerifyTime 3, try 1 runs at once and tries 2 and 3 each follow a 100 ms pause. A
        // value below 1 sends no request and reports -1.
        for (int tries = 1; tries <= maxVerifyTime; tries++) {
            if (tries > 1) {
                try {
                    Thread.sleep(RETRY_PAUSE_MS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops retrying; the error report below still
                    // follows, with the last code.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            code = request(purchase);
            if (code == HttpURLConnection.HTTP_OK) {
                // The stored status changes only on confirmation; a failure leaves the store
                // untouched here.
                database.updateVerifyStatus(purchase.getOrderId(), purchase);
                onMain(() -> onVerifyPurchaseListener.onVerifyFinish(purchase));
                return;
            }
            Logger2.error(TAG, "verify " + purchase.getOrderId() + " try " + tries + " failed: " + code);
        }
        // Copied into an effectively final local so the lambda can capture it.
        int failedCode = code;
        onMain(() -> onVerifyPurchaseListener.onVerifyError(failedCode, purchase));
    }

    /**
     * Posts the purchase and its notes; on the server's confirmation fills the purchase's server
     * fields. Returns the HTTP status, or -1 when the server can't be reached or its reply is not
     * a confirmation.
     */
    private int request(GooglePurchase purchase) {
        HttpURLConnection connection = null;
        try {
            // org.json's put removes the key for a null value, so null notes are left out of the
            // body.
            JSONObject body = new JSONObject()
                    .put("packageName", purchase.getPackageName())
                    .put("productId", purchase.getProductId())
                    .put("orderId", purchase.getOrderId())
                    .put("purchaseToken", purchase.getPurchaseToken())
                    .put("purchaseTime", purchase.getPurchaseTime())
                    .put("skuType", purchase.getSkuType())
                    .put("notes", purchase.getNotes())
                    .put("apiVersion", PurchaseConfig.apiVersion);
            connection = (HttpURLConnection) new URL(PurchaseConfig.consumptionUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Closing the stream ends the body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            JSONObject reply;
            try (InputStream in = connection.getInputStream()) {
                reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A 200 reply with no code, or with any code other than 0, counts as failure -1, so
            // the loop tries again.
            if (reply.optInt("code", -1) != 0) {
                return -1;
            }
            purchase.purchaseType = reply.optInt("purchaseType");
            purchase.serverTimeMillis = reply.optLong("serverTimeMillis");
            purchase.consumptionState = reply.optInt("consumptionState");
            purchase.resultTime = System.currentTimeMillis();
            // state 1 marks the order as verified; resultTime comes from the local clock, not from
            // the server.
            purchase.state = 1;
            return status;
        } catch (IOException | JSONException e) {
            Logger2.error(TAG, "verify request failed: " + e.getMessage());
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void onMain(Runnable call) {
        // Posts instead of running directly, so the listener runs after the main thread's current
        // work, even when called from it.
        new Handler(Looper.getMainLooper()).post(call);
    }

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);

        void onVerifyError(int responseCode, GooglePurchase purchase);
    }
}
