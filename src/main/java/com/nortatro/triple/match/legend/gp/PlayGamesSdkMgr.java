/*
 * Connects the Unity game to Google Play Games sign-in and achievements, reporting each outcome
 * back through UnitySendMessage to the "AdSDKListener" object. init must run first because SignIn
 * and the achievement calls use the clients it stores. SignIn and onResume's verifySignIn both
 * update a shared sign-in flag. showAchievements, unlock and increment return without doing
 * anything, and without telling Unity, while that flag is false.
 */
package com.nortatro.triple.match.legend.gp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayGamesSdkMgr {
    private static PlayGamesSdkMgr instance;
    /**
     * Creates the single manager on the first call and returns that same object on every later
     * call.
     */
    public static PlayGamesSdkMgr getInstance()
    {
        if(instance == null)
        {
            instance = new PlayGamesSdkMgr();
        }
        return instance;
    }

    /**
     * Request code handed to startActivityForResult, so the activity's result callback can tell
     * the achievements screen apart from other launched screens.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private String TAG = "PlayGamesSdkMgr";

    /**
     * Both clients stay null until init runs, and they are bound to MainActivity's instance rather
     * than to the context passed to init.
     */
    private GamesSignInClient m_GamesSignInClient;
    private AchievementsClient m_AchievementsClient;

    /**
     * Set true by a successful SignIn or verifySignIn. It is cleared only when a verification
     * completes and reports not authenticated, so a failed SignIn leaves an earlier true value in
     * place.
     */
    private boolean m_IsSignSuccess = false;
    public boolean hasSignIn()
    {
        return m_IsSignSuccess;
    }

    /**
     * Refreshes the flag in the background and sends nothing to Unity, so callers see the new
     * value only after the task completes.
     */
    private void verifySignIn()
    {
        // Fetches a client from MainActivity on each call instead of reusing m_GamesSignInClient.
        Task<AuthenticationResult> task = PlayGames.getGamesSignInClient(MainActivity.getInstance()).isAuthenticated();
        task.addOnCompleteListener((task1)-> {
            // The result is read only after isSuccessful() is checked, so a failed task does not
            // throw here.
            boolean success = task1.isSuccessful() && task1.getResult().isAuthenticated();
            if(CLog.getDebug())
                Log.d(TAG, "hasSignIn isSuccessful:" + task1.isSuccessful() + "  isAuthenticated:" + success);

            if (success)
            {
                if(CLog.getDebug())
                    Log.d(TAG, "trySignIn: Success");
                m_IsSignSuccess = true;
            }
            else
            {
                if(CLog.getDebug())
                    Log.d(TAG, "hasSignIn: failed");
                // A check that answers "not authenticated" clears an earlier sign-in; a failed
                // check leaves it standing.
                if(task1.isSuccessful())
                    m_IsSignSuccess = false;
            }
        });
    }
    /**
     * Uses the client stored by init, so calling this before init fails with a null reference.
     */
    public void SignIn()
    {
        if(CLog.getDebug())
            Log.d(TAG, "SignIn: Sign In");
        m_GamesSignInClient.signIn().addOnCompleteListener((task)->{
            if(CLog.getDebug())
                Log.d(TAG, "SignIn  isSuccessful:" + task.isSuccessful() + "  isAuthenticated:" + (task.isSuccessful() && task.getResult().isAuthenticated()));

            // Both success and authentication are required; a completed task that is not
            // authenticated is reported as "false".
            if(task.isSuccessful() && task.getResult().isAuthenticated())
            {
                if(CLog.getDebug())
                    Log.d(TAG, "SignIn: Success");
                m_IsSignSuccess = true;
                // The result reaches Unity as the literal string "true" or "false", not as JSON.
                UnityPlayer.UnitySendMessage("AdSDKListener", "OnPlayGamesSignIn", "true");
            }
            else
            {
                if(CLog.getDebug())
                    Log.d(TAG, "SignIn: Failed");
                UnityPlayer.UnitySendMessage("AdSDKListener", "OnPlayGamesSignIn", "false");
            }
        });
    }

    /**
     * PlayGamesSdk.initialize runs before the clients are fetched, so the SDK is set up before any
     * client is created.
     */
    public void init(Context context)
    {
        PlayGamesSdk.initialize(context);

        m_GamesSignInClient = PlayGames.getGamesSignInClient(MainActivity.getInstance());
        m_AchievementsClient = PlayGames.getAchievementsClient(MainActivity.getInstance());
    }

    /**
     * Checks the sign-in state again each time the activity resumes, so the flag follows changes
     * made while the game was in the background.
     */
    public void onResume()
    {
        verifySignIn();

    }

    /**
     * Reports "true" once the intent task succeeds, even when the intent is null and no screen
     * opens.
     */
    public void showAchievements()
    {
        if(!hasSignIn())
            return;
        m_AchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        if(CLog.getDebug())
                            Log.d(TAG, "showAchievements onSuccess");
                        if (intent != null) {
                            MainActivity.getInstance().startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        }
                        UnityPlayer.UnitySendMessage("AdSDKListener", "OnPlayGamesShowAchievements", "true");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(CLog.getDebug())
                            Log.d(TAG, "showAchievements onFailure:" + e.getMessage());
                        UnityPlayer.UnitySendMessage("AdSDKListener", "OnPlayGamesShowAchievements", "false");
                    }
                });

    }

    /**
     * sID is only echoed back to Unity to match the reply, while achievementId is what the service
     * unlocks. For example, unlock("s1", id) answers {"id":"s1","success":true} or the same object
     * with success false.
     */
    public void unlock(String sID, String achievementId)
    {
        if(!hasSignIn())
            return;
        if(CLog.getDebug())
            Log.d(TAG, "unlock achievementId:" + achievementId);
        // The immediate variant returns a task that completes only after the service answers,
        // which is what lets success or failure be reported per call.
        Task<Void> task = m_AchievementsClient.unlockImmediate(achievementId);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if(CLog.getDebug())
                            Log.d(TAG, "unlock onSuccess  achievementId:" + achievementId);
                        try {
                            // Android's JSONObject.put drops the key when the value is null, so a
                            // null sID yields a reply with no "id" field.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", sID);
                            jsonObject.put("success", true);
                            UnityPlayer.UnitySendMessage("AdSDKListener", "OnPlayGamesUnlock", jsonObject.toString());
                        }
                        catch (JSONException ex)
                        {
                            throw new RuntimeException(ex);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            int statusCode = apiException.getStatusCode();
                            // the player must sign in to Play Games Services
                            if (statusCode == CommonStatusCodes.SIGN_IN_REQUIRED) {
                                if(CLog.getDebug())
                                    Log.d(TAG, "unlock onFailure need Play Games Service SignIn");
                            }
                        }
                        // Every failure, SIGN_IN_REQUIRED included, only logs and then sends the
                        // same success-false reply; the sign-in flag is not cleared here.
                        if(CLog.getDebug())
                            Log.d(TAG, "unlock onFailure error:" + e.getMessage());
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", sID);
                            jsonObject.put("success", false);
                            UnityPlayer.UnitySendMessage("AdSDKListener", "OnPlayGamesUnlock", jsonObject.toString());
                        }
                        catch (JSONException ex)
                        {
                            throw new RuntimeException(ex);
                        }
                    }
                });
    }

    /**
     * Adds num steps to the achievement, for example 3 steps for increment("s2", id, 3), and
     * answers Unity in the same {"id","success"} shape used by unlock, under OnPlayGamesIncrement.
     */
    public void increment(String sID, String achievementId, int num)
    {
        if(!hasSignIn())
            return;
        if(CLog.getDebug())
            Log.d(TAG, "increment achievementId:" + achievementId + " number:" + num);
        Task<Boolean> task = m_AchievementsClient.incrementImmediate(achievementId, num);
        task.addOnSuccessListener(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        // Both branches only log, and Unity receives success true whatever this
                        // Boolean holds, so Unity cannot see its value.
                        if(success)
                        {
                            if(CLog.getDebug())
                                Log.d(TAG, "increment onSuccess achievementId:" + achievementId);

                        }

                        else
                        {
                            if(CLog.getDebug())
                                Log.d(TAG, "increment onSuccess achievementId:" + achievementId + " num:" + num);

                        }
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", sID);
                            jsonObject.put("success", true);
                            UnityPlayer.UnitySendMessage("AdSDKListener", "OnPlayGamesIncrement", jsonObject.toString());
                        }
                        catch (JSONException ex)
                        {
                            throw new RuntimeException(ex);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            int statusCode = apiException.getStatusCode();
                            // the player must sign in to Play Games Services
                            if (statusCode == CommonStatusCodes.SIGN_IN_REQUIRED) {
                                if(CLog.getDebug())
                                    Log.d(TAG, "increment onFailure need Play Games Service SignIn");
                            }
                        }
                        if(CLog.getDebug())
                            Log.d(TAG, "increment onFailure error:" + e.getMessage());
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", sID);
                            jsonObject.put("success", false);
                            UnityPlayer.UnitySendMessage("AdSDKListener", "OnPlayGamesIncrement", jsonObject.toString());
                        }
                        catch (JSONException ex)
                        {
                            // The error is logged before being rethrown, which unlock's failure
                            // path does not do.
                            if(CLog.getDebug())
                                Log.d(TAG, "increment onFailure json:" + ex.getMessage());
                            throw new RuntimeException(ex);
                        }
                    }
                });
    }
}
