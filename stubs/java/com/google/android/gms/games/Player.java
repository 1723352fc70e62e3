package com.google.android.gms.games;

/** Stand-in for a Play Games player (see Games): its id alone. */
public class Player {

    private final String playerId;

    public Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
