package com.fineboost.gameops;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubData;

/**
 * Stand-in for Fineboost's gift code service: the codes and their contents are in
 * stubs.properties (gamecode.*); a code is activated once per user id. Answers come on the main
 * thread.
 */
public class YFGameCode {
    static final int ERROR_EMPTY_CODE = 1001;
    static final int ERROR_UNKNOWN_CODE = 1002;
    static final int ERROR_USED = 1003;
    static final int ERROR_NO_USER = 1004;

    private static final Set<String> activated = new HashSet<>();

    public static void init(Context context) {
        Log.i("YFGameCode", "init");
    }

    public static void query(String cdkey, GCQueryListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(cdkey)) {
                listener.onFailed(ERROR_EMPTY_CODE, "empty code");
                return;
            }
            String content = StubData.get("gamecode." + cdkey);
            listener.onCompleted(content == null ? null : new GameCode(cdkey, content));
        });
    }

    public static void activate(String userId, String cdkey, GCActivateListener listener) {
        post(() -> {
            String content = TextUtils.isEmpty(cdkey) ? null : StubData.get("gamecode." + cdkey);
            if (TextUtils.isEmpty(userId)) {
                fail(listener, ERROR_NO_USER, "empty user id");
            } else if (content == null) {
                fail(listener, ERROR_UNKNOWN_CODE, "unknown code");
            } else if (!activated.add(userId + "\n" + cdkey)) {
                fail(listener, ERROR_USED, "code already used");
            } else {
                listener.onCompleted(content);
            }
        });
    }

    private static void fail(GCActivateListener listener, int code, String message) {
        String json;
        try {
            json = new JSONObject().put("code", code).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onError(json, code, message);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
