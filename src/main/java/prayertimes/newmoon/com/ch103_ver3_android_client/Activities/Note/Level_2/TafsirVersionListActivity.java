/*
 * Lets the user pick one of three tafsir versions from a single-choice list and stores the choice
 * in user settings. The starting choice is read from UserSettings in onCreate. A row click moves
 * it to that row's index and redraws the list so the check mark follows, and tapBack writes the
 * index back and returns RESULT_OK. The stored value is the array index, so the order of
 * tafsirVersions decides which version each stored number means.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class TafsirVersionListActivity extends BasicLogicActivity {

    /**
     * Index into tafsirVersions of the highlighted row; getView compares every position with it.
     */
    private int selectVersion;
    private ListView listView;

    /**
     * Display names in list order; a row's position is the value saved as the selected version.
     */
    private static String[] tafsirVersions = {"孔德军《明灯》经注", "ابن كثير القران التفسير", "Ibn Kathir Tafsir"};

    private TafsirVersionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectVersion = UserSettings.getSelectedTafirVersion(this);
        initListView();

    }

    private void initListView(){

        // listView must already be set by connectLayouts when this runs.
        adapter = new TafsirVersionAdapter(this, tafsirVersions);
        listView.setAdapter(adapter);

    }


    @Override
    public void connectLayouts(){

        setContentView(R.layout.tafsir_version_list);
        listView = (ListView) findViewById(R.id.tafsir_version_list_list_view);


    }


    @Override
    public void bindActions(){

        super.bindActions();

        // A click only moves the highlight; nothing is saved until tapBack.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectVersion = position;
                adapter.notifyDataSetChanged();
            }
        });

    }


    public void tapBack(View v){
        // The result and the setting are both written before leaving, so the caller gets RESULT_OK
        // with the new index already stored.
        setResult(RESULT_OK);
        saveSelectedTafsirVersion();
        onBackPressed();}

    private void saveSelectedTafsirVersion(){
        UserSettings.saveSelectedTafsirVersion(this, selectVersion);
    }

    /**
     * Caches a row's views on its tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder{
        ImageView selectCircleBackground;
        ImageView selectTag;
        TextView tafsirVersionTypeLabel;
    }

    /**
     * Adapter over the version-name array, where each item id is just its position.
     */
    class TafsirVersionAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        String[] tafsirVersions;


        public TafsirVersionAdapter(Context context, String[] tafsirVersions) {

            this.context = context;
            this.tafsirVersions = tafsirVersions;

            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return tafsirVersions.length;
        }

        @Override
        public Object getItem(int position) {
            return tafsirVersions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views cached only when no recycled view is offered.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.tafsir_version_list_item, null);
                holder.tafsirVersionTypeLabel= (TextView) convertView.findViewById(R.id.tafsir_version_list_item_content_label);
                holder.selectCircleBackground=(ImageView) convertView.findViewById(R.id.tafsir_version_list_item_selection_circle_background_image_view);
                holder.selectTag =(ImageView) convertView.findViewById(R.id.tafsir_version_list_item_selection_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tafsirVersionTypeLabel.setText(tafsirVersions[position]);

            // Alpha rather than visibility hides the tag, so it keeps its space in the row; rows
            // drawn after notifyDataSetChanged pick up the new selection.
            if(position == selectVersion){
                holder.selectTag.setAlpha(1.0f);
            }else{
                holder.selectTag.setAlpha(0.0f);
            }

            return convertView;
        }
    }




}
