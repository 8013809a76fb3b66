package com.torrotec.lockwatchpro.ApplicationClass;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDex;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kobakei.ratethisapp.RateThisApp;
import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.database.CupBoardDatabaseHelper;
import com.splunk.mint.Mint;

/**
 * Application subclass that other code reaches through getInstance(); it owns the shared database
 * handle and the lazily built analytics tracker.
 */
public class ThirdEye extends Application {
    public static ThirdEye thirdEyeApplication;
    public SQLiteDatabase db;
    public CupBoardDatabaseHelper dbHelper;
    public static ThirdEye getInstance() {
        return thirdEyeApplication;
    }
    //This variable counts the intrusion attempts
    public int intrusionAttempts = 0;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        /* Initiate Mint for enabling crash reports */
        Mint.initAndStartSession(this.getApplicationContext(), "YOUR_MINT_API_KEY");

        // Set before dbHelper is built, because the helper receives this instance.
        thirdEyeApplication = this;

        dbHelper = new CupBoardDatabaseHelper(thirdEyeApplication);

        // Opens the database on the main thread during startup; an exception here ends onCreate
        // before Flurry and RateThisApp are set up.
        db = dbHelper.getWritableDatabase();

        //Integrating Flurry Analytics
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, "YOUR_FLURRY_API_KEY");

        //Here it will be decided after how many days or how many launches of this app
        //the rate this app dialog fires up, .. currently 3 days or 10 launches
        RateThisApp.Config config = new RateThisApp.Config(3, 10);
        RateThisApp.init(config);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex is loaded.
        MultiDex.install(this);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return use this tracker to send analytics data
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            try{
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                // If this throws a NullPointerException, mTracker stays null and null is returned;
                // the next call tries again.
                mTracker = analytics.newTracker(R.xml.app_tracker);
            }
            catch (NullPointerException ne)
            {
                ne.printStackTrace();
            }
        }

        return mTracker;
    }
}
