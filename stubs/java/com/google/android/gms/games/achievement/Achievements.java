package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Games achievements service (see com.google.android.gms.games.Games): the
 * achievements the game unlocked or incremented, kept in this process in the order first seen.
 */
public class Achievements {

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    private final Map<String, Achievement> achievements = new LinkedHashMap<>();

    public synchronized List<Achievement> all() {
        return new ArrayList<>(achievements.values());
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final AchievementBuffer buffer = new AchievementBuffer(all());
        return PendingResults.immediatePendingResult(new LoadAchievementsResult() {
            @Override
            public AchievementBuffer getAchievements() {
                return buffer;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    /**
     * The client is never checked, so this works before connecting, where the library's calls need
     * a connected client.
     */
    public synchronized void unlock(GoogleApiClient client, String id) {
        // Any id is accepted and created on first use, where Play Games rejects ids the game does
        // not define.
        achievements.computeIfAbsent(id, key -> new Achievement(key, Achievement.TYPE_STANDARD)).state =
                Achievement.STATE_UNLOCKED;
    }

    public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
        achievements.computeIfAbsent(id, key -> new Achievement(key, Achievement.TYPE_INCREMENTAL))
                .currentSteps += numSteps;
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
