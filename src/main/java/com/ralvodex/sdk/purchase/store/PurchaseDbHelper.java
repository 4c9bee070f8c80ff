package com.ralvodex.sdk.purchase.store;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PurchaseDbHelper extends SQLiteOpenHelper {
    private static Context appContext;

    public abstract static class InstanceHolder {
        private static final PurchaseDbHelper INSTANCE = new PurchaseDbHelper(appContext);
    }

    public static PurchaseDbHelper getInstance(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        return InstanceHolder.INSTANCE;
    }

    private PurchaseDbHelper(Context context) {
        super(context, "yifan_gp_ver", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE verorder_table (__id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "__orderid TEXT, "
                    + "__purchasetoken TEXT, "
                    + "__creattime INTEGER NOT NULL, "
                    + "__ver_status INTEGER NOT NULL, "
                    + " __state INTEGER NOT NULL, "
                    + " __purchaseState INTEGER NOT NULL, "
                    + " __skutype TEXT, "
                    + " __purchase TEXT "
                    + ")");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS verorder_table");
        db.execSQL("CREATE TABLE verorder_table (__id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "__orderid TEXT, "
                + "__purchasetoken TEXT, "
                + "__creattime INTEGER NOT NULL, "
                + "__ver_status INTEGER NOT NULL, "
                + " __state INTEGER NOT NULL, "
                + " __purchaseState INTEGER NOT NULL, "
                + " __skutype TEXT, "
                + " __purchase TEXT "
                + ")");
    }


}
