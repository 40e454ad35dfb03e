/*
 * Lets the user pick a city from a list fetched over HTTP and returns the chosen name to the
 * caller. setupActivity builds the list adapter over dataArray and then sends a GET request. The
 * response callback moves to the UI thread, where parseJson flattens the city arrays into
 * dataList. convertDataToPinyin then turns that list into rows sorted by pinyin, grouped by first
 * letter and tagged with their group size. Tapping a row puts the city's Chinese name into the
 * launching intent under city and finishes with resultCode.
 */
package com.valsario.prayertimes.Activities.LevelThreeActivities;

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

import com.github.promeg.pinyinhelper.Pinyin;
import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.Display.Elements.RamadanCityOnClickListener;
import com.valsario.prayertimes.Modules.CharacterParser;
import com.valsario.prayertimes.Modules.ConnectionHelper;
import com.valsario.prayertimes.Modules.ConnectionHelperListener;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RamadanCityActivity extends FunctionLogicActivity {
    private ListView ramadanCityListView;
    private String url = "http://api.prayertimes.example/qzs/return_city";
    /**
     * The result code sent back with the chosen city through setResult.
     */
    private int resultCode = 111;
    private JSONObject jsonInfo;
    private ArrayList<String> dataList;
    private ArrayList<HashMap<String, String>> dataArray;

    private ArrayList<ArrayList<HashMap<String, String>>> referenceDataArray; // used to get the uniqueness

    /**
     * Holds first letters in order of first appearance in the sorted rows. Index i here names the
     * same letter as group i of referenceDataArray, and the count step relies on that.
     */
    private ArrayList<String> initials;
    private ConnectionHelper cHelper;
    private CharacterParser characterParser;
    private RamadanCityOnClickListener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
    }

    /**
     * Converts each character on its own and joins the results. When the string starts with 长,
     * every ZHANG in the result is rewritten as CHANG, so a result of ZHANGSHA becomes CHANGSHA
     * and sorts among the C entries. An empty string throws at substring.
     */
    public static String getPinYin(String chineseString) {
        boolean changeToChang = false; // fix the bug of order while ordering pinyin
        if (chineseString.substring(0, 1).equals("长")) {
            changeToChang = true;
        }

        String mergStr = "";
        for (int i = 0; i < chineseString.length(); i++) {
            char c = chineseString.charAt(i);
            String convertedStr = Pinyin.toPinyin(c);
            mergStr = mergStr + convertedStr;
        }
        if (changeToChang) {
            mergStr = mergStr.replace("ZHANG", "CHANG");
        }
        return mergStr;
    }

    /**
     * Expects a data object whose values are arrays of city names. Values that are not arrays are
     * skipped, and all names go into one flat list, duplicates included. The key order of a
     * JSONObject is not fixed, but the later sort makes that irrelevant. A JSON error leaves
     * dataList holding whatever was added before it.
     */
    private void parseJson(JSONObject json) {
        try {
            dataList = new ArrayList<>();

            JSONObject dataObj = json.getJSONObject("data");
            System.out.println("dataObj : " + dataObj);

            Iterator<?> keys = dataObj.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                System.out.println("key = " + key);

                if (dataObj.get(key) instanceof JSONArray) {
                    JSONArray provinceArr = dataObj.getJSONArray(key);
                    for (int i = 0; i < provinceArr.length(); i++) {
                        String cityName = provinceArr.getString(i);
                        dataList.add(cityName);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        dataArray = new ArrayList<>();
        referenceDataArray = new ArrayList<>();
        initials = new ArrayList<>();


        SimpleAdapter adapter = new SimpleAdapter(this, dataArray, R.layout.ramadan_city_activity_item, new String[]{"initial", "han", "count"}, new int[]{R.id.ramadan_city_activity_item_initial, R.id.ramadan_city_activity_item_cityName, R.id.ramadan_city_activity_item_cityName_number}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView rebinds initial, han and count on every call. A recycled view that
                // was blanked for a later row therefore gets its initial and count back when it
                // shows a group's first row.
                View v = super.getView(position, convertView, parent);

                TextView initialTV = (TextView) v.findViewById(R.id.ramadan_city_activity_item_initial);

                TextView cityNumberTV = (TextView) v.findViewById(R.id.ramadan_city_activity_item_cityName_number);

                // Finds the row's position inside its initial group by matching the row itself, so
                // repeated names keep their own positions.
                Integer index = null;
                for (int i = 0; i < referenceDataArray.size(); i++) {
                    ArrayList<HashMap<String, String>> re = referenceDataArray.get(i);

                    for (int j = 0; j < re.size(); j++) {
                        // referenceDataArray holds the same map objects stored in dataArray, which
                        // is what lets this reference test find the row.
                        if (re.get(j) == dataArray.get(position)) {
                            index = j;
                        }
                    }
                }
                // only the first city of each initial shows the initial and count
                if (index != 0) {
                    initialTV.setText("");
                    cityNumberTV.setText("");
                }

                return v;
            }
        };

        cHelper = new ConnectionHelper();
        cHelper.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject json) {
                // Stored in a field so the UI-thread runnable below can read it.
                jsonInfo = json;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty response leaves the list unchanged.
                        if (jsonInfo != null && jsonInfo.length() > 0) {
                            parseJson(jsonInfo);
                            // parseJson must run first, because convertDataToPinyin rebuilds
                            // dataArray from the dataList that parseJson fills.
                            convertDataToPinyin();
                            ((SimpleAdapter) ramadanCityListView.getAdapter())
                                    .notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void connectionGotError(int errorCode) {

            }
        };
        // Sent with no parameters; the list stays empty until the callback fills dataArray.
        cHelper.getRequest(url, new HashMap<String, String>());
        ramadanCityListView.setAdapter(adapter);
        ramadanCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dataArray is in sorted order, which matches the adapter positions, so the
                // position maps straight to the tapped row.
                String city = dataArray.get(position).get("han");
                // Reuses the launching intent as the result and adds the Chinese city name under
                // city.
                Intent it = getIntent();
                it.putExtra("city", city);
                setResult(resultCode, it);
                finish();
            }
        });
    }

    @Override
    protected void connectOutlets() {
        super.connectOutlets();
        // The layout is inflated here rather than in onCreate, so this call must come before the
        // findViewById calls below.
        setContentView(R.layout.ramadan_city_activity);
        ramadanCityListView = (ListView) findViewById(R.id.ramadan_city_listView);

        overallLayout = (RelativeLayout) findViewById(R.id.ramadan_city_overall_layout);
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        super.setTopBarLeftButtonAction();
        ImageView backView = (ImageView) findViewById(R.id.ramadan_city_back_arrow_image_view);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Rebuilds all rows from dataList and clears earlier results first, so a repeated response
     * does not stack rows.
     */
    private void convertDataToPinyin() {
        dataArray.clear();
        for (int i = 0; i < dataList.size(); i++) {
            String s = dataList.get(i);
            String nS = getPinYin(s);
            HashMap<String, String> info = new HashMap<>();
            // Each row keeps the Chinese name, its full pinyin and the pinyin's first letter as
            // its initial.
            info.put("initial", nS.substring(0, 1));
            info.put("pinyin", nS);
            info.put("han", s);
            dataArray.add(info);
            System.out.println("----11----22----33 dataArrayList = " + dataArray);
        }

        // Compares the pinyin as plain Strings, so order follows character codes. Collections.sort
        // is stable, so rows with equal pinyin keep their dataList order.
        Collections.sort(dataArray, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                String l = lhs.get("pinyin");
                String r = rhs.get("pinyin");
                return l.compareTo(r);
            }
        });

        System.out.println("dataArray = " + dataArray);
        for (int i = 0; i < dataArray.size(); i++) {
            String pinyinStr = dataArray.get(i).get("pinyin");
            System.out.println("pinyinStr = " + pinyinStr);
            pinyinStr.substring(0, 1);
        }

        //unique
        referenceDataArray.clear();

        initials.clear();


        // The rows are already sorted, so the order of first appearance is also the alphabetical
        // order of the initials.
        for (int i = 0; i < dataArray.size(); i++) {
            HashMap<String, String> hm = dataArray.get(i);

            String pinyinStr = hm.get("pinyin");
            String initial = pinyinStr.substring(0, 1);

            if (!initials.contains(initial)) {
                initials.add(initial);
            }
        }


        // Puts each row in the group whose members share its first letter, and starts a new group
        // when none exists. Groups also appear in first-seen order, so initials.get(i) and
        // referenceDataArray.get(i) describe the same letter, and a new group is never left empty.
        for (int i = 0; i < dataArray.size(); i++) {
            HashMap<String, String> hm = dataArray.get(i);

            String pinyinStr = hm.get("pinyin");

            String firstPinyinLatin = pinyinStr.substring(0, 1);
            boolean foundSameInitial = false;
            Integer foundInitialIndex = null;

            // The first member with a matching letter ends both loops and names the group to
            // append to.
            for (int j = 0; j < referenceDataArray.size(); j++) {
                ArrayList<HashMap<String, String>> rSubArr = referenceDataArray.get(j);

                for (int k = 0; k < rSubArr.size(); k++) {
                    HashMap<String, String> rInfo = rSubArr.get(k);
                    String rInitPinyinStr = rInfo.get("pinyin");
                    String rFirstPinyinLatin = rInitPinyinStr.substring(0, 1);

                    if (firstPinyinLatin.equals(rFirstPinyinLatin)) {
                        foundSameInitial = true;
                        foundInitialIndex = j;
                        break;
                    }
                }

                if (foundSameInitial) {
                    break;
                }
            }

            ArrayList<HashMap<String, String>> foundSubArrayList = null;

            if (!foundSameInitial) {
                foundSubArrayList = new ArrayList<>();
                referenceDataArray.add(foundSubArrayList);

            } else {
                if (foundInitialIndex != null) {
                    foundSubArrayList = referenceDataArray.get(foundInitialIndex);
                }
            }
            if (foundSubArrayList != null) {
                foundSubArrayList.add(hm);
            }
        }

        //count
        for (int i = 0; i < dataArray.size(); i++) {
            HashMap<String, String> dInfo = dataArray.get(i);

            String iStr = dInfo.get("initial");

            int tempIdx = initials.indexOf(iStr);

            dInfo.put("count", String.valueOf(referenceDataArray.get(tempIdx).size()));
        }


        System.out.println("am i ok? " + referenceDataArray);

    }
}
