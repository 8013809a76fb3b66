/*
 * Stand-in for the Play services Google Drive client (a sign-in cloud service, not served here):
 * the Drive API token and its entry point. Uploaded files are kept in the app's local folder
 * "drive" (see DriveApi).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;

public final class Drive {
    public static final Api API = new Api("Drive.API");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
