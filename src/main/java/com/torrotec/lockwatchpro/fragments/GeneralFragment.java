/*
 * Settings screen that loads its preferences from general_preference in onCreate and keeps an
 * intruder-detection switch in step with device-admin status. Turning the switch on shows a
 * disclosure dialog, then asks the system to add this app's device admin; onActivityResult sets
 * the switch and starts or stops ScreenLockService from the answer. Turning it off removes the
 * admin. Other items show the unlock-attempt limit, open the unlock log, and hand Remove Ads
 * clicks to the host activity, which must implement OnRemoveAdsClicked. User actions are reported
 * to both the Google Analytics tracker and Flurry. onResume rereads the stored admin flag and the
 * last-unlock summary.
 */
package com.torrotec.lockwatchpro.fragments;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.activities.UnlockLogActivity;
import com.torrotec.lockwatchpro.receivers.ThirdEyeDeviceAdminReceivers;
import com.torrotec.lockwatchpro.services.ScreenLockService;
import com.splunk.mint.Mint;

public class GeneralFragment extends PreferenceFragmentCompat {
    /**
     * Default shared preferences, set in onCreate and read again in onResume and
     * updateLastUnlockTime.
     */
    private SharedPreferences getPrefs;
    private boolean isDeviceAdminActive;
    /**
     * Request code that links startActivityForResult in registerDeviceAdmin to the matching branch
     * in onActivityResult.
     */
    final int ACTIVATION_REQUEST = 1002;
    SwitchPreferenceCompat intruderDetectionSwitch;
    /**
     * The host activity, cast in onAttach; the Remove Ads click listener calls it.
     */
    OnRemoveAdsClicked removeAdsCallback;
    /**
     * Assigned near the end of onCreate; the listeners that use it only run on later user actions.
     */
    private Tracker mTracker;
    private Preference lastUnlockTimePreference;

    //Factory Method
    public static GeneralFragment newInstance() {
        return new GeneralFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The fragment state is not saved
    }

    /**
     * Left empty because the preferences are added in onCreate through addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public interface OnRemoveAdsClicked {
        void removeAdsClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, with its
            // name in the message, not later on the first Remove Ads click.
            removeAdsCallback = (OnRemoveAdsClicked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findPreference calls below, which would otherwise find nothing.
        addPreferencesFromResource(R.xml.general_preference);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isDeviceAdminActive = getPrefs.getBoolean("deviceAdminActive", false);
        Log.d("GeneralFragment", "Device Admin status : " + isDeviceAdminActive);

        //Start Service on fresh Launch
        if (isDeviceAdminActive) {
            Intent screenLockStatusService = new Intent(getActivity(), ScreenLockService.class);
            getActivity().startService(screenLockStatusService);
        }

        // Declared final so the anonymous listener below can update this preference's summary.
        final Preference numberUnlockAttemptLimitPreference = findPreference(getString(R.string.general_fragment_number_of_attempts_key));
        Preference.OnPreferenceChangeListener onUnlockAttemptNumberChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // getString needs an attached fragment, so summary updates and analytics are
                // skipped while detached; the change is still accepted.
                if (GeneralFragment.this.isAdded()) {
                    // The value arrives as a String and is parsed, so a non-numeric value throws
                    // NumberFormatException. For example, "3" shows the generic summary with 3,
                    // and "1" or less shows the default summary.
                    int numberOfUnlockAttemptLimit = Integer.parseInt((String) newValue);

                    if (numberOfUnlockAttemptLimit > 1) {
                        String numberOfUnlockAttemptLimitString = "" + numberOfUnlockAttemptLimit;
                        numberUnlockAttemptLimitPreference.setSummary(getString(R.string.general_fragment_number_of_attempts_generic_summary, numberOfUnlockAttemptLimitString));
                    } else {
                        numberUnlockAttemptLimitPreference.setSummary(getString(R.string.general_fragment_number_of_attempts_default_summary));
                    }

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Number of Unlock Attempt is set to " + numberOfUnlockAttemptLimit)
                            .build());

                    FlurryAgent.logEvent("Number of Unlock Attempt is set to " + numberOfUnlockAttemptLimit);
                }
                return true;
            }
        };
        numberUnlockAttemptLimitPreference.setOnPreferenceChangeListener(onUnlockAttemptNumberChangeListener);

        // The same summary rule is applied at start-up; an unset value defaults to "1" and so
        // shows the default summary.
        int numberOfUnlockAttemptLimit = Integer.parseInt(getPrefs.getString(getString(R.string.general_fragment_number_of_attempts_key), "1"));

        if (numberOfUnlockAttemptLimit > 1) {
            String numberOfUnlockAttemptLimitString = "" + numberOfUnlockAttemptLimit;
            numberUnlockAttemptLimitPreference.setSummary(getString(R.string.general_fragment_number_of_attempts_generic_summary, numberOfUnlockAttemptLimitString));
        } else {
            numberUnlockAttemptLimitPreference.setSummary(getString(R.string.general_fragment_number_of_attempts_default_summary));
        }

        lastUnlockTimePreference = findPreference(getString(R.string.general_fragment_previous_unlock_time_key));
        updateLastUnlockTime();

        Preference removeAds = findPreference(getString(R.string.general_fragment_remove_ads_key));

        intruderDetectionSwitch = (SwitchPreferenceCompat) findPreference(getString(R.string.general_fragment_intruder_detection_switch_key));
        // The switch mirrors the stored deviceAdminActive flag rather than any value it saved
        // itself.
        intruderDetectionSwitch.setChecked(isDeviceAdminActive);
        Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A switch preference delivers its new state as a Boolean.
                boolean intruderSwitchState = (boolean) newValue;

                Log.d("GeneralFragment", "Switch State : " + newValue);

                if (intruderSwitchState) {
                    showRegisterAdminHelpDialog();
                } else {
                    // Returning true on this path lets the switch turn off as soon as the admin is
                    // removed.
                    unregisterDeviceAdmin();

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Intruder Detection Disabled")
                            .build());

                    // Intruder Detection Disabled
                    FlurryAgent.logEvent("Intruder Detection Disabled");
                }
                // Only the device-admin answer in onActivityResult checks the switch, so
                // dismissing the disclosure dialog leaves it off.
                return !intruderSwitchState;
            }
        };

        intruderDetectionSwitch.setOnPreferenceChangeListener(onPreferenceChangeListener);

        Preference.OnPreferenceClickListener onRemoveAdsPreferenceClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Only forwards the click; the host activity decides what Remove Ads does.
                removeAdsCallback.removeAdsClicked();

                // Remove Ads Clicked
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Remove Ads clicked")
                        .build());

                // Remove Ads Clicked
                FlurryAgent.logEvent("Remove Ads clicked");
                return true;
            }
        };
        removeAds.setOnPreferenceClickListener(onRemoveAdsPreferenceClickListener);

        final Preference unlockLogPreference = findPreference(getString(R.string.general_fragment_unlock_log_key));
        Preference.OnPreferenceClickListener onUnlockLogPreferenceClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), UnlockLogActivity.class));
                return true;
            }
        };
        unlockLogPreference.setOnPreferenceClickListener(onUnlockLogPreferenceClickListener);

        ThirdEye application = (ThirdEye) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // The Remove Ads key doubles as a stored boolean; when it is true the Remove Ads item is
        // taken off the screen.
        boolean isProVersion = getPrefs.getBoolean(getString(R.string.general_fragment_remove_ads_key), false);

        if (isProVersion) {
            PreferenceScreen screen = this.getPreferenceScreen();
            screen.removePreference(removeAds);
        }
    }

    @Override
    public void onResume() {
        Log.d("GeneralFragment", "On Resume General Fragment");
        super.onResume();

        // Rereads the flag on each resume so the switch matches the stored value whenever the
        // screen returns.
        isDeviceAdminActive = getPrefs.getBoolean("deviceAdminActive", false);
        intruderDetectionSwitch.setChecked(isDeviceAdminActive);
        updateLastUnlockTime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == ACTIVATION_REQUEST) {
            // Only RESULT_OK counts as activation; any other result code unchecks the switch and
            // stops ScreenLockService.
            if (resultCode == Activity.RESULT_OK) {
                Log.d("GeneralFragment", "Administration enabled!");
                intruderDetectionSwitch.setChecked(true);

                //Start Service on Device Admin Activation
                Intent screenLockStatusService = new Intent(getActivity(), ScreenLockService.class);
                getActivity().startService(screenLockStatusService);

                // Intruder detection Enabled Clicked
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Activate Clicked in Device Admin Dialog")
                        .build());

                // Use the Flurry Agent API to report Intruder Detection Enabled
                FlurryAgent.logEvent("Activate Clicked in Device Admin Dialog");
            } else {
                intruderDetectionSwitch.setChecked(false);
                Log.d("GeneralFragment", "Administration not enabled!");

                // Cancel Device Admin Request
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Cancel Clicked in Device Admin Dialog")
                        .build());

                // Cancel Device Admin Request
                FlurryAgent.logEvent("Cancel Clicked in Device Admin Dialog");

                //Stop Service on Device Disabled
                Intent screenLockStatusService = new Intent(getActivity(), ScreenLockService.class);
                getActivity().stopService(screenLockStatusService);
            }
        }
    }

    /**
     * This is the disclosure dialog
     */

    private void showRegisterAdminHelpDialog() {
        // Only the positive button leads to registerDeviceAdmin; the dialog sets no other
        // callback.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.device_admin_disclosure_dialog_title)
                .content(R.string.device_admin_disclosure_dialog_content)
                .positiveText(R.string.device_admin_disclosure_dialog_ok_button)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        registerDeviceAdmin();
                    }
                })
                .show();
    }

    /**
     * Allows user to unregister Admin.
     */

    public void unregisterDeviceAdmin() {
        // Removes the same receiver component that registerDeviceAdmin asks to add; the stored
        // deviceAdminActive flag is not changed here.
        final DevicePolicyManager mDPM = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName deviceAdmin = new ComponentName(getActivity(),
                ThirdEyeDeviceAdminReceivers.class);
        mDPM.removeActiveAdmin(deviceAdmin);
    }

    /**
     * Allows user to register Admin.
     */

    public void registerDeviceAdmin() {
        // If no activity handles the add-admin intent, the exception goes to Mint, no result
        // arrives, and the switch stays off.
        try {
            final DevicePolicyManager mDPM = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
            final ComponentName deviceAdmin = new ComponentName(getActivity(),
                    ThirdEyeDeviceAdminReceivers.class);
            final Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getString(R.string.device_admin_help_text));
            // the result will be given back to you in onActivityResult(), where
            // you can handle things based on the resultCode
            startActivityForResult(intent, ACTIVATION_REQUEST);
        } catch (android.content.ActivityNotFoundException anfe) {
            Mint.logException(anfe);
        }
    }

    /**
     * Updates the Previous Unlock Time Setting
     */

    private void updateLastUnlockTime() {
        // The default string marks a first launch: when the key is missing, the default summary is
        // shown and the current time is stored, so later calls take the else branch.
        String previousUnlockTime = getPrefs.getString("Previous Unlock Time", "26/11/14 00:00 am");
        // Example output shape is two-digit day and month, four-digit year, then a 12-hour time
        // with an AM/PM marker.
        String currentUnlockTime = new java.text.SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(new java.util.Date());

        //First Launch
        if (previousUnlockTime.equals("26/11/14 00:00 am")) {
            lastUnlockTimePreference.setSummary(getString(R.string.general_fragment_previous_unlock_time_default_summary));
            //Record this unlock's Time as previous
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putString("Previous Unlock Time", currentUnlockTime); // value to store
            // commit writes synchronously, so the marker is replaced before any later call reads
            // it.
            editor.commit();
        } else {
            // The summary shown comes from this separate key, not from Previous Unlock Time; an
            // empty or missing value falls back to the default summary.
            String lastUnlockTime = getPrefs.getString("Last Unlock Time For General Fragment", "");

            if(lastUnlockTime.equals("")) {
                lastUnlockTimePreference.setSummary(getString(R.string.general_fragment_previous_unlock_time_default_summary));
            } else {
                lastUnlockTimePreference.setSummary(getString(R.string.general_fragment_previous_unlock_time_summary, lastUnlockTime));
            }
        }
    }
}
