package com.torrotec.lockwatchpro;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.activities.IntruderDetailsActivity;
import com.torrotec.lockwatchpro.activities.MainActivity;
import com.torrotec.lockwatchpro.cupboard.model.Intruder;
import com.torrotec.lockwatchpro.receivers.ThirdEyeDeviceAdminReceivers;
import com.torrotec.lockwatchpro.services.PhotoCaptureService;
import com.torrotec.lockwatchpro.services.ScreenLockService;
import com.torrotec.lockwatchpro.utils.Constants;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntruderDetectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private int startId;

    @Before
    public void frontCameraAndEmptyAlbum() throws IOException {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        FileUtils.deleteDirectory(new File(Constants.DEFAULT_ALBUM_LOCATION));
        ThirdEyeDeviceAdminReceivers.numberOfWrongAttempts = 0;
    }

    /** The system's part: the device-admin receiver hears of an event. */
    private void adminEvent(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, ThirdEyeDeviceAdminReceivers.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's part: each capture service that the app started runs; returns how many. */
    private int runStartedCaptures() {
        int captures = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(PhotoCaptureService.class.getName())) {
                ServiceController<PhotoCaptureService> service = Robolectric.buildService(PhotoCaptureService.class, started).create().startCommand(0, ++startId);
                assertTrue(shadowOf(service.get()).isStoppedBySelf());
                captures++;
            }
        }
        return captures;
    }

    private static void acceptDisclosure() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void intruderSwitchFollowsTheDeviceAdminAnswerAndState() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        SwitchPreferenceCompat intruderSwitch = (SwitchPreferenceCompat) fragment.findPreference(activity.getString(R.string.general_fragment_intruder_detection_switch_key));
        shadowOf(app).clearStartedServices();

        intruderSwitch.performClick();
        ShadowDialog.getLatestDialog().cancel();
        assertFalse(intruderSwitch.isChecked());

        intruderSwitch.performClick();
        acceptDisclosure();
        Intent adminRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, adminRequest.getAction());
        shadowOf(activity).receiveResult(adminRequest, Activity.RESULT_CANCELED, null);
        assertFalse(intruderSwitch.isChecked());
        assertEquals(ScreenLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        intruderSwitch.performClick();
        acceptDisclosure();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(intruderSwitch.isChecked());
        assertEquals(ScreenLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ComponentName admin = new ComponentName(app, ThirdEyeDeviceAdminReceivers.class);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        adminEvent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        assertTrue(prefs.getBoolean("deviceAdminActive", false));
        controller.pause().resume();
        assertTrue(intruderSwitch.isChecked());

        intruderSwitch.performClick();
        assertFalse(dpm.isAdminActive(admin));
        adminEvent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
        assertFalse(prefs.getBoolean("deviceAdminActive", true));
        controller.pause().resume();
        assertFalse(intruderSwitch.isChecked());
    }

    @Test
    public void photosAreTakenOnlyOnceTheAttemptLimitIsReached() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        ListPreference limit = (ListPreference) fragment.findPreference(activity.getString(R.string.general_fragment_number_of_attempts_key));
        // What the list's dialog does when "2" is picked.
        if (limit.callChangeListener("2")) {
            limit.setValue("2");
        }
        assertEquals(activity.getString(R.string.general_fragment_number_of_attempts_generic_summary, "2"), limit.getSummary());
        shadowOf(app).clearStartedServices();

        adminEvent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertEquals(0, runStartedCaptures());
        adminEvent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertEquals(1, runStartedCaptures());
        adminEvent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertEquals(1, runStartedCaptures());
        assertEquals(2, ThirdEye.getInstance().intrusionAttempts);
    }

    @Test
    public void captureStoresThePhotoAndItsIntruderRow() {
        adminEvent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertEquals(1, runStartedCaptures());

        File[] photos = new File(Constants.DEFAULT_ALBUM_LOCATION).listFiles();
        assertEquals(1, photos.length);
        long intruderId = prefs.getLong("lastStoredIntruderID", 0);
        Intruder intruder = cupboard().withDatabase(ThirdEye.getInstance().db).get(Intruder.class, intruderId);
        assertEquals(photos[0].getAbsolutePath(), intruder.intruderImgPath);
        assertEquals(1, ThirdEye.getInstance().intrusionAttempts);

        ShadowCamera.clearCameraInfo();
        adminEvent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertEquals("without a front camera the service only ends", 1, runStartedCaptures());
        assertEquals(1, new File(Constants.DEFAULT_ALBUM_LOCATION).listFiles().length);
    }

    @Test
    public void correctUnlockNotifiesAndOpensTheNewestPhoto() {
        adminEvent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        adminEvent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        assertEquals(2, runStartedCaptures());
        String newest = cupboard().withDatabase(ThirdEye.getInstance().db)
                .get(Intruder.class, prefs.getLong("lastStoredIntruderID", 0)).intruderImgPath;

        adminEvent(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        assertEquals(0, ThirdEyeDeviceAdminReceivers.numberOfWrongAttempts);
        assertEquals(PhotoCaptureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("2 intrusion attempts", shadowOf(notifications.get(0)).getContentText().toString());

        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(IntruderDetailsActivity.class.getName(), open.getComponent().getClassName());
        IntruderDetailsActivity photos = Robolectric.buildActivity(IntruderDetailsActivity.class, open).setup().get();
        assertEquals(0, ((android.support.v4.view.ViewPager) photos.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("file:///" + newest, Constants.IMAGES[0]);
        assertEquals(2, Constants.IMAGES.length);
    }

    @Test
    public void notificationToggleOffShowsNoneAndClearsTheCount() {
        prefs.edit().putBoolean(app.getString(R.string.settings_preference_show_intruder_notification_key), false).commit();
        adminEvent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED);
        runStartedCaptures();

        adminEvent(DeviceAdminReceiver.ACTION_PASSWORD_SUCCEEDED);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertEquals(0, ThirdEye.getInstance().intrusionAttempts);
    }
}
