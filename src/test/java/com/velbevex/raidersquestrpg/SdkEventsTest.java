/*
 * Robolectric tests for AppActivity's GameAnalytics, IronSource rewarded-video and KTPlay bridges,
 * each run after a fresh Launch.app in setUp. GameAnalytics.events records each event as a list
 * whose first entry names its kind. Rewarded-video callbacks reach native as dispatchRVAdCallback
 * strings.
 */
package com.velbevex.raidersquestrpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gameanalytics.sdk.GameAnalytics;
import com.ktplay.open.KTPlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkEventsTest {

    @Before
    public void setUp() {
        Launch.app("android-id");
    }

    @Test
    public void analyticsEventsReachGameAnalytics() {
        GameAnalytics.events.clear();
        AppActivity.trackGABusinessEvent("USD", 99, "gems", "pack-1", "shop");
        AppActivity.trackGAResourceEvent(1, "gold", 2.5, "loot", "chest");
        AppActivity.trackGAProgressionEvent(2, "world-1", "level-3", "boss", 700);
        AppActivity.trackGADesignEvent("ui:open", 1.5);
        // The resource amount goes in as the double 2.5 and is recorded as the float 2.5f, while
        // the other numbers pass through unchanged.
        assertEquals(Arrays.asList(
                Arrays.asList("business", "USD", 99, "gems", "pack-1", "shop"),
                Arrays.asList("resource", 1, "gold", 2.5f, "loot", "chest"),
                Arrays.asList("progression", 2, "world-1", "level-3", "boss", 700),
                Arrays.asList("design", "ui:open", 1.5)), GameAnalytics.events);
    }

    @Test
    public void rewardedVideoPlaysThroughToNativeAndClearsItsPlacement() {
        AppActivity.initializeSupersonic("user-1", "world-2");
        ShadowAppActivity.calls.clear();
        AppActivity.showRVWithPlacementName("chest");
        // A full play reports started, ended, viewed and closed, each with the placement, the
        // reward name Virtual Item and amount 1; only closed has its last flag true.
        assertEquals(Arrays.asList(
                "dispatchRVAdCallback(started, chest, Virtual Item, 1, false)",
                "dispatchRVAdCallback(ended, chest, Virtual Item, 1, false)",
                "dispatchRVAdCallback(viewed, chest, Virtual Item, 1, false)",
                "dispatchRVAdCallback(closed, chest, Virtual Item, 1, true)"), ShadowAppActivity.calls);
        // The placement name is reset to empty once the ad closes.
        assertEquals("", AppActivity.mPlacementName);
    }

    @Test
    public void noAdShowsNothingAndAShowFailureClosesWithTheError() {
        AppActivity.initializeSupersonic("user-1", "world-2");
        AppActivity.showRV();
        assertFalse(AppActivity.hasAvailableRVAd());
        ShadowAppActivity.calls.clear();
        AppActivity.showRVWithPlacementName("chest");
        // With no ad available, neither show call reaches native.
        assertEquals(Arrays.asList(), ShadowAppActivity.calls);

        // The game's cached flag says an ad is there while the SDK has none.
        AppActivity.mHasAvailableAds = true;
        AppActivity.showRV();
        // When the cached flag is wrong, the failed show closes with an error callback that has an
        // empty placement and reward, amount 0 and its flag true.
        assertEquals(Arrays.asList("dispatchRVAdCallback(error, , , 0, true)"), ShadowAppActivity.calls);
    }

    @Test
    public void ktplayStartsWithTheNativeKeys() {
        AppActivity.initializeKTPlay();
        // KTPlay is started with the key and secret that the native side supplies.
        assertEquals("ktplay-key", KTPlay.appKey);
        assertEquals("ktplay-secret", KTPlay.appSecret);
    }
}
