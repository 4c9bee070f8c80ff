/*
 * Runs the app under Robolectric and calls public static methods by reflection, as the engine
 * would, one per non-blank line of the calls file that does not start with #. Each call prints the
 * line after "> ", then its result after "= " or an exception after "! ". Then come indented lines
 * for the logs, toasts, vibration, started activities and finishing seen since the previous call.
 * A failing call does not stop the run.
 */
package com.nortatro.triple.match.legend.gp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The start: plays the engine's part. Starts the app as Android does, then makes each call of the
 * calls file (-Dcalls, default examples/calls.txt) and prints what it returned and caused.
 * A line is "Method arg | arg ..."; a bare name is LongSdk's, "Class.Method" another class of
 * the package; # starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private MainActivity activity;
    /**
     * These count the logs and toasts already printed, so each settle prints only the newer ones.
     */
    private int logsShown = 0;
    private int toastsShown = 0;
    /**
     * Finishing is printed only once, the first time settle sees it.
     */
    private boolean finishingShown = false;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getApplication().getClass().getSimpleName()
                + " and " + activity.getClass().getSimpleName());
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The name ends at the first run of whitespace, and the rest splits on every '|'. The
            // -1 limit keeps trailing empty arguments, so "Foo a|" passes two arguments with the
            // second one empty, and a bare name passes none.
            String[] parts = line.split("\\s+", 2);
            String[] args = parts.length < 2 ? new String[0] : parts[1].split("\\|", -1);
            try {
                System.out.println("= " + call(parts[0], args));
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
        }
    }

    private static Object call(String name, String[] args) throws Exception {
        Class<?> target = LongSdk.class;
        // Everything before the last dot is taken as a class name under LongSdk's package, so
        // "X.Y.m" looks for a class named X.Y there.
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            target = Class.forName(LongSdk.class.getPackage().getName() + "." + name.substring(0, dot));
            name = name.substring(dot + 1);
        }
        // getMethods lists only public methods, inherited ones included. The first static one with
        // this name and argument count is called, and Java does not fix the order of overloads in
        // that list.
        for (Method method : target.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i].trim(), types[i]);
                }
                Object result = method.invoke(null, values);
                // Void methods print as "(void)" so they can be told apart from a method that
                // returned null.
                return method.getReturnType() == void.class ? "(void)" : result;
            }
        }
        throw new NoSuchMethodException(target.getSimpleName() + "." + name + " with " + args.length + " arguments");
    }

    /**
     * Only the five primitive types are parsed, and any other parameter gets the trimmed text
     * unchanged. parseBoolean gives true only for "true" in any case, and a bad number throws
     * NumberFormatException, which run prints as a failed call.
     */
    private static Object convert(String arg, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class) {
            return Long.parseLong(arg);
        } else if (type == float.class) {
            return Float.parseFloat(arg);
        } else if (type == double.class) {
            return Double.parseDouble(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }

    /** Runs the main looper until the callbacks are done, then prints what happened since the last call. */
    private void settle() throws InterruptedException {
        // Vibration is checked before the looper runs, so it shows what the previous call left
        // running.
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        if (vibrator.isVibrating()) {
            System.out.println("  vibration: " + (vibrator.getPattern() != null
                    ? "pattern " + Arrays.toString(vibrator.getPattern()) : vibrator.getMilliseconds() + " ms"));
        }
        // Ten rounds of running the queued main-thread tasks, with 20 ms pauses (about 200 ms in
        // all), give work on other threads time to post its callbacks back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Thread.sleep(20);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // ShadowLog keeps every log since start, so printing resumes at the first index not yet
        // shown.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            System.out.println("  log " + item.tag + ": " + item.msg);
        }
        for (; toastsShown < ShadowToast.shownToastCount(); toastsShown++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // printed once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started activity: " + describe(started));
        }
        if (activity.isFinishing() && !finishingShown) {
            finishingShown = true;
            System.out.println("  activity is finishing");
        }
    }

    /**
     * Extras that are intents are described recursively inside brackets, and object arrays are
     * spelled out by Arrays.toString.
     */
    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder("action=" + intent.getAction() + " data=" + intent.getData()
                + " type=" + intent.getType() + " extras={");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                out.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
            }
        }
        return out.append(" }").toString();
    }
}
