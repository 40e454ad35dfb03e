/*
 * Checks the dictionary cards on the life page. cards() opens that drawer page, switches to its
 * dictionary tab, finds the fragment tagged "dictionary" and waits for its list to get an adapter.
 * With the StandIn server up the list shows one card per dictionary the server returns. With the
 * server down, or with no active network, no adapter is set and the loading dialog is gone.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Fragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Drawer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import server.StandIn;

/** The dictionary cards, fetched from the app's server (stand-in) as LifeFragment shows them. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryFragmentTest {

    private ListView cards() throws InterruptedException {
        Fragment life = Drawer.page(5, "life");
        life.getView().findViewById(R.id.mosque_and_dict_dict_radio_button).performClick();
        // Runs the fragment switch posted by the radio button so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = life.getFragmentManager().findFragmentByTag("dictionary");
        ListView list = f.getView().findViewById(R.id.dict_listview);
        // Waits at most 80 × 25 ms = 2 s for the fetched list; if nothing arrives the adapter
        // stays null and the loop simply ends.
        for (int i = 0; i < 80 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void theServersListGivesOneCardPerDictionary() throws Exception {
        StandIn.ensureRunning();
        ListView list = cards();
        // Two cards, the second titled from the server's data.
        assertEquals(2, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.title_label);
        assertEquals("Pure Arabic Dictionary", title.getText().toString());
    }

    @Test
    public void serverDownShowsNoCardsAndOfflineSaysSo() throws Exception {
        StandIn.stop();
        assertNull(cards().getAdapter());
        // the loading dialog goes once the connection fails
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the same tab must end with the netError toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(cards().getAdapter());
        assertEquals(app.getString(R.string.netError), ShadowToast.getTextOfLatestToast());
    }
}
