/*
 * Tests IntruderDetailsActivity over an album of two photo files written fresh before each test,
 * opened the way MainActivity's menu opens it. AsyncTasks run inline unless a test swaps the
 * executor, as Rotation does. The tests cover paging, single and bulk deletion, and which hint,
 * promotion and ad views show on successive visits.
 */
package com.torrotec.lockwatchpro.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.torrotec.lockwatchpro.R;
import com.torrotec.lockwatchpro.utils.Constants;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntruderDetailsActivityTest {

    private final File album = new File(Constants.DEFAULT_ALBUM_LOCATION);

    @Before
    public void twoPhotosInTheAlbum() throws IOException {
        FileUtils.deleteDirectory(album);
        FileUtils.writeByteArrayToFile(new File(album, "Intruder_1.jpg"), new byte[]{1});
        FileUtils.writeByteArrayToFile(new File(album, "Intruder_2.jpg"), new byte[]{2});
        // AsyncTask background work runs at once on the calling thread, so deletions finish within
        // the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ActivityController<IntruderDetailsActivity> openFromMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains any start made during setup, such as the intro on a first launch, so the next
        // read is the intent the menu item sends.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(R.id.action_intruder_photos);
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(IntruderDetailsActivity.class, open).setup().visible();
    }

    private static int pages(IntruderDetailsActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount();
    }

    @Test
    public void photosPageAndAreDeletedOneByOneOrAll() {
        ActivityController<IntruderDetailsActivity> controller = openFromMainActivity();
        IntruderDetailsActivity activity = controller.get();
        assertEquals(2, pages(activity));
        // Runs queued main-looper work before the toolbar menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.delete_single_image).isVisible());

        // Deleting one photo removes both its page and its file.
        shadowOf(activity).clickMenuItem(R.id.delete_single_image);
        assertEquals(1, pages(activity));
        assertEquals(1, album.listFiles().length);

        // Delete-all runs with the screen recreated while its task runs; the album must still end
        // up empty and the delete-all item hidden.
        Rotation.whileTaskRuns(controller, () -> shadowOf(activity).clickMenuItem(R.id.delete_all_image));
        assertEquals(0, album.listFiles().length);
        assertEquals("the no-photo placeholder", 1, pages(activity));
        assertFalse(menu.findItem(R.id.delete_all_image).isVisible());
    }

    @Test
    public void firstVisitsShowTheZoomHintThenThePromotionAndUpGoesHome() {
        // On the first visit the zoom hint shows, the promotion is hidden, and the banner holds
        // the stub's placeholder text.
        IntruderDetailsActivity first = openFromMainActivity().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.image_zoom_hint).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.app_lock_promotion_view).getVisibility());
        assertEquals("Ad", ((TextView) first.findViewById(R.id.adView)).getText().toString());

        // On the second visit the zoom hint is gone and the promotion replaces the ad; a third
        // visit hides the promotion again.
        IntruderDetailsActivity second = openFromMainActivity().get();
        assertEquals(View.GONE, second.findViewById(R.id.image_zoom_hint).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.app_lock_promotion_view).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.adView).getVisibility());

        assertEquals(View.GONE, openFromMainActivity().get().findViewById(R.id.app_lock_promotion_view).getVisibility());

        // Up starts MainActivity explicitly and finishes this screen.
        shadowOf(second).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
