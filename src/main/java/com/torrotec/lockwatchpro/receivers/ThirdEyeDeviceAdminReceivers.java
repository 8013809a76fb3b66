package com.torrotec.lockwatchpro.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.services.PhotoCaptureService;
import com.torrotec.lockwatchpro.services.ScreenLockService;
import com.torrotec.lockwatchpro.utils.Util;

/**
 * Hears from the system when the app becomes or stops being a device admin, and about each wrong
 * and right unlock.
 */
public class ThirdEyeDeviceAdminReceivers extends DeviceAdminReceiver {

    /**
     * Wrong unlocks in a row; Util resets it on the next correct unlock.
     */
    public static int numberOfWrongAttempts = 0;

    @Override
    public void onEnabled(Context context, Intent intent) {
        setDeviceAdminActive(context, true);
        context.startService(new Intent(context, ScreenLockService.class));
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        setDeviceAdminActive(context, false);
        context.stopService(new Intent(context, ScreenLockService.class));
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        numberOfWrongAttempts++;
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int numberOfUnlockAttemptLimit = Integer.parseInt(getPrefs.getString(
                context.getString(R.string.general_fragment_number_of_attempts_key), "1"));
        Log.d("DeviceAdminReceiver", "Wrong attempt " + numberOfWrongAttempts + " of " + numberOfUnlockAttemptLimit);

        if (numberOfWrongAttempts >= numberOfUnlockAttemptLimit) {
            context.startService(new Intent(context, PhotoCaptureService.class));
        }
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        new Util().showNotificationIfNeeded(context);
    }

    private void setDeviceAdminActive(Context context, boolean active) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("deviceAdminActive", active)
                .apply();
    }
}
