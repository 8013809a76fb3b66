/*
 * Builds the settings screen. The activity sets up its toolbar and puts a preference fragment in
 * its container. It records a screen view and shows a banner ad unless the stored remove-ads flag
 * is set. The nested fragment handles two settings: picking a photo folder, which stores the new
 * path and runs a background copy of the photos, and a Google Drive upload switch, which checks
 * connectivity, asks for the accounts permission and sets up the client through GoogleDriveUtil.
 * GoogleDriveUtil calls back into the fragment through ConnectionResolutionInterface. A connection
 * resolution it starts reports to the activity's onActivityResult, which runs the fragment's setup
 * again. EventBus registration lasts from onCreate to onDestroy, so a locked event can close the
 * screen.
 */
package com.torrotec.lockwatchpro.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v14.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.utils.ConnectionResolutionInterface;
import com.torrotec.lockwatchpro.utils.Constants;
import com.torrotec.lockwatchpro.utils.GoogleDriveUtil;
import com.torrotec.lockwatchpro.utils.eventbus.SettingsActivityLockedEvent;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends AppCompatActivity{

    GoogleDriveUtil googleDriveUtil;
    /**
     * Request code for Google connection resolutions. The fragment starts the resolution on its
     * activity, so the result reaches the activity's onActivityResult rather than the fragment's.
     */
    private static final int CONNECTION_RESOLUTION_FLAG = 1;

    private AdView mAdView;
    private AdRequest adRequest;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAdView = (AdView) findViewById(R.id.settings_adView);

        // The fragment is put in place on every onCreate, recreation included.
        // commitAllowingStateLoss commits without throwing even if the activity state has already
        // been saved.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SettingsPreferenceFragment())
                .commitAllowingStateLoss();

        ThirdEye application = (ThirdEye) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Settings Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());

        // The remove-ads flag is a boolean preference that defaults to false, so ads load until it
        // is stored as true.
        boolean isProVersion = getPrefs.getBoolean(getString(R.string.general_fragment_remove_ads_key),false);

        if(!isProVersion) {
            Log.d("IntruderActivity", "Ad Supported Version");
            loadAds();

        } else {
            Log.d("IntruderActivity", "Pro Version");
            mAdView.setVisibility(View.GONE);
        }

        // Registration is paired with the unregister call in onDestroy. The subscriber below runs
        // on the main thread because finish must be called there.
        EventBus.getDefault().register(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Everything the ad code holds is released here. The null check covers the case where the
        // view was never found.
        if(mAdView != null) {
            mAdView.destroy();
            mAdView = null;
            adRequest = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a request that marks the emulator and the listed devices as test devices, then loads
     * it into the banner. The listener hides the banner if loading fails, so the layout keeps no
     * empty ad slot.
     */
    public void loadAds() {
        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("96A2BF36EDEE90F18893F793E3DA987F")
                .addTestDevice("577E861DB458D509E05537312E362B49")
                .addTestDevice("C745969FE442E0C07CB444BF5186376C")
                .build();

        mAdView = (AdView) findViewById(R.id.settings_adView);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);

            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingsActivityLockedEvent(SettingsActivityLockedEvent event) {
        // The static flag is read, not the event's contents. Clearing it after finish means a
        // later event, with the flag still false, closes nothing. For example, flag true leads to
        // finish and a reset to false, and the next event is ignored.
        if(SettingsActivityLockedEvent.isLocked) {
            finish();
            SettingsActivityLockedEvent.isLocked = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful connection resolution is handled. The cast relies on the container
        // holding the SettingsPreferenceFragment placed in onCreate; once it is found, the Drive
        // client setup is tried again.
        if( requestCode == CONNECTION_RESOLUTION_FLAG && resultCode == RESULT_OK){
            Log.d("SettingActivity", "Executed Connection Resolutions");
            SettingsPreferenceFragment settingsPreferenceFragment =
                    (SettingsPreferenceFragment)getFragmentManager().findFragmentById(R.id.fragment_container);
            settingsPreferenceFragment.setupGoogleDriveApiConnection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(googleDriveUtil!=null) {
            googleDriveUtil.removeGoogleApiClientSetup();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            // The Up button brings an existing MainActivity to the front. FLAG_ACTIVITY_CLEAR_TOP
            // closes the activities above it, and this one then finishes.
            case android.R.id.home:
                Intent intent = new Intent(this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Hosts the preferences and acts as GoogleDriveUtil's callback, so the helper can flip the
     * Drive switch or start a connection resolution.
     */
    public static class SettingsPreferenceFragment extends PreferenceFragment implements ConnectionResolutionInterface {

        Preference storageSelectionPreference;
        private String newPhotoStorageLocation;
        /**
         * The folder the next move copies from. It starts as the stored location and becomes the
         * target after a move that succeeds.
         */
        private String currentPhotoStorageLocation;
        SharedPreferences sharedPreferences;

        GoogleDriveUtil googleDriveUtil;
        SwitchPreferenceCompat googleDriveSwitchPreference;
        /**
         * Set by the copy task in the background and read in onPostExecute to decide between
         * deleting the old folder and restoring it.
         */
        File sourceDirectory;
        File targetDirectory;
        /**
         * Kept so onDestroy can close the progress dialog of a move that is still running.
         */
        PhotoFolderCopyTask photoFolderCopyTask;

        private Tracker mTracker;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.settings_preference);

            storageSelectionPreference = findPreference
                    (getString(R.string.settings_preference_photo_storage_location_key));

            sharedPreferences = android.preference.PreferenceManager.
                    getDefaultSharedPreferences(getActivity());

            // When no location has been saved yet, Constants.DEFAULT_ALBUM_LOCATION is used both
            // as the summary and as the source of the first move.
            currentPhotoStorageLocation = sharedPreferences.
                    getString(getString(R.string.settings_preference_photo_storage_location_key), Constants.DEFAULT_ALBUM_LOCATION);
            storageSelectionPreference.setSummary(currentPhotoStorageLocation);

            // The fragment passes itself as the callback for the Drive helper's connection
            // results.
            googleDriveUtil = new GoogleDriveUtil(getActivity(), this);

            storageSelectionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(getActivity(), FilePickerActivity.class);

                    // Pick a single directory, allowing new directories to be created
                    i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                    i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
                    i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);

                    // Start at the external storage root
                    i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());

                    // Started from the fragment, so the picked folder comes back to the fragment's
                    // onActivityResult under request code 1001.
                    startActivityForResult(i, 1001);

                    ThirdEye application = (ThirdEye) getActivity().getApplication();
                    mTracker = application.getDefaultTracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Storage selction Clicked")
                            .build());

                    FlurryAgent.logEvent("Storage selction Clicked");
                    return true;
                }
            });

            googleDriveSwitchPreference = (SwitchPreferenceCompat) findPreference
                    (getString(R.string.settings_preference_google_drive_upload_status_key));

            googleDriveSwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean result = true;
                    // Turning the switch on returns false, so the preference stays unchecked here.
                    // It becomes checked only through setGoogleDriveBackupSwitchEnabled. Turning
                    // it off returns true and the change is saved.
                    if((boolean)newValue) {
                        Log.d("SettingsActivity", "Google Drive Sync is enabled");
                        result = false;
                        ThirdEye application = (ThirdEye) getActivity().getApplication();
                        mTracker = application.getDefaultTracker();

                        if(isNetworkAvailable()) {

                            // The permission request and the client setup start one after the
                            // other. The listener's callbacks are empty, so the setup does not
                            // depend on the answer.
                            checkPermissions();
                            // Google Drive Api Client Creation
                            setupGoogleDriveApiConnection();

                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Google Drive")
                                    .setAction("Google Drive Upload is enabled")
                                    .build());
                        } else {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.google_drive_helper_dialog_device_offline_title)
                                    .content(R.string.google_drive_helper_dialog_device_offline_msg)
                                    .positiveText(R.string.google_drive_helper_dialog_device_offline_ok_button)
                                    .show();
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Google Drive")
                                    .setAction("Google Drive Upload is enabled. But device is in offline")
                                    .build());
                        }

                    } else {
                        Log.d("SettingsActivity", "Google Drive Sync is disabled");
                        // Turning the switch off tears down the Drive client.
                        googleDriveUtil.removeGoogleApiClientSetup();
                        ThirdEye application = (ThirdEye) getActivity().getApplication();
                        mTracker = application.getDefaultTracker();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Google Drive")
                                .setAction("Google Drive Upload is disabled")
                                .build());
                    }
                    return result;
                }
            });


        }

        /**
         * Public because the activity calls it after a connection resolution succeeds.
         */
        public void setupGoogleDriveApiConnection() {
            googleDriveUtil.setupGoogleApiClient();
        }

        @Override
        public void onPause() {
            super.onPause();
            // The Drive client is released whenever the fragment pauses, and is set up again only
            // when the switch is turned on or a resolution succeeds.
            if(googleDriveUtil!=null) {
                googleDriveUtil.removeGoogleApiClientSetup();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // A move still running outlives this screen, so its dialog is closed with the
            // screen's window; dismissing it again when the move ends does nothing.
            if(photoFolderCopyTask != null) {
                photoFolderCopyTask.progress.dismiss();
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Intentionally does not call super
        }

        @Override
        public void setGoogleDriveBackupSwitchEnabled(boolean updateStatus) {
            if(googleDriveSwitchPreference != null) {
                googleDriveSwitchPreference.setChecked(updateStatus);
            }
            if(updateStatus) {
                showThirdEyeFolderDialogIfNeeded();
            }
        }

        @TargetApi(16)
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                Log.d("SettingActivity", uri.getPath());
                File f = Utils.getFileForUri(uri);

                // A folder that can't be written is refused with a toast, and nothing is stored or
                // copied.
                if(f.canWrite()) {
                    // The photos go into a subfolder of the chosen directory. Picking
                    // /storage/emulated/0/DCIM gives /storage/emulated/0/DCIM/Lockwatch Pro.
                    newPhotoStorageLocation = f.getPath() + "/Lockwatch Pro";
                    SharedPreferences.Editor editor = android.preference.PreferenceManager.
                            getDefaultSharedPreferences(getActivity()).edit();

                    editor.putString(
                            getString(R.string.settings_preference_photo_storage_location_key),
                            newPhotoStorageLocation);
                    // The new location is committed before the copy runs. If the photos can't be
                    // copied, onPostExecute stores the old one again.
                    editor.commit();
                    storageSelectionPreference.setSummary(newPhotoStorageLocation);
                    photoFolderCopyTask = new PhotoFolderCopyTask();
                    // Moves photos from the current location to the new one. onPostExecute then
                    // makes the target the current location for the next move, unless the photos
                    // could not be copied.
                    photoFolderCopyTask.execute(new File(currentPhotoStorageLocation), new File(newPhotoStorageLocation));
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.storage_permission_error), Toast.LENGTH_LONG).show();
                }

            } else if (requestCode == CONNECTION_RESOLUTION_FLAG && resultCode == Activity.RESULT_OK) {
                Log.d("SettingActivity", "Executed Connection Resolutions");
            }
        }

        @Override
        public void executeConnectionFailedResolutions(ConnectionResult result) {
            // An error with no resolution gets the Play services error dialog, with request code
            // 0. Otherwise the resolution activity is launched, and a failure to send its intent
            // is only logged.
            if (!result.hasResolution()) {
                GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), result.getErrorCode(), 0).show();
                return;
            }
            try {
                result.startResolutionForResult(getActivity(), CONNECTION_RESOLUTION_FLAG);
            } catch (IntentSender.SendIntentException e) {
                Log.e("SettingsActivity", "Exception while starting resolution activity", e);
            }
        }

        public void checkPermissions(){
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                }
            };

                TedPermission.with(getActivity())
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage(getString(R.string.get_accounts_permission_error))
                        .setPermissions(android.Manifest.permission.GET_ACCOUNTS)
                        .check();

        }

        /**
         * The flag is written as soon as the dialog is shown. The dialog therefore appears once,
         * on the first successful Drive connection, and never again while the preference is kept.
         */
        public void showThirdEyeFolderDialogIfNeeded() {
            // Show third eye folder creation dialog
            boolean isFolderAlreadyCreated = sharedPreferences
                    .getBoolean("Is_Third_Eye_Folder_Created", false);
            if(!isFolderAlreadyCreated) {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                new MaterialDialog.Builder(getActivity())
                        .title(R.string.google_drive_folder_creation_dialog_title)
                        .content(R.string.google_drive_folder_creation_dialog_content)
                        .positiveText(R.string.google_drive_folder_creation_dialog_positive_text)
                        .show();

                editor.putBoolean("Is_Third_Eye_Folder_Created", true);
                editor.commit();
            }
        }

        /**
         * Inner, not static, so it can write the fragment's directory fields, its current location
         * and its preferences.
         */
        public class PhotoFolderCopyTask extends AsyncTask<File, Long, Boolean> {
            ProgressDialog progress;
            @Override
            protected void onPreExecute() {
                // An indeterminate dialog with no title, tied to the fragment's activity.
                // onDestroy uses it to close the dialog of a move still running.
                progress = ProgressDialog.show(SettingsActivity.SettingsPreferenceFragment.this.getActivity(), "",
                        getString(R.string.intruder_photo_copying_dialog_message), true);
                progress.show();
            }
            @Override
            protected Boolean doInBackground(File... files) {
                sourceDirectory = files[0];
                targetDirectory = files[1];

                boolean copied = true;
                try {
                    // mkdirs also creates missing parent folders; its result is not checked, and a
                    // failure shows up in the copy instead.
                    if(!targetDirectory.exists()){
                        targetDirectory.mkdirs();
                    }
                    // Passing true keeps the original file modification dates on the copies.
                    FileUtils.copyDirectory(sourceDirectory,targetDirectory,true);
                } catch (IOException e) {
                    e.printStackTrace();
                    copied = false;
                } catch (RuntimeException re) {
                    re.printStackTrace();
                    copied = false;
                }
                return copied;
            }
            @Override
            protected void onPostExecute(Boolean success) {
                progress.dismiss();
                // getCanonicalPath may throw an IOException, caught below, which skips both the
                // delete and the location update. The added separator stops a sibling such as
                // /a/Photos2 being taken for a child of /a/Photos. /a/Photos/Lockwatch Pro is a
                // child, so in that case /a/Photos is kept.
                try {
                    // Only remove the old folder once its photos were copied, and keep it when
                    // the new folder lies inside it, where deleting it would take the copies too.
                    if (success && !targetDirectory.getCanonicalPath().startsWith(sourceDirectory.getCanonicalPath() + File.separator)) {
                        FileUtils.deleteDirectory(sourceDirectory);
                    }
                    // Photos that could not be copied stay where they are, so their folder is
                    // stored again and the user is told. Otherwise the next move starts from the
                    // new folder.
                    if (!success && sourceDirectory.exists()) {
                        sharedPreferences.edit().putString(storageSelectionPreference.getKey(), sourceDirectory.getAbsolutePath()).commit();
                        storageSelectionPreference.setSummary(sourceDirectory.getAbsolutePath());
                        Toast.makeText(progress.getContext(), R.string.intruder_photo_copying_error, Toast.LENGTH_LONG).show();
                    } else {
                        // After a successful copy, or when the source is gone, the target becomes
                        // the source for the next move.
                        currentPhotoStorageLocation = targetDirectory.getAbsolutePath();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                progress.setMessage("Transferred "+values[0]+" bytes");
            }
        }

        /**
         * True only when there is an active network and it reports itself connected; with no
         * active network the result is false.
         */
        private boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }
}
