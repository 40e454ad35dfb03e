/*
 * Lets the user pick a prayer-time calculation method and an Asr juristic method from one combined
 * list. onCreate builds the rows: a calculation heading, seven methods, an Asr heading, and two
 * Asr methods. It hands them to the adapter together with the currently saved choices. Taps and
 * the reset dialog only change the adapter's selectedCalculationMethod and selectedAsrMethod and
 * redraw the list. The choices are written to UserSettings, and AlarmIntentService is started,
 * only when the screen is left through onBackPressed.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.AlarmIntentService;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.SettingsAlgorithmListAdapter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class SettingsAlgorithmListActivity extends BasicLogicActivity {
    private ListView listView;

    /**
     * Row maps whose "title" and "subtitle" entries hold string resource ids, not text. "type"
     * tells headings from selectable rows, and "sub_type" tells which group a row belongs to.
     */
    private List<Map<String, Object>> dataArray;
    private SettingsAlgorithmListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityName = "Calculation_Methods_Page";

        dataArray = new ArrayList<Map<String, Object>>();

        Map<String, Object> calculation_title_item = new HashMap<String, Object>();
        calculation_title_item.put("type", "title");
        calculation_title_item.put("title", R.string.calculation_method);

        Map<String, Object> jafari_item = new HashMap<String, Object>();
        jafari_item.put("type", "name");
        jafari_item.put("title", R.string.jafari);
        jafari_item.put("subtitle", R.string.ithna_ashari);
        jafari_item.put("sub_type", "calculation");

        Map<String, Object> karachi_item = new HashMap<String, Object>();
        karachi_item.put("type", "name");
        karachi_item.put("title", R.string.karachi);
        karachi_item.put("subtitle", R.string.university_of_islamic_sciences_karachi);
        karachi_item.put("sub_type", "calculation");

        Map<String, Object> isna_item = new HashMap<String, Object>();
        isna_item.put("type", "name");
        isna_item.put("title", R.string.isna);
        isna_item.put("subtitle", R.string.islamic_society_of_north_america);
        isna_item.put("sub_type", "calculation");

        Map<String, Object> mwl_item = new HashMap<String, Object>();
        mwl_item.put("type", "name");
        mwl_item.put("title", R.string.mwl);
        mwl_item.put("subtitle", R.string.muslim_world_league);
        mwl_item.put("sub_type", "calculation");

        Map<String, Object> makkah_item = new HashMap<String, Object>();
        makkah_item.put("type", "name");
        makkah_item.put("title", R.string.makkah);
        makkah_item.put("subtitle", R.string.umm_al_qura_makkah);
        makkah_item.put("sub_type", "calculation");

        Map<String, Object> egypt_item = new HashMap<String, Object>();
        egypt_item.put("type", "name");
        egypt_item.put("title", R.string.egypt);
        egypt_item.put("subtitle", R.string.egyptian_general_authority_of_survey);
        egypt_item.put("sub_type", "calculation");

        Map<String, Object> tehran_item = new HashMap<String, Object>();
        tehran_item.put("type", "name");
        tehran_item.put("title", R.string.tehran);
        tehran_item.put("subtitle", R.string.institute_of_geophysics_university_of_tehran);
        tehran_item.put("sub_type", "calculation");

        Map<String, Object> asr_title_item = new HashMap<String, Object>();
        asr_title_item.put("type", "title");
        asr_title_item.put("title", R.string.asr_methods);

        Map<String, Object> shafii_item = new HashMap<String, Object>();
        shafii_item.put("type", "name");
        shafii_item.put("title", R.string.shafii);
        // Asr rows carry 0 in place of a subtitle resource id.
        shafii_item.put("subtitle", 0);
        shafii_item.put("sub_type", "asr");

        Map<String, Object> hanafi_item = new HashMap<String, Object>();
        hanafi_item.put("type", "name");
        hanafi_item.put("title", R.string.hanafi);
        hanafi_item.put("subtitle", 0);
        hanafi_item.put("sub_type", "asr");

        // The add order fixes the list positions that selectAMethod, isCalculation and
        // convertToRealIndex hard-code: headings at 0 and 8, calculation methods at 1 to 7 (stored
        // indices 0 to 6), Asr methods at 9 and 10 (stored indices 0 and 1).
        dataArray.add(calculation_title_item);
        dataArray.add(jafari_item);
        dataArray.add(karachi_item);
        dataArray.add(isna_item);
        dataArray.add(mwl_item);
        dataArray.add(makkah_item);
        dataArray.add(egypt_item);
        dataArray.add(tehran_item);
        dataArray.add(asr_title_item);
        dataArray.add(shafii_item);
        dataArray.add(hanafi_item);

        // Current saved choices, passed to the adapter as the starting selection.
        int selectedCalculationMethod = UserSettings.getCalculationMethod(this);
        int selectedAsrMethod = UserSettings.getJuristicMethod(this);

        adapter = new SettingsAlgorithmListAdapter(this, dataArray, selectedCalculationMethod, selectedAsrMethod);

        listView.setAdapter(adapter);

        // listView must already have been assigned by connectLayouts before this point.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectAMethod(position);
            }
        });
    }

    @Override
    public void connectLayouts() {
        setContentView(R.layout.settings_prayer_algorithm_list);

        listView = (ListView) findViewById(R.id.settings_prayer_algorithm_list_view);
    }

    /**
     * Saving happens before the normal back handling, so every exit through back, including
     * tapBack, persists whatever the adapter currently holds.
     */
    @Override
    public void onBackPressed() {
        saveMethods();

        super.onBackPressed();
    }

    public void tapBack(View view) {
        onBackPressed();
    }

    public void tapResetMethods(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setMessage(R.string.reset_prayer_method_message)
                .setCancelable(false)
                .setPositiveButton(R.string.common_element_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Reset values are stored indices. Calculation index 2 is list
                                // position 3 (the ISNA row), and Asr index 0 is position 9 (the
                                // Shafii row). They are only persisted when the user goes back.
                                adapter.selectedCalculationMethod = 2;
                                adapter.selectedAsrMethod = 0;

                                // The dialog callback already runs on the UI thread, so
                                // runOnUiThread runs the redraw at once.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        adapter.notifyDataSetInvalidated();
                                    }
                                });

                                dialog.cancel();
                            }
                        }
                )
                .setNegativeButton(R.string.common_element_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );

        AlertDialog alert = builder.create();

        alert.show();
    }

    ////////////////////////////////////////////////// Others

    private void selectAMethod(int position) {
        // Taps on the two heading rows do nothing.
        if (position == 0 || position == 8) {
            return;
        }

        // The tapped position travels into the Runnable through the objects array of
        // ObjectsRunnable and is read back as an Integer.
        runOnUiThread(new ObjectsRunnable(new Object[]{position}) {
            @Override
            public void run() {
                Integer position = (Integer) this.objects[0];

                // For example, position 4 (MWL) becomes calculation index 3, and position 10
                // (Hanafi) becomes Asr index 1.
                Integer realIndex = SettingsAlgorithmListActivity.this.convertToRealIndex(position);

                // Positions 1 to 7 change the calculation selection. Any other non-heading
                // position changes the Asr selection.
                if (SettingsAlgorithmListActivity.this.isCalculation(position)) {
                    SettingsAlgorithmListActivity.this.adapter.selectedCalculationMethod = realIndex;
                } else {
                    SettingsAlgorithmListActivity.this.adapter.selectedAsrMethod = realIndex;
                }

                // Invalidating makes the list rebuild its rows so the adapter can show the new
                // selection.
                SettingsAlgorithmListActivity.this.adapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Returns true only for positions 1 to 7. Headings and positions 9 and above return false.
     */
    private Boolean isCalculation(int position) {
        Boolean result = false;

        if (position == 0 || position == 8) {
            return result;
        } else if (position > 0 && position < 8) {
            result = true;
        }

        return result;
    }

    /**
     * Subtracts the offset of the group's heading: position 1 gives 0 and position 7 gives 6.
     * Position 9 gives 0, and position 10 gives 1. Headings give null.
     */
    private Integer convertToRealIndex(int position) {
        // Title
        if (position == 0 || position == 8) {
            return null;
        }

        // Calculation methods
        else if (position > 0 && position < 8) {
            return position - 1;
        }

        // Asr methods
        return position - 9;
    }

    /**
     * Writes both selections to UserSettings, then starts AlarmIntentService with an empty intent.
     */
    private void saveMethods() {
        UserSettings.saveCalculationMethod(this, this.adapter.selectedCalculationMethod);
        UserSettings.saveJuristicMethod(this, this.adapter.selectedAsrMethod);

        Intent intent = new Intent(this, AlarmIntentService.class);
        startService(intent);
    }
}
