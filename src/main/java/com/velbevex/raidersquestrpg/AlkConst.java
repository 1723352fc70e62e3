package com.velbevex.raidersquestrpg;

/**
 * Request codes for runtime permission requests; each value must stay unique so the result
 * callback can tell requests apart.
 */
public class AlkConst {
    //-- Permission request codes --------
    public static final int KTPLAY_PERMISSION = 1;
}
