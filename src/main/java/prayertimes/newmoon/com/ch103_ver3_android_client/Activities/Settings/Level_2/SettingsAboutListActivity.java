/*
 * Shows a read-only About screen as a list of headings, each followed by its body text, and puts
 * the installed app version in the first heading. connectLayouts inflates the layout, builds one
 * map per row with a "type" and a "text" entry, and hands the list to the nested adapter. The
 * adapter reads each row's "type" to pick one of two row layouts. It recycles views through a
 * separate holder class per layout. Rows appear in the order they were added, and nothing in the
 * list changes after setup.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class SettingsAboutListActivity extends BasicLogicActivity {

    private ListView listView;

    /**
     * One map per list row, filled once in connectLayouts and shared by reference with the
     * adapter.
     */
    private List<Map<String, Object>> dataArray;
    private SettingsAboutAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the inherited activityName field to the label for this screen.
        activityName = "About_Page";
    }

    @Override
    public void connectLayouts() {
        setContentView(R.layout.settings_about_list);

        listView = (ListView) findViewById(R.id.settings_about_list_list_view);

        // Asks the package manager for this app's own package with flag 0, so only the basic
        // package fields, including versionName, are filled in. A lookup failure is only printed.
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The version name is shown after the localized "version" label, for example "<label> 2.1"
        // when versionName is "2.1".
        String version = pInfo.versionName;

        dataArray = new ArrayList<Map<String, Object>>();

        Map<String, Object> version_item = new HashMap<String, Object>();
        // A "type" of "title" selects the heading layout in the adapter, and every other value
        // selects the content layout. The "text" entry is the final display string.
        version_item.put("type", "title");
        version_item.put("text", getResources().getString(R.string.version) + " " + version);

        Map<String, Object> introduction_title_item = new HashMap<String, Object>();
        introduction_title_item.put("type", "title");
        introduction_title_item.put("text", getResources().getString(R.string.introduction));

        Map<String, Object> introduction_details_item = new HashMap<String, Object>();
        introduction_details_item.put("type", "content");
        introduction_details_item.put("text", getResources().getString(R.string.softwar_brief));

        Map<String, Object> features_title_item = new HashMap<String, Object>();
        features_title_item.put("type", "title");
        features_title_item.put("text", getResources().getString(R.string.features));

        Map<String, Object> features_details_item = new HashMap<String, Object>();
        features_details_item.put("type", "content");
        features_details_item.put("text", getResources().getString(R.string.software_introduction));

        Map<String, Object> new_features_title_item = new HashMap<String, Object>();
        new_features_title_item.put("type", "title");
        new_features_title_item.put("text", getResources().getString(R.string.what_is_new));

        Map<String, Object> new_features_details_item = new HashMap<String, Object>();
        new_features_details_item.put("type", "content");
        new_features_details_item.put("text", getResources().getString(R.string.software_new_features));

        Map<String, Object> roadmap_title_item = new HashMap<String, Object>();
        roadmap_title_item.put("type", "title");
        roadmap_title_item.put("text", getResources().getString(R.string.future_plans));

        Map<String, Object> roadmap_details_item = new HashMap<String, Object>();
        roadmap_details_item.put("type", "content");
        roadmap_details_item.put("text", getResources().getString(R.string.software_road_map));

        Map<String, Object> contact_us_title_item = new HashMap<String, Object>();
        contact_us_title_item.put("type", "title");
        contact_us_title_item.put("text", getResources().getString(R.string.contacts));

        Map<String, Object> contact_us_details_item = new HashMap<String, Object>();
        contact_us_details_item.put("type", "content");
        contact_us_details_item.put("text", getResources().getString(R.string.software_contact_us));

        // The order of these adds is the on-screen order. The version row is a heading with no
        // content row after it, and each later heading is followed by its own content row.
        dataArray.add(version_item);
        dataArray.add(introduction_title_item);
        dataArray.add(introduction_details_item);
        dataArray.add(features_title_item);
        dataArray.add(features_details_item);
        dataArray.add(new_features_title_item);
        dataArray.add(new_features_details_item);
        dataArray.add(roadmap_title_item);
        dataArray.add(roadmap_details_item);
        dataArray.add(contact_us_title_item);
        dataArray.add(contact_us_details_item);

        // The adapter keeps the same list instance, so rows added to dataArray afterwards would
        // show up after a data-set change notification.
        adapter = new SettingsAboutAdapter(this, dataArray);

        listView.setAdapter(adapter);
    }

    /**
     * Adapter over the row maps. It reports two view types, so the ListView only hands back a
     * recycled convertView built for the same type as the requested position.
     */
    private static class SettingsAboutAdapter extends BaseAdapter {

        private Context context;
        private List<Map<String, Object>> array;
        /**
         * Taken from the context's system services once and reused for every row inflation.
         */
        private LayoutInflater inflater = null;

        public SettingsAboutAdapter(Context context, List<Map<String, Object>> array) {
            this.context = context;
            this.array = array;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list is treated as zero rows rather than an error.
            return array == null ? 0 : array.size();
        }

        @Override
        public Object getItem(int position) {
            if (array == null) {
                return null;
            }
            return array.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Each row must carry a String under "type": the value is cast and compared directly.
            // The exact value "title" maps to type 0, and anything else maps to type 1.
            if (((String) array.get(position).get("type")).equals("title")) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType can return (0 and 1). The
            // ListView sizes its recycling pools from this count.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {

                ViewHolder_Title holder = null;

                // A fresh row is inflated without attaching it to the parent, and its TextView is
                // looked up once and stored in the tag. A recycled row reuses that lookup.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.settings_about_list_title_item, parent, false);

                    holder = new ViewHolder_Title();
                    holder.titleLabel = (TextView) convertView.findViewById(R.id.settings_about_list_title_item_title_label);

                    convertView.setTag(holder);
                } else {
                    // The cast matches because a recycled view for a type-0 position was itself
                    // created in this branch.
                    holder = (ViewHolder_Title) convertView.getTag();
                }

                Map<String, Object> data = array.get(position);

                // A null map leaves the recycled view's previous text in place.
                if (data != null) {
                    String text = (String) data.get("text");

                    holder.titleLabel.setText(text);
                }

                return convertView;
            } else {
                ViewHolder_Content holder = null;

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.settings_about_list_content_item, parent, false);

                    holder = new ViewHolder_Content();
                    holder.titleLabel = (TextView) convertView.findViewById(R.id.settings_about_list_content_item_title_label);

                    convertView.setTag(holder);
                } else {
                    // Recycled views here always come from the content branch, because the two
                    // view types keep their recycling pools apart.
                    holder = (ViewHolder_Content) convertView.getTag();
                }

                Map<String, Object> data = array.get(position);

                if (data != null) {
                    String text = (String) data.get("text");

                    holder.titleLabel.setText(text);
                }

                return convertView;
            }
        }

        /**
         * Separate holder classes for the two layouts keep each tag tied to the layout whose
         * TextView it caches, even though both hold a single label.
         */
        private static class ViewHolder_Title {
            TextView titleLabel;
        }

        private static class ViewHolder_Content {
            TextView titleLabel;
        }
    }

    /**
     * Public with a single View parameter, the signature an android:onClick handler needs. It
     * behaves exactly like the system back action.
     */
    public void tapBack(View view) {
        onBackPressed();
    }
}
