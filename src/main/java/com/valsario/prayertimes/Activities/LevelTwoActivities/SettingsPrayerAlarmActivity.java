/*
 * Lists the seven daily prayer and sun events and opens the alarm sound screen for the one tapped.
 * setupActivity builds a list of maps, each holding a string resource id under the name key. A
 * SimpleAdapter subclass shows the resolved text for each id. The click handler sends both the id
 * and the row position to SettingsAlarmSoundActivity.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelThreeActivities.SettingsAlarmSoundActivity;
import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsPrayerAlarmActivity extends FunctionLogicActivity
{
	private ListView prayerNameList;
	private ImageView imageView;
	
	/**
	 * Each entry maps Name_Key to a string resource id. The list index equals the row position,
	 * and it is sent on as prayer_index.
	 */
	private ArrayList<HashMap<String,Integer>> dataArray;
	
	private String Name_Key = "name";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_prayer_alarm_activity);
        setupActivity();
    }
    
    @Override
    protected void setupActivity() 
    {
        // The base setup runs connectOutlets first, so prayerNameList and imageView are set before
        // the adapter and listeners are attached.
        super.setupActivity();
        dataArray = new ArrayList<HashMap<String, Integer>>();
        int[] names = { R.string.fajr, R.string.sunrise, R.string.dhuhr,
                R.string.asr, R.string.sunset, R.string.maghrib,
                R.string.isha };
        // The bound of 7 matches the seven ids in names. Each entry gets its own map.
        for (int i = 0; i < 7; i++) 
        {
            HashMap<String, Integer> nInfo = new HashMap<String, Integer>();
            nInfo.put(Name_Key, names[i]);
            dataArray.add(nInfo);
        }
        
        SimpleAdapter sAdapter = new SimpleAdapter(this,
                dataArray, R.layout.settings_view_item_cell,
                new String[] { Name_Key }, new int[] { R.id.settings_view_item_cell_title_label })
        {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// SimpleAdapter would bind the Integer value as text, which shows the number
				// itself. Calling setText with the int afterwards replaces it with the resolved
				// string, for example R.string.fajr shows the Fajr label.
				View itemView = super.getView(position, convertView, parent);
				HashMap<String, Integer> tempInfo = dataArray.get(position);
                Integer stringID = tempInfo.get(Name_Key);
                TextView tv = (TextView) itemView.findViewById(R.id.settings_view_item_cell_title_label);
                tv.setText(stringID.intValue());
                return itemView;
			}
			
        };
        
        prayerNameList.setAdapter(sAdapter);
        prayerNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) 
            {
            	HashMap<String, Integer> tempInfo = dataArray.get(position);
                Integer stringID = tempInfo.get(Name_Key);
                Intent intent = new Intent(SettingsPrayerAlarmActivity.this, SettingsAlarmSoundActivity.class);
                // title carries the string resource id, not resolved text. prayer_index is the
                // list position 0–6, in the same order as names.
                intent.putExtra("title", stringID);
                intent.putExtra("prayer_index",position);
                startActivity(intent);
            }
        });
        
    }

    @Override
    protected void connectOutlets() 
    {
    	overallLayout = (RelativeLayout) findViewById(R.id.settings_prayer_alarm_overall_layout);
        imageView = (ImageView) findViewById(R.id.settings_prayer_alarm_back_arrow_image_view);
        prayerNameList = (ListView) findViewById(R.id.settings_prayer_alarm_name_list);
        
    }

    @Override
    protected void setTopBarLeftButtonAction() 
    {
        imageView.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
            	onBackPressed();
            }
        });
    }
    
}
