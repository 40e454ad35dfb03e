package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsAlgorithmListAdapterTest {

    /** The rows as SettingsAlgorithmListActivity lays them out: title, 7 methods, title, 2 Asr methods. */
    private static List<Map<String, Object>> rows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("type", i == 0 || i == 8 ? "title" : "name");
            row.put("title", R.string.isna);
            row.put("subtitle", 0);
            row.put("sub_type", i < 8 ? "calculation" : "asr");
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void onlyTheChosenMethodsAreTicked() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(host);
        SettingsAlgorithmListAdapter adapter = new SettingsAlgorithmListAdapter(host, rows(), 6, 1);
        StringBuilder ticked = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            if (i == 0 || i == 8) continue;
            float alpha = adapter.getView(i, null, parent)
                    .findViewById(R.id.ettings_prayer_algorithm_list_name_item_check_image_view).getAlpha();
            if (alpha == 1f) ticked.append(i).append(' ');
        }
        // Tehran (method 6) is row 7, Hanafi (Asr 1) is row 10
        assertEquals("7 10 ", ticked.toString());
    }
}
