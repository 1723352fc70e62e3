/*
 * Robolectric tests that launch AppActivity through Launch.app and check what it hands to the
 * native side and to the SDKs, from start-up and splash through lifecycle, device facts, mail,
 * permissions and the push token. Native calls are read back as strings from
 * ShadowAppActivity.calls, which Launch.app clears, and last() returns the newest one. Several
 * checks idle the main Looper first because their effects only appear after queued main-thread
 * work runs. tearDown resets the static Firebase token so one test's value never reaches the next.
 */
package com.velbevex.raidersquestrpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.iid.ShadowFirebaseInstanceId;
import com.ironsource.mediationsdk.IronSource;
import com.ktplay.open.KTPlay;

import net.hockeyapp.android.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @After
    public void tearDown() {
        // The token is a static field, so a value set by one test would otherwise be seen by the
        // next launch.
        ShadowFirebaseInstanceId.token = null;
    }

    @Test
    public void startShowsSplashSettlesUidAndStartsTheGame() {
        // Set before launching so this launch shows the splash screen, as the first assertion
        // checks.
        AppActivity.isFirstTime = true;
        ShadowFirebaseInstanceId.token = "fcm-token";
        // The Android id given here becomes the UID, is stored under the UDID preference key and
        // is forwarded along with the Firebase token.
        AppActivity activity = Launch.app("android-id-1");

        assertNotNull(AppActivity.mSplashScreen.getParent());
        assertEquals("android-id-1", AppActivity.getUID());
        assertEquals("android-id-1", activity.getPreferences(Activity.MODE_PRIVATE).getString("UDID", ""));
        assertTrue(ShadowAppActivity.calls.contains("saveToken(fcm-token)"));
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("game-key", GameAnalytics.gameKey);
        assertNotNull(AppActivity.mPusherManager);
        assertNotNull(AppActivity.mGoogleApiClient);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void uidKeepsStoredValueElseFallsBackToRandomUuid() {
        // An empty Android id gives no usable device UID, so a random UUID is used; the round trip
        // through UUID.fromString checks its format.
        AppActivity activity = Launch.app("");
        String uuid = AppActivity.getUID();
        assertEquals(uuid, UUID.fromString(uuid).toString());
        // No advertising id is available in this environment, so the getter returns null.
        assertNull(AppActivity.getAdvertisingID());

        // commit() writes synchronously, so the stored UID is in place before the next launch,
        // where it wins over the new Android id.
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putString("UDID", "stored-uid").commit();
        Launch.app("android-id-2");
        assertEquals("stored-uid", AppActivity.getUID());
    }

    @Test
    public void closeSplashScreenFromAnotherThreadRemovesIt() throws Exception {
        AppActivity.isFirstTime = true;
        Launch.app("android-id");
        android.view.View splash = AppActivity.mSplashScreen;
        // closeSplashScreen is called off the main thread; the view is only removed once the main
        // Looper runs the posted work, so both checks come after the idle.
        Thread thread = new Thread(AppActivity::closeSplashScreen);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(splash.getParent());
        assertNull(AppActivity.mSplashScreen);
    }

    @Test
    public void lifecycleIsRelayedToNativeAndSdks() throws Exception {
        AppActivity activity = Launch.app("android-id");
        // A pause is relayed to the static isActive flag, KTPlay, IronSource and the native side.
        activity.onPause();
        assertFalse(AppActivity.isActive);
        assertFalse(KTPlay.inFront);
        assertFalse(IronSource.resumed);
        assertEquals("onActivityPause()", last());

        // A crash report waiting for HockeyApp is found on resume: it asks whether to send it.
        Constants.loadFromContext(activity);
        // FILES_PATH is only set after loadFromContext, so the stacktrace file can be created
        // there only after that call.
        new File(Constants.FILES_PATH, "crash.stacktrace").createNewFile();
        activity.onResume();
        // Idling lets the resume work and the crash-report dialog appear before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppActivity.isActive && KTPlay.inFront && IronSource.resumed);
        assertEquals("onActivityResume()", last());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // Losing window focus is treated like a pause, both for isActive and for the native side.
        activity.onWindowFocusChanged(false);
        assertFalse(AppActivity.isActive);
        assertEquals("onActivityPause()", last());
    }

    @Test
    public void memoryWarningsReachNative() {
        Launch.app("android-id");
        // Both callbacks go through the application, and each produces one
        // onRecieveMemoryWarning() call, hence a count of 2.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        RuntimeEnvironment.getApplication().onLowMemory();
        assertEquals(2, ShadowAppActivity.calls.stream().filter("onRecieveMemoryWarning()"::equals).count());
    }

    @Test
    public void deviceAndAppFacts() {
        Launch.app("android-id-3");
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // SIM country and default locale change only after launch, so the getters must read them
        // when called rather than at start-up.
        shadowOf(telephony).setSimCountryIso("fr");
        Locale.setDefault(Locale.GERMANY);

        assertEquals("android-id-3", AppActivity.getUID());
        assertEquals("fr", AppActivity.getCountryCode());
        assertEquals("de", AppActivity.getDeviceLanguageCode());
        assertEquals("de", AppActivity.getDeviceLocale());
        assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, AppActivity.getDeviceName());
        assertEquals(Arrays.toString(android.os.Build.SUPPORTED_ABIS), AppActivity.getCPUArchitecture());
        assertEquals("1.0", AppActivity.getAppVersion());
        assertEquals("1", AppActivity.getBuildVersion());
    }

    @Test
    public void toastShowsTheText() {
        Launch.app("android-id");
        AppActivity.makeToast("Hello raider");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello raider", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendMailOpensMailtoWithEncodedSubjectAndBodyElseToasts() {
        AppActivity activity = Launch.app("android-id");
        // Subject and body are form-encoded, so spaces become + and & becomes %26, and the body
        // cannot break the mailto query: "It broke & burned" becomes It+broke+%26+burned.
        AppActivity.sendMail("help@example.com", "It broke & burned");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com?subject=Raiders+Quest+Issue+Report&body=It+broke+%26+burned",
                mail.getData().toString());

        // checkActivities(true) makes startActivity fail when nothing handles the intent, which
        // sends sendMail down its toast branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppActivity.sendMail("help@example.com", "body");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionsAreRequestedAndEachResultReported() {
        AppActivity activity = Launch.app("android-id");
        // Nothing has been denied yet, so no rationale is asked for.
        assertFalse(AppActivity.shouldShowRequestPermissions(1));
        AppActivity.requestPermissions(1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(Arrays.asList(storage), Arrays.asList(request.requestedPermissions));

        int granted = PackageManager.PERMISSION_GRANTED;
        // The reported result is true only when every requested permission is granted; a single
        // denial makes it false.
        activity.onRequestPermissionsResult(1, storage, new int[] {granted, granted});
        assertEquals("requestPermissionsCallback(1, true)", last());
        activity.onRequestPermissionsResult(1, storage, new int[] {granted, PackageManager.PERMISSION_DENIED});
        assertEquals("requestPermissionsCallback(1, false)", last());
        // A cancelled request gives empty arrays.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Empty arrays count as not granted rather than as all of nothing granted.
        assertEquals("requestPermissionsCallback(1, false)", last());
    }

    @Test
    public void pushTokenIsKeptUnlessEmpty() {
        Launch.app("android-id");
        AppActivity.initializePushNotification("token-1");
        // An empty token is ignored, so the first token is kept.
        AppActivity.initializePushNotification("");
        assertEquals("token-1", AppActivity.mFcmToken);
    }

    /**
     * Returns the newest recorded native call; it throws an index error when no call was recorded.
     */
    static String last() {
        return ShadowAppActivity.calls.get(ShadowAppActivity.calls.size() - 1);
    }
}
