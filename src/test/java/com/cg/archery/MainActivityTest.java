/*
 * Tests MainActivity's device, lifecycle and platform features through Robolectric shadows. Each
 * test sets shadow state (package info, telephony, secure settings, memory, connectivity) around
 * start(), calls the activity, and idles the main looper when the call posts work. It then checks
 * what Android or the game received. Cohorts are read from the "CurVersion_Prefs_Key" preferences,
 * and notifications are fired by advancing the looper clock. Started intents come off the
 * application's queue oldest first, so tests that check one first drain the permission request
 * that start() leaves there.
 */
package com.cg.archery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.doodlemobile.helper.DoodleAds;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

public class MainActivityTest extends MainActivityRun {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences cohortPrefs() {
        return app.getSharedPreferences("CurVersion_Prefs_Key", Context.MODE_PRIVATE);
    }

    private void markUpdated() {
        // With this set, the activity reports getFirstTimeInstallState() false, so start() takes
        // the update path, as the two update tests show.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1000;
    }

    private Intent nextStarted() {
        // Each call removes and returns the oldest started intent, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startShowsTheGameUnderTheLoadingScreenAndStartsEveryPart() {
        start();
        // Child order is drawing order, so the overlay at index 1 covers the game at index 0.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(R.id.fake_loading, content.getChildAt(1).getId());
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertTrue(logged("FlurryAgent", "onStartSession"));
        assertTrue(activity.doodleAdsCreated);
        assertTrue(activity.facebookHelper != null);
        assertFalse(ShadowLog.getLogsForTag("KeyHash:").isEmpty());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Taking the activity down to destroy must end the analytics session and leave no video ad
        // ready.
        controller.pause().stop().destroy();
        assertTrue(logged("FlurryAgent", "onEndSession"));
        assertFalse(DoodleAds.isVideoAdsReady());
        // The notification permission is asked once per install.
        start();
        // Preferences outlive the first activity within the test, so the second start asks for
        // nothing and no permission request is recorded.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void freshInstallGetsCohortOneOrTwoStoredAndSuffixed() {
        start();
        int cohort = activity.internalGetABVersionType();
        assertTrue(cohort == 1 || cohort == 2);
        assertEquals(cohort, cohortPrefs().getInt("CurVersion_Type_Key", 0));
        assertTrue(activity.getFirstTimeInstallState());
        // A fresh install's version name carries "_A" for cohort 1 and "_B" for cohort 2, e.g.
        // cohort 2 logs "setVersionName 1.0_B".
        assertTrue(logged("FlurryAgent", "setVersionName 1.0" + (cohort == 1 ? "_A" : "_B")));
    }

    @Test
    public void updateMovesCohortOneOrTwoOnToThreeOrFour() {
        markUpdated();
        // With cohort 2 stored and an update, the expected cohort is 4. An updated install logs
        // the bare "1.0" with no suffix, which the second check proves by finding no "1.0_".
        cohortPrefs().edit().putInt("CurVersion_Type_Key", 2).commit();
        start();
        assertFalse(activity.getFirstTimeInstallState());
        assertEquals(4, activity.internalGetABVersionType());
        assertTrue(logged("FlurryAgent", "setVersionName 1.0"));
        assertFalse(logged("FlurryAgent", "1.0_"));
    }

    @Test
    public void updateWithNothingStoredGetsCohortThreeOrFourStored() {
        markUpdated();
        start();
        // 0 here would mean nothing was written; an update with no stored cohort must store 3 or 4
        // and report the same value.
        int cohort = cohortPrefs().getInt("CurVersion_Type_Key", 0);
        assertTrue(cohort == 3 || cohort == 4);
        assertEquals(cohort, activity.internalGetABVersionType());
    }

    @Test
    public void hidingTheFakeLoadingRemovesTheOverlay() {
        start();
        // The hide is posted to the main looper, and idle() runs it before the overlay is checked
        // again.
        assertTrue(activity.isFakeLoadingShowing());
        activity.internalHideFakeLoading();
        idle();
        assertFalse(activity.isFakeLoadingShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.fake_loading).getVisibility());
    }

    @Test
    public void deviceFactsAreTheDevicesOwn() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3221225472 bytes / 1048576 = 3072, so getPhoneMemory is expected in MiB of available
        // memory.
        memory.availMem = 3221225472L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        start();
        assertEquals(Build.MODEL, activity.getModel());
        assertEquals(Build.VERSION.SDK_INT, activity.getAPILevel());
        assertEquals(Build.VERSION.SDK_INT, activity.internalSdkVersion());
        assertEquals(3072, activity.getPhoneMemory());
        assertEquals("1.0", activity.getAppVersionName());
    }

    @Test
    public void countryComesFromTheLocaleWhenNoSimOrNetworkTellsIt() {
        start();
        // No SIM or network country is set, so "US" comes from the default en-US locale and the
        // type is "locale".
        assertEquals("US", activity.internalCountryCode());
        assertEquals("US", activity.internalGetCountryCode());
        assertEquals("locale", activity.internalGetCountryCodeType());
    }

    @Test
    public void countryPrefersSimThenNetworkAndIsUnknownWithoutAny() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Both set: the SIM wins and is upper-cased, "fr" → "FR sim"; with the SIM cleared, the
        // network gives "DE network".
        shadowOf(tm).setSimCountryIso("fr");
        shadowOf(tm).setNetworkCountryIso("de");
        DeviceCountryHelper.InitCountryCode(app);
        assertEquals("FR sim", DeviceCountryHelper.getCountryCode() + " " + DeviceCountryHelper.getCountryCodeType());
        shadowOf(tm).setSimCountryIso("");
        DeviceCountryHelper.InitCountryCode(app);
        assertEquals("DE network", DeviceCountryHelper.getCountryCode() + " " + DeviceCountryHelper.getCountryCodeType());

        shadowOf(tm).setNetworkCountryIso("");
        // Network cleared and qualifiers "en" carry no region, so all three sources are empty. The
        // activity reports "" and "nil" where the helper holds null.
        RuntimeEnvironment.setQualifiers("en");
        start();
        assertEquals("", activity.internalGetCountryCode());
        assertEquals("nil", activity.internalGetCountryCodeType());
    }

    @Test
    public void uuidStaysTheSameAcrossCallsAndRestarts() {
        start();
        String uuid = activity.internalUuid();
        // Round-tripping through UUID.fromString proves the string is a well-formed, canonical
        // UUID.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertEquals(uuid, activity.internalUuid());
        // No ANDROID_ID is set here, so the type is "random"; the restart below reads the stored
        // id back instead of drawing a new one.
        assertEquals("random", activity.internalGetUUIdType());
        controller.pause().stop().destroy();
        start();
        assertEquals(uuid, activity.internalUuid());
        assertEquals("random", activity.internalGetUUIdType());
    }

    @Test
    public void uuidIsMadeFromAndroidIdWhereThereIsOne() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9c1f0e2d3b4a5968");
        start();
        // Expected value computed exactly as the factory does: a name-based (MD5, version 3) UUID
        // of the id's UTF-8 bytes.
        assertEquals(UUID.nameUUIDFromBytes("9c1f0e2d3b4a5968".getBytes(StandardCharsets.UTF_8)).toString(),
                activity.internalUuid());
        assertEquals("android_id", activity.internalGetUUIdType());
    }

    @Test
    public void networkAccessNeedsAConnectedActiveNetwork() {
        start();
        assertTrue(activity.CheckNetworkAccess());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active network that is DISCONNECTED counts as no access, and so does having no active
        // network at all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(activity.CheckNetworkAccess());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(activity.CheckNetworkAccess());
    }

    @Test
    public void vibratorRunsAndStops() {
        start();
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        activity.Vibrate(250);
        assertTrue(vibrator.isVibrating());
        assertEquals(250, vibrator.getMilliseconds());
        activity.CancelVibrate();
        assertFalse(vibrator.isVibrating());
        // Pattern {0, 100, 50, 100} with repeat -1: no delay, 100 ms on, 50 ms off, 100 ms on,
        // played once.
        activity.Vibrate(new long[]{0, 100, 50, 100}, -1);
        assertTrue(vibrator.isVibrating());
        assertTrue(Arrays.equals(new long[]{0, 100, 50, 100}, vibrator.getPattern()));
    }

    @Test
    public void screenOnFlagIsClearedAndSetAgain() {
        start();
        activity.stopKeepingScreenOn();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.keepScreenOn();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationIsPostedWhenItsTimeComes() {
        start();
        assertTrue(activity.isNotificationOn());
        // Auto-scheduled alarms become looper work. At 59000 ms nothing is posted; 1000 ms more
        // reaches the 60000 ms due time, and notification 7 appears with its title, text and app
        // icon.
        activity.internalNotify(7, 60000, "Hi", "Come back");
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59000));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Notification posted = shadowOf(notifications()).getNotification(7);
        assertEquals("Hi", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.app_icon, posted.getSmallIcon().getResId());

        activity.interCancelAllNotify();
        idle();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelAllStopsScheduledNotificationsAndTheSameIdReplaces() {
        start();
        // Id 3 scheduled twice keeps only the later "New" one due at 2000 ms. Id 4 is due at 5000
        // ms and is cancelled first, so advancing another 5000 ms posts nothing.
        activity.internalNotify(3, 1000, "Old", "text");
        activity.internalNotify(3, 2000, "New", "text");
        activity.internalNotify(4, 5000, "Other", "text");
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("New", shadowOf(notifications()).getNotification(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        activity.interCancelAllNotify();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void toastsShowOnTheUiThread() {
        start();
        // Each toast is shown from posted work, so idle() comes before reading the latest toast's
        // text.
        activity.showToastLong("Long one");
        idle();
        assertEquals("Long one", ShadowToast.getTextOfLatestToast());
        activity.showToastShort("Short one");
        idle();
        assertEquals("Short one", ShadowToast.getTextOfLatestToast());
        activity.internalShowQuitHints();
        idle();
        assertEquals("Click again to exit the game!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingAndUpdateOpenTheGamesStorePage() {
        start();
        nextStarted(); // the notification permission request
        activity.internalRating();
        idle();
        assertEquals("market://details?id=com.cg.archery", nextStarted().getDataString());
        activity.internalUpdateVersion();
        idle();
        Intent update = nextStarted();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=com.cg.archery", update.getDataString());
    }

    @Test
    public void crossPromotionAsksOnlyForGamesNotInstalledAndOpensTheUrl() {
        start();
        nextStarted();
        // True only for a package that is not installed; this app's own package is, so it is
        // false.
        assertTrue(activity.internalNeedPushGame("com.example.other"));
        assertFalse(activity.internalNeedPushGame("com.cg.archery"));
        activity.internalPushGame("https://example.com/other");
        idle();
        assertEquals("https://example.com/other", nextStarted().getDataString());
    }

    @Test
    public void shareSendsThePngOfAnExistingFileElseText() throws Exception {
        start();
        nextStarted();
        // One byte is enough: the test reads that byte back through the shared content Uri.
        File png = new File(activity.getExternalFilesDir(null), "score.png");
        Files.write(png.toPath(), new byte[]{1});
        activity.shareImage(png.getPath(), "Look", 42);
        // The started intent wraps the real share intent in EXTRA_INTENT, which is what gets
        // inspected.
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/png", shared.getType());
        // The receiving app gets a content Uri that it may read.
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(
                shared.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri.class))) {
            assertEquals(1, in.read());
        }

        // A path that does not exist falls back to a plain-text share whose text carries the
        // score, here "My best score is 42".
        activity.shareImage(png.getPath() + ".missing", "Look", 42);
        shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("text/plain", shared.getType());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("My best score is 42"));
    }

    @Test
    public void analyticsEventCarriesItsParameter() {
        start();
        activity.internalFlurry("level", "stage", "3");
        // The parameter is logged as a map, so ("stage", "3") shows as {stage=3}.
        assertTrue(logged("FlurryAgent", "logEvent level {stage=3}"));
    }

    @Test
    public void avatarUrlReachesTheGameUnlessEmpty() {
        start();
        // The null and empty URLs send nothing; only the third reaches the game, passed through
        // unchanged.
        activity.Callback_GetUserAvatarUrl(null);
        activity.Callback_GetUserAvatarUrl("");
        activity.Callback_GetUserAvatarUrl("100000002#https://example.com/a.png");
        assertEquals(Collections.singletonList("Callback_GetFacebookUserAvartar 100000002#https://example.com/a.png"), unity());
    }

    @Test
    public void twitterShareOnlyLogs() {
        start();
        activity.internalTwitterShare();
        idle();
        // This share only logs under its tag and sends the game nothing.
        assertFalse(ShadowLog.getLogsForTag("twitter share").isEmpty());
        assertTrue(unity().isEmpty());
    }

    @Test
    public void deviceIpReachesTheGame() {
        start();
        activity.internalGetIp();
        idle();
        assertEquals(1, unity().size());
        // The optional group lets the answer be "" on a host with no IPv4 address, but exactly one
        // message is still required.
        assertTrue(unity().get(0).matches("Callback_GetIp (\\d+\\.\\d+\\.\\d+\\.\\d+)?"));
    }
}
