package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.games.achievement.Achievements;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google Play Games service, which no registry here serves: only the members the
 * app calls. The service's side lives in this process: signing in gives the local player, and the
 * submitted scores and achievement progress are kept here. API plugs into the real GoogleApiClient.
 */
public final class Games {

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    /** The id of the player that signing in gives; a run may set another. */
    public static String localPlayerId = "local-player";
    /** How many achievements the game defines; unset, as many as have been unlocked or incremented. */
    public static Integer achievementTotalCount;
    /** Best score submitted to each leaderboard. */
    public static final Map<String, Long> scores = new HashMap<>();

    static Player currentPlayer;

    public static final Players Players = new Players();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final GamesMetadata GamesMetadata = new GamesMetadata();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Games.API",
            new Api.AbstractClientBuilder<GamesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public GamesClient buildClient(Context context, Looper looper, ClientSettings settings,
                                               Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks,
                                               GoogleApiClient.OnConnectionFailedListener listener) {
                    return new GamesClient(looper, callbacks);
                }
            }, new Api.ClientKey<GamesClient>());

    public static void signOut(GoogleApiClient client) {
        // The client is ignored and nothing is returned: sign-out here just forgets the player,
        // where the library signs out through the service and returns a PendingResult.
        currentPlayer = null;
    }

    public static final class Players {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return currentPlayer;
        }

        public String getCurrentPlayerId(GoogleApiClient client) {
            return currentPlayer == null ? null : currentPlayer.getPlayerId();
        }
    }

    public static final class Leaderboards {
        public void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
            // Always keeps the higher score, unlike Play Games, which follows each leaderboard's
            // own order, where lower may be better; 120 then 90 leaves 120 here.
            scores.merge(leaderboardId, score, Math::max);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }
    }

    public static final class GamesMetadata {
        public Game getCurrentGame(GoogleApiClient client) {
            return new Game(achievementTotalCount != null ? achievementTotalCount : Achievements.all().size());
        }
    }

    /** Connects at once on the client's looper, with no service to bind. */
    static final class GamesClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;

        GamesClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks report) {
            handler.post(() -> {
                connected = true;
                currentPlayer = new Player(localPlayerId);
                report.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            });
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
            handler.post(() -> callbacks.onConnected(null));
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Always false, even while connect's posted task is still pending, where a real client
            // reports connecting until the service is bound.
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOutCallbacks) {
            signOut(null);
            signOutCallbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
