package com.google.android.gms.games.achievement;

import java.util.List;

/** Stand-in for the Play Games achievement buffer (see com.google.android.gms.games.Games). */
public class AchievementBuffer {

    private final List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public Achievement get(int index) {
        return achievements.get(index);
    }

    public int getCount() {
        return achievements.size();
    }

    /** Drops the loaded entries, as releasing the real buffer frees its data. */
    public void release() {
        achievements.clear();
    }
}
