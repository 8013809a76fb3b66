/*
 * Shows the unlock log as a list backed by an UnlockAdapter, with a welcome text while the list is
 * empty. It sends a screen view and loads a banner ad unless the remove-ads flag is stored.
 * onResume swaps in a fresh adapter and checks the welcome text again, so the list is rebuilt from
 * whatever the adapter loads each time the screen returns. EventBus registration runs from
 * onCreate to onDestroy so a locked event can close the screen, and Up returns to MainActivity.
 */
package com.torrotec.lockwatchpro.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.adapter.UnlockAdapter;
import com.torrotec.lockwatchpro.utils.eventbus.UnlockLogActvityLockedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnlockLogActivity extends AppCompatActivity {

    private String TAG = "UnlockActivity";
    private RecyclerView unlockLogRecyclerView;
    private UnlockAdapter unlockAdapter;

    private AdView mAdView;
    private AdRequest adRequest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_log);

        //Appbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.unlock_log_activity_toolbar);
        toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAdView = (AdView) findViewById(R.id.unlock_log_adView);

        // Setup the recyclerview
        unlockLogRecyclerView = (RecyclerView) findViewById(R.id.unlock_log_recyclerview);
        unlockAdapter = new UnlockAdapter();
        unlockLogRecyclerView.setAdapter(unlockAdapter);

        // Only the adapter's item count is read, so this works before the layout manager is
        // attached.
        showWelcomeMessageIfNeeded();

        unlockLogRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        sendAnalyticsData();

        Log.d(TAG,"Unlock Log Count : "+unlockAdapter.getItemCount());

        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());

        boolean isProVersion = getPrefs.getBoolean(getString(R.string.general_fragment_remove_ads_key),false);

        // The remove-ads flag defaults to false, so ads load until it is stored as true.
        if(!isProVersion) {
            Log.d("IntruderActivity", "Ad Supported Version");
            loadAds();

        } else {
            Log.d("IntruderActivity", "Pro Version");
            mAdView.setVisibility(View.GONE);
        }

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner and the request; the null check covers a view that was never found.
        if(mAdView != null) {
            mAdView.destroy();
            mAdView = null;
            adRequest = null;
        }

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockLogActvityLockedEvent(UnlockLogActvityLockedEvent event) {
        // The static flag is cleared after finishing, so a later event closes nothing unless the
        // flag is set again.
        if(UnlockLogActvityLockedEvent.isLocked) {
            finish();
            UnlockLogActvityLockedEvent.isLocked = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            // Brings an existing MainActivity to the front, clearing the activities above it, then
            // closes this one.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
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

    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG,"on Resume");

        // Replaces the adapter created in onCreate. On the first start both run, so the list is
        // built twice.
        unlockAdapter = new UnlockAdapter();
        unlockLogRecyclerView.setAdapter(unlockAdapter);
        showWelcomeMessageIfNeeded();
    }

    public void showWelcomeMessageIfNeeded() {
        TextView welcomeTv = (TextView) findViewById(R.id.unlock_log_welcome_text_view);
        // With no adapter the welcome text is hidden. With an adapter, a count of zero or less
        // shows it and any other count hides it.
        if (unlockAdapter != null && unlockAdapter.getItemCount() <= 0) {
            welcomeTv.setVisibility(View.VISIBLE);
        } else {
            welcomeTv.setVisibility(View.GONE);
        }
    }

    public void sendAnalyticsData() {
        ThirdEye application = (ThirdEye) getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.setScreenName("UnlockLog Activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Marks the emulator and the listed devices as test devices, loads the banner, and hides it if
     * loading fails.
     */
    public void loadAds() {
        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("96A2BF36EDEE90F18893F793E3DA987F")
                .addTestDevice("577E861DB458D509E05537312E362B49")
                .addTestDevice("C745969FE442E0C07CB444BF5186376C")
                .build();

        mAdView = (AdView) findViewById(R.id.unlock_log_adView);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);
            }
        });

    }

}
