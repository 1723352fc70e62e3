package com.google.android.gms.games;

/** Stand-in for the Play Games screens' result codes (see Games). */
public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
