/*
 * Shows a fixed four-row informational list with a back arrow in the top bar. onCreate sets the
 * layout, runs the shared setup from the base activity, and then attaches LvBaseAdapter to the
 * list view bound in connectOutlets. The adapter reads its rows from three parallel arrays. It
 * draws the first three rows with one item layout and the last row with a second layout that also
 * fills in two contact strings.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.R;

public class SettingsAboutActivity extends FunctionLogicActivity {

    private ImageView imageView;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_view_about_list);
        setupActivity();

        // mListView is assigned only in connectOutlets, so that method has to have run during
        // setupActivity before this line, or setAdapter would be called on a null field.
        mListView.setAdapter(new LvBaseAdapter(this));
    }


    @Override
    protected void setupActivity() {
        super.setupActivity();
    }

    @Override
    protected void connectOutlets() {
        overallLayout = (RelativeLayout) findViewById(R.id.settings_about_overall_layout);
        imageView = (ImageView) findViewById(R.id.settings_about_back_arrow_image_view);
        mListView = (ListView) findViewById(R.id.settings_about_listView);
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        // The top-left arrow acts the same as the system back key.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Rows are built from the parallel arrays id, title and subtitle, so entry i of each array
     * belongs to row i; all three hold four entries, matching getCount.
     */
    class LvBaseAdapter extends BaseAdapter{
        private String[] id ={
                "1",
                "2",
                "3",
                "4",};

        private int[] title = {
                R.string.settings_about_1_title,
                R.string.settings_about_2_title,
                R.string.settings_about_3_title,
                R.string.settings_about_4_title,
        };
        private int[] subtitle = {
                R.string.settings_about_1_subtitle,
                R.string.settings_about_2_subtitle,
                R.string.settings_about_3_subtitle,
                R.string.settings_about_4_subtitle,
        };
        private LayoutInflater mInflater;
        public LvBaseAdapter(Context context){
            this.mInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            // Fixed at 4 to match the array lengths; raising it without growing the arrays would
            // make getView index past their ends.
            return 4;
        }

        @Override
        public Object getItem(int i) {
            // No data object backs the rows; getView reads the arrays directly by position.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 to 2 map to type 0, the plain rows; position 3, the last one, maps to
            // type 1, the row with the two extra contact lines.
            if (position >=0 && position <= 2) {
                return 0;
            }else {
                return 1;
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            int type = getItemViewType(i);

            switch (type){
                case 0:
                    // A fresh view is inflated on every call and the recycled view passed in is
                    // not reused, so each row always gets the layout that matches its own type.
                    view = mInflater.inflate(R.layout.settings_view_about_list_item,null);
                    break;
                case 1:
                    view = mInflater.inflate(R.layout.settings_view_about_list_item_1,null);
                    break;
            }
            if (type == 0) {
                TextView textId = (TextView) view.findViewById(R.id.settings_view_about_list_item_id);
                TextView textTitle = (TextView) view.findViewById(R.id.settings_view_about_list_item_title);
                TextView textSubTitle = (TextView) view.findViewById(R.id.settings_view_about_list_item_subtitle);

                textId.setText(id[i]);
                textTitle.setText(getString(title[i]));
                textSubTitle.setText(getString(subtitle[i]));

            }else {
                TextView textId = (TextView)view.findViewById(R.id.settings_view_about_list_item_1_id);
                TextView textTitle = (TextView)view.findViewById(R.id.settings_view_about_list_item_1_title);
                TextView textSubTitle = (TextView)view.findViewById(R.id.settings_view_about_list_item_1_subtitle);
                TextView textSuba =
                        (TextView)view.findViewById(R.id.settings_view_about_list_item_1_a);
                TextView textSubb =
                        (TextView)view.findViewById(R.id.settings_view_about_list_item_1_b);

                // Row 3 fills id, title and subtitle from index 3 like the other rows, then adds
                // the email and weixin strings from the contact-us resources.
                textId.setText(id[i]);
                textTitle.setText(getString(title[i]));
                textSubTitle.setText(getString(subtitle[i]));
                textSuba.setText(getString(R.string.settings_contact_us_email));
                textSubb.setText(getString(R.string.settings_contact_us_weixin));
            }

            return view;
        }
    }

}
