package com.nortatro.triple.match.legend.gp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.core.plugin.BaseApplication;
import com.fineboost.core.plugin.InfoUpdateCallback;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class LongSdk
{

    static public MainActivity _activity = null;
    public static String TAG = "Match 3D";
    private static String mVerifyPurchaseNotes = "";
    private static Vibrator mVibrator = null;

    public static int mHeight = 0;
    public LongSdk()
    {
        if(_activity == null) return;
        mVibrator = (Vibrator)_activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    static public Activity GetActivity(){
        return _activity;
    }

    static public String GetAdjustId()
    {
        return AdjustMgr.getInstance().getAdid();
    }

    public static int GetAppVersionCode(){
        int verCode = 0;
        PackageManager manager = _activity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(_activity.getPackageName(), 0);
            verCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    public static String GetAppVersionName(){
        String verName = "";
        PackageManager manager = _activity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(_activity.getPackageName(), 0);
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static String GetDeviceInfo(){
        return Build.MODEL;
    }

    public static int GetDeviceMemory()
    {
        String memTotalKb = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fr, 8192);
            memTotalKb = reader.readLine().split("\\s+")[1];
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int memory = 0;
        if(memTotalKb != null)
            memory = Integer.parseInt(memTotalKb) / 1024;
        return memory;
    }

    public static boolean GetMultiWindowStyle(){
        if(_activity.isInMultiWindowMode()) return true;
        return false;
    }

    public static String GetOnlineParam(String name){
        return BaseAgent.getOnlineParameters(name);
    }

    public static String GetPackageName(){
        return _activity.getPackageName();
    }

    public static String GetPlayerCampaignInformation(){
        return AdjustMgr.getInstance().getAttribution("user_campaign");
    }

    public static String GetPlayerChannelInfomation(){
        return AdjustMgr.getInstance().getAttribution("user_network");
    }

    public static double GetStatusBarHeight()
    {
        if(_activity == null) return 0.0f;
        if(GetMultiWindowStyle())
            return Math.ceil(25 * _activity.getResources().getDisplayMetrics().density);
        return 0.0f;
    }

    public static int GetSystemVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static String GetVerifyPurchaseNotes(){
        if(mVerifyPurchaseNotes.length() == 0){
            return ls_gameMode + "," + CurrentLevel;
        }
        return mVerifyPurchaseNotes;
    }

    public static boolean HasSignIn()
    {
        return PlayGamesSdkMgr.getInstance().hasSignIn();
    }

    public static void HideSplash(){}

    public static void IncrementAchievement(String groupName, String achivementName, int nValue)
    {
        PlayGamesSdkMgr.getInstance().increment(groupName,achivementName,nValue);

    }

    public static int CurrentLevel = 0;
    static String ls_gameMode = "000";

    public static void InitSDK()
    {
    }

    public static boolean IsPad()
    {
        if(_activity == null) return false;
        int screenLayout = _activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        {
            return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

    }


    public static void LoadAds() {
        if(_activity == null) return;
        BaseApplication.init(_activity.getApplication());
        BaseAgent.autoShowPolicy(false);
        BaseAgent.onCreate(_activity, new InfoUpdateCallback() {
            @Override
            public void onCall()
            {

            }
        });
        GameCodeMgr.getInstance().init(_activity);
    }

    public static void SetAdjustEEA(int status) {
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", String.format("%s", status));
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "" + 1);
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "" + 1);
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    public static void SetAdjustEvent(String eventId)
    {
        if(_activity == null) return;
        try
        {
            AdjustEvent adjustEvent = new AdjustEvent(eventId);

            Adjust.trackEvent(adjustEvent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void SetAdjustEvent(String eventId,float price)
    {
        if(_activity == null) return;
        try
        {
            AdjustEvent adjustEvent = new AdjustEvent(eventId);
            adjustEvent.setRevenue(price, "USD");

            Adjust.trackEvent(adjustEvent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void SetAdjustEvent(String pid, String adType, String mediation, String netWork) {
        if ("Liftoff+Monetize".equals(mediation)) {
            mediation = "vungle";
        }
        AdjustEvent adjustEvent = new AdjustEvent("qqmz1p");
        adjustEvent.addCallbackParameter("ad_pid", pid);
        adjustEvent.addCallbackParameter("ad_adtype", adType);
        adjustEvent.addCallbackParameter("ad_adnet", mediation);
        adjustEvent.addCallbackParameter("ad_event", "1");
        adjustEvent.addCallbackParameter("ad_date", "" + (System.currentTimeMillis() / 1000));
        adjustEvent.addCallbackParameter("ecpm", netWork);
        Adjust.trackEvent(adjustEvent);
    }

    public static void SetAdjustEventLevelComplete(String eventId, String level)
    {
        if(_activity == null) return;
        try {
            AdjustEvent adjustEvent = new AdjustEvent(eventId);
            adjustEvent.addPartnerParameter("level_complete", level);
            Adjust.trackEvent(adjustEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SetLevel(int level){
        if(_activity == null) return;
        CurrentLevel = level;
    }

    public static void SetPolicyResult(int agree)
    {
        if(_activity == null) return;
        if (0 == agree) {

            Adjust.gdprForgetMe(_activity);
        }
    }

    public static void SetRevenueForAd(double revenue,String AdSource, String ad_unit_name, String ad_placement)
    {
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
        // mediation network, set it to the source name.
        // Set all parameters.
        adjustAdRevenue.setRevenue(revenue, "USD");
        adjustAdRevenue.setAdRevenueNetwork(AdSource);
        adjustAdRevenue.setAdRevenueUnit(ad_unit_name);
        adjustAdRevenue.setAdRevenuePlacement(ad_placement);
        Adjust.trackAdRevenue(adjustAdRevenue);
    }

    static public void ShowAchievement(){
        PlayGamesSdkMgr.getInstance().showAchievements();
    }

    public static void SignIn()
    {
        PlayGamesSdkMgr.getInstance().SignIn();
    }

    public static void UnlockAchievement(String groupName, String achivementName)
    {
        PlayGamesSdkMgr.getInstance().unlock(groupName,achivementName);
    }

    public static String getCountry() {
        LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        if (localeList.size() >= 0) {
            Locale locale = localeList.get(0);
            return locale.getCountry().toLowerCase();
        }
        return "";
    }


    public static void InitProductIds(final String appSkus)
    {
        if(_activity == null) return;
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                IAPGoogleMgr.getInstance().init(_activity,appSkus);
            }
        }
        );
    }
    public static void BuyCoins(final String productId,final String notes)
    {
        if(_activity == null) return;
        mVerifyPurchaseNotes = notes;
        if(mVerifyPurchaseNotes.length() > 50) mVerifyPurchaseNotes = "";
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                IAPGoogleMgr.getInstance().onBuyCoin(productId);
            }
        }
        );
    }
    public static String getIapJson()
    {
        if(_activity == null) return "";
        return IAPGoogleMgr.getInstance().getIapJson();
    }
    public static void onRateInApp()
    {
        if(_activity == null) return;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                ReviewManager manager     = ReviewManagerFactory.create(_activity);
                Task<ReviewInfo> request  = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful())
                    {
                        ReviewInfo reviewInfo   = task.getResult();
                        manager.launchReviewFlow(_activity, reviewInfo);
                    }
                });
            }
        });
    }



    public static void onSendMail(){
        if(_activity == null) return;
        String version = GetAppVersionCode() + "";
        String title = "Match 3D (User Feedback "+ version +" )";
        Intent sendMail = new Intent(Intent.ACTION_SEND);
        sendMail.setType("message/rfc822");
        sendMail.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@feedback.example" });
        sendMail.putExtra(Intent.EXTRA_CC, new String[] { "cc@feedback.example" });
        sendMail.putExtra(Intent.EXTRA_SUBJECT, title);
        startActivityLogged(_activity, Intent.createChooser(sendMail, "Select email application."));
    }

    public static void on_Exit()
    {
        if(_activity == null) return;
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                _activity.finish();
            }
            }
        );
    }

    public static void on_Rate()
    {
        if(_activity == null) return;
        _activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                         String packageName = _activity.getPackageName();
                                        Uri uri = Uri.parse("market://details?id=" + packageName);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivityLogged(_activity, intent);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
        );
    }

    public static void on_Shake()
    {
        if(mVibrator == null) return;
        if(mVibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mVibrator.hasAmplitudeControl()) {
                mVibrator.vibrate(VibrationEffect.createOneShot(25, 250));
            } else {
                mVibrator.vibrate(new long[]{0, 4}, -1);
            }
        }
    }

    public static boolean has_Shake(){
        if(mVibrator == null) return false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mVibrator.hasVibrator() && mVibrator.hasAmplitudeControl()) return true;
        return false;
    }


    public static void onActivate(String code)
    {
        GameCodeMgr.getInstance().activate(code);
    }

    public static void onQuery(String code)
    {
        GameCodeMgr.getInstance().query(code);
    }

    public static String getUserIdFromEasPro()
    {
        String userId = YFDataAgent.getDataFid();
        if (userId == null) userId = "";
        return userId;
    }

    public static int getScreenHeight() {
        if(_activity == null) return -1;
        if(mHeight == 0) mHeight = getScreenHeight(_activity);
        return mHeight;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth() {
        if(_activity == null) return -1;
        return getScreenWidth(_activity);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    // Logs the call, then starts the intent on the activity if there is one.
    public static void startActivityLogged(MainActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/nortatro/triple/match/legend/gp/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    private static String toMD5(String str) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(str.getBytes());
        StringBuilder builder = new StringBuilder();
        for (byte value : digest) {
            String hexString = Integer.toHexString(value & 255);
            if (hexString.length() < 2) {
                builder.append(0);
            }
            builder.append(hexString);
        }
        return builder.toString();
    }

    public static String getUniqueId() {
        return AdjustMgr.getInstance().getAdid();
    }

}
