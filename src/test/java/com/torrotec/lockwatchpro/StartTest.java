package com.torrotec.lockwatchpro;

import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.torrotec.lockwatchpro.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsGeneralFragment() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertNotNull(f.findPreference(activity.getString(R.string.general_fragment_unlock_log_key)).getSummary());
    }
}
