package com.google.android.gms.games;

/** Stand-in for the Play Games game record (see Games): how many achievements it has. */
public class Game {

    private final int achievementTotalCount;

    public Game(int achievementTotalCount) {
        this.achievementTotalCount = achievementTotalCount;
    }

    public int getAchievementTotalCount() {
        return achievementTotalCount;
    }
}
