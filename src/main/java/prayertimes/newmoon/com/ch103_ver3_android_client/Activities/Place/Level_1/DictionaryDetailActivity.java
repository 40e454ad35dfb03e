/*
 * Shows the full description of one dictionary: title, subtitle, introduction, an icon chosen by
 * dictionary type, and a list of detail rows. onCreate reads everything from the "bundle" extra of
 * the launching intent and fills the views through initDatas only when the detail list is
 * non-empty; otherwise the views keep their layout defaults. Rows are built by the inner adapter,
 * which lays out each entry according to the app's language.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class DictionaryDetailActivity extends BasicLogicActivity {

    private TextView dictDetailTitleLabel;
    private TextView dictDetailSubTitleLable;
    private TextView dictDetailContentLabel;

    private ImageButton ibBack;
    private ListView listView;
    private ScrollView scrollView;
    private ImageView dictDetailAppIcon;
    private  String title;
    private  String subtitle;
    private String detailIntro;
    private ArrayList<String> detailList;
    private String dictType;
    /**
     * Language code of the app's resource configuration, read once in onCreate; the adapter uses
     * it to decide whether to split each entry.
     */
    private String systemLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        systemLanguage =  getResources().getConfiguration().locale.getLanguage();
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle!= null) {
            title = bundle.getString("title");
            subtitle = bundle.getString("subtitle");
            detailIntro =  bundle.getString("detailIntro");
            detailList = bundle.getStringArrayList("detailList");
            dictType = bundle.getString("dictType");
            // A missing bundle, a null list or an empty list leaves every label unfilled and the
            // list without an adapter, so even the title and introduction are not shown.
            if (detailList != null && detailList.size() > 0) {
                initDatas();
            }
        }
    }

    private void initDatas() {
        dictDetailTitleLabel.setText(title);
        dictDetailSubTitleLable.setText(subtitle);
        dictDetailContentLabel.setText(detailIntro);
        // dictType comes from DictionaryFragment, which marks even rows "zh" and odd rows "ar";
        // any value other than "zh", including null, gets the second icon.
        if ("zh".equals(dictType)) {
            dictDetailAppIcon.setBackgroundResource(R.mipmap.arabic_app_icon);
        }else {
            dictDetailAppIcon.setBackgroundResource(R.mipmap.pure_dict_app_icon);
        }
        DictionaryDetailAdapter dictionaryDetailAdapter = new DictionaryDetailAdapter(this, detailList);
        listView.setAdapter(dictionaryDetailAdapter);
    }

    @Override
    public void connectLayouts() {
        super.connectLayouts();
        setContentView(R.layout.place_dictionary_detail_activity);
        ibBack = (ImageButton) findViewById(R.id.dict_detail_activity_back_ib);
        listView = (ListView) findViewById(R.id.listView);
        scrollView = (ScrollView) findViewById(R.id.dict_detail_scrollview);
        // Called right after the views are found, so the page starts at the top.
        scrollView.smoothScrollTo(0,0);
        dictDetailAppIcon = (ImageView) findViewById( R.id.dict_detail_app_icon);
        dictDetailTitleLabel = (TextView) findViewById(R.id.dict_detail_title_label);
        dictDetailSubTitleLable = (TextView) findViewById(R.id.dict_detail_sub_title_label);
        dictDetailContentLabel = (TextView) findViewById(R.id.dict_detail_content_label);
    }

    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
    private class DictionaryDetailAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<String> detailList;

        private DictionaryDetailAdapter(Context context, ArrayList<String> detailList) {
            this.context = context;
            this.detailList = detailList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // detailList is non-null here, because initDatas builds the adapter only after
            // checking it.
            return detailList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, boxed as a Long, not the string at that position.
            return getItemId(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the view argument passed in is not reused.
            View v = inflater.inflate(R.layout.place_dict_detail_intro_page_item, null);
            TextView dictDetailItemTitle = (TextView) v.findViewById(R.id.dict_detail_item_title);
            TextView dictDetailItemContent = (TextView) v.findViewById(R.id.dict_detail_item_content);

            if ("zh".equals(systemLanguage)) {
                // In Chinese each entry must hold a title and content separated by "|", escaped
                // because split takes a regex: "Noun|A naming word" gives title "Noun" and content
                // "A naming word". An entry without "|" makes index 1 throw
                // ArrayIndexOutOfBoundsException.
                dictDetailItemTitle.setText(detailList.get(i).split("\\|")[0]);
                dictDetailItemContent.setText(detailList.get(i).split("\\|")[1]);
            }else {
                // Other languages put the whole entry in the title and leave the content view as
                // inflated.
                dictDetailItemTitle.setText(detailList.get(i));
            }

            return v;
        }
    }
}
