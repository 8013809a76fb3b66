/*
 * Robolectric walkthroughs of the app's user-facing flows: the launcher screen and its general
 * preferences, the first-launch intro up to the device-admin answer, the remove-ads purchase, the
 * promotion's install link and the rate prompt. Launches within one test share the default
 * SharedPreferences, so a first launch, a purchase or a launch count carries over to the screens
 * built after it. The helpers build MainActivity as the launcher would and reach its general
 * preference fragment.
 */
package com.torrotec.lockwatchpro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    private static MainActivity launch() {
        // Uses an ACTION_MAIN intent, as the launcher sends; setup() runs create, start and
        // resume.
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static PreferenceFragmentCompat generalFragment(MainActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /**
     * Assumes the latest dialog after Done is the disclosure MaterialDialog. Accepting it starts
     * the device-admin request, which is returned.
     */
    private static Intent pressDoneAndAcceptDisclosure(AppIntroActivity intro) {
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        return shadowOf(intro).getNextStartedActivityForResult().intent;
    }

    @Test
    public void launcherOpensDatabaseAndShowsEveryPreferenceWithItsSummary() {
        MainActivity activity = launch();

        assertTrue(ThirdEye.getInstance().db.isOpen());
        PreferenceFragmentCompat fragment = generalFragment(activity);
        int count = fragment.getPreferenceScreen().getPreferenceCount();
        // Expects five preferences, each with a non-empty summary. A null summary fails with an
        // exception rather than an assertion, and the key names the failing one.
        assertEquals(5, count);
        for (int i = 0; i < count; i++) {
            Preference preference = fragment.getPreferenceScreen().getPreference(i);
            assertFalse(preference.getKey(), preference.getSummary().toString().isEmpty());
        }
    }

    @Test
    public void firstLaunchRunsTheIntroUntilDeviceAdminIsAnswered() {
        Intent introIntent = shadowOf(launch()).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), introIntent.getComponent().getClassName());
        assertNull("only the first launch opens the intro", shadowOf(launch()).getNextStartedActivity());

        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, introIntent).setup().get();
        assertEquals(4, intro.getSlides().size());
        // Next on the first slide asks for no permission; on the second slide (index 1) it asks
        // for four at once.
        intro.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        assertNull(shadowOf(intro).getLastRequestedPermission());
        intro.getPager().setCurrentItem(1);
        intro.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
        assertEquals(4, shadowOf(intro).getLastRequestedPermission().requestedPermissions.length);

        Intent adminRequest = pressDoneAndAcceptDisclosure(intro);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, adminRequest.getAction());

        // Cancelling the admin request still closes the intro but leaves deviceAdminActive false.
        shadowOf(intro).receiveResult(adminRequest, Activity.RESULT_CANCELED, null);
        assertTrue(intro.isFinishing());
        assertFalse(prefs().getBoolean("deviceAdminActive", false));

        // A fresh intro, built from the same intent, is answered with RESULT_OK this time.
        AppIntroActivity again = Robolectric.buildActivity(AppIntroActivity.class, introIntent).setup().get();
        shadowOf(again).receiveResult(pressDoneAndAcceptDisclosure(again), Activity.RESULT_OK, null);
        // Idles so that any work the result posts to the main looper runs before the preference is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertTrue(prefs().getBoolean("deviceAdminActive", false));
    }

    @Test
    public void removeAdsStaysUnpaidAndAPaidAnswerHidesBannersAndEntry() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String key = controller.get().getString(R.string.general_fragment_remove_ads_key);
        Preference removeAds = generalFragment(controller.get()).findPreference(key);
        // Without a completed purchase the click must change nothing: the preference stays false
        // and the settings banner stays visible.
        removeAds.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs().getBoolean(key, false));
        View banner = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_adView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The billing callback is called directly with product id remove_ads and no details;
        // recreate() then rebuilds the fragment so it is read afresh.
        controller.get().onProductPurchased("remove_ads", null);
        controller.recreate();
        assertTrue(prefs().getBoolean(key, false));
        // Once paid, the entry is gone from the screen and newly built settings screens hide their
        // banner.
        assertNull(generalFragment(controller.get()).findPreference(key));
        banner = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_adView);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void promotionInstallOpensTheStoreOrElseTheWebPage() {
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so only the intents registered below can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torrotec.mobilesecurity.Antitheftalarm&referrer=utm_source%3DIn_App_Promotion%26utm_medium%3DThird_Eye%26utm_term%3DIn_App_Promotion%26utm_content%3DIn_App_Promotion%26utm_campaign%3DIn_App_Promotion"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        AppLockPromoActivity promo = Robolectric.buildActivity(AppLockPromoActivity.class).setup().get();

        // Only the web link resolves so far, so the click must fall back to it.
        promo.findViewById(R.id.app_lock_install_button).performClick();
        assertEquals("https", shadowOf(promo).getNextStartedActivity().getData().getScheme());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torrotec.mobilesecurity.Antitheftalarm&referrer=utm_source%3DIn_App_Promotion%26utm_medium%3DThird_Eye%26utm_term%3DIn_App_Promotion%26utm_content%3DIn_App_Promotion%26utm_campaign%3DIn_App_Promotion"));
        // Once the store link also resolves, the same click prefers it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        promo.findViewById(R.id.app_lock_install_button).performClick();
        assertEquals("market", shadowOf(promo).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void ratePromptShowsOnceAfterTenLaunches() {
        // Launches one to nine show no dialog. The tenth shows the prompt, and the eleventh shows
        // nothing new because the latest dialog is still the same one.
        for (int launch = 1; launch < 10; launch++) {
            Robolectric.buildActivity(IntruderDetailsActivity.class).setup();
            assertNull(ShadowDialog.getLatestDialog());
        }
        Robolectric.buildActivity(IntruderDetailsActivity.class).setup();
        Dialog ratePrompt = ShadowDialog.getLatestDialog();
        assertNotNull(ratePrompt);
        assertTrue(ratePrompt.isShowing());

        Robolectric.buildActivity(IntruderDetailsActivity.class).setup();
        assertEquals(ratePrompt, ShadowDialog.getLatestDialog());
    }
}
