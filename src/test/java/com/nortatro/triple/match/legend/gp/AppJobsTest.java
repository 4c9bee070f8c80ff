/*
 * Exercises the static calls that the game makes on LongSdk and EASProSDK inside the activity that
 * AppTest starts. Effects are checked through Robolectric shadows, captured log lines per tag, and
 * messages sent to the engine, read with unity. Tests call idle() before asserting on results of
 * asynchronous jobs, and data sets a value that a later call reads.
 */
package com.nortatro.triple.match.legend.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The jobs that the engine's scripts call on LongSdk and EASProSDK, one test each. */
public class AppJobsTest extends AppTest {

    /**
     * Shadow of the activity's vibrator service, so tests can read whether and how it vibrates.
     */
    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void startShowsToastStartsSdksAndFollowsResumeAndConfiguration() {
        // Startup already ran before the test: one toast, the SDK start logs, and a non-empty
        // Adjust id.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(logs("Adjust").contains("initSdk appToken=YOUR_ADJUST_APP_TOKEN environment=production"));
        assertNotEquals("", LongSdk.GetAdjustId());
        assertTrue(logs("PlayGames").contains("PlayGamesSdk.initialize"));
        LongSdk.on_Shake();
        assertTrue(vibrator().isVibrating());

        // Signing in alone does not make HasSignIn true; that happens only after a pause and
        // resume, which also logs a second onResume.
        PlayGames.getGamesSignInClient(activity).signIn();
        assertFalse(LongSdk.HasSignIn());
        controller.pause().resume();
        idle();
        assertEquals(2, Collections.frequency(logs("Fineboost"), "BaseAgent.onResume"));
        assertTrue(LongSdk.HasSignIn());

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.screenHeightDp = 600;
        controller.configurationChange(config);
        // Height follows the new configuration in pixels, 600 dp times density; at density 2.0
        // that would be 1200.
        assertEquals((int) (600 * activity.getResources().getDisplayMetrics().density), LongSdk.getScreenHeight());
    }

    @Test
    public void deviceAndAppInfo() {
        assertEquals(207, LongSdk.GetAppVersionCode());
        assertEquals("2.0.7", LongSdk.GetAppVersionName());
        assertEquals("com.nortatro.triple.match.legend.gp", LongSdk.GetPackageName());
        assertEquals(Build.MODEL, LongSdk.GetDeviceInfo());
        assertEquals(35, LongSdk.GetSystemVersion());
        assertTrue(LongSdk.GetDeviceMemory() > 0);
        assertFalse(LongSdk.GetMultiWindowStyle());
        // The status bar height reads 0 in this environment.
        assertEquals(0.0, LongSdk.GetStatusBarHeight(), 0.0);
        assertFalse(LongSdk.IsPad());
        assertEquals("us", LongSdk.getCountry());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, LongSdk.getScreenWidth());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, LongSdk.getScreenHeight());
    }

    @Test
    public void loadAdsLoadsOnlineParameters() {
        LongSdk.LoadAds();
        idle();
        assertEquals("30", LongSdk.GetOnlineParam("ad_interval"));
        // An unknown parameter reads as an empty string, not null.
        assertEquals("", LongSdk.GetOnlineParam("no_such_param"));
    }

    @Test
    public void adjustTracking() {
        LongSdk.SetAdjustEvent("ev_login");
        LongSdk.SetAdjustEvent("ev_buy", 0.99f);
        LongSdk.SetAdjustEvent("ad_1", "rewarded", "Liftoff+Monetize", "12.5");
        LongSdk.SetAdjustEventLevelComplete("lv_done", "12");
        LongSdk.SetRevenueForAd(0.5, "applovin", "banner", "home");
        LongSdk.SetAdjustEEA(1);
        LongSdk.SetPolicyResult(1);
        // With policy result 1, no forget-me call is logged; switching to 0 sends it with the
        // Adjust id, as checked below.
        assertFalse(logs("Adjust").stream().anyMatch(m -> m.startsWith("gdprForgetMe")));
        LongSdk.SetPolicyResult(0);

        String all = String.join("\n", logs("Adjust"));
        assertTrue(all.contains("trackEvent ev_login callback={} partner={}"));
        // 0.99f widened to double prints as 0.9900000095367432, so the expected text carries the
        // float's rounding.
        assertTrue(all.contains("trackEvent ev_buy revenue=0.9900000095367432 USD callback={} partner={}"));
        // The four-argument call logs under a fixed event token with the ad fields as callback
        // parameters, and the network name is expected in a different form. The date varies, so
        // only the prefix and the ecpm tail are matched.
        assertTrue(all.contains("trackEvent qqmz1p callback={ad_pid=ad_1, ad_adtype=rewarded, ad_adnet=vungle, ad_event=1, ad_date="));
        assertTrue(all.contains("ecpm=12.5}"));
        assertTrue(all.contains("trackEvent lv_done callback={} partner={level_complete=12}"));
        assertTrue(all.contains("trackAdRevenue applovin_max_sdk revenue=0.5 USD network=applovin unit=banner placement=home"));
        assertTrue(all.contains("options={google_dma={eea=1, ad_personalization=1, ad_user_data=1}}"));
        assertTrue(all.contains("gdprForgetMe adid=" + LongSdk.GetAdjustId()));
    }

    @Test
    public void analyticsPassesParsedPropertiesOn() {
        EASProSDK.TrackEvent("level_start", "{\"level\":12}");
        // Malformed JSON still sends the event, with null properties.
        EASProSDK.TrackEvent("level_end", "{\"level\":");
        EASProSDK.UserAdd("{\"coins\":50}");
        EASProSDK.UserSet("{\"name\":\"Ann\"}");
        EASProSDK.UserSetOnce("{\"day\":\"1\"}");
        assertEquals(Arrays.asList("trackEvents level_start {level=12}", "trackEvents level_end null",
                "trackUserAdd {coins=50}", "trackUserSet {name=Ann}", "trackUserSetOnce {day=1}"), logs("YFDataAgent"));
        // The user id is non-empty and the same on every call.
        String userId = LongSdk.getUserIdFromEasPro();
        assertNotEquals("", userId);
        assertEquals(userId, LongSdk.getUserIdFromEasPro());
    }

    @Test
    public void playGamesAnswersOnlyAfterSignIn() {
        // Before sign-in, the achievement calls send nothing to the engine and start no activity.
        LongSdk.ShowAchievement();
        LongSdk.UnlockAchievement("first", "ach_first");
        LongSdk.IncrementAchievement("steps", "ach_steps", 3);
        idle();
        assertTrue(logs("Unity").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        CLog.setDebug(true);
        // With the service set to unavailable, sign-in reports false after resume and HasSignIn
        // stays false.
        data("playgames.service", "unavailable");
        LongSdk.SignIn();
        controller.pause().resume();
        idle();
        assertEquals(Collections.singletonList("false"), unity("OnPlayGamesSignIn"));
        assertFalse(LongSdk.HasSignIn());

        data("playgames.service", "ok");
        LongSdk.SignIn();
        idle();
        assertEquals(Arrays.asList("false", "true"), unity("OnPlayGamesSignIn"));
        assertTrue(LongSdk.HasSignIn());
        LongSdk.ShowAchievement();
        LongSdk.UnlockAchievement("first", "ach_first");
        // Empty achievement ids report success false while the others succeed; results arrive in
        // call order.
        LongSdk.UnlockAchievement("none", "");
        LongSdk.IncrementAchievement("steps", "ach_steps", 3);
        LongSdk.IncrementAchievement("none", "", 1);
        idle();
        assertEquals(AchievementsClient.ACTION_VIEW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Collections.singletonList("true"), unity("OnPlayGamesShowAchievements"));
        assertEquals(Arrays.asList("{\"id\":\"first\",\"success\":true}", "{\"id\":\"none\",\"success\":false}"),
                unity("OnPlayGamesUnlock"));
        assertEquals(Arrays.asList("{\"id\":\"steps\",\"success\":true}", "{\"id\":\"none\",\"success\":false}"),
                unity("OnPlayGamesIncrement"));
    }

    @Test
    public void giftCodesAreQueriedAndActivatedOncePerUser() {
        LongSdk.LoadAds();
        LongSdk.onQuery("WELCOME2026");
        LongSdk.onQuery("NOT-A-CODE");
        LongSdk.onQuery("");
        LongSdk.onActivate("VIP777");
        // Activating the same code again fails, and so does an unknown code, giving two failures
        // with distinct values.
        LongSdk.onActivate("VIP777");
        LongSdk.onActivate("NOT-A-CODE");
        idle();
        assertEquals(Collections.singletonList("{\"coins\":500}"), unity("GameCodeQuerySuccess"));
        // Both the unknown code and the empty code fail; their failure values arrive in the listed
        // order.
        assertEquals(Arrays.asList("", "1001"), unity("GameCodeQueryFailed"));
        assertEquals(Collections.singletonList("{\"coins\":2000,\"hints\":5}"), unity("GameCodeActivateSuccess"));
        assertEquals(Arrays.asList("1003", "1002"), unity("GameCodeActivateFailed"));
    }

    @Test
    public void rateOpensTheStoreAndInAppReviewShowsNothingWithoutPlayStore() throws InterruptedException {
        LongSdk.on_Rate();
        idle();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is built from the package name.
        assertEquals("market://details?id=com.nortatro.triple.match.legend.gp", rate.getDataString());

        LongSdk.onRateInApp();
        // The review attempt is waited for through its log line, not idle; afterwards no activity
        // has been started.
        waitFor(() -> logs("PlayCore").stream().anyMatch(m -> m.contains("Play Store app is either not installed")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendMailStartsAChooserWithTheVersionInTheSubject() {
        LongSdk.onSendMail();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The subject carries the version code 207 that deviceAndAppInfo checks.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("207"));
    }

    @Test
    public void shakeVibratesAndExitFinishes() {
        // has_Shake stays false after a vibration until amplitude control is reported.
        assertFalse(LongSdk.has_Shake());
        LongSdk.on_Shake();
        assertTrue(vibrator().isVibrating());
        assertEquals(4, vibrator().getPattern()[1]);
        vibrator().setHasAmplitudeControl(true);
        assertTrue(LongSdk.has_Shake());

        LongSdk.on_Exit();
        idle();
        // Exit finishes the activity once the queued work has run.
        assertTrue(activity.isFinishing());
    }
}
