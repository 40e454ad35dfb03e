/*
 * Tests for MainMenuActivity. Two clicks on the prayer button leave isha's start and duration in
 * the last row of the days table. The two grid pages of the menu pager start TimeViewActivity and
 * RamadanViewActivity, and Back asks to leave. A notification-opened broadcast to JpushReceiver
 * starts the menu, which then forwards to JpushActivity. The prayer test changes the default time
 * zone, and the @After method restores it.
 */
package com.valsario.prayertimes.Activities.MainMenuActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valsario.prayertimes.Activities.LevelOneActivities.RamadanViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.TimeViewActivity;
import com.valsario.prayertimes.Modules.JpushReceiver;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The earlier version's main menu: prayer button, menu pages, exit, and the screen a push opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MainMenuActivityTest {
    /**
     * Captured as each test instance is created, so restoreZone puts back whatever zone was in
     * force before that test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void prayerButtonStoresTheStartThenTheDurationOfIsha() {
        // a place and zone where it is about 22:00, after isha and before midnight
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Gives the whole-hour offset, from -12 to 11, at which local time is 22 now. At UTC hour
        // 5, (22 - 5 + 12) mod 24 = 5, and 5 - 12 = -7, so local time is 5 - 7 = -2, that is 22.
        int offset = Math.floorMod(22 - utc.get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        // The format gives a signed, two-digit zone ID such as GMT-07:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Each hour of offset is 15 degrees of longitude, shifted 7.5 degrees west; an offset of
        // -7 puts the fix at latitude 30, longitude -112.5.
        fix(30, offset * 15 - 7.5);

        // Going by the test name, the first click stores isha's start and the second its duration;
        // idling after each click runs posted work before the next step.
        a.findViewById(R.id.main_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.main_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Opens the app's database file read-only, and moveToLast reads the most recent row of
        // days.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("TimeAndBeaconDatabase.sqlite3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select isha_start, isha_duration from days", null);
        assertTrue(c.moveToLast());
        assertNotNull(c.getString(0));
        assertTrue(!c.isNull(1));
        c.close();
        db.close();
    }

    @Test
    public void menuPagesOpenTheirScreensAndBackAsksToLeave() {
        MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<GridView> pages = new ArrayList<>();
        grids(a.findViewById(R.id.main_menu_view_pager), pages);
        // The pager must contain exactly two GridViews, one per menu page.
        assertEquals(2, pages.size());
        click(pages.get(0), 0);
        assertEquals(TimeViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(pages.get(1), 1);
        assertEquals(RamadanViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Back does not close the menu straight away; it shows a dialog whose message is the
        // ask_exit_app string.
        assertEquals(a.getString(R.string.ask_exit_app), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void anOpenedPushLeadsThroughTheMenuToTheMessageScreen() {
        Context c = RuntimeEnvironment.getApplication();
        // Only the intent action is set; the receiver must start MainMenuActivity, which the
        // application's shadow records.
        new JpushReceiver().onReceive(c, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        Intent menu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        // Opening the menu with the intent the receiver produced makes it start JpushActivity
        // during setup.
        MainMenuActivity a = Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get();
        assertEquals(JpushActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Enables both the GPS and network providers, gives each the same fix stamped with the current
     * time, then idles so location listeners receive it.
     */
    private static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(l);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth-first and collects GridViews in child order; nested grids inside a
     * GridView are not searched.
     */
    private static void grids(View v, ArrayList<GridView> out) {
        if (v instanceof GridView) out.add((GridView) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) grids(((ViewGroup) v).getChildAt(i), out);
    }

    private static void click(GridView g, int position) {
        // Passes a freshly inflated cell as the clicked view and 0 as the item id.
        g.performItemClick(g.getAdapter().getView(position, null, g), position, 0);
    }
}
