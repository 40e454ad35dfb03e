/*
 * Drives MainActivity under Robolectric along its two launch paths. With StandIn.ensureRunning()
 * called first, the test polls the main looper until an AlertDialog appears. It checks that the
 * dialog's message is the update_app_message string and that audios/index.txt and the
 * TimeAndBeaconDatabase file already exist, then declines the update and expects MainMenuActivity
 * to be started. With no active network, setup() alone must start MainMenuActivity.
 */
package com.valsario.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.valsario.prayertimes.Activities.MainMenuActivities.MainMenuActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandIn;

/** The earlier version's launch screen: update check, data copy, then the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void offersTheServersNewerVersionThenOpensTheMenu() throws Exception {
        StandIn.ensureRunning();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = null;
        // Polls for at most 100 × 50 ms = 5 s of real time: the sleep lets background work run,
        // and idle() then runs what it posted to the main thread, where the dialog is shown.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        assertNotNull("update offer", dialog);
        assertEquals(a.getString(R.string.update_app_message), shadowOf(dialog).getMessage().toString());
        // The files are checked as soon as the dialog exists, so the data copy must be complete
        // before the offer appears.
        assertTrue(new File(a.getFilesDir(), "audios/index.txt").exists());
        assertTrue(a.getDatabasePath("TimeAndBeaconDatabase.sqlite3").exists());

        // The negative button declines the update; idle() runs the click's follow-up before the
        // next started intent is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkGoesStraightToTheMenu() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadowed ConnectivityManager reports no connection, so
        // setup() must start the menu with no polling at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
