/*
 * Holds AsyncTask work back, recreates the activity while the task's progress dialog is up, then
 * lets the task finish and drains the main looper.
 */
package com.torrotec.lockwatchpro.activities;

import android.app.Dialog;
import android.os.Looper;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Rotates a screen while the task that an action starts, with its progress dialog, still runs. */
final class Rotation {

    static void whileTaskRuns(ActivityController<?> controller, Runnable startTask) {
        List<Runnable> running = new ArrayList<>();
        // Executed tasks are only collected here, so the task stays pending across recreate().
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        startTask.run();
        // startTask must have shown a dialog; otherwise this is null and the next check throws.
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.recreate();
        // The system's part: a destroyed screen's windows that are still open are removed.
        if (progress.isShowing()) {
            progress.getWindow().getWindowManager().removeViewImmediate(progress.getWindow().getDecorView());
        }
        running.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
