package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the GameAnalytics SDK, an analytics service that is not rebuilt: it keeps each
 * event it is given, with its fields, so that a run can see what reached it.
 */
public class GameAnalytics {

    public static String gameKey;
    public static String secretKey;
    public static final List<List<Object>> events = new CopyOnWriteArrayList<>();

    public static void initializeWithGameKey(Activity activity, String key, String secret) {
        gameKey = key;
        secretKey = secret;
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType,
                                                    String itemId, String cartType) {
        // Every event is kept as given, also before initializeWithGameKey and with no field
        // checks, and none leaves the process; the SDK validates events and sends them to its
        // servers.
        events.add(Arrays.asList("business", currency, amount, itemType, itemId, cartType));
    }

    public static void addResourceEventWithFlowType(int flowType, String currency, float amount,
                                                    String itemType, String itemId) {
        events.add(Arrays.asList("resource", flowType, currency, amount, itemType, itemId));
    }

    public static void addProgressionEventWithProgressionStatus(int status, String progression01,
                                                                String progression02, String progression03,
                                                                int score) {
        events.add(Arrays.asList("progression", status, progression01, progression02, progression03, score));
    }

    public static void addDesignEventWithEventId(String eventId, double value) {
        events.add(Arrays.asList("design", eventId, value));
    }
}
