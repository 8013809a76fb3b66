/*
 * Stand-in for kobakei's RateThisApp (not served here): it keeps the install date and the launch
 * count in preferences and shows the rate dialog once, when the configured days or launches are
 * reached. Rating opens the app's store page.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_SHOWN = "rta_shown";
    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    private static Config config = new Config(7, 10);

    public static class Config {
        private final int criteriaInstallDays;
        private final int criteriaLaunchTimes;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }
    }

    public static void init(Config newConfig) {
        config = newConfig;
    }

    /** Counts a launch; the first one also records the install date. */
    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        boolean daysReached = System.currentTimeMillis() - installDate >= config.criteriaInstallDays * DAY_IN_MILLIS;
        boolean launchesReached = prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.criteriaLaunchTimes;
        if (prefs.getBoolean(KEY_SHOWN, false) || !(daysReached || launchesReached)) {
            return;
        }
        // The dialog is marked shown before the user answers, so it never returns in this stub,
        // while the real library has a later button after which it asks again.
        prefs.edit().putBoolean(KEY_SHOWN, true).apply();
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String appId = context.getPackageName();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
                        }
                    }
                })
                .setNegativeButton("No, thanks", null)
                .show();
    }
}
