/*
 * Stand-in for the Play services Drive API (a sign-in cloud service, not served here): the
 * Drive's root is the folder "drive" in the app's files, so that an upload can be seen.
 */
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;

public class DriveApi {

    DriveApi() {
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        // The root is the local files/drive folder in this stub, not the user's Drive as in Play
        // services.
        return new DriveFolder(new File(connectedContext(client).getFilesDir(), "drive"));
    }

    public DriveContents newDriveContents(GoogleApiClient client) {
        connectedContext(client);
        return new DriveContents();
    }

    static Context connectedContext(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client.getContext();
    }
}
