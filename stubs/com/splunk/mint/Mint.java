/*
 * Stand-in for Splunk MINT crash reporting (not served here): sessions and handled exceptions
 * are written to the log.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {
    private static final String TAG = "Mint";

    private Mint() {
    }

    /**
     * Ignores the key and only logs, unlike MINT, which sends session data.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "Session started for " + context.getPackageName());
    }

    public static void logException(Exception exception) {
        Log.e(TAG, "Handled exception", exception);
    }
}
