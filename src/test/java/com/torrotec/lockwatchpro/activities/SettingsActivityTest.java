/*
 * Tests SettingsActivity's preference fragment in two areas: moving the photo album to a folder
 * picked through the file picker, and turning Drive backup on and off, both online and offline.
 * Each test starts with the activity set up, AsyncTasks running inline, and the fragment looked up
 * in its container. startPickingFolder plays back the picker's result. pickFolder also drains the
 * main looper so the move has finished, while Rotation uses startPickingFolder to recreate the
 * screen mid-move.
 */
package com.torrotec.lockwatchpro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.services.PhotoCaptureService;
import com.torrotec.lockwatchpro.utils.Constants;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private SettingsActivity.SettingsPreferenceFragment fragment;

    @Before
    public void openSettings() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        // The fragment is a framework one, so it comes from getFragmentManager() and not the
        // support manager.
        fragment = (SettingsActivity.SettingsPreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Preference preference(int key) {
        return fragment.findPreference(activity.getString(key));
    }

    /** The picker's part: it hands back the folder as its content URI. The move is left running. */
    private void startPickingFolder(File folder) {
        preference(R.string.settings_preference_photo_storage_location_key).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        // The URI is the provider authority, then /root, then the folder's absolute path.
        Uri picked = Uri.parse("content://com.torrotec.lockwatchpro.provider/root" + folder.getAbsolutePath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private void pickFolder(File folder) {
        startPickingFolder(folder);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedFolderReceivesThePhotosUnlessItIsUnwritable() throws IOException {
        File album = new File(Constants.DEFAULT_ALBUM_LOCATION);
        FileUtils.deleteDirectory(album);
        FileUtils.writeByteArrayToFile(new File(album, "Intruder_1.jpg"), new byte[]{1});
        FileUtils.writeByteArrayToFile(new File(album, "Intruder_2.jpg"), new byte[]{2});
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM");
        folder.mkdirs();

        // Picking DCIM moves both photos into a Lockwatch Pro folder inside it, stores that path
        // as the preference and summary, and deletes the old album.
        pickFolder(folder);
        String moved = folder.getAbsolutePath() + "/Lockwatch Pro";
        assertEquals(moved, prefs.getString(activity.getString(R.string.settings_preference_photo_storage_location_key), null));
        assertEquals(moved, preference(R.string.settings_preference_photo_storage_location_key).getSummary());
        assertEquals(2, new File(moved).listFiles().length);
        assertFalse(album.exists());

        // Picking the current folder nests a new Lockwatch Pro folder inside it and moves the two
        // photos there; only files are counted.
        pickFolder(new File(moved));
        assertEquals(2, new File(moved, "Lockwatch Pro").listFiles(File::isFile).length);

        // Moving back to DCIM while the screen is recreated must still remove the nested folder.
        Rotation.whileTaskRuns(controller, () -> startPickingFolder(folder));
        assertFalse(new File(moved, "Lockwatch Pro").exists());
        // recreate() replaced the activity and its fragment, so both are fetched again before the
        // next pick.
        activity = controller.get();
        fragment = (SettingsActivity.SettingsPreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);

        // A folder that does not exist is rejected with the storage error toast, and the stored
        // location stays the earlier one.
        pickFolder(new File(folder, "missing"));
        assertEquals(activity.getString(R.string.storage_permission_error), ShadowToast.getTextOfLatestToast());
        assertEquals(moved, prefs.getString(activity.getString(R.string.settings_preference_photo_storage_location_key), null));
    }

    @Test
    public void driveBackupConnectsOnlineShowsTheFolderDialogOnceAndUploadsPhotos() {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SwitchPreferenceCompat drive = (SwitchPreferenceCompat) preference(R.string.settings_preference_google_drive_upload_status_key);

        // Turning backup on while online checks the switch and shows the folder-creation dialog.
        drive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drive.isChecked());
        Dialog folderDialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.google_drive_folder_creation_dialog_title), ((MaterialDialog) folderDialog).getTitleView().getText().toString());

        // Off and on again: the switch follows each click, but no second folder dialog appears,
        // since the latest dialog is the same instance.
        drive.performClick();
        assertFalse(drive.isChecked());
        drive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drive.isChecked());
        assertSame(folderDialog, ShadowDialog.getLatestDialog());

        // Registers a front camera with id 0 for the capture service. Its run must leave one file
        // in the Drive folder under the app's files directory, and a file of the same name in the
        // album location, taken from the preference or else the default.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Robolectric.buildService(PhotoCaptureService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        File[] uploaded = new File(app.getFilesDir(), "drive/Lockwatch Pro").listFiles();
        assertEquals(1, uploaded.length);
        assertTrue(new File(prefs.getString(activity.getString(R.string.settings_preference_photo_storage_location_key), Constants.DEFAULT_ALBUM_LOCATION), uploaded[0].getName()).exists());
    }

    @Test
    public void driveBackupStaysOffOfflineAndAFailedConnectionShowsTheError() {
        // With no active network the device counts as offline: the switch stays off and the
        // offline dialog shows.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwitchPreferenceCompat drive = (SwitchPreferenceCompat) preference(R.string.settings_preference_google_drive_upload_status_key);

        drive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drive.isChecked());
        assertEquals(activity.getString(R.string.google_drive_helper_dialog_device_offline_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // A failed connection reported straight to the fragment's Drive helper shows a dialog that
        // is not a MaterialDialog, and the switch stays off.
        fragment.googleDriveUtil.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
        Dialog error = ShadowDialog.getLatestDialog();
        assertFalse(error instanceof MaterialDialog);
        assertTrue(error.isShowing());
        assertFalse(drive.isChecked());
    }
}
