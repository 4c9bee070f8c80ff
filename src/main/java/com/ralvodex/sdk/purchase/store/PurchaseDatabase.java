package com.ralvodex.sdk.purchase.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.log.Logger2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDatabase {

    public SQLiteDatabase database;
    private static SQLiteOpenHelper databaseHelper;
    private AtomicInteger openCount = new AtomicInteger();

    private PurchaseDatabase() {
    }

    abstract static class InstanceHolder {
        private static final PurchaseDatabase INSTANCE = new PurchaseDatabase();
    }

    public static PurchaseDatabase getInstance(Context context) {
        if (context != null) {
            databaseHelper = PurchaseDbHelper.getInstance(context);
        }
        return InstanceHolder.INSTANCE;
    }

    private String purchaseToJson(GooglePurchase purchase) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ProductId", purchase.getProductId());
            obj.put("PurchaseState", purchase.getPurchaseState());
            obj.put("PurchaseTime", purchase.getPurchaseTime());
            obj.put("PurchaseToken", purchase.getPurchaseToken());
            obj.put("PurchaseType", purchase.getPurchaseType());
            obj.put("OrderId", purchase.getOrderId());
            obj.put("ExpiryTimeMillis", purchase.getExpiryTimeMillis());
            obj.put("SubPaymentState", purchase.getSubPaymentState());
            obj.put("ServerTimeMillis", purchase.getServerTimeMillis());
            obj.put("StartTimeMillis", purchase.getStartTimeMillis());
            obj.put("PriceCurrencyCode", purchase.getPriceCurrencyCode());
            obj.put("Price", purchase.getPrice());
            obj.put("ConsumptionState", purchase.getConsumptionState());
            obj.put("State", purchase.getState());
            obj.put("BillingResponse", purchase.getBillingResponse());
            obj.put("SkuType", purchase.getSkuType());
            obj.put("PackageName", purchase.getPackageName());
            obj.put("LocalTime", purchase.getLocalTime());
            obj.put("Notes", purchase.getNotes());
            obj.put("PriceAmountMicros", purchase.getPriceAmountMicros());
            obj.put("RequestToken", purchase.getRequestToken());
            obj.put("ResultTime", purchase.getResultTime());
            obj.put("AutoRenewing", purchase.isAutoRenewing());
            obj.put("MmpCondition", purchase.getMmpCondition());
            obj.put("CallbackConfig", purchase.getCallbackConfig());
            obj.put("Signature", purchase.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private String describeOrder(String json) {
        logInfo(json);
        String ret = null;
        try {
            JSONObject obj = new JSONObject(json);
            ret = obj.getString("ProductId");
            ret += " 当前单位：" + obj.getString("PriceAmountMicros");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void logInfo(String msg) {
        Logger2.info("SDK_Vendor_DBAdapter", msg);
    }

    private void logError(String msg) {
        Logger2.error("SDK_Vendor_DBAdapter", msg);
    }


    /**
     * @param timestamp 毫秒
     */
    public static String formatTimestamp(String timestamp) {
        Long timestampLong = Long.parseLong(timestamp);
        String d = "";
        // 根据指定的格式将日期转换为字符串
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // 将Date转换成"yyyy-MM-dd HH:mm:ss"格式字符串
            d = sdf.format(sdf.parse(sdf.format(timestampLong)));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        return d;
    }

    public synchronized void closeDatabase() {
        try {
            if (openCount.decrementAndGet() == 0) {
                database.close();
                logInfo("真的进行了 close");
            } else {
                logInfo("atomicInteger!=0 close 没有处理");
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /** 查询orderid 是不是 已经
     */
    public boolean orderExists(String orderId) {
        logInfo("查询本地数据库是否存在订单-开始");
        try {
            SQLiteDatabase database = openDatabase();
            boolean exists = false;
            String whereClause = "__orderid" + "=?";
            logInfo("selectOneStartPucrchase whereClause:" + whereClause);

            Cursor cursor = database.query("verorder_table", new String[]
                            {"__orderid"}, whereClause,
                    new String[]{String.valueOf(orderId)}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                exists = false;
                while (cursor.moveToNext()) {
                    String retOrderId = cursor.getString(cursor.getColumnIndex("__orderid"));
                    logInfo("查询本地数据库存在订单 orderid:" + retOrderId);
                    exists = true;
                }
            }

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    logInfo("cursor.close error:" + e.getLocalizedMessage());
                }
            }
            this.closeDatabase();
            logInfo("查询本地数据库是否存在订单-结束");
            return exists;
        } catch (Exception e) {
            logInfo("select error:" + e.getLocalizedMessage());
        }
        return false;
    }

    /** 插入orderid
     */
    public boolean insertVerifyOrder(String orderid, long create_time, GooglePurchase purchase) {
        logInfo("插入一条待验证订单-开始");
        try {
            SQLiteDatabase database = openDatabase();
            String purchaseToken = purchase.getPurchaseToken();

            String purchaseJson = purchaseToJson(purchase);

            int state = purchase.getState();
            int purchaseState = purchase.getPurchaseState();
            logInfo("saveVerifyData insert orderid:" + orderid + " create_time:" + create_time + " state:" + state
                    + " purchaseState:" + purchaseState + "purchase:" + purchaseJson);

            ContentValues cvInserContentValues = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
            cvInserContentValues.put("__creattime", create_time);
            cvInserContentValues.put("__orderid", orderid);
            cvInserContentValues.put("__purchasetoken", purchaseToken);
            cvInserContentValues.put("__ver_status", 0);
            cvInserContentValues.put("__state", state);
            cvInserContentValues.put("__skutype", purchase.getSkuType());
            cvInserContentValues.put("__purchaseState", purchaseState);
            cvInserContentValues.put("__purchase", purchaseJson);
            database.insert("verorder_table", null, cvInserContentValues);
            closeDatabase();
            logInfo("插入一条待验证订单-完成");
            return true;
        } catch (Exception e) {
            logError("saveVerifyData insert error:" + e.getMessage());
        }
        return false;
    }

    public boolean updateVerifyStatus(String orderId, GooglePurchase purchase) {
        logInfo("更新订单验证状态-开始");
        try {
            String purchaseToken = purchase.getPurchaseToken();

            String purchaseJson = purchaseToJson(purchase);

            int state = purchase.getState();
            int purchaseState = purchase.getPurchaseState();
            logInfo("updateVerStatus orderid:" + orderId + " state:" + state
                    + " purchaseState:" + purchaseState + "purchase:" + purchaseJson);
            SQLiteDatabase database = openDatabase();

            ContentValues cv = new ContentValues();
            cv.put("__ver_status", 1);
            cv.put("__state", state);
            cv.put("__purchasetoken", purchaseToken);
            cv.put("__purchaseState", purchaseState);
            cv.put("__purchase", purchaseJson);
            String whereClause = "__orderid" + "=?";
            logInfo("updateVerStatus whereClause:" + whereClause);
            database.update("verorder_table", cv, whereClause, new String[]{String.valueOf(orderId)});
            closeDatabase();
            logInfo("更新订单验证状态-结束");
            return true;
        } catch (Exception e) {
            logError("updateVerStatus error:" + e.getMessage());
        }
        return false;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = databaseHelper.getWritableDatabase();
            logInfo("atomicInteger==1 获取写入对象");
        } else {
            logInfo("atomicInteger！=1 直接返回对象");
        }
        return database;
    }

    public ArrayList listVerifyOrders() {
        ArrayList retList = new ArrayList();
        try {
            SQLiteDatabase database = openDatabase();
            Cursor cursor = database.query("verorder_table", null, null, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("__id"));
                    int ver_status = cursor.getInt(cursor.getColumnIndex("__ver_status"));
                    int state = cursor.getInt(cursor.getColumnIndex("__state"));
                    int purchaseState = cursor.getInt(cursor.getColumnIndex("__purchaseState"));
                    String orderid = cursor.getString(cursor.getColumnIndex("__orderid"));

                    String purchaseLocal = cursor.getString(cursor.getColumnIndex("__purchase"));
                    String creattime = cursor.getString(cursor.getColumnIndex("__creattime"));
                    String skuType = cursor.getString(cursor.getColumnIndex("__skutype"));

                    String purchaseCntent = "";
                    if (purchaseLocal != null) {
                        purchaseCntent = describeOrder(purchaseLocal);
                    }
                    String contenString = "编号:" + id +
                            "创建时间：" + formatTimestamp(creattime) +
                            " sku:" + purchaseCntent +
                            " 订单:" + orderid +
                            " 类型:" + skuType +
                            " 验证状态 1【已验证】：" + ver_status +
                            " 验证结果：" + state +
                            " 内购结果：" + purchaseState;
                    logInfo(contenString);
                    retList.add(contenString);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    logInfo("cursor.close error:" + e.getLocalizedMessage());
                }
            }
            this.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("select error:" + e.getLocalizedMessage());
        }
        return retList;
    }

    public JSONObject findEarliestFailedOrder() {
        logInfo("查询最早验证失败订单-开始");
        try {
            SQLiteDatabase database = openDatabase();
            JSONObject obj = null;
            String whereClause = "__ver_status" + "=" + "'" + 0 + "'";
            logInfo("selectOneStartPucrchase whereClause:" + whereClause);
            String orderBy = "__creattime asc";
            logInfo("selectOneStartPucrchase orderBy:" + orderBy);
            Cursor cursor = database.query("verorder_table", new String[]
                            {"__orderid",
                                    "__purchase",
                                    "__creattime"
                            }, whereClause,
                    null, null, null, orderBy, String.valueOf(1));
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String orderid = cursor.getString(cursor.getColumnIndex("__orderid"));
                    String verContent = cursor.getString(cursor.getColumnIndex("__purchase"));
                    String creattime = cursor.getString(cursor.getColumnIndex("__creattime"));
                    try {
                        obj = new JSONObject();
                        obj.putOpt("__creattime", creattime);
                        obj.putOpt("__orderid", orderid);
                        obj.putOpt("__purchase", verContent);
                        logInfo("当前查询最早验证失败订单,创建时间：" + creattime + " 订单id:" + orderid + " 谷歌信息：" + verContent);
                        logInfo("当前查询最早验证失败订单 json:" + obj.toString());
                    } catch (Exception e) {
                        logInfo("cursor error:" + e.getLocalizedMessage());
                    }
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    logInfo("cursor.close error:" + e.getLocalizedMessage());
                }
            }
            this.closeDatabase();
            logInfo("查询最早验证失败订单-结束");
            return obj;
        } catch (Exception e) {
            logInfo("select error:" + e.getLocalizedMessage());
        }
        return null;
    }


}
