/*
 * Callback contract receiving a Google Play services ConnectionResult and, separately, a boolean
 * enabled flag.
 */
package com.torrotec.lockwatchpro.utils;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionResolutionInterface  {
    void executeConnectionFailedResolutions(ConnectionResult result);
    void setGoogleDriveBackupSwitchEnabled(boolean value);
}
