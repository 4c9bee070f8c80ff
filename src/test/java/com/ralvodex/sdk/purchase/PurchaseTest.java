/*
 * Tests LongSdk's in-app purchase path against BillingClient and a local PurchaseServer that
 * receives the consumption URL. A paid purchase sends OnPayOver, is verified off the main thread,
 * stored in the order table and consumed, and then OnOrderFinish is sent. An order that cannot be
 * verified stays stored as failed until billing is built again. Each test starts with an empty
 * order table, and a started server is closed afterwards.
 */
package com.ralvodex.sdk.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.nortatro.triple.match.legend.gp.AppTest;
import com.nortatro.triple.match.legend.gp.LongSdk;
import com.ralvodex.sdk.purchase.store.PurchaseConfig;
import com.ralvodex.sdk.purchase.store.PurchaseDatabase;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.PurchaseServer;

/** In-app purchases as LongSdk drives them, and the order store and billing failures they rest on. */
public class PurchaseTest extends AppTest {
    private PurchaseServer server;

    @Before
    public void emptyOrderStore() {
        PurchaseDatabase database = PurchaseDatabase.getInstance(activity);
        database.openDatabase().delete("verorder_table", null, null);
        database.closeDatabase();
    }

    private void startServer() throws Exception {
        server = new PurchaseServer();
        // consumptionUrl is static, so a second startServer points it at the new server.
        PurchaseConfig.consumptionUrl = server.url();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.close();
        }
    }

    private void initProducts() {
        // The unknown id gets no answer from the store, so only two price lines come back, once
        // idle has delivered them.
        LongSdk.InitProductIds("coins_500,coins_3000,no_such_product");
        idle();
    }

    private static String orderId(String payOver) throws Exception {
        return new JSONObject(payOver).getString("OrderId");
    }

    @Test
    public void initProductIdsSendsTheStoresPrices() {
        initProducts();
        String expected = "coins_500|$0.99|0.00\ncoins_3000|$4.99|0.00\n";
        assertEquals(Collections.singletonList(expected), unity("OnGetIapJson"));
        assertEquals(expected, LongSdk.getIapJson());
    }

    @Test
    public void unpaidOrEmptyOrEarlyPurchasesSendNothing() {
        // None of three purchases may reach OnPayOver: one made before InitProductIds, one with an
        // empty id, and one with no payForTest set up, which the store reports as cancelled.
        LongSdk.BuyCoins("coins_500", "");
        idle();
        initProducts();
        LongSdk.BuyCoins("", "");
        LongSdk.BuyCoins("coins_500", "");
        idle();
        assertTrue(unity("OnPayOver").isEmpty());
        assertTrue(logs("GoogleBillingUtil").contains("onPurchasesUpdated code:" + BillingClient.BillingResponseCode.USER_CANCELED));
    }

    @Test
    public void paidPurchaseIsVerifiedStoredAndConsumed() throws Exception {
        startServer();
        initProducts();
        BillingClient.payForTest("coins_3000", false);
        LongSdk.BuyCoins("coins_3000", "shop");
        // Verification runs off the main thread, so the test waits for OnOrderFinish. The order id
        // comes from the store and is read back from OnPayOver.
        waitFor(() -> !unity("OnOrderFinish").isEmpty());
        String orderId = orderId(unity("OnPayOver").get(0));
        assertEquals("{\"ProductId\":\"coins_3000\",\"OrderId\":\"" + orderId + "\"}", unity("OnPayOver").get(0));
        assertEquals("{\"OrderId\":\"" + orderId + "\",\"RealPay\":true}", unity("OnOrderFinish").get(0));
        PurchaseDatabase database = PurchaseDatabase.getInstance(activity);
        assertTrue(database.orderExists(orderId));
        assertNull(database.findEarliestFailedOrder());
        // Code 0 is BillingResponseCode.OK.
        assertTrue(logs("GoogleBillingUtil").stream().anyMatch(m -> m.startsWith("consume ") && m.endsWith(" code:0")));
    }

    @Test
    public void notesAreTheBuyersOwnOrModeAndLevel() {
        // Notes are set even when the product id is empty. A short mode is kept as is, while an
        // empty mode, or the 51-character one below, becomes "000," followed by the level.
        LongSdk.SetLevel(7);
        LongSdk.BuyCoins("", "shop");
        assertEquals("shop", LongSdk.GetVerifyPurchaseNotes());
        LongSdk.BuyCoins("", "");
        assertEquals("000,7", LongSdk.GetVerifyPurchaseNotes());
        LongSdk.BuyCoins("", "123456789012345678901234567890123456789012345678901");
        assertEquals("000,7", LongSdk.GetVerifyPurchaseNotes());
    }

    @Test
    public void unverifiedOrderStaysAndIsVerifiedAtTheNextBuild() throws Exception {
        startServer();
        // Closing the server at once leaves consumptionUrl pointing at a dead port, so every
        // verification try fails.
        server.close();
        initProducts();
        LongSdk.SetLevel(4);
        BillingClient.payForTest("coins_500", true);
        LongSdk.BuyCoins("coins_500", "");
        PurchaseDatabase database = PurchaseDatabase.getInstance(activity);
        waitFor(() -> database.findEarliestFailedOrder() != null);
        String orderId = orderId(unity("OnPayOver").get(0));
        // The test waits for the fifteenth failed try, logged with -1, after which the order is
        // left stored.
        waitFor(() -> logs("VerifyPurchaseUtil").stream().anyMatch(m -> m.endsWith(" try 15 failed: -1")));
        idle();
        assertTrue(unity("OnOrderFinish").isEmpty());
        JSONObject failed = database.findEarliestFailedOrder();
        // The stored row keeps the order id under __orderid and the purchase as JSON under
        // __purchase, whose Notes hold the level set above.
        assertEquals(orderId, failed.getString("__orderid"));
        assertEquals("000,4", new JSONObject(failed.getString("__purchase")).getString("Notes"));

        startServer();
        // A live server and a new InitProductIds make the next build verify the stored order,
        // which then finishes with RealPay false.
        initProducts();
        waitFor(() -> !unity("OnOrderFinish").isEmpty());
        assertEquals("{\"OrderId\":\"" + orderId + "\",\"RealPay\":false}", unity("OnOrderFinish").get(0));
        assertNull(database.findEarliestFailedOrder());
    }

    @Test
    public void orderStoreKeepsOrdersUntilVerified() {
        PurchaseDatabase database = PurchaseDatabase.getInstance(activity);
        GooglePurchase older = new GooglePurchase();
        older.orderId = "GPA.older";
        older.productId = "coins_500";
        GooglePurchase newer = new GooglePurchase();
        newer.orderId = "GPA.newer";
        newer.productId = "coins_500";
        assertFalse(database.orderExists("GPA.older"));
        // The newer order goes in first, so the earliest failed order is picked by its time, 1000
        // before 2000, not by insertion order.
        assertTrue(database.insertVerifyOrder("GPA.newer", 2000L, newer));
        assertTrue(database.insertVerifyOrder("GPA.older", 1000L, older));
        assertTrue(database.orderExists("GPA.older"));
        assertEquals("GPA.older", database.findEarliestFailedOrder().optString("__orderid"));

        // Once the older order is marked verified, the newer one becomes the earliest failed
        // order, and both still appear in the listing.
        assertTrue(database.updateVerifyStatus("GPA.older", older));
        assertEquals("GPA.newer", database.findEarliestFailedOrder().optString("__orderid"));
        List<?> listed = database.listVerifyOrders();
        assertEquals(2, listed.size());
        assertTrue(listed.get(1).toString().contains("订单:GPA.older"));
        assertTrue(listed.get(1).toString().contains("验证状态 1【已验证】：1"));
    }

    private List<String> connect(String service) {
        // billing.service chooses how the store answers the connection, and data() restores it
        // after the test.
        data("billing.service", service);
        List<String> calls = new ArrayList<>();
        // The proxy implements both listener interfaces and records each callback's name with its
        // first argument. The handler returns null either way.
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
                GoogleBillingUtil.OnStartSetupFinishedListener.class, GoogleBillingUtil.OnQueryFinishedListener.class},
                (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : " " + args[0])) ? null : null);
        // The listeners are set on the GoogleBillingUtil singleton, so a second connect needs the
        // singleton cleared first.
        GoogleBillingUtil.getInstance().setInAppSKUS(new String[]{"coins_500"})
                .setOnStartSetupFinishedListener((GoogleBillingUtil.OnStartSetupFinishedListener) recorder)
                .setOnQueryFinishedListener((GoogleBillingUtil.OnQueryFinishedListener) recorder)
                .build(activity);
        idle();
        return calls;
    }

    @Test
    public void connectionAndQueryFailures() throws Exception {
        // An unavailable service fails setup with 3. A disconnected one reports setup success,
        // then an error, and the query that follows fails with -1.
        assertEquals(Collections.singletonList("onSetupFail 3"), connect("unavailable"));
        setStatic(GoogleBillingUtil.class, "instance", null);
        assertEquals(List.of("onSetupSuccess", "onSetupError", "onQueryFail -1"), connect("disconnected"));
    }
}
