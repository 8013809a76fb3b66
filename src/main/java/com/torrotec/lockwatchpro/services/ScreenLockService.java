package com.torrotec.lockwatchpro.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v7.preference.PreferenceManager;

import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.cupboard.model.UnlockLog;
import com.torrotec.lockwatchpro.utils.eventbus.IntruderActivityLockedEvent;
import com.torrotec.lockwatchpro.utils.eventbus.LockedEvent;
import com.torrotec.lockwatchpro.utils.eventbus.SettingsActivityLockedEvent;
import com.torrotec.lockwatchpro.utils.eventbus.UnlockLogActvityLockedEvent;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Runs while intruder detection is on. It logs each unlock with the time the phone was used
 * after it, keeps the time of the unlock before, and closes the app's screens when the screen
 * goes off.
 */
public class ScreenLockService extends Service {

    /**
     * Time of the last unlock, or 0 once its use has been logged.
     */
    private long unlockTime = 0;

    // Screen off and user present reach only a receiver that is registered at run time.
    private final BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                onUnlocked();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                onScreenOff();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenStateReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenStateReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onUnlocked() {
        unlockTime = System.currentTimeMillis();
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // GeneralFragment shows the unlock before this one, in its own format.
        getPrefs.edit()
                .putString("Last Unlock Time For General Fragment", getPrefs.getString("Previous Unlock Time", ""))
                .putString("Previous Unlock Time", new SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(new Date(unlockTime)))
                .apply();
    }

    private void onScreenOff() {
        if (unlockTime > 0) {
            cupboard().withDatabase(ThirdEye.getInstance().db)
                    .put(new UnlockLog(unlockTime, System.currentTimeMillis() - unlockTime));
            unlockTime = 0;
        }

        LockedEvent.isLocked = true;
        IntruderActivityLockedEvent.isLocked = true;
        SettingsActivityLockedEvent.isLocked = true;
        UnlockLogActvityLockedEvent.isLocked = true;
        EventBus.getDefault().post(new LockedEvent());
        EventBus.getDefault().post(new IntruderActivityLockedEvent());
        EventBus.getDefault().post(new SettingsActivityLockedEvent());
        EventBus.getDefault().post(new UnlockLogActvityLockedEvent());
    }
}
