package com.velbevex.raidersquestrpg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native library, on AppActivity's side: every native method of
 * AppActivity. Each callback is recorded and printed as "native: name(args)"; each getter returns
 * a plain value.
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

    /** What the native side received, in order, as "name(args)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Arrays.toString gives "[a, b]" and the substring drops the two brackets, so
     * record("extractAchievement", "id", 3) stores "extractAchievement(id, 3)", and a call with no
     * arguments stores "triggerGameStart()".
     */
    static void record(String name, Object... args) {
        String joined = Arrays.toString(args);
        String call = name + "(" + joined.substring(1, joined.length() - 1) + ")";
        calls.add(call);
        System.out.println("native: " + call);
    }

    @Implementation
    protected static void facebookOnLoginCompleted(boolean isLoggedIn) {
        record("facebookOnLoginCompleted", isLoggedIn);
    }

    @Implementation
    protected static void extractAchievement(String idAchievement, int progress) {
        record("extractAchievement", idAchievement, progress);
    }

    @Implementation
    protected static void onGameSharingEvent(int eventType) {
        record("onGameSharingEvent", eventType);
    }

    @Implementation
    protected static void triggerGameStart() {
        record("triggerGameStart");
    }

    @Implementation
    protected static void onRecieveMemoryWarning() {
        record("onRecieveMemoryWarning");
    }

    @Implementation
    protected static String getHockeyappId() {
        return "0123456789abcdef0123456789abcdef";
    }

    @Implementation
    protected static String getGameAnalyticsKey() {
        return "game-key";
    }

    @Implementation
    protected static String getGameAnalyticsSecret() {
        return "game-secret";
    }

    @Implementation
    protected static String getAdEventClosed() {
        return "closed";
    }

    @Implementation
    protected static String getAdEventStarted() {
        return "started";
    }

    @Implementation
    protected static String getAdEventEnded() {
        return "ended";
    }

    @Implementation
    protected static String getAdEventViewed() {
        return "viewed";
    }

    @Implementation
    protected static String getAdEventError() {
        return "error";
    }

    @Implementation
    protected static void dispatchRVAdCallback(String type, String placement, String rewardName,
                                               int rewardAmount, boolean isClosed) {
        record("dispatchRVAdCallback", type, placement, rewardName, rewardAmount, isClosed);
    }

    @Implementation
    protected static void requestPermissionsCallback(int permissionType, boolean success) {
        record("requestPermissionsCallback", permissionType, success);
    }

    @Implementation
    protected static void sendHeadsUpNotification(int id) {
        record("sendHeadsUpNotification", id);
    }

    @Implementation
    protected static String getSupersonicAppId() {
        return "supersonic-app";
    }

    @Implementation
    protected static void onActivityResume() {
        record("onActivityResume");
    }

    @Implementation
    protected static void onActivityPause() {
        record("onActivityPause");
    }

    @Implementation
    protected static int getUserLevel() {
        return 1;
    }

    @Implementation
    protected static long getUserRegistrationDate() {
        return 0L;
    }

    @Implementation
    protected static String getUserName() {
        return "player";
    }

    @Implementation
    protected static String getKTPlayAppKey() {
        return "ktplay-key";
    }

    @Implementation
    protected static String getKTPlaySecretKey() {
        return "ktplay-secret";
    }

    @Implementation
    protected static void saveToken(String token) {
        record("saveToken", token);
    }

    @Implementation
    protected void setUpBreakpad(String path) {
        record("setUpBreakpad", path);
    }
}
