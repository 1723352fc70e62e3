package com.savegame;

import android.content.Context;

/**
 * Stand-in for outside code that the activity calls first in onCreate. Nothing but that call tells
 * what it does, so it does nothing.
 */
public class SavesRestoringPortable {

    public static void DoSmth(Context context) {
    }
}
