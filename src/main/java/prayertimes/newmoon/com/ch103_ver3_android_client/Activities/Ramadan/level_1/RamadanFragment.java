/*
 * Shows today's imsak and maghrib times for a saved location, lets the user pick a new location
 * from three linked wheel pickers, and shares a screenshot of the page. onCreateView reads the
 * saved coordinates and place name from UserSettings, asks PrayTime for the day's times, loads a
 * nested province, city and xian JSON asset, and fills the pickers. Moving the province or city
 * wheel cascades through refreshCityInfo and refreshXianInfo, which rebuild the shared name lists
 * and the cityObj and xianObj fields. refreshRamadanTime reads those fields when Done is pressed,
 * saves the new location and redraws the labels through loaddingPageInfo.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Ramadan.level_1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.LevelOneFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Ramadan.level_2.RamadanDetailPage;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.ShareImageActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BundleAccessFileHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class RamadanFragment extends LevelOneFragment {


    private ImageButton mainMenuBtn;
    private ImageButton shareBtn;

    private Button doneBtn;
    private Button cancelBtn;


    private WheelPicker pickerProvince;
    private WheelPicker pickerCity;
    private WheelPicker pickerXian;
    private RelativeLayout pickerLayout;
    /**
     * Window height in pixels, used as the slide distance so the picker panel starts or ends fully
     * below the visible area.
     */
    private int screenHeight;


    private RelativeLayout locationContainer;
    private TextView locationLabel;
    private TextView weekLabel;
    private TextView dateLabel;

    private TextView fenzhaiLabel;

    private TextView kaizhaiLabel;

    private TextView prayerDateMark;

    private TextView seeMoreLabel;

    private PrayTime prayTime;

    /**
     * Default only; onCreateView replaces both method fields with the user's stored choices before
     * any times are computed.
     */
    private int selectedCalculationMethod = 2;
    private int selectedJuristicMethod = 0;
    /**
     * Start date used to count the fast day; it is set once per onCreateView and keeps the current
     * time of day.
     */
    private Date date;


    /**
     * One map per entry from PrayTime; only index 0 is read, through the keys "date",
     * "date_string", "imsak_string" and "maghrib_string".
     */
    private ArrayList<HashMap<String, Object>> suhurAndIftarTimes;

    /**
     * Whole asset tree, where each province key maps to an object of cities, each city to an
     * object of xians, and each xian to an object holding "lat" and "lon" strings.
     */
    private JSONObject jsonObj;

    /**
     * Cities of the province last chosen in refreshCityInfo; refreshXianInfo reads it, so it must
     * be set first.
     */
    private JSONObject cityObj;

    /**
     * Xians of the city last chosen in refreshXianInfo; refreshRamadanTime looks the chosen xian
     * up here to get its coordinates.
     */
    private JSONObject xianObj;

    private String provinceName;
    private String cityName;
    private String xianName;


    /**
     * Names shown by the three wheels, in the order of the JSON keys, so a wheel position indexes
     * straight into its list.
     */
    private List<String> provincesLists;
    private List<String> citiesLists;
    private List<String> xiansLists;


    /**
     * Reads locationLabel and later provincesLists, so connectLayouts and bindActions must already
     * have run by the time super.onCreateView returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityName = "ramadan";

        // getHeight here is the full display height, so the slide animations always cover the
        // whole panel.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高度（像素）

        selectedCalculationMethod = UserSettings.getCalculationMethod(getActivity());
        selectedJuristicMethod = UserSettings.getJuristicMethod(getActivity());

        prayTime = new PrayTime();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so 4 selects the fifth month; hours and minutes stay at
        // the current time.
        calendar.set(year, 4, 17);
        date = calendar.getTime();//Ramadan start date

        String ramadanLocation = UserSettings.getRamadanLocation(getActivity());
        // The stored value is "lat/lng", written by refreshRamadanTime and read the same way by
        // RamadanDetailPage. temp[0] and temp[1] are passed in that order.
        String[] temp = ramadanLocation.split("/");

        // temp must hold two numeric parts; a missing part or a non-number throws here, outside
        // any try block.
        suhurAndIftarTimes = prayTime.getSuhurAndIftarTimesForDay(new Date(), Double.valueOf(temp[0]), Double.valueOf(temp[1]), 0, prayTime.getBaseTimeZone(), selectedCalculationMethod, selectedJuristicMethod); //时间数组

        String ramadanCityName = UserSettings.getRamadanCityName(getActivity());

        locationLabel.setText(ramadanCityName);

        // Only JSONException is caught; if parsing fails, jsonObj stays null and
        // initCitySelectPickerView leaves every wheel empty.
        try {
            String jsonStr = BundleAccessFileHelper.loadStringFromAsset(getActivity(), "jsons/ProvincesAndCitiesAndXianNames.json");
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Draws the labels from the stored location first; the picker data is loaded afterwards
        // and does not change the labels until Done is pressed.
        this.loaddingPageInfo();

        this.initCitySelectPickerView();


        return overallView;
    }

    /**
     * Does nothing on a null or empty list, leaving the previous labels in place, which is what
     * refreshRamadanTime relies on after it clears the list and no new times arrive.
     */
    private void loaddingPageInfo() {

        if (suhurAndIftarTimes != null && suhurAndIftarTimes.size() > 0) {

            // Takes the first whitespace-separated token of the date value; any token other than
            // the six named days, including "Sun", falls through to the Sunday string.
            String dateDay = String.valueOf(suhurAndIftarTimes.get(0).get("date")).split("\\s+")[0];//Mon
            int weekdayResId;
            if (dateDay.equals("Mon"))
                weekdayResId = R.string.ramadan_week_mon;
            else if (dateDay.equals("Tue"))
                weekdayResId = R.string.ramadan_week_tue;
            else if (dateDay.equals("Wed"))
                weekdayResId = R.string.ramadan_week_wed;
            else if (dateDay.equals("Thu"))
                weekdayResId = R.string.ramadan_week_thu;
            else if (dateDay.equals("Fri"))
                weekdayResId = R.string.ramadan_week_fri;
            else if (dateDay.equals("Sat"))
                weekdayResId = R.string.ramadan_week_sat;
            else
                weekdayResId = R.string.ramadan_week_sun;
            weekLabel.setText(weekdayResId);

            // Expects a "yyyy-MM-dd" style string, so parts 1 and 2 are month and day; for example
            // "2000-05-07" would show as "05.07".
            String dateString = (String) suhurAndIftarTimes.get(0).get("date_string");
            String month = dateString.split("-")[1];
            String day = dateString.split("-")[2];

            dateLabel.setText(month + "." + day);

            // 今天是斋月第 N 天

            long startDate = date.getTime(); // start Ramadan date
            Date todayDate = new Date();
            long todayTime = todayDate.getTime();
            // Whole days since the start, counted from one; a moment exactly nine days after the
            // start gives 9 + 1 = 10. Before the start, integer division truncates toward zero, so
            // less than a day early still gives 1 and earlier gives 0 or less, and all of these
            // pass the 30-day check.
            int ramadanDay = (int) ((todayTime - startDate) / (24 * 60 * 60 * 1000)) + 1;
            // From day 31 on, the mark is left as it was.
            if (ramadanDay <= 30) {

                String markStr = "今天是斋月第" + ramadanDay + "天";
                SpannableString stringSpan = new SpannableString(markStr);
                // The prefix "今天是斋月第" is six characters, so the number starts at index 6; one
                // digit ends at 7 and two digits end at 8, making them bold at 20 dp.
                if (ramadanDay < 10) {

                    stringSpan.setSpan(new StyleSpan(Typeface.BOLD), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringSpan.setSpan(new AbsoluteSizeSpan(20, true), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {

                    stringSpan.setSpan(new StyleSpan(Typeface.BOLD), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringSpan.setSpan(new AbsoluteSizeSpan(20, true), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }

                // 4 is View.INVISIBLE, so the text is set and keeps its space but is not shown.
                prayerDateMark.setVisibility(4);
                prayerDateMark.setText(stringSpan);
            }

            // String.valueOf turns a missing key into the text "null" rather than throwing.
            fenzhaiLabel.setText(String.valueOf(suhurAndIftarTimes.get(0).get("imsak_string")));

            kaizhaiLabel.setText(String.valueOf(suhurAndIftarTimes.get(0).get("maghrib_string")));


        }

    }

    /**
     * Province names come from the top-level keys; after filling the province wheel it selects
     * index 0 down the chain so the city and xian wheels are never left empty on first show. Any
     * exception, including a null list, is only logged.
     */
    private void initCitySelectPickerView() {
        try {
            if (jsonObj != null) {

                for (Iterator iterator = jsonObj.keys(); iterator.hasNext(); ) {
                    provincesLists.add((String) iterator.next());
                }

                if (provincesLists != null && provincesLists.size() > 0) {
                    pickerProvince.setData(provincesLists);

                    this.refreshCityInfo(0);
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the city names for one province and, through refreshXianInfo(0), the xian names for
     * that province's first city, so a province change always resets both lower wheels to the top.
     */
    private void refreshCityInfo(int provinceIndex) {

        // Cleared even when the province list is empty, so a failed lookup leaves the city wheel's
        // list empty rather than stale.
        citiesLists.clear();

        if (provincesLists != null && provincesLists.size() > 0) {
            try {
                String province = provincesLists.get(provinceIndex);
                cityObj = jsonObj.getJSONObject(province);

                for (Iterator iterator = cityObj.keys(); iterator.hasNext(); ) {
                    citiesLists.add((String) iterator.next());
                }

                if (pickerCity != null) {

                    // When this runs on the UI thread, runOnUiThread executes the block at once,
                    // so the xian list is rebuilt before the method returns. The position is reset
                    // before setData so the wheel never points past the end of a shorter list.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pickerCity.setSelectedItemPosition(0);
                            pickerCity.setData(citiesLists);

                            refreshXianInfo(0);
                        }
                    });


                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern one level down: the city index chosen on the wheel picks the xian object, whose
     * keys fill the third wheel. An index beyond the list throws and is only logged, leaving
     * xiansLists empty.
     */
    private void refreshXianInfo(int cityIndex) {

        xiansLists.clear();

        if (cityObj != null && citiesLists != null && citiesLists.size() > 0) {

            try {
                String city = citiesLists.get(cityIndex);
                xianObj = cityObj.getJSONObject(city);

                for (Iterator iterator = xianObj.keys(); iterator.hasNext(); ) {
                    xiansLists.add((String) iterator.next());
                }

                if (pickerXian != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pickerXian.setSelectedItemPosition(0);
                            pickerXian.setData(xiansLists);
                        }
                    });

                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * Writes the bitmap into the app's external cache under a name stamped to the minute, so two
     * shares within one minute reuse the same file after deleting the old one. Failures are logged
     * and rethrown so the caller can stop.
     */
    private File saveBitmap(Bitmap bm) throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US);
        String file = getActivity().getExternalCacheDir().getAbsolutePath() + "/" + sdf.format(new Date()) + ".jpg";
        File shareImageFile = new File(file);

        if (shareImageFile.exists()) {
            shareImageFile.delete();
        }

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(shareImageFile);

            // compress returns false when it could not write; the stream is closed either way
            // before the error is raised.
            if (bm.compress(Bitmap.CompressFormat.PNG, 40, fos)) {
                fos.flush();
                fos.close();
            } else {
                fos.close();
                throw new IOException("Bitmap compression failed");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return shareImageFile;
    }

    /**
     * Used only to delay the share step after the screenshot is taken.
     */
    private Handler handler = new Handler();

    /**
     * Slides the layout up from one screen height below its place to its place in 251 ms;
     * setFillAfter keeps it at the end position.
     */
    public void showAnimation(RelativeLayout layout) {
        TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, screenHeight, 0);
        mHiddenAction.setFillAfter(true);
        mHiddenAction.setDuration(251);
        layout.startAnimation(mHiddenAction);
    }


    /**
     * Slides the layout from its place down by one screen height; without setFillAfter the view
     * returns to its laid-out position, and the callers hide it with View.GONE.
     */
    public void hideAnimation(RelativeLayout layout) {
        TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, 0, screenHeight);
        mHiddenAction.setDuration(251);
        layout.startAnimation(mHiddenAction);
    }

    /**
     * Applies the three wheel positions. On success it saves the coordinates and the joined place
     * name, recomputes the day's times and closes the picker. If the xian list is empty or the
     * lookup fails, the panel stays open and the old labels remain.
     */
    private void refreshRamadanTime() {


        // The old times are discarded first, so a failed lookup below leaves the list empty rather
        // than holding the previous location's times.
        if (suhurAndIftarTimes != null) {
            suhurAndIftarTimes.clear();
        }

        // Each name is updated only when its list has entries; otherwise the field keeps the value
        // from an earlier Done.
        if (provincesLists != null && provincesLists.size() > 0) {
            provinceName = provincesLists.get(pickerProvince.getCurrentItemPosition());
        }

        if (citiesLists != null && citiesLists.size() > 0) {
            cityName = citiesLists.get(pickerCity.getCurrentItemPosition());
        }

        if (xiansLists != null && xiansLists.size() > 0) {
            xianName = xiansLists.get(pickerXian.getCurrentItemPosition());
        }

        if (xianObj != null && !TextUtils.isEmpty(xianName)) {

            try {
                JSONObject secondaryObj = xianObj.getJSONObject(xianName);

                String lon = secondaryObj.getString("lon");
                String lat = secondaryObj.getString("lat");
                // Saved as "lat/lng". onCreateView splits this string on "/" and reads the two
                // parts in this order.
                UserSettings.saveRamadanLocation(getActivity(), lat + "/" + lon);
                // The three names are joined with no separator, and the same text is shown in
                // locationLabel below.
                UserSettings.saveRamadanCityName(getActivity(), provinceName + cityName + xianName);
                suhurAndIftarTimes = prayTime.getSuhurAndIftarTimesForDay(new Date(), Double.valueOf(lat), Double.valueOf(lon), 0, prayTime.getBaseTimeZone(), selectedCalculationMethod, selectedJuristicMethod);

                locationLabel.setText(provinceName + cityName + xianName);
                this.loaddingPageInfo();
                // GONE is set before the slide-down starts.
                pickerLayout.setVisibility(View.GONE);
                hideAnimation(pickerLayout);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Only the reverse-geocode callback acts: a null result or any error code shows a toast, and a
     * forward geocode result leads to no action either way.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            } else if (result != null) {

            }


        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                //详细地址获取失败
                Toast.makeText(getActivity(), "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            }
        }


    };

    private GeoCoder geoCoder;

    /**
     * Looks up every view this fragment uses in overallView; the fields are null until this runs,
     * and the other methods read them without null checks.
     */
    @Override
    public void connectLayouts() {
        super.connectLayouts();

        mainMenuBtn = (ImageButton) overallView.findViewById(R.id.level_one_fragment_ramadan_main_menu_button);
        shareBtn = (ImageButton) overallView.findViewById(R.id.level_one_fragment_ramadan_share_button);

        doneBtn = (Button) overallView.findViewById(R.id.level_one_fragment_ramadan_menu_done_button);
        cancelBtn = (Button) overallView.findViewById(R.id.level_one_fragment_ramadan_menu_cancel_button);

        pickerProvince = (WheelPicker) overallView.findViewById(R.id.level_one_fragment_ramadan_province);
        pickerCity = (WheelPicker) overallView.findViewById(R.id.level_one_fragment_ramadan_city);
        pickerXian = (WheelPicker) overallView.findViewById(R.id.level_one_fragment_ramadan_xian);
        pickerLayout = (RelativeLayout) overallView.findViewById(R.id.level_one_fragment_ramadan_picker_layout_container);

        locationContainer = (RelativeLayout) overallView.findViewById(R.id.level_one_fragment_ramadan_location_container);
        locationLabel = (TextView) overallView.findViewById(R.id.level_one_fragment_ramadan_location_label);

        weekLabel = (TextView) overallView.findViewById(R.id.level_one_fragment_ramadan_week_label);
        dateLabel = (TextView) overallView.findViewById(R.id.level_one_fragment_ramadan_date_label);

        prayerDateMark = (TextView) overallView.findViewById(R.id.level_one_fragment_ramadan_prayer_date_mark);

        fenzhaiLabel = (TextView) overallView.findViewById(R.id.ramadan_fenzhai_label);

        kaizhaiLabel = (TextView) overallView.findViewById(R.id.ramadan_kaizhai_label);

        seeMoreLabel = (TextView) overallView.findViewById(R.id.ramadan_see_more_label);

    }


    /**
     * Creates the three name lists here, so initCitySelectPickerView and the refresh methods
     * depend on this having run first.
     */
    @Override
    public void bindActions() {
        super.bindActions();

        provincesLists = new ArrayList<>();
        citiesLists = new ArrayList<>();
        xiansLists = new ArrayList<>();

        mainMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        seeMoreLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), RamadanDetailPage.class);
                startActivity(intent);

            }
        });

        // Only the province and city wheels get listeners; the xian wheel's position is read only
        // when Done is pressed.
        pickerProvince.setSelectedItemPosition(0);
        pickerProvince.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                refreshCityInfo(position);

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
        // A city change rebuilds only the xian wheel, leaving the province as it is.
        pickerCity.setSelectedItemPosition(0);
        pickerCity.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                refreshXianInfo(position);

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        // Closes the picker without reading the wheels, so the saved location and the labels stay
        // as they were.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerLayout.setVisibility(View.GONE);
                hideAnimation(pickerLayout);
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                refreshRamadanTime();

            }
        });

        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerLayout.setVisibility(View.VISIBLE);
                showAnimation(pickerLayout);
            }
        });


        // Sharing happens in two steps: the screen is captured at once, then after 200 ms the
        // bitmap is saved and ShareImageActivity is opened with the file path.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Bitmap shareBmp = screenshot();

                // If saving throws, the runnable returns early and no share screen is opened.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), ShareImageActivity.class);

                        File file = null;

                        try {
                            file = saveBitmap(shareBmp);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        // The receiving activity gets a fixed type and value pair plus the
                        // absolute path of the saved image.
                        intent.putExtra("type", "ramadan_snap");
                        intent.putExtra("value", "ramadan_schedule_snap");
                        intent.putExtra("image_file_path", file.getAbsolutePath());

                        startActivity(intent);
                    }
                }, 200);

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
