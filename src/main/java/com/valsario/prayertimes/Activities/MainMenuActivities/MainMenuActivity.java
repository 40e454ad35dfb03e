/*
 * Drives the app's main screen: a curve of the day's prayer times across the top half of the
 * screen, a moon-phase readout, one start/finish prayer button with status text, and a two-page
 * pager of feature buttons. A location fix arrives in locationHelperGotCoordinate, and
 * updatePinsOnCurve turns it into the shared dates list.
 * checkAndSetPrayButtonWithStatusAndBindAction then compares the current moment with that list and
 * with per-prayer statuses kept by UserSettingsManager, and picks the button's look and its click
 * action. The curve layout's tickingRunnable repeats the time calculation and the status check.
 * Button clicks persist new statuses and write start times or durations to SQLite through
 * savePrayInfo.
 */
package com.valsario.prayertimes.Activities.MainMenuActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelOneActivities.CalendarViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.DirectionViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.MosqueViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.QuranViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.RamadanViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.SettingsViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.StatisticsViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.TimeViewActivity;
import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.Display.BezierLineLayout;
import com.valsario.prayertimes.Display.MainMenuFragment;
import com.valsario.prayertimes.Display.PaintPathLayout;
import com.valsario.prayertimes.Modules.AlarmIntentService;
import com.valsario.prayertimes.Modules.DateHelper;
import com.valsario.prayertimes.Modules.IntegerOnclickListener;
import com.valsario.prayertimes.Modules.LocationHelper;
import com.valsario.prayertimes.Modules.LocationHelperDelegate;
import com.valsario.prayertimes.Modules.MainMenuFragmentDelegate;
import com.valsario.prayertimes.Modules.MainPointLayout;
import com.valsario.prayertimes.Modules.MoonPhase;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.Modules.TrackDataHelper;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Serves as the delegate for menu taps from the pager fragments and for coordinate fixes from
 * LocationHelper.
 */
public class MainMenuActivity extends FunctionLogicActivity implements MainMenuFragmentDelegate, LocationHelperDelegate {

    private LinearLayout ll;
    private PrayTime pHelper;
    private ArrayList<Date> dates;
    private ViewPager mViewPager;
    private MainPointLayout mainPointLayout;
    private ArrayList<MainPointLayout> list;
    private LocationHelper lHelper;
    private BezierLineLayout mBezierLineLayout;
    private ImageButton mainImageButton;
    private RelativeLayout halfLayout;
    private MoonPhase mHelper;
    private TextView mainTextView;
    private TextView prayStatus;
    private TextView mPrayName;
    private TextView prayTime;
    private RelativeLayout overAll;
    private SQLiteHelper dateHelper;
    /**
     * Per-prayer records keyed by the pNames strings, each holding at least "date" and "status".
     * It is reloaded at the start of every status check, and the set*Status helpers write it back
     * whole, so those helpers assume a check has already loaded it.
     */
    private LinkedHashMap<String, HashMap<String, Object>> buttonStatusInfo;
    private HashMap<String, Object> previousInfo;
    /**
     * Snapshot taken at the start of each status check. Countdowns and recorded start times
     * measure against this snapshot, not against the moment of a click.
     */
    private Date currentDate;
    private MyFragmentAdapter pagerAdapter;
    private MediaPlayer imageButtonPlayer;

    /**
     * Formatted start time saved for fajr through maghrib; the isha branch of savePrayInfo stores
     * lastPrayStartTime instead.
     */
    private String CurrentPraystartTime;
    /**
     * Copied from count when a finish button is shown, and later stored as the prayer's duration
     * in seconds.
     */
    private int prayDuration;
    private String currentPray;
    private String lastPrayStartTime;

    /**
     * Stay at zero until the first location fix arrives, so a time calculation run before then
     * uses these zero coordinates.
     */
    double currentLatitude = 0.0;
    double currentLongitude = 0.0;
    double currentAltitude = 0.0;
    /**
     * Defaults used only until loadCalculationMethods replaces them with the saved choices.
     */
    int selectedCalculationMethod = 2;
    int selectedJuristicMethod = 0;

    /**
     * Index-aligned with prayNames and with the dates list. The status map and the switch in
     * savePrayInfo are keyed by these exact strings.
     */
    private String[] pNames = {"fajr", "sunrise", "dhuhr", "asr", "maghrib", "isha"};
    private int[] prayNames = {
            R.string.fajr,
            R.string.sunrise,
            R.string.dhuhr,
            R.string.asr,
            R.string.maghrib,
            R.string.isha
    };

    /**
     * Makes sure AlarmIntentService is started at most once per activity instance, however many
     * location fixes arrive.
     */
    private boolean alarmIsSet = false;
    private String darkTextColor = "#414141";
    private String greenTextColor = "#2CE392";
    /**
     * Seconds elapsed since the stored click time, set by timings. It keeps its old value when no
     * click time is found.
     */
    private int count;
    private boolean isRun = false;
    /**
     * Incremented on finish clicks: prayCount for the prayers handled by the loop, lastPrayCount
     * for isha.
     */
    private int prayCount = 0;
    private int lastPrayCount = 0;

    /**
     * When something has set this, the exit dialog finishes it as well as this activity.
     */
    public static Activity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Must run before addSunTimer, because it creates mBezierLineLayout and assigns its
        // tickingRunnable.
        setupActivity();
        mBezierLineLayout.mPaintPathLayout.addSunTimer();

        Intent intent = getIntent();
        if (intent != null) {
            String str = intent.getStringExtra("jpush");
            System.out.println("--------------7771--------ok+str = " + str);
            // A "jpush" extra equal to "103" opens JpushActivity on top of the menu. Any other
            // value, or no extra, leaves the menu showing.
            if (str != null && str.equals("103")) {

                startActivity(new Intent(this, JpushActivity.class));

            }
        }


    }

    @Override
    protected void onDestroy() {
        // Stops the sun timer and the location updates so neither outlives the activity.
        mBezierLineLayout.mPaintPathLayout.cancelSunTimer();
        lHelper.stopLocationService();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved flag forces a full recalculation when returning to this screen, for example
        // after settings have changed.
        Boolean needUpdatePrayerTimes = UserSettingsManager.getNeedUpdatePrayerTimes(MainMenuActivity.this);
        Log.v("check need update times", String.valueOf(needUpdatePrayerTimes));
        if (needUpdatePrayerTimes)
            updatePinsOnCurve();

        // A fresh adapter is set on every resume, which rebuilds both menu pages.
        pagerAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        System.out.println("---------------------viewPager missing");
        mViewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void setupActivity() {
        // Reads halfLayout, ll and mViewPager, so the views found in connectOutlets must be
        // assigned before this body runs.
        super.setupActivity();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The curve area takes exactly half the screen height; for example, 1920 pixels gives a
        // 960-pixel top layout.
        float halfHei = displayMetrics.heightPixels / 2.0f;

        dateHelper = new SQLiteHelper(MainMenuActivity.this);

        RelativeLayout.LayoutParams upHalf = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)halfHei);
        upHalf.setMargins(0,0,0,0);

        mBezierLineLayout = new BezierLineLayout(MainMenuActivity.this);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mBezierLineLayout.setLayoutParams(rl);
        halfLayout.setLayoutParams(upHalf);
        halfLayout.addView(mBezierLineLayout);

        pHelper = new PrayTime();

        // get location information
        lHelper = new LocationHelper(MainMenuActivity.this);
        lHelper.lDelegate = this;
        // Coordinates come back asynchronously through locationHelperGotCoordinate, which stops
        // the service after the first fix.
        lHelper.startLocationService();

        list = new ArrayList<>();

        // Creates one indicator dot per pager page. The count of two must match getCount in
        // MyFragmentAdapter and the cases in selectPagerPoint.
        for (int i = 0; i < 2; i++) {
            mainPointLayout = new MainPointLayout(MainMenuActivity.this);
            ll.addView(mainPointLayout);
            ll.setGravity(Gravity.CENTER);

            list.add(mainPointLayout);
        }

        selectPagerPoint(0);

        pagerAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // Keeps both pages alive while swiping, since the pager has only two.
        mViewPager.setOffscreenPageLimit(2);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the indicator dots in step with the page the user swipes to.
                selectPagerPoint(i);
                System.out.println("-----this is  "+i+"  page----");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBezierLineLayout.tickingRunnable = new Runnable() {
            @Override
            public void run() {
                // Whatever thread calls tickingRunnable, the work is posted to the UI thread,
                // because the status check updates views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Date date = new Date();
                        double timezone = pHelper.getBaseTimeZone();
                        // Re-reads the saved methods on each tick, so a settings change affects
                        // the next tick.
                        loadCalculationMethods();
                        LinkedHashMap<String, Date> prayerTimesInfo = pHelper.getPrayerTimes(date, currentLatitude, currentLongitude, currentAltitude, timezone, selectedCalculationMethod, selectedJuristicMethod);


                        int i = 0;
                        dates = new ArrayList<>();

                        for (String key : prayerTimesInfo.keySet()) {
                            // The entry at position 4 of the calculator's ordered map is dropped,
                            // as in updatePinsOnCurve. The status check reads dates.get(0) to
                            // dates.get(5), so the remaining entries must number at least six and
                            // follow the pNames order.
                            if (i != 4) {
                                Date d = prayerTimesInfo.get(key);
                                dates.add(d);
                            }

                            i++;
                        }

                        checkAndSetPrayButtonWithStatusAndBindAction(dates);
                    }
                });
            }
        };

    }

    /**
     * Both dots are reset to gray first, so only the selected page's dot ends up dark. An index
     * other than 0 or 1 leaves both gray.
     */
    private void selectPagerPoint(int i) {
        list.get(0).view.setImageResource(R.drawable.settings_help_viewpager_gray);
        list.get(1).view.setImageResource(R.drawable.settings_help_viewpager_gray);

        switch (i) {
            case 0:
                list.get(0).view.setImageResource(R.drawable.main_interface_viewpager_blackpoint);
                break;
            case 1:
                list.get(1).view.setImageResource(R.drawable.main_interface_viewpager_blackpoint);
                break;
        }
    }

    @Override
    protected void connectOutlets() {
        super.connectOutlets();

        overAll = (RelativeLayout) findViewById(R.id.main_menu_overall_layout);
        mViewPager = (ViewPager) findViewById(R.id.main_menu_view_pager);

        ll = (LinearLayout)findViewById(R.id.main_menu_point_layout);
        halfLayout = (RelativeLayout)findViewById(R.id.main_menu_top_half_layout);
        mainImageButton = (ImageButton)findViewById(R.id.main_button);
        mainTextView = (TextView)findViewById(R.id.main_button_text);

        prayStatus = (TextView)findViewById(R.id.main_menu_moon_phase_tv);
        mPrayName = (TextView)findViewById(R.id.main_menu_pray_name);
        prayTime = (TextView)findViewById(R.id.main_menu_pray_time);

        // The moon-phase helper is created here, so setMoon depends on this method having run.
        mHelper = new MoonPhase();
    }

    /**
     * Shows the moon's illumination as a percentage and picks a numbered image for it.
     */
    private void setMoon(Date date) {
        double brightPercent = mHelper.getPhaseForDate(date);

        TextView textView = (TextView)findViewById(R.id.main_menu_moon_phase_label);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Knockout-HTF29-JuniorLiteweight.otf");
        textView.setTypeface(tf);
        // The label keeps two decimals, while the image below uses only the whole part.
        textView.setText(String.format("%.2f", Math.abs(brightPercent)) + "%");

        int num = (int)Math.abs(brightPercent);

        // Raising 0 to 1 means a reading below 1% still maps to image 001. For example, 42.7
        // becomes 42 and the resource name moon_phase_042.
        if (num == 0)
            num = 1;

        String url = "drawable/moon_phase_" + String.format("%03d", num);

        int imageResourse = getResources().getIdentifier(url, null, getPackageName());

        ImageView imageView = (ImageView)findViewById(R.id.main_menu_moon_phase);

        Drawable image;
        // The overload that takes a theme was added in API 21, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT < 21) {
            image = getResources().getDrawable(imageResourse);
        } else {
            image = getResources().getDrawable(imageResourse, null);
        }

        imageView.setImageDrawable(image);
    }

    @Override
    public void mainMenuFragmentDidSelectItem(int fragmentIndex, int buttonIndex) {
        System.out.println("fragment idx: " + fragmentIndex + "     buttonIndex: " + buttonIndex );

        Intent it = null;

        if (fragmentIndex == 0) {
            if (buttonIndex == 0) {
                it = new Intent(MainMenuActivity.this, TimeViewActivity.class);
            } else if (buttonIndex == 1) {
                it = new Intent(MainMenuActivity.this, DirectionViewActivity.class);
            } else if (buttonIndex == 2) {
                it = new Intent(MainMenuActivity.this, MosqueViewActivity.class);
            } else if (buttonIndex == 3) {
                it = new Intent(MainMenuActivity.this, QuranViewActivity.class);
            } else if (buttonIndex == 4) {
                it = new Intent(MainMenuActivity.this, CalendarViewActivity.class);
            } else if (buttonIndex == 5) {
                it = new Intent(MainMenuActivity.this, StatisticsViewActivity.class);
            }
        } else if (fragmentIndex == 1) {
            if (buttonIndex == 0) {
                it = new Intent(MainMenuActivity.this, SettingsViewActivity.class);
            } else if (buttonIndex == 1) {
                it = new Intent(MainMenuActivity.this, RamadanViewActivity.class);
            }
        }

        if (it != null) {
            startActivity(it);
        }
    }

    /**
     * Chooses one of three periods from the current time and the dates list, then sets the status
     * text, the countdown or elapsed time, and the main button's look and click action. The
     * periods are before the first time, between the first and last time, and after the last time
     * until midnight. The result depends on each prayer's saved status: start shows a start
     * button, finish shows a finish button, and any other value hides the button.
     */
    public void checkAndSetPrayButtonWithStatusAndBindAction(ArrayList<Date> dates) {
        // 起始頁 結束頁  下一個禱告 最後禱告  設定status

        currentDate = new Date();
        // If no status map has been saved, the method changes nothing on screen.
        buttonStatusInfo = UserSettingsManager.getMainImageButtonStatus(MainMenuActivity.this);

        if (buttonStatusInfo != null) {
            for (int i = 0; i < pNames.length; i++) {
                HashMap<String, Object> tempPrayInfo = buttonStatusInfo.get(pNames[i]);
                // prayer has prayer time and other info and current status
                // e.g. "fajr": ["date": someDate, "pname" : "fajr", "status": "start"]
                // possible status: start pray, end pray, next pray has not come, last pray

                Date pd = dates.get(i);
                // Fresh times are put into the loaded map in memory. They reach storage only when
                // a status helper later saves the whole map.
                tempPrayInfo.put("date", pd);
            }

            // The middle period includes both ends, so a time exactly equal to the last entry is
            // handled here and not by the after-isha branch.
            if (currentDate.getTime() >= dates.get(0).getTime() && currentDate.getTime() <= dates.get(dates.size()-1).getTime()) {
                // Between sunrise and dhuhr no button is offered. countDown(2) would target
                // dates.get(3), but its window rule redirects the countdown to dhuhr at
                // dates.get(2).
                if (currentDate.getTime() >= dates.get(1).getTime()  && currentDate.getTime() < dates.get(2).getTime()) {
                    setViewVisibility(false);
                    prayStatus.setText(getResources().getString(R.string.prayer_status_title_next));
                    mPrayName.setVisibility(View.VISIBLE);
                    prayTime.setVisibility(View.VISIBLE);
                    mPrayName.setText(getResources().getString(R.string.dhuhr));
                    countDown(2);
                } else {
                    // Looks for the first prayer time at or after now whose previous time is at or
                    // before now, so the previous prayer is the one in progress. Index 0 has no
                    // predecessor and index 2 is covered by the sunrise branch above, so both only
                    // hide the button and continue.
                    for (int i = 0; i < pNames.length; i++) {
                        if (i == 0 || i == 2) {
                            setViewVisibility(false);
                        } else {
                            String prayName = pNames[i];
                            HashMap<String, Object> nextInfo = buttonStatusInfo.get(prayName);
                            Date nD = (Date) nextInfo.get("date");

                            if (nD.getTime() >= currentDate.getTime()) {


                                // Index 3 (asr) looks back to index 2 (dhuhr), so the dhuhr period
                                // runs until asr.
                                String previousKey = pNames[i-1];
                                previousInfo = buttonStatusInfo.get(previousKey);
                                Date pD = (Date) previousInfo.get("date");

                                if (currentDate.getTime() >= pD.getTime()) {
                                    String previousStatus = (String) previousInfo.get("status");

                                    if (previousStatus.equals(UserSettingsManager.Main_Menu_Pray_Button_Start)) {
                                        setViewVisibility(true);
                                        // A previous prayer still marked as started shows a start
                                        // button. prayTime is hidden because no timing has begun.
                                        startPray();
                                        prayStatus.setText(getResources().getString(R.string.prayer_status_title_in));
                                        prayTime.setVisibility(View.INVISIBLE);

                                        if (pNames[i] == "dhuhr") {
                                            mPrayName.setText(prayNames[3]);
                                        } else {
                                            mPrayName.setText(prayNames[i-1]);
                                        }

                                        final int nJ = i;

                                        // The index is passed in as params[0], so inside the
                                        // listener params[0] - 1 is the prayer being started.
                                        mainImageButton.setOnClickListener(new IntegerOnclickListener(new Integer[]{nJ}) {
                                            @Override
                                            public void onClick(View view) {
                                                endPray();

                                                prayStatus.setText(getResources().getString(R.string.prayer_status_title_in));
                                                prayTime.setVisibility(View.VISIBLE);

                                                mPrayName.setText(prayNames[params[0]-1]);

                                                // Marking the prayer finished and saving the map
                                                // means the next check, on a later tick or resume,
                                                // shows the finish button instead.
                                                setPreviousKeyStatus(params[0]-1, true);

                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZZ");
                                                currentPray = pNames[params[0] - 1];
                                                // The start time comes from the currentDate snapshot
                                                // of the last check, not from the moment of the
                                                // click.
                                                CurrentPraystartTime = dateFormat.format(currentDate);

                                                System.out.println("-------------currentPray = "+currentPray);
                                                System.out.println("-------------CurrentPraystartTime = "+CurrentPraystartTime);

                                                if(currentPray != null){
                                                    savePrayInfo(1);
                                                }

                                                // Shows the elapsed time since the click time stored
                                                // in the database, if one is found.
                                                timings(currentPray);
                                            }
                                        });

                                        // Returns so that later loop passes cannot overwrite the
                                        // views just set.
                                        return;
                                    } else if (previousStatus.equals(UserSettingsManager.Main_Menu_Pray_Button_Finish)) {
                                        setViewVisibility(true);
                                        endPray();

                                        prayStatus.setText(getResources().getString(R.string.prayer_status_title_in));
                                        mPrayName.setText(prayNames[i-1]);

                                        // Fills count with the seconds since the stored start,
                                        // which becomes the duration saved when the finish button
                                        // is pressed.
                                        timings(pNames[i-1]);

                                        prayDuration = count;

                                        System.out.println("----------------prayDuration  = " +prayDuration);
                                        final  int nJ = i ;
                                        mainImageButton.setOnClickListener(new IntegerOnclickListener(new Integer[]{nJ}) {
                                            @Override
                                            public void onClick(View view) {

                                                prayCount++;
                                                // Disappear is neither start nor finish, so later
                                                // checks in this period fall into the branch that
                                                // hides the button.
                                                setPreviousKeyStatus(params[0]-1, false);
                                                setViewVisibility(false);

                                                // After fajr the next named prayer skips sunrise.
                                                // For example, with params[0] = 1, prayNames[2]
                                                // (dhuhr) is shown.
                                                if (pNames[params[0]-1] == "fajr") {
                                                    mPrayName.setText(prayNames[params[0]+1]);
                                                } else {
                                                    mPrayName.setText(prayNames[params[0]]);
                                                }

                                                prayStatus.setText(getResources().getString(R.string.prayer_status_title_next));
                                                // Counts down to dates.get(params[0]), or to dhuhr
                                                // when the current time lies between fajr and dhuhr.
                                                countDown(params[0]-1);

                                                currentPray = pNames[params[0] - 1];

                                                if(currentPray != null){
                                                    savePrayInfo(2);
                                                }
                                            }
                                        });

                                        return;
                                    } else {
                                        // A status that is neither start nor finish means the
                                        // previous prayer is done or dismissed, so only the next
                                        // prayer and its countdown are shown.
                                        setViewVisibility(false);
                                        if (pNames[i - 1] == "fajr") {
                                            mPrayName.setText(prayNames[i+1]);
                                        }else {
                                            mPrayName.setText(prayNames[i]);
                                        }
                                        prayStatus.setText(getResources().getString(R.string.prayer_status_title_next));

                                        // Keeps countDown's dates.get(i) read inside the list.
                                        if (i <= dates.size() - 1) {
                                            countDown(i - 1);
                                        }


                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (currentDate.getTime() >= dates.get(dates.size()-1).getTime()) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dates.get(dates.size() - 1).getTime());
                // Builds the following midnight: the day after the last time, at 00:00:00.
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                Date tomorrow = cal.getTime();

                System.out.println("-------- tomorrow: " + tomorrow );

                // Only the time before one second short of that midnight is handled. Later moments
                // leave the views as they were.
                if (currentDate.getTime() <= tomorrow.getTime() - 1000) {
                    System.out.println("-------- not return: " + tomorrow + "   current day: " + currentDate);

                    HashMap<String, Object> currentInfo = buttonStatusInfo.get("isha");
                    String currentStatus = (String) currentInfo.get("status");

                    if (currentStatus.equals(UserSettingsManager.Main_Menu_Pray_Button_Start)) {
                        setViewVisibility(true);
                        startPray();

                        prayStatus.setText(getResources().getString(R.string.prayer_status_title_in));
                        mPrayName.setText(prayNames[5]);
                        prayTime.setText("");

                        // A plain listener is enough here because the prayer is fixed at isha.
                        mainImageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                prayStatus.setText(getResources().getString(R.string.prayer_status_title_in));

                                setViewVisibility(true);
                                endPray();

                                setTheLastPrayStatus(true);

                                Date date = new Date();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZZ");
                                // Isha's start time is the actual click time, kept in
                                // lastPrayStartTime, which the isha branch of savePrayInfo stores.
                                lastPrayStartTime = dateFormat.format(date);

                                System.out.println("------------------lastPrayStartTime = "+lastPrayStartTime);

                                currentPray = pNames[5];
                                CurrentPraystartTime = dateFormat.format(currentDate);
                                if(currentPray != null){
                                    savePrayInfo(1);
                                }

                                timings("isha");
                            }
                        });
                    } else if (currentStatus.equals(UserSettingsManager.Main_Menu_Pray_Button_Finish)) {
                        setViewVisibility(true);
                        endPray();

                        timings("isha");

                        prayDuration = count;

                        mainImageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setViewVisibility(false);

                                setTheLastPrayStatus(false);

                                // Clears the name and time and shows the no-prayer title, because
                                // nothing follows isha today.
                                setPraySomething();

                                currentPray = pNames[5];

                                lastPrayCount++;

                                if(currentPray != null){
                                    savePrayInfo(2);
                                }
                            }
                        });
                    } else {

                        setViewVisibility(false);
                        setPraySomething();
                    }
                }

            } else {
                // Before the first time of the day, every status is reset to start, which begins
                // the next day's cycle. countDown(-1) then targets dates.get(0), the first prayer.
                setAllPrayStatusIsStart();
                setViewVisibility(false);
                prayStatus.setText(getResources().getString(R.string.prayer_status_title_next));
                mPrayName.setText(prayNames[0]);
                countDown(-1);
                return;
            }
        }
    }

    /**
     * Builds one record (date parts, time-zone text, location, and either a start time or a
     * duration for currentPray), saves it through SQLiteHelper and sends it as a "statistics"
     * event. Situation 1 records a start and situation 2 a duration. Any other value adds no
     * prayer key. currentPray must be non-null because the switch is on a String.
     */
    private void savePrayInfo(int situation) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZZ");
        String str = dateFormat.format(date);
        System.out.println("------------------Str =" + str);
        // The first 19 characters follow yyyy-MM-ddTHH:mm:ss, so characters 0–3 are the year, 5–6
        // the month and 8–9 the day. Everything from character 19 onward is the zone offset.
        String year = str.substring(0,4);
        String month = str.substring(5,7);
        String day = str.substring(8,10);
        String timezone = str.substring(19);
        System.out.println("--------------year month day timeZone =   "+year+month+day+timezone);

        // Prefers the last saved fix and falls back to the in-memory coordinates, which stay zero
        // before any fix.
        Double[] location = UserSettingsManager.getLatestLocation(this);
        if (location == null) {
            location = new Double[]{currentLatitude, currentLongitude, currentAltitude};
        }
        Double latitude = location[0];
        Double longitude = location[1];
        Double altitude = location[2];

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("year",Integer.valueOf(year));
        map.put("month", Integer.valueOf(month));
        map.put("day",Integer.valueOf(day));
        map.put("timezone",timezone);
        map.put("latitude",latitude);
        map.put("longitude",longitude);
        map.put("altitude",altitude);

        System.out.println("currentPray" + ": " + currentPray);
        System.out.println("CurrentPraystartTime" + ": " + CurrentPraystartTime);
        System.out.println("prayCount" + ": " + prayCount);
        System.out.println("situation" + ": " + situation);

        switch (currentPray) {
            case "fajr":
                if (situation == 1) {
                        map.put("fajr_start",CurrentPraystartTime);
                } else if (situation == 2) {
                        map.put("fajr_duration",prayDuration);
                }
                break;
            case "dhuhr":
                if (situation == 1) {
                        map.put("dhuhr_start", CurrentPraystartTime);
                } else if (situation == 2) {
                        map.put("dhuhr_duration", prayDuration);
                }
                break;
            case "asr":
                if (situation == 1) {
                        map.put("asr_start",CurrentPraystartTime);
                } else if (situation == 2) {
                        map.put("asr_duration",prayDuration);
                }
                break;
            case "maghrib":
                if (situation == 1) {
                        map.put("maghrib_start",CurrentPraystartTime);
                } else if (situation == 2) {
                        map.put("maghrib_duration",prayDuration);
                }
                break;
            // Every name not matched above, isha and also sunrise, is stored under the isha keys.
            // The isha start uses lastPrayStartTime, not CurrentPraystartTime.
            default:
                if (situation == 1) {
                        map.put("isha_start",lastPrayStartTime);
                } else if (situation == 2) {
                        map.put("isha_duration",prayDuration);
                }
                break;

        }

        // The database is opened just for this write and closed straight after.
        dateHelper.openDB();
        dateHelper.savePrayTime(map);
        dateHelper.closeDB();

        System.out.println("----------------------map.size =  " +map.size());
        HashMap<String, String> convertedMap = new

                HashMap<String, String>();

        for(
                String k

                        : map.

                        keySet()

                )

        {
            Object v = map.get(k);

            // Every value is turned into text for the tracking call, so none may be null.
            String vStr = v.toString();

            convertedMap.put(k, vStr);
        }

        if (convertedMap.size() >
                0

                )

        {
            TrackDataHelper.trackEvent(MainMenuActivity.this, "statistics", "android", convertedMap);
        }
    }

    private void setPraySomething() {
        prayStatus.setText(getResources().getString(R.string.prayer_status_title_no));
        mPrayName.setText("");
        prayTime.setText("");
    }

    /**
     * Sets the prayer at index i to finish (true) or disappear (false) and saves the whole status
     * map, including the dates put in by the last check.
     */
    private void setPreviousKeyStatus(int i, Boolean flag) {
        String previousKey = pNames[i];
        HashMap<String, Object> previousInfo = buttonStatusInfo.get(previousKey);
        System.out.println("setPreviousKeyStatus: " + i + "  " + flag);

        if (flag) {
            previousInfo.put("status", UserSettingsManager.Main_Menu_Pray_Button_Finish);
        } else {
            previousInfo.put("status", UserSettingsManager.Main_Menu_Pray_Button_Disappear);
        }

        buttonStatusInfo.put(previousKey, previousInfo);
        UserSettingsManager.saveMainImageButtonStatus(MainMenuActivity.this, buttonStatusInfo);
    }

    /**
     * Same as setPreviousKeyStatus but fixed to isha, for the after-isha period.
     */
    private void setTheLastPrayStatus(Boolean flag) {
        HashMap<String, Object> currentInfo = buttonStatusInfo.get("isha");
        System.out.println("setTheLastPrayStatus: " + flag);

        if (flag) {
            currentInfo.put("status", UserSettingsManager.Main_Menu_Pray_Button_Finish);
        } else {
            currentInfo.put("status", UserSettingsManager.Main_Menu_Pray_Button_Disappear);
        }

        buttonStatusInfo.put("isha", currentInfo);
        UserSettingsManager.saveMainImageButtonStatus(MainMenuActivity.this, buttonStatusInfo);
    }

    private void setAllPrayStatusIsStart() {
        System.out.println("setAllPrayStatusIsStart");
        for (int i = 0; i < pNames.length; i ++) {
            HashMap<String, Object> currentInfo = buttonStatusInfo.get(pNames[i]);
            currentInfo.put("status", UserSettingsManager.Main_Menu_Pray_Button_Start);
            buttonStatusInfo.put(pNames[i], currentInfo);
        }

        UserSettingsManager.saveMainImageButtonStatus(MainMenuActivity.this, buttonStatusInfo);
    }


    /**
     * GONE rather than INVISIBLE, so the hidden button and its label take no layout space.
     */
    private void setViewVisibility(Boolean flag) {
        if (flag) {
            mainImageButton.setVisibility(View.VISIBLE);
            mainTextView.setVisibility(View.VISIBLE);
        } else {
            mainImageButton.setVisibility(View.GONE);
            mainTextView.setVisibility(View.GONE);
        }
    }

    private void startPray() {
        mainTextView.setText(getResources().getString(R.string.main_menu_activity_start_pray_button_title));
        mainImageButton.setBackgroundResource(R.drawable.main_interface_start_pray_button);
        mainTextView.setTextColor(Color.WHITE);
    }

    private void endPray() {
        mainTextView.setText(getResources().getString(R.string.main_menu_activity_finish_pray_button_title));
        mainImageButton.setBackgroundResource(R.drawable.main_interface_end_pray_button);
        mainTextView.setTextColor(Color.BLACK);
    }

    /**
     * Shows the time until dates.get(i + 1); i ranges from -1 (fajr) to one below the list's last
     * index. Because the difference is absolute, a passed time still shows a positive value. For
     * example, a difference of 5,400,000 ms gives 5400 seconds.
     */
    private void countDown(int i) {
        if (dates != null && dates.size() > 0) {
            long then = dates.get(i + 1).getTime();
            long now = currentDate.getTime();
            long diff = Math.abs(then - now) / 1000;
            prayTime.setTextColor(Color.parseColor(darkTextColor));
            mPrayName.setTextColor(Color.parseColor(darkTextColor));

            // Strictly between fajr and dhuhr the countdown always targets dhuhr, whatever i is.
            if (currentDate.getTime() > dates.get(0).getTime() && currentDate.getTime() < dates.get(2).getTime()) {
                long diffs = Math.abs(dates.get(2).getTime() - currentDate.getTime()) / 1000;
                prayTime.setText(DateHelper.convertSecondsToHourMinuteSecondFormat((int) diffs));
            } else {
                prayTime.setText(DateHelper.convertSecondsToHourMinuteSecondFormat((int) diff));
            }

        }
    }

    /**
     * Looks up today's stored click time for pName and shows the seconds elapsed since it in
     * green. With no stored time, the text and count stay unchanged.
     */
    private void timings(String pName) {
        Date date = new Date();
        dateHelper.openDB();
        Date d = dateHelper.getPrayClickedTime(date, pName);

        if (d != null) {
            long diffSeconds = (date.getTime() - d.getTime()) / 1000;

            prayTime.setText(DateHelper.convertSecondsToHourMinuteSecondFormat((int) diffSeconds));
            prayTime.setTextColor(Color.parseColor(greenTextColor));
            mPrayName.setTextColor(Color.parseColor(greenTextColor));

            count = (int) diffSeconds;
        }
        dateHelper.closeDB();
    }

    @Override
    public void locationHelperGotCoordinate(double latitude, double longitude, double altitude) {
        // One fix is enough, so updates are stopped at once.
        lHelper.stopLocationService();

        currentLatitude = latitude;
        currentLongitude = longitude;
        currentAltitude = altitude;

        System.out.println("lat: " + latitude + "  lon: " + longitude);
        // Saving the fix lets savePrayInfo and later sessions use it when this activity has no fix
        // yet.
        UserSettingsManager.saveLatestLocation(MainMenuActivity.this, currentLatitude, currentLongitude, currentAltitude);

        // Recomputes times with the new coordinates, which replaces the zero-coordinate values
        // used before the fix.
        updatePinsOnCurve();

        if (!alarmIsSet) {
            alarmIsSet = true;

            // set alarm after location service return location
            System.out.println("alarm !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // The alarm service starts only after real coordinates have been saved.
            Intent testIntentService = new Intent(this, AlarmIntentService.class);
            startService(testIntentService);
        }
    }

    @Override
    public void locationHelperGotHeading(double heading) {

    }

    @Override
    public void locationHelperGotMeccaDirection(double direction) {

    }

    @Override
    public void locationHelperGotAddressInfo(JSONObject json) {

    }

    // check user deny location service permission
    private void checkLocationPermission() {
        Double[] coords = UserSettingsManager.getLatestLocation(MainMenuActivity.this);

        if (coords == null || coords.length == 0) {

            AlertDialog.Builder aBuilder = new AlertDialog.Builder(MainMenuActivity.this);
            aBuilder.setMessage(R.string.location_permission_message).setCancelable(false)
                    .setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent();
                            intent.setAction(
                                    "android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = aBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Index 0 holds the calculation method and index 1 the juristic method, in the form
     * PrayTime.getPrayerTimes expects.
     */
    private void loadCalculationMethods() {
        int[] methodIndexes = UserSettingsManager.getCalculationMethods(MainMenuActivity.this);
        selectedCalculationMethod = methodIndexes[0];
        selectedJuristicMethod = methodIndexes[1];
    }

    /**
     * Rebuilds the dates list, passes it to the curve with its image views and a light-gray line,
     * updates the moon for now, and re-runs the button status check. currentDate is reset before
     * setMoon and is reset again inside the check.
     */
    private void updatePinsOnCurve() {
        Date date = new Date();
        double timezone = pHelper.getBaseTimeZone();
        loadCalculationMethods();
        LinkedHashMap<String, Date> prayerTimesInfo = pHelper.getPrayerTimes(date, currentLatitude, currentLongitude, currentAltitude, timezone, selectedCalculationMethod, selectedJuristicMethod);

        int i = 0;
        dates = new ArrayList<>();

        for (String key : prayerTimesInfo.keySet()) {
            if (i != 4) {
                Date d = prayerTimesInfo.get(key);
                dates.add(d);
            }

            i++;
        }

        mBezierLineLayout.setPrayDates(dates);

        mBezierLineLayout.addImageViewLayout();

        HashMap<String, Object> hm = new HashMap<>();
        hm.put(PaintPathLayout.Paint_Path_Layout_Line_Color_Key, Color.LTGRAY);
        mBezierLineLayout.changeColor(hm);

        currentDate = new Date();

        setMoon(currentDate);

        checkAndSetPrayButtonWithStatusAndBindAction(dates);
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(MainMenuActivity.this);
        // Setting cancelable to false means only the two buttons can close the dialog.
        aBuilder.setMessage(getResources().getString(R.string.ask_exit_app)).setCancelable(false)
                .setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // finish current activity
                        finish();

                        if (mainActivity != null) {
                            mainActivity.finish();
                        }

                        // Ends the whole process after both activities are finished, not just this
                        // screen.
                        System.exit(0);
                    }
                }).setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = aBuilder.create();
        alertDialog.show();
    }

    /**
     * Supplies the two menu pages. Each call creates a new fragment and gives it its page index
     * and this activity as delegate, so taps reach mainMenuFragmentDidSelectItem.
     */
    class MyFragmentAdapter extends FragmentStatePagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MainMenuFragment mmf = new MainMenuFragment();
            mmf.fragmentIndex = position;
            mmf.mmfDelegate = MainMenuActivity.this;

            if (mmf.fragmentIndex == 0) {
                // Icon and name arrays must stay parallel and in the button order handled by
                // mainMenuFragmentDidSelectItem.
                mmf.imageIcons = new int[] {
                        R.drawable.main_interface_view_button_time,
                        R.drawable.main_interface_view_button_direction,
                        R.drawable.main_interface_view_button_mosque,
                        R.drawable.main_interface_view_button_quran,
                        R.drawable.main_interface_view_button_calendar,
                        R.drawable.main_interface_view_button_statistics
                };

                mmf.iconNames = new int[] {
                        R.string.menu_button_name_time,
                        R.string.menu_button_name_direction,
                        R.string.menu_button_name_mosques,
                        R.string.menu_button_name_quran,
                        R.string.menu_button_name_calendar,
                        R.string.menu_button_name_statistics
                };
            } else if (mmf.fragmentIndex == 1) {
                mmf.imageIcons = new int[] {
                        R.drawable.main_interface_view_button_settings,
                        R.drawable.main_interface_view_button_ramadan
                };

                mmf.iconNames = new int[] {
                        R.string.menu_button_name_settings,
                        R.string.menu_button_name_ramadan
                };
            }

            System.out.println("fragment :" + mmf + "mmf.fragmentIndex :" + mmf.fragmentIndex);
            return mmf;
        }

        @Override
        public int getCount() {
            // Must match the two indicator dots built in setupActivity and the two cases in
            // selectPagerPoint.
            return 2;
        }
    }
}
