/*
 * Lets the user pick one alarm sound for a single prayer, plays a preview on each tap, and saves
 * the choice when the back arrow is pressed. setupActivity reads the prayer index from the intent
 * and the stored selection for that prayer, then builds one row per offered sound. A custom
 * SimpleAdapter draws each row's name and checkbox from dataArray. The click listener moves the
 * single checked flag, turns the row position into a sound index and swaps the shared MediaPlayer.
 * The back arrow writes the new index through UserSettingsManager and starts AlarmIntentService
 * only if the choice changed.
 */
package com.valsario.prayertimes.Activities.LevelThreeActivities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.Modules.AlarmIntentService;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsAlarmSoundActivity extends FunctionLogicActivity {

    private TextView titleLabel;
    private ImageView imageView;

    private ListView alarmList;
    /**
     * One map per offered sound: Name_Key holds the string resource id and Selected_Key holds 1
     * for the checked row and 0 for the rest. List position p stands for sound index p +
     * startIndex.
     */
    private ArrayList<HashMap<String, Integer>> dataArray;

    private String prayerName;
    private int prayerIndex;
    private String[] prayerNames;
    private String Name_Key = "name";
    private String Selected_Key = "selected";
    /**
     * alarmSelection is the stored index read at setup and compared again on exit, while
     * currentAlarmSelection follows the taps; both stay 0 when nothing is stored or reading fails.
     */
    private int alarmSelection;
    private int currentAlarmSelection;
    /**
     * Sound index of the first row: 5 for sunrise and sunset, 0 for the other prayers.
     */
    private int startIndex;

    /**
     * Indexed by absolute sound index 0 to 10, matching the 11 name strings built in setupActivity
     * entry for entry.
     */
    private int[] playersMp3 = new int[]{
            R.raw.alarm_sound_0,
            R.raw.alarm_sound_1,
            R.raw.alarm_sound_2,
            R.raw.alarm_sound_3,
            R.raw.alarm_sound_4,
            R.raw.alarm_sound_5,
            R.raw.alarm_sound_6,
            R.raw.alarm_sound_7,
            R.raw.alarm_sound_8,
            R.raw.alarm_sound_9,
            R.raw.alarm_sound_10,
    };

    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_alarm_sound_activity);

        setupActivity();
    }

    @Override
    protected void setupActivity() {

        super.setupActivity();

        // With no "title" extra, the first sound's name string is shown as the title.
        int titleStrID = getIntent().getIntExtra("title", R.string.settings_alarm_sound_audio_1_name);
        titleLabel.setText(titleStrID);

        // prayer_index must be 0 to 6 to pick one of the seven keys below; that key is used both
        // to read and to save the setting.
        prayerIndex = getIntent().getIntExtra("prayer_index", 0);
        prayerNames = new String[]{"fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "isha"};
        prayerName = prayerNames[prayerIndex];

        JSONObject aObj = UserSettingsManager.getSelectedAlarmSound(this);
        // A missing or null entry leaves alarmSelection at its earlier value, 0 on a fresh
        // instance, so sound 0 counts as selected.
        if (!aObj.isNull(prayerName)) {
            try {
                alarmSelection = aObj.getInt(prayerName);
                currentAlarmSelection = alarmSelection;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        dataArray = new ArrayList<>();
        int[] namesIDs = new int[]{
                R.string.settings_alarm_sound_audio_1_name,
                R.string.settings_alarm_sound_audio_2_name,
                R.string.settings_alarm_sound_audio_3_name,
                R.string.settings_alarm_sound_audio_4_name,
                R.string.settings_alarm_sound_audio_5_name,
                R.string.settings_alarm_sound_audio_6_name,
                R.string.settings_alarm_sound_audio_7_name,
                R.string.settings_alarm_sound_audio_8_name,
                R.string.settings_alarm_sound_audio_9_name,
                R.string.settings_alarm_sound_audio_10_name,
                R.string.settings_alarm_sound_audio_11_name

        };

        Log.v("prayer name", prayerName);
        // sunrise and sunset only offer the sounds from index 5 on
        if (prayerName.equals("sunrise") || prayerName.equals("sunset")) {
            startIndex = 5;
        }
        else
        {
            startIndex = 0;
        }

        // Rows start at startIndex, so sunrise gets sounds 5 to 10 (six rows), and a stored index
        // below 5 leaves every row unchecked.
        for (int i = startIndex; i < namesIDs.length; i++) {
            HashMap<String, Integer> tempInfo = new HashMap<>();
            tempInfo.put(Name_Key, namesIDs[i]);

            // The absolute index i is compared, not the row position, because the stored value is
            // an absolute sound index.
            if (i == alarmSelection) {
                tempInfo.put(Selected_Key, 1);
            } else {
                tempInfo.put(Selected_Key, 0);
            }

            dataArray.add(tempInfo);
        }

        // Empty from/to arrays make SimpleAdapter inflate the cell layout without binding
        // anything; the override below fills the title and checkbox itself.
        SimpleAdapter sAdapter = new SimpleAdapter(SettingsAlarmSoundActivity.this, dataArray, R.layout.settings_view_juristic_method_cell, new String[]{}, new int[]{}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = super.getView(position, convertView, parent);
                HashMap<String, Integer> tempInfo = dataArray.get(position);

                Integer nameStrID = tempInfo.get(Name_Key);
                Integer selected = tempInfo.get(Selected_Key);

                TextView tv = (TextView) v.findViewById(R.id.settings_view_juristic_cell_title_label);
                tv.setText(nameStrID);

                CheckBox cb = (CheckBox) v.findViewById(R.id.settings_view_juristic_cell_checkbox);

                // The checkbox is set both ways on every call because a recycled cell can still
                // carry the previous row's state.
                if (selected == 0) {
                    cb.setChecked(false);
                } else {
                    cb.setChecked(true);
                }

                return v;
            }
        };

        alarmList.setAdapter(sAdapter);
        alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Clearing every flag before setting the tapped one keeps exactly one row checked.
                for (HashMap<String, Integer> tempInfo : dataArray) {
                    tempInfo.put(Selected_Key, 0);
                }

                HashMap<String, Integer> tempInfo = dataArray.get(position);
                tempInfo.put(Selected_Key, 1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((SimpleAdapter) alarmList.getAdapter()).notifyDataSetChanged();
                    }
                });

                // Row position becomes the absolute index: on sunset, tapping row 2 gives 2 + 5 =
                // 7, which picks playersMp3[7] and is the value saved later.
                currentAlarmSelection = position + startIndex;
                System.out.println("setting audio index: " + currentAlarmSelection);

                try {

                    // The previous preview is stopped and released before a new player is made for
                    // the chosen sound. Any exception while switching is caught and printed, and
                    // the selection has already been updated by then.
                    player.stop();
                    player.release();
                    System.out.println("enter tap audio 1");
                    player = MediaPlayer.create(SettingsAlarmSoundActivity.this, playersMp3[currentAlarmSelection]);
                    player.start();

                } catch (Exception e) {
                    System.out.println("enter tap audio 3");
                    e.printStackTrace();
                }
            }
        });


        // A placeholder player, so the first tap has an object to stop and release.
        player = new MediaPlayer();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview when the screen leaves the foreground. The null check covers the field
        // that onDestroy clears.
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources, and clearing the field makes later null checks skip it.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void connectOutlets() {

        overallLayout = (RelativeLayout) findViewById(R.id.settings_alarm_sound_overall_layout);
        titleLabel = (TextView) findViewById(R.id.settings_alarm_sound_title_label);
        imageView = (ImageView) findViewById(R.id.settings_alarm_sound_back_arrow_image_view);
        alarmList = (ListView) findViewById(R.id.settings_alarm_list);
    }

    @Override
    protected void setTopBarLeftButtonAction() {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a changed choice is written. The service is started after the save, and
                // leaving without a change writes nothing.
                if (currentAlarmSelection != alarmSelection) {
                    UserSettingsManager.saveSelectedAlarmSound(SettingsAlarmSoundActivity.this, prayerName, currentAlarmSelection);
                    Intent testIntentService = new Intent(SettingsAlarmSoundActivity.this, AlarmIntentService.class);
                    startService(testIntentService);
                }
                onBackPressed();

            }
        });

    }
}
