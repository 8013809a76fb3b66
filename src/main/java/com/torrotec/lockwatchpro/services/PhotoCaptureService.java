package com.torrotec.lockwatchpro.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;
import android.support.v7.preference.PreferenceManager;

import com.splunk.mint.Mint;
import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.cupboard.model.Intruder;
import com.torrotec.lockwatchpro.utils.Constants;
import com.torrotec.lockwatchpro.utils.GoogleDriveUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Takes one front camera photo for each start, stores it with its Intruder row, and ends itself
 * once the photo is stored.
 */
public class PhotoCaptureService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        int frontCameraId = findFrontCamera();
        if (frontCameraId < 0) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        try {
            Camera camera = Camera.open(frontCameraId);
            // A preview is needed before a picture can be taken; nothing shows it.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    camera.release();
                    storePhoto(data);
                    stopSelf(startId);
                }
            });
        } catch (IOException | RuntimeException e) {
            Mint.logException(e);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private int findFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    private void storePhoto(byte[] data) {
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        File photoStorageDir = new File(getPrefs.getString(
                getString(R.string.settings_preference_photo_storage_location_key), Constants.DEFAULT_ALBUM_LOCATION));
        try {
            FileUtils.forceMkdir(photoStorageDir);
            String timeStamp = "" + System.currentTimeMillis();
            File photo = File.createTempFile("Intruder_" + timeStamp + "_", ".jpg", photoStorageDir);
            FileUtils.writeByteArrayToFile(photo, data);

            ThirdEye thirdEye = ThirdEye.getInstance();
            long intruderId = cupboard().withDatabase(thirdEye.db).put(new Intruder(photo.getAbsolutePath(), timeStamp));
            // Util reads this intrusion's photos back from this id, one id per attempt.
            getPrefs.edit().putLong("lastStoredIntruderID", intruderId).commit();
            thirdEye.intrusionAttempts++;

            if (getPrefs.getBoolean(getString(R.string.settings_preference_google_drive_upload_status_key), false)) {
                new GoogleDriveUtil(this, null).uploadFile(photo);
            }
        } catch (IOException e) {
            Mint.logException(e);
        }
    }
}
