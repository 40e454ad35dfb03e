/*
 * Shows a 30-day Ramadan fasting timetable for one city as fifteen rows, each holding two days.
 * The city comes from the last saved name, from a reverse-geocoded location, or from the city
 * picker's result. Each of these paths sets currentCityName and calls getDataFromServer;
 * resolveData parses the response into dataList, and loadDataAtActivity draws it on the UI thread.
 * resolveData and loadDataAtActivity share the calendar, province and city fields, so the header
 * year is read from the calendar after it has been stepped through all 30 days. Share renders the
 * top, middle and table layouts into one bitmap and hands it to the share screen.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelThreeActivities.RamadanCityActivity;
import com.valsario.prayertimes.Activities.LogicalActivities.LevelOneLogicActivity;
import com.valsario.prayertimes.Activities.ShareActivities.ShareImageActivity;
import com.valsario.prayertimes.Display.Elements.RamadanCityOnClickListener;
import com.valsario.prayertimes.Modules.ConnectionHelper;
import com.valsario.prayertimes.Modules.ConnectionHelperListener;
import com.valsario.prayertimes.Modules.DateHelper;
import com.valsario.prayertimes.Modules.LocationHelper;
import com.valsario.prayertimes.Modules.LocationHelperDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PassImageHelper;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 斋月活动界面
 *
 */
public class RamadanViewActivity extends LevelOneLogicActivity implements View.OnClickListener, LocationHelperDelegate, RamadanCityOnClickListener{

    /**
     * Both icons are handled in onClick, by view id.
     */
    private ImageView shareImageView;//分享
    private ImageView searchImageView;//搜索城市

    private TextView   addressTextView;//地址（城市名）

    private LocationHelper  lHelper;//定位模块
    private String city;//城市
    private String province;//省、直辖市

    private RelativeLayout ramadanTopLayout;//顶部布局

    private RelativeLayout ramadanMidLayout;//中间布局

    private LinearLayout timeLayout;//选中表的信息布局

    //每一列的布局
    private LinearLayout leftTimeLayout;
    private LinearLayout rightTimeLayout;

    private ScrollView ramadanActivityScrollView;//斋月界面主页面
    private RelativeLayout ramadanHeaderLayout;//斋月界面头部布局
    private LinearLayout ramadanActivityContentLayout;//用来存放斋月每天时间信息的布局

    private ConnectionHelper helper;//连接服务器

    private String currentCityName;//当前城市名

    /**
     * Queried by getDataFromServer with a single "city" parameter.
     */
    private String ramadanURL="http://ramadan-api.example/qzs/get_ramadan";

    /**
     * Holds exactly 30 maps after a successful parse and is empty otherwise. Each map has the keys
     * date, week, start_time and end_time. resolveData fills it in the response callback and
     * loadDataAtActivity reads it inside runOnUiThread.
     */
    private ArrayList<HashMap<String,String>> dataList = new ArrayList<HashMap<String, String>>();

    /**
     * The first Ramadan day, parsed from beginTime. The calendar starts here and moves forward one
     * day per entry.
     */
    private Date beginTimeDate;
    private Calendar calendar;

    /**
     * Request code used to start RamadanCityActivity. onActivityResult accepts a result only when
     * this code and the result code 111 both match.
     */
    private int ramadanCityActivityRequestCode = 110;
    private int ramadanCityActivityResultCode  = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ramadan_view_activity);
        setupActivity();
    }

    protected void setupActivity() {
        super.setupActivity();
        helper = new ConnectionHelper();
        // On a non-empty JSON reply, the data is parsed and then rendered. Errors are only logged,
        // so the table already shown stays unchanged.
        helper.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject json) {
                System.out.println("------get_ramadan----"+json.toString());
                if(json!=null && json.length()>0){
                    resolveData(json);
                    loadDataAtActivity();
                }
            }

            @Override
            public void connectionGotError(int errorCode) {
                System.out.println("------get_ramadan-errorCode---"+errorCode);
            }
        };

        //先读取上次保存的城市名，如果有就直接使用
        currentCityName = UserSettingsManager.getLatestCityName(this);

        // A saved name equal to Mecca is treated like a missing name, so the location lookup runs
        // instead.
        if(currentCityName !=null && currentCityName.trim().length()>0 && !currentCityName.equals("Mecca")){
            System.out.println("----111--currentCityName---currentCityName---"+currentCityName);
            addressTextView.setText(currentCityName + "-" + this.getResources().getString(R.string.ramadan_schedule));

            getDataFromServer();//获得斋月数据
        }else{
            //如果没有上次城市名，就从定位模块获得
            lHelper = new LocationHelper(this);
            lHelper.lDelegate = this;
            lHelper.startLocationService();
            lHelper.getAddressInfo();
        }

    }

    //从服务器获得数据
    private void getDataFromServer(){
        // Nothing is sent when no city name is known, so a blank name from any source never
        // triggers a request.
        if(currentCityName!=null && currentCityName.trim().length()>0){
            HashMap<String, String> info = new HashMap<String, String>();
            info.put("city", currentCityName);
            helper.getRequest(ramadanURL,info);
        }
    }

    private void resolveData(JSONObject json){
        try {
            // The payload must be nested as data.data. Any missing key throws JSONException, which
            // clears dataList so that loadDataAtActivity shows nothing.
            JSONObject data = json.getJSONObject("data").getJSONObject("data");
            province = data.getString("province");
            city = data.getString("city");
            String beginTime = data.getString("beginTime");
            String endTime   = data.getString("endTime");
            JSONArray fast = data.getJSONArray("fast");
            JSONArray eid  = data.getJSONArray("eid");

            beginTimeDate = DateHelper.convertyyyyMMddToDate(beginTime);

            calendar = Calendar.getInstance();
            calendar.setTime(beginTimeDate);

            // Cleared before refilling so that a new city's response replaces the old table
            // instead of appending to it.
            dataList.clear();
            // Only an array of exactly 30 fasting times is used; any other length leaves dataList
            // empty. eid is read with the same index, so an eid array shorter than 30 throws and
            // the catch clears the list.
            if(fast.length()==30){
                //only resolve ramadan time data
                for(int i=0;i<30;i++){
                    HashMap<String,String> map = new HashMap<String, String>();
                    map.put("start_time",fast.getString(i));
                    map.put("end_time",eid.getString(i));
                    // Day 0 uses beginTimeDate as it is; every later day first steps the calendar
                    // forward, so entry i is beginTime plus i days. Example: a beginTime on the
                    // 10th of a month gives entry 5 the 15th.
                    if(i==0){
                        String beginDateStr = DateHelper.convertDateToMMdd(beginTimeDate);
                        String beginWeekStr = DateHelper.convertDateToEEEE(beginTimeDate);
                        System.out.println("--beginDateStr---"+beginDateStr+"--beginWeekStr-"+beginWeekStr);

                        map.put("date",beginDateStr);
                        // Here the calendar still holds beginTimeDate, set just above, so the
                        // weekday check matches the stored date. A Friday gets the Jumah label in
                        // place of the weekday name, and the table later compares against this
                        // label to colour Fridays green.
                        if(theWeekIsFriday()){
                            map.put("week",this.getResources().getString(R.string.Jumah));
                        }else{
                            map.put("week",beginWeekStr);
                        }
                    }else{
                        // Must run before theWeekIsFriday and getTime, so that both see day i and
                        // not day i-1.
                        setCalendarAfterDay();

                        Date afterDate =  calendar.getTime();
                        String afterDateStr = DateHelper.convertDateToMMdd(afterDate);
                        String afterWeekStr = DateHelper.convertDateToEEEE(afterDate);
                        System.out.println("--afterDateStr---"+afterDateStr+"--afterWeekStr-"+afterWeekStr);

                        map.put("date",afterDateStr);
                        if(theWeekIsFriday()){
                            map.put("week",this.getResources().getString(R.string.Jumah));
                        }else{
                            map.put("week",afterWeekStr);
                        }
                    }
                    dataList.add(map);
                }
            }

        } catch (JSONException e) {
            dataList.clear();
            e.printStackTrace();
        }
    }

    //Ramadan Jumah
    private boolean theWeekIsFriday(){
        boolean friday = false;
        // Reads the weekday of the calendar's current date, so the calendar must already be on the
        // day being labelled.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        if(weekDay==Calendar.FRIDAY){
            friday = true;
        }
        return friday;
    }

    private void setCalendarAfterDay(){
        // Calendar is lenient by default, so setting DATE past the month's last day rolls into the
        // next month. Example: the 31st of a 31-day month plus one becomes the 1st of the
        // following month.
        int date  = calendar.get(Calendar.DATE);
        calendar.set(Calendar.DATE,date+1);
    }

    //数据显示
    private void loadDataAtActivity(){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Cleared first so that a short or failed parse leaves the table empty instead of
                // showing the previous city's rows.
                timeLayout.removeAllViews();

                //数据不足30天时不显示
                if(dataList.size()<30){
                    return;
                }

                // The year is taken from the shared calendar, which resolveData has left on the
                // 30th day.
                addressTextView.setText(province + city + "-"
                                        + calendar.get(Calendar.YEAR) + "年" +
                                        RamadanViewActivity.this.getResources().getString(R.string.ramadan_schedule));

                String todayDate = DateHelper.convertDateToMMdd(new Date());
                System.out.println("--todayDate----todayDate---todayDate---"+todayDate);
                // Split on a literal dot, so convertDateToMMdd must return two numbers separated
                // by a dot. Each row's date is parsed the same way.
                String[] todayMonthAndDay = todayDate.split("\\.");
                int todayMonth = Integer.parseInt(todayMonthAndDay[0]);
                int todayDay   = Integer.parseInt(todayMonthAndDay[1]);

                // Row i pairs day i in the left column with day i+15 in the right, so the left
                // column reads days 1 to 15 and the right days 16 to 30.
                for(int i=0;i<15;i++){
                    HashMap<String,String> leftMap = dataList.get(i);
                    HashMap<String,String> rightMap = dataList.get(i+15);

                    View timeItem =  View.inflate(RamadanViewActivity.this,R.layout.ramadan_view_time_single_item,null);

                    TextView leftWeekTV = (TextView)timeItem.findViewById(R.id.ramadan_time_item_week_left);
                    TextView leftDateTV = (TextView)timeItem.findViewById(R.id.ramadan_time_item_date_left);
                    TextView leftStartTimeTV = (TextView)timeItem.findViewById(R.id.ramadan_time_item_start_time_left);
                    TextView leftEndTimeTV = (TextView)timeItem.findViewById(R.id.ramadan_time_item_end_time_left);

                    TextView rightWeekTV = (TextView)timeItem.findViewById(R.id.ramadan_time_item_week_right);
                    TextView rightDateTV = (TextView)timeItem.findViewById(R.id.ramadan_time_item_date_right);
                    TextView rightStartTimeTV = (TextView)timeItem.findViewById(R.id.ramadan_time_item_start_time_right);
                    TextView rightEndTimeTV = (TextView)timeItem.findViewById(R.id.ramadan_time_item_end_time_right);

                    String leftDate = leftMap.get("date");
                    leftDateTV.setText(leftDate);
                    leftWeekTV.setText(leftMap.get("week"));
                    leftStartTimeTV.setText(leftMap.get("start_time"));
                    leftEndTimeTV.setText(leftMap.get("end_time"));

                    String[] leftMonthAndDay = leftDate.split("\\.");
                    int leftMonth = Integer.parseInt(leftMonthAndDay[0]);
                    int leftDay   = Integer.parseInt(leftMonthAndDay[1]);
                    // Colouring rule: a day in the current month on or before today, or in an
                    // earlier month, turns grey. A later day keeps the default colour unless it
                    // carries the Jumah label, which turns it green. Example: today 6.12 makes
                    // 6.12 grey and a Friday on 6.14 green.
                    if(leftMonth == todayMonth){
                        if(leftDay <= todayDay){
                            leftDateTV.setTextColor(0xFF808080);
                            leftWeekTV.setTextColor(0xFF808080);
                            leftStartTimeTV.setTextColor(0xFF808080);
                            leftEndTimeTV.setTextColor(0xFF808080);
                        }else{
                            //Ramadan Jumah
                            if(leftMap.get("week").equals(RamadanViewActivity.this.getResources().getString(R.string.Jumah))){
                                leftDateTV.setTextColor(0xFF00CC00);
                                leftWeekTV.setTextColor(0xFF00CC00);
                                leftStartTimeTV.setTextColor(0xFF00CC00);
                                leftEndTimeTV.setTextColor(0xFF00CC00);
                            }
                        }
                    }else if(leftMonth < todayMonth){
                        leftDateTV.setTextColor(0xFF808080);
                        leftWeekTV.setTextColor(0xFF808080);
                        leftStartTimeTV.setTextColor(0xFF808080);
                        leftEndTimeTV.setTextColor(0xFF808080);
                    }else{
                        //leftMonth > todayMonth
                        //Ramadan Jumah
                        if(leftMap.get("week").equals(RamadanViewActivity.this.getResources().getString(R.string.Jumah))) {
                            leftDateTV.setTextColor(0xFF00CC00);
                            leftWeekTV.setTextColor(0xFF00CC00);
                            leftStartTimeTV.setTextColor(0xFF00CC00);
                            leftEndTimeTV.setTextColor(0xFF00CC00);
                        }
                    }

                    // The right column applies the same grey and green rule to day i+15.
                    String rightDate = rightMap.get("date");
                    rightDateTV.setText(rightDate);
                    rightWeekTV.setText(rightMap.get("week"));
                    rightStartTimeTV.setText(rightMap.get("start_time"));
                    rightEndTimeTV.setText(rightMap.get("end_time"));

                    String[] rightMonthAndDay = rightDate.split("\\.");
                    int rightMonth = Integer.parseInt(rightMonthAndDay[0]);
                    int rightDay   = Integer.parseInt(rightMonthAndDay[1]);
                    if(rightMonth == todayMonth){
                        if(rightDay <= todayDay){
                            rightDateTV.setTextColor(0xFF808080);
                            rightWeekTV.setTextColor(0xFF808080);
                            rightStartTimeTV.setTextColor(0xFF808080);
                            rightEndTimeTV.setTextColor(0xFF808080);
                        }else{
                            //Ramadan Jumah
                            if(rightMap.get("week").equals(RamadanViewActivity.this.getResources().getString(R.string.Jumah))){
                                rightDateTV.setTextColor(0xFF00CC00);
                                rightWeekTV.setTextColor(0xFF00CC00);
                                rightStartTimeTV.setTextColor(0xFF00CC00);
                                rightEndTimeTV.setTextColor(0xFF00CC00);
                            }
                        }
                    }else if(rightMonth < todayMonth){
                        rightDateTV.setTextColor(0xFF808080);
                        rightWeekTV.setTextColor(0xFF808080);
                        rightStartTimeTV.setTextColor(0xFF808080);
                        rightEndTimeTV.setTextColor(0xFF808080);
                    }else{
                        //rightMonth > todayMonth
                        //Ramadan Jumah
                        if(rightMap.get("week").equals(RamadanViewActivity.this.getResources().getString(R.string.Jumah))){
                            rightDateTV.setTextColor(0xFF00CC00);
                            rightWeekTV.setTextColor(0xFF00CC00);
                            rightStartTimeTV.setTextColor(0xFF00CC00);
                            rightEndTimeTV.setTextColor(0xFF00CC00);
                        }
                    }

                    timeLayout.addView(timeItem);
                }
            }
        });


    }

    @Override
    protected void connectOutlets()
    {
        // overallLayout is a field of the parent class; it is assigned here together with this
        // screen's own views.
        overallLayout = (RelativeLayout)findViewById(R.id.ramadan_view_activity_overall);
        ramadanTopLayout = (RelativeLayout)findViewById(R.id.ramadan_top_layout);
        ramadanMidLayout = (RelativeLayout)findViewById(R.id.ramadan_mid_layout);
        addressTextView = (TextView)findViewById(R.id.ramadan_view_address);
        ramadanHeaderLayout = (RelativeLayout)findViewById(R.id.ramadan_view_header_out_layout);
        timeLayout = (LinearLayout)findViewById(R.id.ramadan_view_activity_content_linear_layout);
        ramadanActivityScrollView = (ScrollView)findViewById(R.id.ramadan_view_activity_scroll_view);

        shareImageView  = (ImageView)findViewById(R.id.ramadan_view_share);
        searchImageView = (ImageView)findViewById(R.id.ramadan_view_search);

        shareImageView.setOnClickListener(this);
        searchImageView.setOnClickListener(this);
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        super.setTopBarLeftButtonAction();
        ImageView imageView = (ImageView)findViewById(R.id.ramadan_view_back_arrow_image_view);
        // The back arrow just closes this screen.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RamadanViewActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ramadan_view_share:
                // Share works only after the table has rows, so an empty timetable is never
                // captured.
                if(timeLayout.getChildCount()>0){
                    Bitmap screenshotBitmap = getScreenshotBitmap();
                    // The bitmap is stored through PassImageHelper before ShareImageActivity
                    // starts; the intent itself carries no extras.
                    PassImageHelper.saveInstantScreenshot(RamadanViewActivity.this,screenshotBitmap);
                    Intent intent = new Intent(this, ShareImageActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ramadan_view_search:
                Intent it = new Intent(this,RamadanCityActivity.class);
                // The chosen city comes back in onActivityResult.
                startActivityForResult(it,ramadanCityActivityRequestCode);
                break;
            default:break;
        }
    }

    /**
     * Empty body; the city choice arrives through onActivityResult instead.
     */
    @Override
    public void selectCity(String city) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read only after both codes match. The picker must put the chosen name under the
        // "city" extra.
        if(requestCode == ramadanCityActivityRequestCode
           && resultCode == ramadanCityActivityResultCode){
            String city = data.getStringExtra("city");
            // A null or empty name keeps the current city and table.
            if(city!=null && city.length()>0){
                currentCityName = city;
                System.out.println("-----city---city---city----"+city);
                addressTextView.setText(currentCityName + "-" + RamadanViewActivity.this.getResources().getString(R.string.ramadan_schedule));
                getDataFromServer();//获得斋月数据
            }
        }
    }

    public Bitmap loadBitmapEveryLayout(ViewGroup view){
        // The bitmap is sized to the view's current width and height, so the view must already be
        // laid out. The white fill gives transparent areas a white background.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap); //设置背景
        c.drawColor(Color.WHITE);
        view.draw(c);
        return bitmap;
    }

    //只对斋月的topLayout、midLayout、timeLayout截图

    public Bitmap getScreenshotBitmap(){

        // The three captures are stacked top, middle, then table. The merged width is the top
        // layout's width and the height is the sum of the three. Example: heights 200, 300 and
        // 1500 give a 2000 px tall image with the table drawn from y=500.
        Bitmap topLayoutBitmap  = loadBitmapEveryLayout(ramadanTopLayout);
        Bitmap midLayoutBitmap  = loadBitmapEveryLayout(ramadanMidLayout);
        Bitmap timeLayoutBitmap = loadBitmapEveryLayout(timeLayout);

        int mergeHeight = topLayoutBitmap.getHeight()+midLayoutBitmap.getHeight()+timeLayoutBitmap.getHeight();
        Bitmap mergeBitmap =  Bitmap.createBitmap(topLayoutBitmap.getWidth(),
                                                  mergeHeight,
                                                  Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergeBitmap); //设置背景
        canvas.drawColor(Color.WHITE);

        canvas.drawBitmap(topLayoutBitmap,0,0,null);
        canvas.drawBitmap(midLayoutBitmap,0,topLayoutBitmap.getHeight(),null);
        canvas.drawBitmap(timeLayoutBitmap,0,topLayoutBitmap.getHeight()+midLayoutBitmap.getHeight(),null);

        RelativeLayout mergeLayout = new RelativeLayout(this);
        mergeLayout.layout(0,0,ramadanTopLayout.getWidth(),ramadanTopLayout.getHeight()+ramadanMidLayout.getHeight()+timeLayout.getHeight());
        mergeLayout.draw(canvas);
        // The merged image goes through the inherited getResizedBitmap with 512 before it is
        // stored.
        return getResizedBitmap(mergeBitmap, 512);
    }

    /**
     * Empty callbacks; this screen uses only the address info.
     */
    @Override
    public void locationHelperGotCoordinate(double latitude, double longitude, double altitude) {

    }

    @Override
    public void locationHelperGotHeading(double heading) {

    }

    @Override
    public void locationHelperGotMeccaDirection(double direction) {

    }

    @Override
    public void locationHelperGotAddressInfo(JSONObject json) {
        try {
            // Only the first result's address_components are read. An empty or missing results
            // array throws JSONException, which is caught below, so no city is set and no request
            // is sent.
            JSONArray arr = json.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject c = arr.getJSONObject(i);
                JSONArray types = c.getJSONArray("types");
                // Components with a single type are skipped. A city needs both locality and
                // political; a country needs both country and political.
                if(types.length()>1){
                    Boolean hasLocality = false;
                    Boolean hasCountry = false;
                    Boolean hasPolitical = false;
                    for (int j=0; j<types.length(); j++) {
                        String tStr = types.getString(j);
                        if(tStr.equals("locality")){
                            hasLocality = true;
                        }
                        if(tStr.equals("country")){
                            hasCountry = true;
                        }
                        if(tStr.equals("political")){
                            hasPolitical = true;
                        }
                    }
                    if(hasLocality && hasPolitical){
                        String lName = c.getString("long_name");
                        this.currentCityName = lName;
                        // Saved so that the next launch reuses this name and skips the location
                        // lookup.
                        UserSettingsManager.saveLatestCityName(this,currentCityName);
                        //需要在主线程更新UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("---222---currentCityName---currentCityName---" + currentCityName);
                                addressTextView.setText(currentCityName + "-" + RamadanViewActivity.this.getResources().getString(R.string.ramadan_schedule));
                                getDataFromServer();//获得斋月数据
                            }
                        });
                        // Stops at the first city match. A country component listed after the city
                        // is never reached, so the country code is saved only when it comes
                        // earlier in the array.
                        break;
                    }else if(hasCountry && hasPolitical){
                        String cCode = c.getString("short_name");
                        UserSettingsManager.saveLatestCountryCode(this,cCode);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
