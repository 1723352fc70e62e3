/*
 * Robolectric tests for the Play Games bridge, covering sign-in and sign-out, leaderboards,
 * achievements and connection failures, all driven through AppActivity's static calls and activity
 * results. signedIn launches the game and waits for onGameSharingEvent(0), which arrives once
 * sign-in has finished, before the test continues. The request codes below are the ones
 * AppActivity uses for the sign-in resolution and the two board screens, so results fed back with
 * them take the matching branch of onActivityResult. Events seen in these tests: 0 after sign-in,
 * 1 after a failure, 3 after a score save and 5 when a board screen returns.
 */
package com.velbevex.raidersquestrpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    static final int SIGN_IN = 9001, LEADERBOARD = 9002, ACHIEVEMENTS = 9003;

    private AppActivity signedIn() {
        AppActivity activity = Launch.app("android-id");
        AppActivity.playServiceLogin();
        // Sign-in finishes asynchronously, so later calls that need a connection must wait for
        // this event.
        Launch.awaitCall("onGameSharingEvent(0)");
        return activity;
    }

    @Test
    public void signInStoresPlayerIdAndLogoutSignsOut() {
        AppActivity activity = signedIn();
        assertTrue(AppActivity.isPlayServiceLoggedIn());
        assertEquals("local-player", AppActivity.getGamerId());
        // The player id is kept in memory and also in the default shared preferences, under the
        // key from gpgs_player_id_spkey.
        assertEquals("local-player", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.gpgs_player_id_spkey), ""));

        AppActivity.playServiceLogout();
        assertFalse(AppActivity.isPlayServiceLoggedIn());
        // Signing out clears the gamer id to an empty string.
        assertEquals("", AppActivity.getGamerId());
    }

    @Test
    public void leaderboardsSubmitScoresAndShowBoards() {
        AppActivity activity = signedIn();
        AppActivity.saveLeaderboardScore("board-1", 1200L);
        // The score is recorded under its leaderboard id, and saving it reports event 3.
        assertEquals(Long.valueOf(1200L), Games.scores.get("board-1"));
        assertEquals("onGameSharingEvent(3)", AppActivityTest.last());

        AppActivity.showLeaderboard("board-1");
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LEADERBOARD, board.requestCode);
        // One board is opened with its id as an extra, and the all-boards screen uses the same
        // request code.
        assertEquals("board-1", board.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        AppActivity.showAllLeaderboards();
        ShadowActivity.IntentForResult boards = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LEADERBOARD, boards.requestCode);

        // Returning OK from a board keeps the connection and reports event 5.
        shadowOf(activity).receiveResult(boards.intent, Activity.RESULT_OK, null);
        assertEquals("onGameSharingEvent(5)", AppActivityTest.last());
        assertTrue(AppActivity.isPlayServiceLoggedIn());
    }

    @Test
    public void reconnectRequiredFromABoardScreenDisconnects() {
        AppActivity activity = signedIn();
        AppActivity.showAchievements();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ACHIEVEMENTS, screen.requestCode);
        // RESULT_RECONNECT_REQUIRED from a board screen still reports event 5, but it also
        // disconnects.
        shadowOf(activity).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals("onGameSharingEvent(5)", AppActivityTest.last());
        assertFalse(AppActivity.isPlayServiceLoggedIn());
    }

    @Test
    public void achievementsUnlockAtHundredElseIncrementAndLoadBack() {
        signedIn();
        // A value of 100 unlocks outright, while smaller values are increments, so two calls of 30
        // add up to 60.
        AppActivity.updateAchievement("first-blood", 100);
        AppActivity.updateAchievement("raider", 30);
        AppActivity.updateAchievement("raider", 30);
        AppActivity.loadAchievements();
        shadowOf(Looper.getMainLooper()).idle();
        // An unlocked achievement is reported with 1, and an incremental one with its summed
        // steps.
        Launch.awaitCall("extractAchievement(first-blood, 1)");
        Launch.awaitCall("extractAchievement(raider, 60)");

        // The game defines more achievements than the load returns.
        ShadowAppActivity.calls.clear();
        // With a larger total than the load returns, loading must still report the achievements
        // that did come back.
        Games.achievementTotalCount = 3;
        try {
            AppActivity.loadAchievements();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Reset in finally because the field is static and would otherwise affect later tests.
            Games.achievementTotalCount = null;
        }
        Launch.awaitCall("extractAchievement(raider, 60)");
    }

    @Test
    public void connectionFailureWithResolutionStartsItWithoutOneReportsFailure() {
        AppActivity activity = Launch.app("android-id");
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
        // A failure that has a resolution starts the sign-in screen as an IntentSender request
        // with code 9001 and marks a resolution as in progress.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        assertTrue(AppActivity.isResolvingConnectionFailure());
        assertEquals(SIGN_IN, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // The sign-in screen is cancelled: failure is reported and a new failure is resolved again.
        activity.onActivityResult(SIGN_IN, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in clears the in-progress flag, so the next failure is handled again
        // rather than ignored.
        assertFalse(AppActivity.isResolvingConnectionFailure());
        assertEquals("onGameSharingEvent(1)", AppActivityTest.last());

        ShadowAppActivity.calls.clear();
        // Without a resolution nothing is in progress; the failure is reported and the fallback
        // dialog shows SIGN_IN_OTHER_ERROR.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
        assertFalse(AppActivity.isResolvingConnectionFailure());
        assertEquals("onGameSharingEvent(1)", AppActivityTest.last());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(AppActivity.SIGN_IN_OTHER_ERROR, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void signInResultOkConnects() {
        AppActivity activity = Launch.app("android-id");
        // RESULT_OK from the sign-in screen connects the client, which then reports event 0.
        activity.onActivityResult(SIGN_IN, Activity.RESULT_OK, null);
        Launch.awaitCall("onGameSharingEvent(0)");
        assertTrue(AppActivity.isPlayServiceLoggedIn());
    }
}
