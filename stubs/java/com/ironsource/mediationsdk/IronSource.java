package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the IronSource rewarded-video SDK, an ad service that is not rebuilt: after init one
 * ad is available, and showing it plays it through the listener in the order an ad runs.
 */
public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO }

    public static final String DEFAULT_PLACEMENT = "DefaultRewardedVideo";
    /** Placements that have reached their cap; a run may add some. */
    public static final Set<String> cappedPlacements = new HashSet<>();

    public static String appKey;
    public static String userId;
    public static boolean resumed;
    private static RewardedVideoListener listener;
    private static boolean available;

    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
        available = true;
        listener.onRewardedVideoAvailabilityChanged(true);
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static boolean setDynamicUserId(String id) {
        userId = id;
        return true;
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    public static void showRewardedVideo() {
        showRewardedVideo(DEFAULT_PLACEMENT);
    }

    /**
     * Every callback runs synchronously inside this call, unlike the SDK, which delivers them
     * later as the ad plays; capped placements still play here.
     */
    public static void showRewardedVideo(String placementName) {
        if (!available) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        // The ad is used up; the stand-in loads no other.
        available = false;
        listener.onRewardedVideoAvailabilityChanged(false);
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(getRewardedVideoPlacementInfo(placementName));
        listener.onRewardedVideoAdClosed();
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return cappedPlacements.contains(placementName);
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        // Always "Virtual Item" and 1, where the SDK gives each placement's reward as configured
        // for the app.
        return new Placement(placementName, "Virtual Item", 1);
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }
}
