/*
 * Connects Google Play in-app purchases to Unity through GoogleBillingUtil and VerifyPurchaseUtil,
 * with this one instance registered as every listener. init builds the SKU list and configures
 * both utilities. After setup succeeds, in-app purchases are queried. A product query becomes
 * "id|price|0.00" lines, which are cached and sent as OnGetIapJson. onBuyCoin records the
 * requested SKU and starts the purchase. A completed purchase for that SKU updates its status,
 * starts verification and sends OnPayOver, and a finished verification sends OnOrderFinish.
 */
package com.nortatro.triple.match.legend.gp;

import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;
import com.ralvodex.sdk.purchase.GoogleBillingUtil;
import com.ralvodex.sdk.purchase.GoogleDetails;
import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPGoogleMgr implements GoogleBillingUtil.OnStartSetupFinishedListener,
        GoogleBillingUtil.OnQueryFinishedListener,
        GoogleBillingUtil.OnPurchaseFinishedListener,
        GoogleBillingUtil.OnConsumeFinishedListener,
        VerifyPurchaseUtil.OnVerifyPurchaseListener,
        GoogleBillingUtil.OnQueryUnConsumeOrderListener,
        GoogleBillingUtil.OnQueryHistoryQurchaseListener {

    private static IAPGoogleMgr instance = null;
    private MainActivity mActivity = null;
    /**
     * The price-list text from the last query long enough to publish, or "" before one.
     */
    private String mIapJson = "";

    GoogleBillingUtil googleBillingUtil = null;
    VerifyPurchaseUtil verifyPurchaseUtil = null;

    /**
     * Persists across init calls: calling init twice with "a,b" queries a, b, a, b.
     */
    private ArrayList<String> mInAppSKUS = null;
    private String subsSKUS[] = {};

    private List<GoogleDetails> list;
    /**
     * The SKU of the most recent purchase request; only completed purchases that contain it are
     * reported.
     */
    String sku = "";

    public static IAPGoogleMgr getInstance() {
        if(instance == null) {
            instance = new IAPGoogleMgr();
        }
        return instance;
    }

    public String getIapJson() {
        return mIapJson;
    }

    public void init(MainActivity activity, String netSkuId) {
        if(mInAppSKUS == null) {
            mInAppSKUS = new ArrayList<String>();
        }
        // A string with no commas gives one entry, so an empty netSkuId adds a single empty SKU.
        String[] tmp = netSkuId.split(",");
        for (int i = 0; i < tmp.length; i++) {
            mInAppSKUS.add(tmp[i]);
        }

        String arrInAppSKUS[] = new String[mInAppSKUS.size()];
        for (int i = 0; i < mInAppSKUS.size(); i++) {
            arrInAppSKUS[i] = mInAppSKUS.get(i);
        }

        mActivity = activity;
        sku = "";
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(15)
                .setOnVerifyPurchaseListener(this)
                .build(activity);

        //GoogleBillingUtil 单例
        googleBillingUtil = GoogleBillingUtil.getInstance()
                //设置是否开启debug Model
                .setDebugAble(true)
                //连接成功后需要查询的商品sku列表
                .setInAppSKUS(arrInAppSKUS)
                //连接成功后需要查询的订阅商品sku列表
                .setSubsSKUS(subsSKUS)
                //设置是否在支付成功后自定消耗订单
                .setAutoConsumeAsync(true)
                //连接结果会通过该listener返回
                .setOnStartSetupFinishedListener(this)
                //结果会通过该listener返回
                .setOnQueryFinishedListener(this)
                //结果会通过该listener返回
                .setOnQueryUnConsumeOrderListener(this)
                //结果会通过该listener返回
                .setOnPurchaseFinishedListener(this)
                //结果会通过该listener返回
                .setOnConsumeFinishedListener(this)
                //结果会通过该listener返回
                .setOnQueryHistoryQurchaseListener(this)
                .build(activity);
    }

    public void onBuyCoin(String productId) {
        if(mActivity == null) {
            return;
        }
        // Calls made before init, or with an empty product id, are ignored; the purchase result
        // arrives later through the onPurchase callbacks.
        if(productId.length() <= 0) {
            return;
        }
        sku = productId;
        googleBillingUtil.purchaseInApp(mActivity, sku);
    }

    @Override
    public void onPurchaseCompleted(int responseCode, Purchase purchase) {
        // 支付成功回调
        if(purchase != null) {
            List<String> list = purchase.getSkus();
            for (String skuStr: list) {
                // Purchases whose SKUs do not include the last requested one are skipped, for
                // example a purchase completed for some other SKU.
                if(sku.equals(skuStr)) {
                    // 验证消耗
                    GoogleBillingUtil.getInstance().updateStatus(purchase.getOrderId(),purchase.getPurchaseState());
                    // Notes from LongSdk are attached to the verification request.
                    String notes = LongSdk.GetVerifyPurchaseNotes();
                    verifyPurchaseUtil.verifyPurchase(responseCode, purchase, notes);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("ProductId", skuStr);
                        data.put("OrderId", purchase.getOrderId());
                        UnityPlayer.UnitySendMessage("AdSDKListener", "OnPayOver", data.toString());
                    } catch (JSONException e) {
                        // A JSON error is rethrown unchecked, so the Unity message is not sent.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    @Override
    public void onPurchaseFailed(int responseCode) {

    }

    @Override
    public void onPurchaseCanceled() {

    }

    @Override
    public void onPurchasePending(int responseCode, Purchase purchase) {

    }

    @Override
    public void onPurchaseError(String msg) {

    }

    @Override
    public void onSetupSuccess() {
        // 连接成功后查询未验证完成的订单信息
        GoogleBillingUtil.getInstance().queryPurchasesInApp();
    }

    @Override
    public void onSetupError() {

    }

    @Override
    public void onSetupFail(int responseCode) {

    }

    @Override
    public void onQuerySuccess(String skuType, List<GoogleDetails> result) {
        // The result is stored even when it is null or empty, replacing the previous list.
        this.list = result;
        // 查询商品信息成功后调回， state为”inapp“为普通商品，state为”subs“为订阅商品
        if(this.list == null || this.list.isEmpty()) {
            return;
        }

        // Example: products "coins_1" at "1.00" and "coins_2" at "2.00" give
        // "coins_1|1.00|0.00\ncoins_2|2.00|0.00\n".
        StringBuilder tempJsonStr = new StringBuilder();
        tempJsonStr.append("");
        for (GoogleDetails pt : this.list) {
            tempJsonStr.append(pt.getProductId());
            tempJsonStr.append("|");
            tempJsonStr.append(pt.getFormattedPrice());
            tempJsonStr.append("|0.00");
            tempJsonStr.append("\n");
        }

        // Text of 10 characters or fewer is not published; for example a single "a|1|0.00\n" line
        // has 9 characters.
        if(tempJsonStr.length() > 10) {
            mIapJson = tempJsonStr.toString();
            UnityPlayer.UnitySendMessage("AdSDKListener", "OnGetIapJson", tempJsonStr.toString());
        }
    }

    @Override
    public void onQueryFail(int responseCode, String skuType, List<GoogleDetails> result) {
        // 查询商品信息失败
    }

    @Override
    public void onQueryError() {

    }

    @Override
    public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> result) {
        ArrayList<String> productIds = new ArrayList<>();
        if(result != null && result.size() >0){
            for (int i = 0; i <result.size() ; i++) {
                productIds.add(result.get(i).getProductId());
            }
        }
    }
    @Override
    public void onQueryUnConsumeFail(int responseCode, String msg) {
        // 查询未验证的订单信息 失败
    }

    @Override
    public void onConsumeSuccess(String purchaseToken) {
        // 核销订单成功
    }

    @Override
    public void onConsumeFail(int code, String msg) {

    }

    @Override
    public void onRepeatConsume(String purchaseToken) {
        //订单重复核销
    }

    @Override
    public void onVerifyFinish(GooglePurchase purchase) {
        try {
            JSONObject data = new JSONObject();
            data.put("OrderId", purchase.getOrderId());
            // RealPay is true whenever the purchase type is non-zero.
            data.put("RealPay", purchase.getPurchaseType() != 0);
            UnityPlayer.UnitySendMessage("AdSDKListener", "OnOrderFinish", data.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onVerifyError(int responseCode, GooglePurchase purchase) {
        // 验证订单，和游戏服务器通信失败的信息
    }

    @Override
    public void onPurchaseHistoryResponse(String historyJson, int codeStatus,List<Purchase> purchaseHistory) {
        // 查询历史订单记录成功
    }
}
