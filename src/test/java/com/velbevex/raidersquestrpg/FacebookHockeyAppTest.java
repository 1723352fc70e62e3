/*
 * Robolectric tests for the Facebook login bridge and for HockeyApp native crash reporting, each
 * starting from Launch.app and reading native calls through AppActivityTest.last(). The login test
 * follows the intent that opens FacebookActivity and feeds its result back through
 * onActivityResult. The crash test places a dump file in HockeyApp's files directory before
 * reporting is started.
 */
package com.velbevex.raidersquestrpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.NativeCrashManager;
import net.hockeyapp.android.metrics.MetricsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FacebookHockeyAppTest {

    @Test
    public void facebookLoginStartsAndItsResultReachesNative() {
        AppActivity activity = Launch.app("android-id");
        AppActivity.facebookLogin();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login request travels as a parcelable inside the intent's bundle; its permissions
        // are read by reflection and must be exactly public_profile.
        Object request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertEquals(Collections.singleton("public_profile"), ReflectionHelpers.callInstanceMethod(request, "getPermissions"));

        // This request code comes from the SDK's Login offset, so onActivityResult must pass it to
        // the Facebook callback manager; a cancelled login reaches native as false.
        activity.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_CANCELED, null);
        assertEquals("facebookOnLoginCompleted(false)", AppActivityTest.last());
    }

    @Test
    public void facebookTokenFactsAndLogout() {
        Launch.app("android-id");
        // Setting the current token directly stands in for a finished login, and the getters
        // return its token and user id.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", "000000000000000", "user-1",
                Arrays.asList("public_profile"), null, null, null, null, null));
        assertTrue(AppActivity.facebookIsLoggedIn());
        assertEquals("user-1", AppActivity.facebookGetUserId());
        assertEquals("token-1", AppActivity.facebookGetUserToken());

        AppActivity.facebookLogout();
        assertFalse(AppActivity.facebookIsLoggedIn());
        // After logout the token getter returns an empty string, not null.
        assertEquals("", AppActivity.facebookGetUserToken());
    }

    @Test
    public void nativeCrashReportingPointsBreakpadAtHockeyAppAndHandlesDumps() throws Exception {
        AppActivity activity = Launch.app("android-id");
        Constants.loadFromContext(activity);
        // The .dmp file must exist before reporting starts so that it is among the dumps handled
        // then.
        new File(Constants.FILES_PATH, "game.dmp").createNewFile();

        AppActivity.initializeHockeyappNativeReporting();
        // Breakpad is pointed at the same directory HockeyApp reads dumps from.
        assertEquals("setUpBreakpad(" + Constants.FILES_PATH + ")", AppActivityTest.last());
        assertTrue(NativeCrashManager.handledDumps.contains("0123456789abcdef0123456789abcdef game.dmp"));
        assertTrue(MetricsManager.sessionTrackingEnabled());
    }
}
