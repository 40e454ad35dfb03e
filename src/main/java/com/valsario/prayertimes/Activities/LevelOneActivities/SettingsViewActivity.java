/*
 * A settings menu built from eight strings, two section titles and six entries, where tapping a
 * row opens a settings screen chosen by the row's position. The title rows at positions 0 and 2
 * open nothing. The back arrow starts the main menu.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelTwoActivities.SettingsAboutActivity;
import com.valsario.prayertimes.Activities.LevelTwoActivities.SettingsCalculationActivity;
import com.valsario.prayertimes.Activities.LevelTwoActivities.SettingsContactUsActivity;
import com.valsario.prayertimes.Activities.LevelTwoActivities.SettingsHelpActivity;
import com.valsario.prayertimes.Activities.LevelTwoActivities.SettingsPrayerAlarmActivity;
import com.valsario.prayertimes.Activities.LogicalActivities.LevelOneLogicActivity;
import com.valsario.prayertimes.Activities.MainMenuActivities.MainMenuActivity;
import com.valsario.prayertimes.Activities.ShareActivities.ShareAppActivity;
import com.valsario.prayertimes.Modules.SettingsViewMainListAdapter;
import com.valsario.prayertimes.R;

public class SettingsViewActivity extends LevelOneLogicActivity{

    private TextView titleTextView;

    private ListView settingList;
    private SettingsViewMainListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_view_activity);
        setupActivity();
    }

    protected void setupActivity(){
        super.setupActivity();

        String title_1 = getResources().getString(R.string.settings_view_list_title_prayers_settings);
        String item_1  = getResources().getString(R.string.settings_view_list_item_name_calculation_methods);
        String title_2 = getResources().getString(R.string.settings_view_list_title_other_settings);
        String item_2  = getResources().getString(R.string.settings_view_list_item_name_alarm_sound);
        String item_4  = getResources().getString(R.string.settings_view_list_item_name_help);
        String item_5  = getResources().getString(R.string.settings_view_list_item_name_share);
        String item_6  = getResources().getString(R.string.settings_view_list_item_name_about);
        String item_7  = getResources().getString(R.string.settings_view_list_item_name_contact);

        // onItemClick relies on this order: titles at 0 and 2, entries at 1 and 3 to 7. Inserting
        // or reordering items requires updating the switch below.
        String[] items = {title_1,item_1,title_2,item_2,item_4,item_5,item_6,item_7};
        listAdapter = new SettingsViewMainListAdapter(this,items);
        settingList.setAdapter(listAdapter);

        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The tapped row's view is disabled before navigation.
                if(view.isEnabled()){
                    view.setEnabled(false);
                }
                Intent intent = null;
                // Position to screen: 1 calculation, 3 alarm sound, 4 help, 5 share app, 6 about,
                // 7 contact. Title positions fall to default and leave intent null, so nothing
                // starts.
                switch (position){
                    case 1:intent = new Intent(SettingsViewActivity.this,SettingsCalculationActivity.class);break;
                    case 3:intent = new Intent(SettingsViewActivity.this,SettingsPrayerAlarmActivity.class);break;
                    case 4:intent = new Intent(SettingsViewActivity.this,SettingsHelpActivity.class);break;
                    case 5:intent = new Intent(SettingsViewActivity.this,ShareAppActivity.class);break;
                    case 6:intent = new Intent(SettingsViewActivity.this,SettingsAboutActivity.class);break;
                    case 7:intent = new Intent(SettingsViewActivity.this,SettingsContactUsActivity.class);break;
                    default:break;
                }
                if(intent!=null){
                    startActivity(intent);
                }
            }
        });
        Log.v("aaa","aaa");
    }

    @Override
    protected void connectOutlets()
    {
        overallLayout = (RelativeLayout)findViewById(R.id.settings_view_overall_layout);
        // titleTextView is assigned here but not read anywhere in the shown code.
        titleTextView = (TextView)findViewById(R.id.settings_view_title_label);
        settingList = (ListView)findViewById(R.id.settings_list);
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        super.setTopBarLeftButtonAction();
        ImageView settings_prayer_alarm_back_button = (ImageView)findViewById(R.id.settings_section_view_back_arrow_image_view);
        settings_prayer_alarm_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow starts MainMenuActivity with a new intent instead of finishing
                // this activity.
                startActivity(new Intent(SettingsViewActivity.this, MainMenuActivity.class));
            }
        });
    }
}
