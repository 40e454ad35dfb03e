/*
 * Shows the prayer-action guide, read from SQLite as one JSON object, as a single mixed list.
 * setupActivity loads the object, and parseJson flattens it into dataArray, tagging each entry
 * with an item_type of title, image, description or odes. MyAdapter picks one of four row layouts
 * from that tag. The click listener indexes the same dataArray and shows a toast for image and
 * odes rows. The back arrow finishes the activity.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsario.prayertimes.Activities.LogicalActivities.LevelOneLogicActivity;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrayActionViewActivity extends LevelOneLogicActivity {

    private ListView prayActionLv;
    /**
     * Shared by parseJson, the click listener and MyAdapter, so list positions and adapter rows
     * match one to one.
     */
    private ArrayList<JSONObject> dataArray;
    private SQLiteHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prayaction_view_activity);
        setupActivity();


    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        helper = new SQLiteHelper(PrayActionViewActivity.this);
        // The database is open only while the title and the tips JSON are read.
        helper.openDB();
        String titleCn = helper.getTitleCn();
        JSONObject JObj = helper.getJsonFromPrayTips();

        helper.closeDB();

        System.out.println("------11--titleCn = " + titleCn);
        System.out.println("------11----jsonString = " + JObj.toString());

        // parseJson also assigns the field itself, and the returned list is that same list.
        dataArray = parseJson(JObj);
        System.out.println("dataArray.size = " + dataArray.size() + dataArray);
        // Only image and odes rows react, each with a toast. Title and description rows do
        // nothing, and a row without item_type is caught as a JSONException.
        prayActionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject clickObjData;

                try {
                    clickObjData = dataArray.get(position);
                    String type = clickObjData.getString("item_type");
                    if (type.equals("image")){
                        Toast.makeText(PrayActionViewActivity.this, "click image", Toast.LENGTH_SHORT).show();
                    }else if (type.equals("odes")){
                        Toast.makeText(PrayActionViewActivity.this, "green", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        MyAdapter adapter = new MyAdapter();
        prayActionLv.setAdapter(adapter);
    }

    // Flattens the title, images, descriptions and odes into one list, each tagged with its item_type
    private ArrayList<JSONObject> parseJson(JSONObject object) {
        // Rows come out in nesting order. One block with two descriptions, each with one ode,
        // gives title, image, description, ode, description, ode, which is six rows. The parsed
        // objects themselves gain the item_type key. On a JSONException, the rows added so far are
        // kept and returned.
        dataArray = new ArrayList<>();
        JSONObject titleObject = null;
        JSONArray array = null;

        try {
            titleObject = object.getJSONObject("title");
            titleObject.put("item_type", "title");
            dataArray.add(titleObject);
            array = object.getJSONArray("pray_descriptions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                JSONObject imgObject = obj.getJSONObject("image");
                imgObject.put("item_type", "image");
                dataArray.add(imgObject);

                JSONArray arr = obj.getJSONArray("descriptions");
                for (int j = 0; j < arr.length(); j++) {
                    JSONObject tempObj = arr.getJSONObject(j);
                    JSONObject desObject = tempObj.getJSONObject("description");
                    desObject.put("item_type", "description");
                    dataArray.add(desObject);

                    JSONArray tempArr = tempObj.getJSONArray("odes");
                    for (int k = 0; k < tempArr.length(); k++) {
                        JSONObject odesObject = tempArr.getJSONObject(k);
                        odesObject.put("item_type", "odes");
                        dataArray.add(odesObject);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataArray;
    }

    @Override
    protected void connectOutlets() {
        // The base outlets are connected before the list view is looked up.
        super.connectOutlets();
        prayActionLv = (ListView) findViewById(R.id.prayAction_view_listView);

    }

    @Override
    protected void setTopBarLeftButtonAction() {
        super.setTopBarLeftButtonAction();

        ImageView topLeftBtImg = (ImageView) findViewById(R.id.prayAction_view_back_arrow_image_view);
        topLeftBtImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen rather than going through onBackPressed.
                PrayActionViewActivity.this.finish();
            }
        });
    }

    @Override
    protected void setTopBarRightButtonAction() {
        super.setTopBarRightButtonAction();

        ImageButton topRightMarkBtImg = (ImageButton) findViewById(R.id.prayAction_view_activity_topRight_imageButton);
        topRightMarkBtImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    /**
     * One row per dataArray entry. getItem returns the position, not the JSON object, so callers
     * read dataArray directly.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataArray.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject object;
            // A fresh view is inflated on each call, so a recycled convertView is replaced, not
            // reused. An unknown item_type returns convertView exactly as passed in.
            LayoutInflater inflater = LayoutInflater.from(PrayActionViewActivity.this);

            try {
                object = dataArray.get(position);
                String type = object.getString("item_type");

                if (type.equals("title")) {
                    convertView = inflater.inflate(R.layout.prayaction_view_activity_item1_title, null);
                    TextView title = (TextView) convertView.findViewById(R.id.prayaction_view_activity_item1_title);
                    title.setText(object.getString("cn"));
                    System.out.println("----------22--------1" + object.getString("cn"));
                } else if (type.equals("image")) {
                    convertView = inflater.inflate(R.layout.prayaction_view_activity_item2_image, null);
                    ImageView image = (ImageView) convertView.findViewById(R.id.prayaction_view_activity_item2_imageView);
                    String imgStr = object.getString("name");
                    System.out.println("----------22--------11111111111");
                    // Only the text before the first dot is kept, so a name "bow.png" gives
                    // "drawable/knowledge_bow".
                    String[] nArr = imgStr.split("\\.");
                    String uri = "drawable/knowledge_"+nArr[0];   //这是你要获取资源图片的地址
                    // With a null type, getIdentifier accepts the "type/name" form, and it returns
                    // 0 when no such drawable exists.
                    int imageResource = getResources().getIdentifier(uri, null, getPackageName());
                    Drawable res;
                    // The two-argument getDrawable needs API 21; older devices use the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT < 21) {
                        res = getResources().getDrawable(imageResource);
                    } else{
                        res = getResources().getDrawable(imageResource, null);
                    }
                    image.setImageDrawable(res);     //把地址对应的图片设置到imageView等控件上
                    System.out.println("imgstr: "+imgStr);

                } else if (type.equals("description")) {
                    convertView = inflater.inflate(R.layout.prayaction_view_activity_item3_desctiption, null);
                    TextView numberTV = (TextView) convertView.findViewById(R.id.prayaction_view_activity_item3_desctiption_number);
                    TextView desctiptionTV = (TextView) convertView.findViewById(R.id.prayaction_view_activity_item3_desctiption);
                    // The number is a running count of the descriptions up to this row.
                    int number = 0;
                    // Counts description rows from the top of the list, so numbering does not
                    // restart per image block: in title, image, description, ode, description, the
                    // row at position 4 shows 2.
                    for (int i = 0; i <= position; i++) {
                        if ("description".equals(dataArray.get(i).optString("item_type"))) {
                            number++;
                        }
                    }
                    numberTV.setText(String.valueOf(number));
                    desctiptionTV.setText(object.getString("cn"));

                    System.out.println("----------22--------2 " + object.getString("cn"));
                } else if (type.equals("odes")) {
                    convertView = inflater.inflate(R.layout.prayaction_view_activity_item4_odes, null);
                    TextView arTV = (TextView) convertView.findViewById(R.id.prayaction_view_activity_item4_a_Text);
                    TextView cnTV = (TextView) convertView.findViewById(R.id.prayaction_view_activity_item4_cn_Text);
                    arTV.setText(object.getString("ar"));
                    cnTV.setText(object.getString("cn"));

                    System.out.println("----------22--------3 " + object.getString("ar"));
                    System.out.println("----------22--------4 " + object.getString("cn"));
                }
            } catch (JSONException e) {
                // On a JSONException, the view is returned with whatever was bound before the
                // failure.
                e.printStackTrace();
            }
            return convertView;
        }

    }
}
