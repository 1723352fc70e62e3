package com.ironsource.adapters.supersonicads;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the IronSource Supersonic adapter's settings (see IronSource). */
public class SupersonicConfig {

    private static final SupersonicConfig CONFIG = new SupersonicConfig();

    public final Map<String, String> rewardedVideoCustomParams = new HashMap<>();

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    public void setRewardedVideoCustomParams(Map<String, String> params) {
        rewardedVideoCustomParams.putAll(params);
    }
}
