/*
 * Tests SettingsCalculationActivity. Row picks stay pending until the back arrow; it saves them,
 * marks the prayer times for update and starts AlarmIntentService. Reset, once its dialog is
 * confirmed, writes the pair {2, 0} straight away. A later Back with no new pick starts no
 * service.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.valsario.prayertimes.Modules.AlarmIntentService;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsCalculationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsCalculationActivity open() {
        return Robolectric.buildActivity(SettingsCalculationActivity.class).setup().get();
    }

    /**
     * Clicks the row through the list's item-click path, using a freshly inflated row view, with
     * the position and id both set to the row.
     */
    private static void pick(SettingsCalculationActivity a, int row) {
        ListView list = a.findViewById(R.id.settings_calculation_method_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void aMethodPickedIsSavedOnBackAndTheAlarmsAreScheduledAgain() {
        SettingsCalculationActivity a = open();
        pick(a, 4);   // Muslim World League
        pick(a, 10);  // Hanafi
        // Right after the picks the stored pair is still {2, 0}, so picking alone writes nothing.
        assertArrayEquals(new int[]{2, 0}, UserSettingsManager.getCalculationMethods(app));
        a.findViewById(R.id.settings_calculation_back_arrow_image_view).performClick();
        // The back arrow stores the picks: row 4 becomes 3 and row 10 becomes 1.
        assertArrayEquals(new int[]{3, 1}, UserSettingsManager.getCalculationMethods(app));
        assertTrue(UserSettingsManager.getNeedUpdatePrayerTimes(app));
        assertEquals(AlarmIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void resetGoesBackToIsnaAndShafii() {
        // Seeding a non-default pair makes the reset's effect visible.
        UserSettingsManager.saveCalculationMethods(app, 6, 1);
        SettingsCalculationActivity a = open();
        a.findViewById(R.id.settings_calculation_reset_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper lets the dialog's positive-button handler run before the stored
        // values are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{2, 0}, UserSettingsManager.getCalculationMethods(app));
        assertTrue(UserSettingsManager.getNeedUpdatePrayerTimes(app));
        // This call takes the service started by the reset off the queue, so the later null check
        // sees only what Back starts.
        assertEquals(AlarmIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // nothing picked since: Back leaves the settings alone
        a.onBackPressed();
        // Null means Back started no new service after the reset.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
