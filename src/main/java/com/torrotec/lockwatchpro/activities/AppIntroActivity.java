/*
 * Runs a four-slide introduction, reports a screen view to Google Analytics and asks for camera,
 * storage and accounts permissions. When the user taps Done, a disclosure dialog appears, and its
 * OK button opens the system prompt to make the app a device administrator. The prompt's answer
 * returns to onActivityResult, matched by ACTIVATION_REQUEST. On success a "deviceAdminActive"
 * flag is stored in default shared preferences, and in either case the activity finishes.
 */
package com.torrotec.lockwatchpro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.paolorotolo.appintro.AppIntro2;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.fragments.IntroSlidesFragment;
import com.torrotec.lockwatchpro.receivers.ThirdEyeDeviceAdminReceivers;
import com.splunk.mint.Mint;

public class AppIntroActivity extends AppIntro2{

    /**
     * Request code that links the add-admin prompt started in registerDeviceAdmin to its answer in
     * onActivityResult; results carrying any other code are ignored there.
     */
    private int ACTIVATION_REQUEST = 1001;

    @Override
    public void init(Bundle savedInstanceState) {
        // Slides appear in the order they are added, one per layout resource.
        addSlide(IntroSlidesFragment.newInstance(R.layout.intro_fragment_one));
        addSlide(IntroSlidesFragment.newInstance(R.layout.intro_fragment_two));
        addSlide(IntroSlidesFragment.newInstance(R.layout.intro_fragment_three));
        addSlide(IntroSlidesFragment.newInstance(R.layout.intro_fragment_four));

        setProgressButtonEnabled(true);
        sendAnalyticsData();
       // The second argument is the slide number at which the intro library asks for these
       // permissions.
       askForPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
               Manifest.permission.GET_ACCOUNTS},2);
    }

    public void sendAnalyticsData()
    {
        /*
         * Send our Analytics data to our tracking ID
         */
        //Create a google analytics tracker object
        Tracker tracker;
        // The cast relies on ThirdEye being the application class; getDefaultTracker creates its
        // tracker once and hands the same one to every activity.
        ThirdEye application = (ThirdEye) getApplication();
        tracker = application.getDefaultTracker();

        // The screen name is set on the shared tracker before sending, so this view hit is
        // recorded as "Intro Activity".
        tracker.setScreenName("Intro Activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());



    }
    @Override
    public void onDonePressed() {
        // Do something when users tap on Done button.
        showRegisterAdminHelpDialog();


    }

    @Override
    public void onSlideChanged() {
    }

    @Override
    public void onNextPressed() {
    }

    private void showRegisterAdminHelpDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.device_admin_disclosure_dialog_title)
                .content(R.string.device_admin_disclosure_dialog_content)
                .positiveText(R.string.device_admin_disclosure_dialog_ok_button)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button starts registration; dismissing the dialog some
                        // other way leaves the intro open with no admin prompt.
                        registerDeviceAdmin();
                    }
                })
                .show();
    }

    public void registerDeviceAdmin() {

        // If no activity handles the add-admin action, the exception is reported to Mint and the
        // intro stays open without finishing.
        try {
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

            // Names the receiver class that the system will enable as the administrator once the
            // user accepts.
            ComponentName adminComponent = new ComponentName(this, ThirdEyeDeviceAdminReceivers.class);


            // Ask the user to add a new device administrator to the system
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);


            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);

            // Text shown on the system's add-admin screen to explain why the app needs the
            // privilege.
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getString(R.string.device_admin_help_text));

            startActivityForResult(intent, ACTIVATION_REQUEST);

        } catch (ActivityNotFoundException anfe) {
            //The system has no activity to add a device administrator
            Mint.logException(anfe);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVATION_REQUEST) {

            // RESULT_OK means the user activated the administrator; any other result, including
            // backing out of the screen, takes the else branch.
            if (resultCode == Activity.RESULT_OK) {
                // Activity Administration was successfully enabled.
                Log.d("AppIntro", "Administration enabled!");

                //We'll persist this information into shared preferences so that we don't need to check every time
                SharedPreferences getPrefs = PreferenceManager
                        .getDefaultSharedPreferences(getBaseContext());

                SharedPreferences.Editor editor = getPrefs.edit();

                // This class only ever writes true here; nothing in it sets the flag back to
                // false.
                editor.putBoolean("deviceAdminActive", true);
                editor.apply();
                finish();


            } else {
                // Declining still ends the intro, and the stored flag is left as it was.
                Log.d("AppIntro", "Administration not enabled!");
                // Activity Administration was not enabled.
                finish();


            }
        }

    }


}
