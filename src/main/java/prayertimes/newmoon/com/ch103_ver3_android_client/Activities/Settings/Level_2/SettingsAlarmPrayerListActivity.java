/*
 * Lists the six daily prayer times and opens the alarm sound screen for the one tapped. onCreate
 * fills an ArrayAdapter with localized prayer names and hooks up the click listener. selectAPrayer
 * turns the tapped position into a fixed lowercase key and passes it as the "prayer_name" extra.
 * The order of the displayed names and the position-to-key mapping must stay in step.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_3.SettingsAlarmSoundListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class SettingsAlarmPrayerListActivity extends BasicLogicActivity {

    private ListView listView;

    private String[] dataArray;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the inherited activityName field to the label for this screen.
        activityName = "Set_Alarm_Sound_Page";

        // Display order is fajr, sunrise, dhuhr, asr, maghrib, isha. selectAPrayer depends on this
        // exact order when mapping positions 0 to 5.
        dataArray = new String[]{
                getResources().getString(R.string.fajr),
                getResources().getString(R.string.sunrise),
                getResources().getString(R.string.dhuhr),
                getResources().getString(R.string.asr),
                getResources().getString(R.string.maghrib),
                getResources().getString(R.string.isha)
        };
        // Each row inflates the list item layout, and the string is written into the TextView with
        // the given id inside that layout.
        adapter = new ArrayAdapter<String>(this, R.layout.settings_alarm_prayer_list_item, R.id.settings_alarm_prayer_list_title_label, dataArray);

        // listView must already have been assigned by connectLayouts before this point, because it
        // is only set there.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAPrayer(position);
            }
        });
    }

    @Override
    public void connectLayouts() {
        setContentView(R.layout.settings_alarm_prayer_list);

        listView = (ListView) findViewById(R.id.settings_alarm_prayer_list_list_view);
    }

    public void tapBack(View view) {
        onBackPressed();
    }

    private void selectAPrayer(int position) {
        String prayerName;
        // The mapping is by position: for example, position 3 yields "asr". Any position other
        // than 0 to 4 falls through to "isha".
        if (position == 0) {
            prayerName = "fajr";
        } else if (position == 1) {
            prayerName = "sunrise";
        } else if (position == 2) {
            prayerName = "dhuhr";
        } else if (position == 3) {
            prayerName = "asr";
        } else if (position == 4) {
            prayerName = "maghrib";
        } else {
            prayerName = "isha";
        }

        Intent intent = new Intent(SettingsAlarmPrayerListActivity.this, SettingsAlarmSoundListActivity.class);
        // The receiving screen reads the prayer through this "prayer_name" key. The value is the
        // fixed English key, not the localized label.
        intent.putExtra("prayer_name", prayerName);
        startActivity(intent);
    }
}
