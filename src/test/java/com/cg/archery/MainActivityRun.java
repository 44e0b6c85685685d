package com.cg.archery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import com.dm.doodlestorelibrary.DoodleStore;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity as Android does and records what reaches the game through the Unity
 * stand-in, which prints each UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainActivityRun {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void captureUnity() {
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        // The stand-ins' state outlives a test: no one is signed in at the start of the next.
        AccessToken.setCurrentAccessToken(null);
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void restore() {
        System.setOut(stdout);
        DoodleStore.paid = false;
    }

    /** An installed app is signed; Robolectric's package has no signature of its own. */
    static void signApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100")};
    }

    protected MainActivity start() {
        signApp();
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "method arg" of each message sent to the game's Platform object, in order. */
    protected List<String> unity() {
        List<String> sent = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage Platform ")) {
                String rest = line.substring("UnitySendMessage Platform ".length());
                int space = rest.indexOf(' ');
                sent.add(rest.substring(0, space) + " " + rest.substring(space + 2, rest.length() - 1));
            }
        }
        return sent;
    }

    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
