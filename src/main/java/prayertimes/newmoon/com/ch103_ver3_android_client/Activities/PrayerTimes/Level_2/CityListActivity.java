/*
 * Lets the user pick a city from a lettered list with optional search, then saves it as the
 * current location. The full list loaded in onCreate is kept in backupDataArray while dataArray
 * holds what the list view shows, either that full list or a search result. selectedCityIndex
 * always refers to a row of the full list, and convertAllIndexToSearchIndex maps it into the shown
 * list when a search result is displayed. Choosing a city row saves it to UserSettings and closes
 * the screen through tapBack, and onBackPressed writes the location and sets RESULT_OK.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.CityListAdapter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.CityLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.HintSideBar;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.SideBar;

public class CityListActivity extends BasicLogicActivity implements SideBar.OnChooseLetterChangedListener {

    private RelativeLayout searchInnerContainer;
    private boolean searchFieldIsShowed;
    private EditText searchField;
    private ListView cityListView;
    private CityListAdapter adapter;
    /**
     * Index into backupDataArray, not into the shown list, or null when no saved selection exists.
     */
    private Integer selectedCityIndex = null;

    private List<Map <String, Object>> dataArray;
    private List<Map <String, Object>> backupDataArray;
    private CityLoader cityLoader;
    /**
     * Row chosen in this session; onBackPressed saves a location only when this is a city row.
     */
    private Map <String, Object> selectedCityInfo;

    public CityListActivity() {
        super();
        this.searchFieldIsShowed = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are used right after this call, so they must already be bound by
        // connectLayouts.
        super.onCreate(savedInstanceState);

        cityLoader = new CityLoader(this);
        this.dataArray = cityLoader.getCities();
        // A separate list, so a later swap of dataArray to a search result leaves the full list
        // intact.
        this.backupDataArray = new ArrayList<Map<String, Object>>(this.dataArray);
        Map<String, Object> userSelectedCityInfo = UserSettings.getUserSelectedCityInfo(this);
        // The saved position is read as a full-list index, the same kind of index that selectACity
        // stores.
        Integer cityIndex = (userSelectedCityInfo == null ? null : (Integer) userSelectedCityInfo.get("position_in_data_array"));
        this.selectedCityIndex = cityIndex;
        adapter = new CityListAdapter(this, this.dataArray, cityIndex);
        cityListView.setAdapter(adapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectACity(position);
            }
        });

        this.searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                System.out.println("action id = " + actionId);
                // Key-up events are ignored, so a hardware Enter starts the search only once, on
                // key down.
                if ((event != null) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                    return false;
                }

                //判定是否是回车键
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event == null) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    tapStartSearch(null);
                    return true;
                }
                return false;
            }
        });


        final HintSideBar hintSideBar = (HintSideBar) findViewById(R.id.hintSideBar);
        hintSideBar.setOnChooseLetterChangedListener(this);
    }

    @Override
    public void connectLayouts() {
        setContentView(R.layout.prayer_time_city_list);

        this.searchInnerContainer = (RelativeLayout) findViewById(R.id.prayer_time_city_list_search_field_inner_container);
        this.searchField = (EditText) findViewById(R.id.prayer_time_city_list_search_edit_text);
        this.cityListView = (ListView) findViewById(R.id.prayer_time_city_list_search_result_list_view);


    }

    @Override
    public void onBackPressed() {

        Map <String, Object> selectedCityInfo = this.selectedCityInfo;

        // Header rows, whose type is not city_info, never save a location, so backing out after
        // tapping only headers leaves the settings unchanged.
        if ((selectedCityInfo != null) && (((String)selectedCityInfo.get("type")).equals("city_info"))) {
            String iso2 = (String)selectedCityInfo.get("iso2");
            String district = (String)selectedCityInfo.get("district");
            Double lat = (Double)selectedCityInfo.get("lat");
            Double lng = (Double)selectedCityInfo.get("lng");
            // The location is saved with 0.0 as its third value.
            UserSettings.saveCurrentLocation(this, lat, lng, 0.0);
            UserSettings.saveLatestCityName(this, district);
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    //=========================交互
    public void tapBack(View view) {
        onBackPressed();
        setResult(RESULT_OK);
    }


    /**
     * Hiding the search bar also restores the full list, with the highlight taken straight from
     * the full-list index.
     */
    public void tapShowOrHideSearch(View view) {
        this.searchFieldIsShowed = !this.searchFieldIsShowed;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (searchFieldIsShowed) {
                    searchInnerContainer.setVisibility(View.VISIBLE);
                    if (searchField.requestFocus()) {
                        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    searchInnerContainer.setVisibility(View.GONE);
                    dataArray = backupDataArray;
                    adapter = new CityListAdapter(CityListActivity.this, backupDataArray, selectedCityIndex);
                    cityListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void tapStartSearch(View view) {
        String searchText = this.searchField.getText().toString();
        // Blank or whitespace-only text does nothing. A null result from the loader shows a toast,
        // and an empty result leaves the current list as it is.
        if ((searchText != null) && (searchText.trim().length() > 0)) {
            runOnUiThread(new ObjectsRunnable(new Object[]{searchText}) {
                @Override
                public void run() {
                    String keyword = (String)objects[0];
                    List<Map<String, Object>> found = cityLoader.getCities(keyword);
                    if (found != null) {
                        if (found.size() > 0) {
                            dataArray = found;
                            // The highlight is mapped from the full-list index into this result.
                            // For example, a saved index of 40 whose city is row 3 of the result
                            // highlights row 3.
                            adapter = new CityListAdapter(CityListActivity.this, dataArray, convertAllIndexToSearchIndex());
                            cityListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(CityListActivity.this, R.string.city_list_info_search, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
        }
    }

    /**
     * Here i is a position in the shown list, which may be a search result, so the full-list index
     * is found again by matching exact latitude and longitude.
     */
    private void selectACity(int i) {
        Map <String, Object> info = this.dataArray.get(i);
        if (((String)info.get("type")).equals("city_info")) {
            String iso2 = (String) info.get("iso2");
            String province = (String) info.get("province");
            String city = (String) info.get("city");
            String district = (String) info.get("district");
            double lat = (Double) info.get("lat");
            double lng = (Double) info.get("lng");


            // Position of the selected city in the full list, 0 if not found
            int backUpIndex = 0;
            for (int index = 0; index < this.backupDataArray.size(); index ++) {
                Map <String, Object> backInfo = this.backupDataArray.get(index);
                if (((String)backInfo.get("type")).equals("city_info")) {
                    double backLat = (Double) backInfo.get("lat");
                    double backLng = (Double) backInfo.get("lng");
                    if ((lat == backLat) && (lng == backLng)) {
                        backUpIndex = index;
                        break;
                    }
                }
            }

            this.selectedCityInfo = info;
            // The adapter keeps the shown-list position, while the saved setting gets the
            // full-list index.
            adapter.selectedIndex  = i;
            this.selectedCityIndex = backUpIndex;
            UserSettings.saveUserSelectedCityInfo(this, iso2, province, district, lat, lng, this.selectedCityIndex);

            // The list is redrawn with the new highlight, then the screen closes through tapBack,
            // which calls onBackPressed to save the location.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetInvalidated();
                    tapBack(null);
                }
            });

        } else {
            // Tapping a header row clears any earlier choice.
            this.selectedCityInfo = null;
        }


    }

    /**
     * Returns null when nothing is selected or the selected full-list row is not a city. It
     * returns 0 when the city is missing from the shown list, so row 0 is then highlighted.
     */
    private Integer convertAllIndexToSearchIndex() {
        Integer result = null;
        if (this.selectedCityIndex == null) {
            return result;
        }
        Map <String, Object> backupInfo = this.backupDataArray.get(this.selectedCityIndex);

        if (((String)backupInfo.get("type")).equals("city_info")) {
            double lat = (Double)backupInfo.get("lat");
            double lng = (Double)backupInfo.get("lng");

            int searchIndex = 0;
            for (int index = 0; index < this.dataArray.size(); index ++) {
                Map <String, Object> searchInfo = this.dataArray.get(index);
                if (((String)searchInfo.get("type")).equals("city_info")) {
                    double searchLat = (Double) searchInfo.get("lat");
                    double searchLng = (Double) searchInfo.get("lng");
                    if ((lat == searchLat) && (lng == searchLng)) {
                        searchIndex = index;
                        break;
                    }
                }
            }

            result = searchIndex;
        }
        return result;
    }

    @Override
    public void onChooseLetter(String s) {
        // The list moves to the letter's header row; a search result has none.
        for (int index = 0; index < this.dataArray.size(); index ++) {
            // Only rows that carry a letter key can match, and the loop stops at the first one.
            if (s.equals(this.dataArray.get(index).get("letter"))) {
                cityListView.setSelection(index);
                break;
            }
        }
    }

    @Override
    public void onNoChooseLetter() {

    }
}
