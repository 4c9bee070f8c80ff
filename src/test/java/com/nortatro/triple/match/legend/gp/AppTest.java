package com.nortatro.triple.match.legend.gp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.GamesSignInClient;
import com.ralvodex.sdk.purchase.GoogleBillingUtil;
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.StubData;

/**
 * Starts the app as Android does, with the singletons and the stand-ins' sign-in as at a fresh
 * start, and reads what the app sent to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each test gets a fresh controller and activity from startApp, so nothing here carries over
     * between tests.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private final Map<String, String> changedData = new HashMap<>();

    @Before
    public void startApp() throws Exception {
        // Static instances outlive a test, so each is cleared here and rebuilt when the activity
        // starts below.
        for (Class<?> singleton : new Class<?>[]{AdjustMgr.class, PlayGamesSdkMgr.class, GameCodeMgr.class,
                IAPGoogleMgr.class, GoogleBillingUtil.class, VerifyPurchaseUtil.class}) {
            setStatic(singleton, "instance", null);
        }
        // The sign-in state and LongSdk's static fields are put back to their values at a fresh
        // start for the same reason.
        setStatic(GamesSignInClient.class, "signedIn", false);
        setStatic(LongSdk.class, "mVerifyPurchaseNotes", "");
        LongSdk.mHeight = 0;
        LongSdk.CurrentLevel = 0;
        CLog.setDebug(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void restoreData() {
        // A key that was unset before the test is set back to null.
        changedData.forEach(StubData::set);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Sets a value of the stand-ins' data for this test. */
    protected void data(String key, String value) {
        // putIfAbsent keeps the value from before the first change, so a key changed twice in one
        // test still gets its original back.
        changedData.putIfAbsent(key, StubData.get(key));
        StubData.set(key, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are up to 200 rounds of 50 ms, about 10 seconds, before the test fails.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The texts of the messages sent to the engine's "AdSDKListener" by this method. */
    protected static List<String> unity(String method) {
        List<String> texts = new ArrayList<>();
        // The trailing space keeps one method name from matching a longer one that starts with it;
        // "AdSDKListener OnPayOver {...}" yields "{...}".
        String prefix = "AdSDKListener " + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                texts.add(item.msg.substring(prefix.length()));
            }
        }
        return texts;
    }

    /** The messages logged under the tag. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
