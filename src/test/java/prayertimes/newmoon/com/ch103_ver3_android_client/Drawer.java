package prayertimes.newmoon.com.ch103_ver3_android_client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: starts the launcher and opens its pages through the drawer, as the user does. */
public final class Drawer {
    private Drawer() {}

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the drawer's slide to its end (nothing draws frames here) and tells whether it is open. */
    public static boolean isOpen(Activity a) {
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 60; i++) {
            idle(16);
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    public static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(200);
        return a;
    }

    /** Opens the drawer and taps its row; returns the page shown. */
    public static Fragment open(MainActivity a, int row, String tag) {
        a.openDrawer();
        assertTrue(isOpen(a));
        ListView menu = a.findViewById(R.id.main_menu_items_list);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        idle(200);
        assertFalse(isOpen(a));
        Fragment page = a.getFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, page.isVisible());
        return page;
    }

    /** The launcher's page at row (0 prayer_time, 4 statistics, 6 donate, 7 ramadan, 8 settings ...). */
    public static Fragment page(int row, String tag) {
        return open(start(), row, tag);
    }

    public static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The dialog on screen that shows text (the launcher's update offer may come up at any time). */
    public static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) return d;
        }
        return null;
    }
}
