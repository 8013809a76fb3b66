/*
 * Drives ScreenLockService with the screen-off and user-present broadcasts and checks the
 * UnlockLog rows it keeps in the ThirdEye database, along with what the unlock log screen, the
 * general preferences and the open screens show. Every broadcast goes through system(), which
 * drains the main looper so the service has reacted before anything is asserted. logs() reads the
 * rows straight from the database, and listedUnlocks() reads them through UnlockLogActivity's
 * list.
 */
package com.torrotec.lockwatchpro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrotec.lockwatchpro.ApplicationClass.ThirdEye;
import com.torrotec.lockwatchpro.activities.IntruderDetailsActivity;
import com.torrotec.lockwatchpro.activities.MainActivity;
import com.torrotec.lockwatchpro.activities.SettingsActivity;
import com.torrotec.lockwatchpro.activities.UnlockLogActivity;
import com.torrotec.lockwatchpro.cupboard.model.UnlockLog;
import com.torrotec.lockwatchpro.services.ScreenLockService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The system's part: a screen broadcast. */
    private void system(String action) {
        app.sendBroadcast(new Intent(action));
        // Robolectric queues broadcast delivery on the main looper; idling runs the receivers
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<UnlockLog> logs() {
        // Ordered by unlockTime so that index 0 is always the earliest unlock.
        return cupboard().withDatabase(ThirdEye.getInstance().db).query(UnlockLog.class).orderBy("unlockTime").list();
    }

    private int listedUnlocks() {
        UnlockLogActivity activity = Robolectric.buildActivity(UnlockLogActivity.class).setup().get();
        int count = ((RecyclerView) activity.findViewById(R.id.unlock_log_recyclerview)).getAdapter().getItemCount();
        int welcome = activity.findViewById(R.id.unlock_log_welcome_text_view).getVisibility();
        // Each call also checks the welcome text, which is shown only while the list is empty.
        assertEquals(count == 0 ? View.VISIBLE : View.GONE, welcome);
        return count;
    }

    @Test
    public void eachUnlockAndScreenOffIsLoggedUntilTheServiceStops() throws InterruptedException {
        // The service is started before any broadcast; the end of this test shows that nothing is
        // logged once the service is gone.
        ServiceController<ScreenLockService> service = Robolectric.buildService(ScreenLockService.class).create().startCommand(0, 1);
        assertEquals(0, listedUnlocks());

        system(Intent.ACTION_SCREEN_OFF);
        assertEquals("a screen-off with no unlock before it logs nothing", 0, logs().size());
        // Two unlock and screen-off pairs give two rows. The 20 ms sleep is what the usageTime
        // check below relies on, and it also keeps the two unlock times apart for the strict
        // ordering check.
        for (int round = 0; round < 2; round++) {
            system(Intent.ACTION_USER_PRESENT);
            Thread.sleep(20);
            system(Intent.ACTION_SCREEN_OFF);
        }
        List<UnlockLog> logs = logs();
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).unlockTime < logs.get(1).unlockTime);
        assertTrue(logs.get(0).usageTime >= 20);
        assertEquals(2, listedUnlocks());

        // After destroy, the same pair of broadcasts must leave the count at two.
        service.destroy();
        system(Intent.ACTION_USER_PRESENT);
        system(Intent.ACTION_SCREEN_OFF);
        assertEquals(2, logs().size());
    }

    @Test
    public void generalFragmentShowsTheUnlockBeforeTheLastOne() throws InterruptedException {
        // Unlock, screen-off, sleep, unlock: the fragment must show the first unlock as the
        // previous one, and the sleep keeps the two times distinct.
        Robolectric.buildService(ScreenLockService.class).create().startCommand(0, 1);
        system(Intent.ACTION_USER_PRESENT);
        system(Intent.ACTION_SCREEN_OFF);
        Thread.sleep(20);
        system(Intent.ACTION_USER_PRESENT);
        // Formatted in the default locale and time zone; this pattern must match the fragment's,
        // or the summaries differ.
        String firstUnlock = new SimpleDateFormat("dd/MM/yyyy hh:mm aa").format(new Date(logs().get(0).unlockTime));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertEquals(activity.getString(R.string.general_fragment_previous_unlock_time_summary, firstUnlock),
                fragment.findPreference(activity.getString(R.string.general_fragment_previous_unlock_time_key)).getSummary());
    }

    @Test
    public void screenOffClosesTheOpenScreens() throws ReflectiveOperationException {
        // A new process: the screens of earlier tests, never destroyed, leave the bus.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        // With the static default cleared, EventBus.getDefault() builds a new bus on its next
        // call.
        defaultBus.set(null, null);
        Robolectric.buildService(ScreenLockService.class).create().startCommand(0, 1);
        // All four screens stay open together, so a single screen-off must finish each of them.
        Activity[] screens = {
                Robolectric.buildActivity(MainActivity.class).setup().get(),
                Robolectric.buildActivity(IntruderDetailsActivity.class).setup().get(),
                Robolectric.buildActivity(SettingsActivity.class).setup().get(),
                Robolectric.buildActivity(UnlockLogActivity.class).setup().get()};

        system(Intent.ACTION_SCREEN_OFF);
        for (Activity screen : screens) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}
