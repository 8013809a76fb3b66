/*
 * Shows a promotion screen whose install button opens a store listing for another app and records
 * each click. onCreate fetches the application's shared analytics tracker once, and the click
 * listener reuses it. On each tap the listener first tries the store app's market: link and falls
 * back to the web page, then logs the same event to Google Analytics and Flurry.
 */
package com.torrotec.lockwatchpro.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.R;

public class AppLockPromoActivity extends AppCompatActivity {
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_app_promotion_layout);
        ThirdEye application = (ThirdEye) getApplication();
        // Kept in a field so the click listener can send events without looking up the tracker
        // again.
        mTracker = application.getDefaultTracker();
    final Button installButton = (Button) findViewById(R.id.app_lock_install_button);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: URI needs a store app installed; if none handles it,
                // ActivityNotFoundException falls through to the https link for the same listing
                // and referrer.
                try {
                    // The referrer value is percent-encoded so that its campaign fields reach the
                    // store as one parameter rather than as separate query keys.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torrotec.mobilesecurity.Antitheftalarm&referrer=utm_source%3DIn_App_Promotion%26utm_medium%3DThird_Eye%26utm_term%3DIn_App_Promotion%26utm_content%3DIn_App_Promotion%26utm_campaign%3DIn_App_Promotion")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torrotec.mobilesecurity.Antitheftalarm&referrer=utm_source%3DIn_App_Promotion%26utm_medium%3DThird_Eye%26utm_term%3DIn_App_Promotion%26utm_content%3DIn_App_Promotion%26utm_campaign%3DIn_App_Promotion")));
                }
                 /* Send the Google Analytics event with Category and Action
                 * Used to track the usage of the application
                 */
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Alarm Anti Theft Pro Promotion Page Install Option Clicked").build());
                // The same event name goes to Flurry, so both analytics services count the click.
                FlurryAgent.logEvent("Alarm Anti Theft Pro Promotion Page Install Option Clicked");





            }
        });
    }
}
