/*
 * Boots MainActivity once under Robolectric, then turns each input line into a reflective call on
 * it or a clock advance. After each step it idles the main looper and reports only what changed.
 * The seen-counters and last-state fields hold what report() already printed, so report() has to
 * run after every step, or changes would be printed late or lost. Teardown runs pause, stop and
 * destroy and then reports once more.
 */
package com.cg.archery;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start (README): Android launches MainActivity, and each line of standard input is a call of
 * the game's Unity scripts, "method|arg|arg" (or "wait|MS"). After each line it prints the return
 * value and what Android showed meanwhile. Not named *Test, so the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityCalls {
    private Application app;
    private MainActivity activity;
    /**
     * Number of shown toasts already accounted for; report() compares it with the shadow's growing
     * list.
     */
    private int toastsSeen;
    private int dialogsSeen;
    private final List<Notification> notificationsSeen = new ArrayList<>();
    /**
     * Vibrating state and keep-screen-on flag as last printed, so each is reported only when it
     * flips.
     */
    private boolean vibrating;
    private boolean keepScreenOn;

    @Test
    public void run() throws Exception {
        // Lets alarms set through AlarmManager fire as the main looper's clock advances, for
        // example during a wait line.
        ShadowAlarmManager.setAutoSchedule(true);
        MainActivityRun.signApp();
        // setup() runs create through resume and makes the activity visible, then
        // onWindowFocusChanged(true) is delivered.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        app = activity.getApplication();
        idle();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // The -1 limit keeps trailing empty fields, so "Show|a|" passes two arguments, "a" and
            // an empty string, instead of one.
            String[] parts = line.split("\\|", -1);
            if (parts[0].equals("wait")) {
                // Advances the clock by MS milliseconds, running every task and alarm that falls
                // due on the way.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
            } else {
                call(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            }
            idle();
            report();
        }
        controller.pause().stop().destroy();
        idle();
        report();
    }

    /**
     * getMethods() also lists inherited public methods. The first one with the right name and
     * argument count is called, so among overloads that differ only in parameter types the
     * reflection order decides.
     */
    private void call(String name, String[] args) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                try {
                    for (int i = 0; i < args.length; i++) {
                        values[i] = convert(args[i], types[i]);
                    }
                    Object result = method.invoke(activity, values);
                    if (method.getReturnType() != void.class) {
                        System.out.println("= " + result);
                    }
                } catch (NumberFormatException e) {
                    System.out.println("! " + name + ": " + e.getMessage());
                } catch (InvocationTargetException e) {
                    System.out.println("! " + name + " threw " + e.getCause());
                }
                return;
            }
        }
        System.out.println("! MainActivity has no public method " + name + " with " + args.length + " argument(s)");
    }

    /**
     * Converts by the parameter's type: int, long and boolean are trimmed first, and "1, 2,3" for
     * long[] gives {1, 2, 3}. Any other type gets the raw string. Boolean.parseBoolean makes
     * anything but "true", in any case, false.
     */
    private static Object convert(String arg, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(arg.trim());
        } else if (type == long.class) {
            return Long.parseLong(arg.trim());
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg.trim());
        } else if (type == long[].class) {
            return Arrays.stream(arg.split(",")).mapToLong(s -> Long.parseLong(s.trim())).toArray();
        }
        return arg;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints what Android showed since the last report. */
    private void report() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // If several toasts were shown since the last report, only the latest is printed, though
        // the counter skips past all of them.
        if (toastsSeen < toasts.size()) {
            toastsSeen = toasts.size();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast()
                    + (ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG ? " (long)" : " (short)"));
        }
        // getNextStartedActivity() removes each intent as it returns it, so each start is printed
        // once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  activity started: " + describe(intent));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (!notificationsSeen.contains(n)) {
                notificationsSeen.add(n);
                System.out.println("  notification posted: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // Fewer notifications than remembered means some were cancelled. The cancelled ones are
        // dropped and the new total printed.
        if (notificationsSeen.size() > shadowOf(nm).getAllNotifications().size()) {
            notificationsSeen.retainAll(shadowOf(nm).getAllNotifications());
            System.out.println("  notifications now shown: " + notificationsSeen.size());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
                System.out.println("  dialog: " + shadow.getTitle() + " / " + shadow.getMessage());
            } else {
                System.out.println("  dialog: " + dialog);
            }
        }
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        if (vibrator.isVibrating() != vibrating) {
            vibrating = vibrator.isVibrating();
            // A pattern vibration prints its pattern and repeat index; a one-shot prints its
            // duration.
            System.out.println(vibrating ? "  vibrator started: " + (vibrator.getPattern() != null
                    ? "pattern " + Arrays.toString(vibrator.getPattern()) + " repeat " + vibrator.getRepeat()
                    : vibrator.getMilliseconds() + " ms") : "  vibrator stopped");
        }
        boolean flag = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        if (flag != keepScreenOn) {
            keepScreenOn = flag;
            System.out.println("  keep screen on: " + flag);
        }
    }

    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // A chooser is described by the intent it wraps, recursively.
            return "chooser of " + describe(intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class));
        }
        StringBuilder s = new StringBuilder("action=" + intent.getAction());
        if (intent.getData() != null) {
            s.append(" data=").append(intent.getData());
        }
        if (intent.getComponent() != null) {
            s.append(" component=").append(intent.getComponent().flattenToShortString());
        }
        if (intent.getType() != null) {
            s.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                // Array extras are printed element by element; other values use their string form.
                s.append(" ").append(key).append("=").append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return s.toString();
    }
}
