package com.velbevex.raidersquestrpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Before
    public void setUp() {
        ShadowAppActivity.calls.clear();
    }

    @Test
    public void startShowsSplashSettlesUidAndStartsTheGame() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-id-1");
        AppActivity.isFirstTime = true;
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(ShadowAppActivity.calls);
        assertTrue(AppActivity.mSplashScreen.getParent() != null);
        assertTrue(ShadowAppActivity.calls.contains("triggerGameStart()"));
        assertEquals("android-id-1", AppActivity.getUID());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
