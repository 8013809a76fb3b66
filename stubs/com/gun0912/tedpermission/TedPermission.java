/*
 * Stand-in for TedPermission (not served here): it checks the permissions; when all are granted
 * the listener hears so, otherwise the denied message is shown and the listener gets the denied
 * permissions.
 */
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {
    private final Context context;
    private PermissionListener permissionListener;
    private CharSequence deniedMessage;
    private String[] permissions = new String[0];

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        return this;
    }

    public TedPermission setDeniedMessage(CharSequence deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Only checks the current grants in this stub and never asks the user, unlike TedPermission,
     * which requests the missing permissions before reporting.
     */
    public void check() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            permissionListener.onPermissionGranted();
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(deniedMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        permissionListener.onPermissionDenied(denied);
    }
}
