package com.google.android.gms.games.achievement;

/** Stand-in for a Play Games achievement (see com.google.android.gms.games.Games). */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    final int type;
    int state = STATE_REVEALED;
    /**
     * Grows with no cap and never unlocks the achievement, where Play Games stops at the total
     * steps and unlocks it on reaching them.
     */
    int currentSteps;

    Achievement(String achievementId, int type) {
        this.achievementId = achievementId;
        this.type = type;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
