/*
 * Passes redeem-code queries and activations to YFGameCode through one shared instance. Results
 * come back only as UnitySendMessage calls to the "AdSDKListener" object, with success or failure
 * method names. query and activate return at once, and their outcomes arrive later in the
 * listeners.
 */
package com.nortatro.triple.match.legend.gp;

import android.content.Context;

import com.fineboost.gameops.GCActivateListener;
import com.fineboost.gameops.GCQueryListener;
import com.fineboost.gameops.GameCode;
import com.fineboost.gameops.YFGameCode;
import com.unity3d.player.UnityPlayer;

public class GameCodeMgr {
    private static GameCodeMgr instance = null;

    public static GameCodeMgr getInstance() {
        if(instance == null) {
            instance = new GameCodeMgr();
        }
        return instance;
    }

    public void init(Context context) {
        YFGameCode.init(context);
    }

    public void query(String cdkey) {
        YFGameCode.query(cdkey, new GCQueryListener() {
            @Override
            public void onCompleted(GameCode gameCode) {
                // A null code is reported as a failure with an empty payload; onFailed below sends
                // the numeric error instead.
                if (null != gameCode) {
                    String content = gameCode.getContent();
                    UnityPlayer.UnitySendMessage("AdSDKListener", "GameCodeQuerySuccess", content);
                } else {
                    UnityPlayer.UnitySendMessage("AdSDKListener", "GameCodeQueryFailed", "");
                }
            }

            @Override
            public void onFailed(int error, String errorMsg) {
                // Only the error code is sent, as a decimal string; errorMsg is dropped.
                UnityPlayer.UnitySendMessage("AdSDKListener", "GameCodeQueryFailed", error + "");
            }

        });
    }

    public void activate(String cdkey) {
        // Activation is tied to the user id returned by LongSdk.GetAdjustId.
        String userid = LongSdk.GetAdjustId();
        YFGameCode.activate(userid, cdkey, new GCActivateListener() {
            @Override
            public void onCompleted(String data) {
                UnityPlayer.UnitySendMessage("AdSDKListener", "GameCodeActivateSuccess", data);
            }

            @Override
            public void onError(String errorJson, int code, String message) {
                // Only the numeric code reaches Unity; errorJson and message are not forwarded.
                UnityPlayer.UnitySendMessage("AdSDKListener", "GameCodeActivateFailed", code + "");
            }

        });
    }
}
