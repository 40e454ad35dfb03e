/*
 * Shows the settings menu as a list of six titled rows and sends taps to the matching screens.
 * onCreateView fills settingTitleIDs, gives it to SettingAdapter and reads the saved theme into
 * themeIndex; lv must already have been set by connectLayouts at that point. Rows 0 and 2 also
 * show section headers, and row 2 carries the night-mode switch, whose changes pass through
 * tapSwitchNightMode to UserSettings and loadTheme. Taps on rows 0, 1, 3, 4 and 5 start
 * activities, while row 2 changes only through its switch.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_1;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.LevelOneFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2.SettingsAboutListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2.SettingsAlarmPrayerListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2.SettingsAlgorithmListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2.SettingsContactUsActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.ShareAppActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class SettingsFragment extends LevelOneFragment {

    private ImageButton mainMenuButton;
    private ListView lv;

    private int themeIndex;
    /**
     * Resource IDs in display order; each index is the position that getView and
     * selectASettingOption branch on, so a reorder must be matched in both.
     */
    private Integer[] settingTitleIDs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activityName = "Settings_Page";

        settingTitleIDs = new Integer[]{R.string.prayer_algorithm, R.string.pray_alarms, R.string.night_mode,
                R.string.share_this_app, R.string.about, R.string.contact_us};

        SettingAdapter frdAdapter = new SettingAdapter(settingTitleIDs);
        // lv comes from connectLayouts; this call needs it to be non-null.
        lv.setAdapter(frdAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectASettingOption(position);
            }
        });

        // Read after the adapter is attached; ListView builds its rows during layout, after this
        // method returns, so getView sees the saved value.
        themeIndex = UserSettings.getTheme(getActivity());

        return overallView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void connectLayouts() {
        // Both lookups go through overallView, so it must be inflated before connectLayouts runs.
        mainMenuButton = (ImageButton)overallView.findViewById(R.id.settings_main_content_unfold_button);
        lv = (ListView)overallView.findViewById(R.id.settings_main_content_listView);
    }

    @Override
    public void bindActions() {
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });
    }

    /**
     * Saves theme 1 when checked and 0 otherwise, records it in themeIndex, then reloads the theme.
     */
    public void tapSwitchNightMode(View v, boolean isChecked){
        // Keeping themeIndex in step means a row bound again later shows the switch in its new
        // state rather than the value read at creation.
        themeIndex = isChecked ? 1 : 0;
        if (isChecked) {
            UserSettings.saveTheme(getActivity(), 1);
        }
        else {
            UserSettings.saveTheme(getActivity(), 0);
        }

        loadTheme();
    }

    private void selectASettingOption(int position){
        // Positions follow the order of settingTitleIDs; position 2 (night mode) and any value
        // outside these branches start nothing.
        if (position == 0)
            startActivity(new Intent(getActivity(), SettingsAlgorithmListActivity.class));
        else if (position == 1)
            startActivity(new Intent(getActivity(), SettingsAlarmPrayerListActivity.class));
        else if (position == 3)
            startActivity(new Intent(getActivity(), ShareAppActivity.class));
        else if (position == 4)
            startActivity(new Intent(getActivity(), SettingsAboutListActivity.class));
        else if (position == 5)
            startActivity(new Intent(getActivity(), SettingsContactUsActivity.class));
    }


    /**
     * Uses one row layout for all six titles; getView decides per position which header label,
     * which of its two containers and which of its two divider views are shown.
     */
    private class SettingAdapter extends BaseAdapter{
        Integer[] settings;
        SettingAdapter(Integer[] settings){
            this.settings = settings;
        }

        @Override
        public int getCount() {
            return settings.length;
        }

        @Override
        public Integer getItem(int position) {
            // Reads the fragment's settingTitleIDs rather than the settings field; onCreateView
            // passes that same array to the constructor.
            return settingTitleIDs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Integer listItem = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.settings_main_content_item, null);
                holder.label = (TextView)convertView.findViewById(R.id.settings_main_content_item_label);
                holder.textView1 = (TextView)convertView.findViewById(R.id.settings_main_content_item_textView1);
                holder.linearLayout1 = (LinearLayout)convertView.findViewById(R.id.settings_main_content_item_container1);
                holder.linearLayout2 = (LinearLayout)convertView.findViewById(R.id.settings_main_content_item_container2);
                holder.textView2 = (TextView)convertView.findViewById(R.id.settings_main_content_item_textView2);
                holder.view1 = convertView.findViewById(R.id.settings_main_content_item_view1);
                holder.view2 = convertView.findViewById(R.id.settings_main_content_item_view2);
                holder.aSwitch = (Switch)convertView.findViewById(R.id.settings_main_content_item_btn1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Everything is made visible first because a recycled row may still have parts hidden
            // from its previous position.
            holder.label.setVisibility(View.VISIBLE);
            holder.linearLayout1.setVisibility(View.VISIBLE);
            holder.linearLayout2.setVisibility(View.VISIBLE);
            holder.view1.setVisibility(View.VISIBLE);
            holder.view2.setVisibility(View.VISIBLE);
            // Row 0 opens the prayer section: header shown, first container and its divider
            // hidden, title placed in textView2.
            if (position == 0){
                holder.label.setText(R.string.prayer_settings);
                holder.linearLayout1.setVisibility(View.GONE);
                holder.view1.setVisibility(View.GONE);
                holder.textView2.setText(listItem);
            } else if (position == 2) {
                holder.label.setText(R.string.other_settings);
                holder.textView1.setText(listItem);
                holder.linearLayout2.setVisibility(View.GONE);
                holder.view2.setVisibility(View.GONE);

                // The listener is attached after setChecked, so restoring the saved state does not
                // call tapSwitchNightMode.
                holder.aSwitch.setOnCheckedChangeListener(null);
                // A themeIndex of 0 leaves the switch unchecked; any other value checks it.
                if (themeIndex == 0)
                    holder.aSwitch.setChecked(false);
                else
                    holder.aSwitch.setChecked(true);

                holder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        tapSwitchNightMode(buttonView, isChecked);
                    }
                });
            } else {
                // Every remaining row shows only its title in textView2, with no header and no
                // first container.
                holder.textView2.setText(listItem);
                holder.linearLayout1.setVisibility(View.GONE);
                holder.view1.setVisibility(View.GONE);
                holder.label.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Found once for each inflated row and stored as its tag for reuse.
         */
        class ViewHolder{
            TextView label;
            TextView textView1;
            LinearLayout linearLayout1;
            LinearLayout linearLayout2;
            TextView textView2;
            View view1;
            View view2;
            Switch aSwitch;
        }
    }

}
