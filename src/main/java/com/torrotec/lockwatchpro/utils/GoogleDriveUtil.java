package com.torrotec.lockwatchpro.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;
import com.splunk.mint.Mint;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Connects to Google Drive for the backup switch, and uploads intruder photos into the app's
 * Drive folder. The callback, when there is one, hears whether the connection was made.
 */
public class GoogleDriveUtil implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String DRIVE_FOLDER_NAME = "Lockwatch Pro";

    private final Context context;
    private final ConnectionResolutionInterface callback;
    private GoogleApiClient googleApiClient;
    private File pendingUpload;

    public GoogleDriveUtil(Context context, ConnectionResolutionInterface callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setupGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(Drive.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        googleApiClient.connect();
    }

    public void removeGoogleApiClientSetup() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }
    }

    /**
     * Connects, then uploads the photo and disconnects.
     */
    public void uploadFile(File photo) {
        pendingUpload = photo;
        setupGoogleApiClient();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (callback != null) {
            callback.setGoogleDriveBackupSwitchEnabled(true);
        }
        if (pendingUpload != null) {
            try {
                DriveContents contents = Drive.DriveApi.newDriveContents(googleApiClient);
                contents.getOutputStream().write(FileUtils.readFileToByteArray(pendingUpload));
                Drive.DriveApi.getRootFolder(googleApiClient)
                        .createFolder(googleApiClient, new MetadataChangeSet.Builder().setTitle(DRIVE_FOLDER_NAME).build())
                        .createFile(googleApiClient, new MetadataChangeSet.Builder().setTitle(pendingUpload.getName()).build(), contents);
            } catch (IOException e) {
                Mint.logException(e);
            }
            pendingUpload = null;
            removeGoogleApiClientSetup();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("GoogleDriveUtil", "Connection suspended : " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (callback != null) {
            callback.executeConnectionFailedResolutions(result);
        }
    }
}
