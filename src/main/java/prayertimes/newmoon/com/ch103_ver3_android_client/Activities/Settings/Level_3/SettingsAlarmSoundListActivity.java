/*
 * Lets the user pick an alarm sound for one prayer, named by the "prayer_name" intent extra,
 * previews each choice and stores it on exit. onCreate reads that prayer's saved index from
 * UserSettings and builds an adapter whose rows show a check mark only on the selected index.
 * Tapping a row updates selectedAlarmIndex, redraws the list and plays the matching raw resource.
 * Back or tapBack stops playback, saves the index and starts AlarmIntentService, and onDestroy
 * releases the player.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_3;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.AlarmIntentService;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class SettingsAlarmSoundListActivity extends BasicLogicActivity {

    /**
     * Key into the saved-sounds JSON; the value "sunrise" also switches to the five-row list and
     * its position offset of 5.
     */
    private String prayerName;
    private MediaPlayer player;
    private ListView listView;
    private String[] dataArray;
    /**
     * Absolute sound index into playersMp3, not the list row; stays 0 when the saved settings give
     * no usable value.
     */
    private int selectedAlarmIndex = 0;

    private ArrayAdapter<String> adapter;
    /**
     * Indexed by the absolute sound index: for most prayers the row position is used as is, and
     * for sunrise row n maps to entry n + 5.
     */
    private int[] playersMp3 = {R.raw.alarm_sound_0, R.raw.alarm_sound_1, R.raw.alarm_sound_2, R.raw.alarm_sound_3, R.raw.alarm_sound_4, R.raw.alarm_sound_5,
            R.raw.alarm_sound_6, R.raw.alarm_sound_7, R.raw.alarm_sound_8, R.raw.alarm_sound_9, R.raw.alarm_sound_10};


    @Override
    public void connectLayouts() {
        setContentView(R.layout.settings_alarm_sound_list);
        listView = (ListView) findViewById(R.id.settings_alarm_sound_list_list_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        // Set after super.onCreate here, unlike the share screens, which set it before.
        activityName = "Alarm_Sound_Page";

        prayerName = getIntent().getStringExtra("prayer_name");

        JSONObject selectedSounds = UserSettings.getSelectedAlarmSounds(this);
        try {
            // If the prayer key is missing or not an int, getInt throws, the trace is printed and
            // the index keeps its default 0.
            selectedAlarmIndex = selectedSounds.getInt(prayerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String soundString = getResources().getString(R.string.alarm_sound);
        // Sunrise gets five rows and other prayers get ten; labels number rows from 1, so
        // sunrise's "1" plays absolute sound 5.
        if (!prayerName.equals("sunrise")) {
            dataArray = new String[]{
                    soundString + " 1", soundString + " 2", soundString + " 3", soundString + " 4", soundString + " 5",
                    soundString + " 6", soundString + " 7", soundString + " 8", soundString + " 9", soundString + " 10"
            };
        } else {
            dataArray = new String[]{
                    soundString + " 1", soundString + " 2", soundString + " 3", soundString + " 4", soundString + " 5"
            };
        }

        adapter = new ArrayAdapter<String>(this, R.layout.settings_alarm_sound_list_item, R.id.settings_alarm_sound_list_item_title_label, dataArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View view = super.getView(position, convertView, parent);

                // Same row-to-index mapping as selectSound, so sunrise row 2 is compared against
                // stored index 7.
                int newPosition = position;
                if (prayerName.equals("sunrise")) {
                    newPosition += 5;
                }

                ImageView imageView = (ImageView) view.findViewById(R.id.settings_alarm_sound_list_item_check_image_view);

                // Both branches set alpha, so a recycled row view never keeps a stale check mark.
                if (newPosition == selectedAlarmIndex) {
                    imageView.setAlpha(1f);
                } else {
                    imageView.setAlpha(0f);
                }

                return view;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectSound(position);
            }
        });
        // An idle player exists from the start so that onBackPressed and the first selectSound can
        // call stop without a null check.
        player = new MediaPlayer();
    }

    @Override
    public void onBackPressed() {

        player.stop();
        // Saving happens before super.onBackPressed finishes the activity.
        saveSound();

        super.onBackPressed();
    }

    public void tapBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    private void selectSound(int position) {

        int newPosition = position;
        if (prayerName.equals("sunrise")) {
            newPosition += 5;
        }

        // Updated before the redraw so getView compares rows against the new index.
        selectedAlarmIndex = newPosition;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Invalidating makes the list rebuild its rows, which moves the check mark to the
                // tapped row.
                adapter.notifyDataSetInvalidated();
            }
        });

        int rawRes = playersMp3[newPosition];

        // Each tap stops and releases the previous player and creates a new one, so only one
        // preview plays at a time.
        player.stop();
        player.release();
        player = MediaPlayer.create(this, rawRes);
        player.start();
    }

    private void saveSound() {
        JSONObject soundObject = new JSONObject();

        try {
            // With no prayer name, an empty object is saved.
            if (prayerName != null) {
                soundObject.put(prayerName, selectedAlarmIndex);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserSettings.saveSelectedAlarmSounds(this, soundObject);

        // AlarmIntentService is started only after the new selection has been handed to
        // UserSettings.
        Intent intent = new Intent(this, AlarmIntentService.class);
        startService(intent);
    }

}
