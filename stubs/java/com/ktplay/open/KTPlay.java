package com.ktplay.open;

import android.app.Activity;

/**
 * Stand-in for the KTPlay community SDK, a service that is not rebuilt: it keeps the keys it was
 * started with and whether the game is in front.
 */
public class KTPlay {

    public static String appKey;
    public static String appSecret;
    public static boolean inFront;

    public static void startWithAppKey(Activity activity, String key, String secret) {
        // Only keeps the keys, where KTPlay itself starts its SDK here.
        appKey = key;
        appSecret = secret;
    }

    public static void onResume(Activity activity) {
        inFront = true;
    }

    public static void onPause(Activity activity) {
        inFront = false;
    }
}
