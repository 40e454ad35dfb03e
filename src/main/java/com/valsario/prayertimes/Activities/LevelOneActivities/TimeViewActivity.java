/*
 * Drives the main prayer-times screen: an analog clock with the current prayer status and a live
 * digital counter, the Gregorian and Islamic dates, moon phase, city and weather, plus a hidden
 * seven-day list of prayer times that can be swapped in for the clock. Coordinates come from saved
 * settings at start and from the location delegate later; each set triggers getPrayers, then
 * setCurrentPrayerTimes reads today's state from pdHelper, and one of two 500 ms timer tasks
 * updates the counter and hands over to the other when a prayer starts or ends. An address lookup
 * after each calculation yields the city name, which in turn triggers the weather request. The top
 * button and a tap on the clock toggle between clock and list, and turning a list page moves the
 * dates and weather to that day.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LogicalActivities.LevelOneLogicActivity;
import com.valsario.prayertimes.Activities.ShareActivities.ShareImageActivity;
import com.valsario.prayertimes.Display.AnalogClock;
import com.valsario.prayertimes.Display.HorizontalPagingEnabledScrollView;
import com.valsario.prayertimes.Display.HorizontalPagingEnabledScrollViewDelegate;
import com.valsario.prayertimes.Display.PrayerSetter;
import com.valsario.prayertimes.Modules.AlarmIntentService;
import com.valsario.prayertimes.Modules.DateHelper;
import com.valsario.prayertimes.Modules.LocationHelper;
import com.valsario.prayertimes.Modules.LocationHelperDelegate;
import com.valsario.prayertimes.Modules.MoonPhase;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PassImageHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;
import com.valsario.prayertimes.Modules.PrayerDisplayHelper;
import com.valsario.prayertimes.Modules.PrayerTimeListAdapter;
import com.valsario.prayertimes.Modules.PrayerTimeListDataHelper;
import com.valsario.prayertimes.Modules.TrackDataHelper;
import com.valsario.prayertimes.Modules.UserConfiguration;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.Modules.WeatherHelper;
import com.valsario.prayertimes.Modules.WeatherHelperListener;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location callbacks feed coordinates and address data into the calculations, and the paging
 * scroll view reports page turns back through horizontalScrollViewDidTurnToPage.
 */
public class TimeViewActivity extends LevelOneLogicActivity implements LocationHelperDelegate, HorizontalPagingEnabledScrollViewDelegate {
    AnalogClock clock;
    RelativeLayout clockInfoContainer;
    HorizontalPagingEnabledScrollView prayerTimeScroll;
    MoonPhase mHelper;
    PrayTime pHelper;
    WeatherHelper wHelper;
    PrayerDisplayHelper pdHelper;
    LocationHelper lHelper;
    LinearLayout clockContainer;
    Button shareButton;
    ImageButton topPullButton;


    Date currentDate;
    String currentCityName;
    /**
     * Zero is the "no location yet" state: the clock tap handler checks all three for exactly
     * zero, and generatePrayerTimeList returns early when latitude plus longitude is zero.
     */
    double currentLatitude = 0;
    double currentLongitude = 0;
    double currentAltitude = 0;
    /**
     * Defaults only; loadCalculationMethods overwrites both from saved settings in setupActivity
     * before any prayer times are computed.
     */
    int selectedCalculationMethod = 2;
    int selectedJuristicMethod = 0;
    /**
     * Opaque ARGB colours: black for the countdown to the next prayer, green while a prayer is in
     * progress.
     */
    int nextPrayerDigitColorValue = 0xff000000;
    int inPrayerDigitColorValue = 0xff25ad48;
    /**
     * One map per list page, built by generatePrayerTimeList; showPrayerSetter indexes it by the
     * scroll view's current page number.
     */
    ArrayList<LinkedHashMap<String, Date>> timeListInfo;
    /**
     * Seven days of prayer times from getPrayers; setCurrentPrayerTimes only uses index 0, today.
     */
    ArrayList<LinkedHashMap<String, Date>> prayersInDates;
    /**
     * Per-day forecast maps keyed "min", "max" and "code"; the list index matches the page index
     * used on page turns.
     */
    ArrayList<HashMap<String, String>> weathers;


    /**
     * Kept as fields so the fade-out listeners can read the target alpha when the animation ends;
     * the start value is the list's target and the end value the clock's, always opposite.
     */
    float clockAndInfoStartAlpha = 0;
    float clockAndInfoEndAlpha = 0;

    PrayerSetter pSetter;
    /**
     * Makes the alarm service start only on the first coordinate fix received by this activity
     * instance.
     */
    boolean alarmIsSet = false;

    Timer digitTimer; // 动态计时器
    TimerTask digitTimerHasNextPrayerTask; // 下次/倒计时的动态计时器
    TimerTask digitTimerInPrayerTask; // 正在祷告中的动态计时器

    /**
     * true while the prayer-time list is showing and the clock is hidden; buttonColor tracks the
     * green pressed image that the top button toggles at once.
     */
    boolean show = false;
    boolean buttonColor = false;
    /**
     * Holds the seven day ListViews in page order; its size sets how many days
     * generatePrayerTimeList computes.
     */
    ArrayList<ListView> prayerTimeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupActivity, which looks views up by id.
        setContentView(R.layout.time_view_activity);
        setupActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the saved flag is set, the calculation methods are reloaded before recomputing, so
        // times reflect the current saved methods on return to this screen.
        Boolean needUpdatePrayerTimes = UserSettingsManager.getNeedUpdatePrayerTimes(this);
        Log.v("check need update times", String.valueOf(needUpdatePrayerTimes));
        if (needUpdatePrayerTimes) {
            loadCalculationMethods();
            updatePrayerTimes();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the 500 ms tasks that post to this activity's UI thread before it is destroyed.
        stopTimer();
        super.onDestroy();
    }

    /**
     * topPullButton and shareButton are used below, so connectOutlets must already have assigned
     * them when this runs.
     */
    protected void setupActivity() {
        super.setupActivity();
        // Prompts for location permission when no location was ever saved.
        checkLocationPermission();
        activityNumber = 1;
        activityName = "Prayer_Times_Page";
        // 加载计算方式
        loadCalculationMethods();

        // Timer and both tasks exist from the start but nothing is scheduled here; the start
        // methods replace them with fresh instances before scheduling.
        digitTimer = new Timer();
        createInPrayerTask();
        createNextPrayerTask();

        topPullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 立即执行
                if (!buttonColor) {
                    topPullButton.setImageResource(R.drawable.pull_greenbutton);
                } else {
                    topPullButton.setImageResource(R.drawable.push_greenbutton);
                }
                buttonColor = !buttonColor;

                // 延迟执行
                System.out.println("--------------------------01");
                // The Handler is created on the UI thread, so the delayed runnable already runs
                // there; runOnUiThread then executes its body directly.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        TimeViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // show false means the clock is visible, so
                                // showClockAndInfo(false) swaps in the list and the button gets
                                // the push image; the else branch swaps back.
                                if (!show) {
                                    System.out.println("--------------------------02");
                                    showClockAndInfo(false);
                                    topPullButton.setImageResource(R.drawable.push_button);
                                    show = true;
                                } else {
                                    showClockAndInfo(true);
                                    topPullButton.setImageResource(R.drawable.pull_button);
                                    show = false;
                                }
                            }
                        });

                    }
                }, 500);
            }
        });
        clock = (AnalogClock) findViewById(R.id.time_view_clock);
        // The clock invokes this runnable; it recomputes today's prayer state, resets the top
        // dates to now and requests weather for the last known city.
        clock.crossDayRunnable = new Runnable() {
            @Override
            public void run() {
                TimeViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新时间表和信息
                        updatePrayerTimes();
                        // 更新日期和信息
                        Date thenDate = new Date();
                        setTopInfo(thenDate);
                        // 更新天气
                        wHelper.getWeatherInfo(currentCityName);
                    }
                });

            }
        };
        // Tapping the clock toggles between clock and list without the top button's delay, unless
        // no location is known at all, in which case it offers the app settings instead.
        clock.hideListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All three exactly zero means neither a saved location nor a fix has
                        // arrived; if saved coordinates turn up here, the tap does nothing.
                        if (currentLatitude == 0 && currentLongitude == 0
                                && currentAltitude == 0) {
                            Double[] coords = UserSettingsManager.getLatestLocation(TimeViewActivity.this);
                            if (coords == null || coords.length == 0) {
                                AlertDialog.Builder aBuilder = new AlertDialog.Builder(TimeViewActivity.this);
                                aBuilder.setMessage(R.string.location_permission_message).setCancelable(false).setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Intent intent = new Intent();
                                        // Opens this app's page in system settings, identified by
                                        // a "package:" URI built from the package name, where
                                        // location permission can be granted.
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", TimeViewActivity.this.getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);

                                        dialog.cancel();
                                    }
                                }).setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = aBuilder.create();
                                alertDialog.show();
                            }
                        } else {

                          showClockAndInfo(false);
                            buttonColor = !buttonColor;
                            if (!show) {
                                System.out.println("--------------------------02");
                                showClockAndInfo(false);
                                topPullButton.setImageResource(R.drawable.push_button);
                                show = true;
                            } else {
                                showClockAndInfo(true);
                                topPullButton.setImageResource(R.drawable.pull_button);
                                show = false;
                            }
                        }
                    }
                });
            }
        };

        // 初始化计算器
        pHelper = new PrayTime();
        mHelper = new MoonPhase();
        pdHelper = new PrayerDisplayHelper();

        // The helper reports back through the delegate methods further down; the coordinate
        // callback is what drives prayer calculation after start-up.
        lHelper = new LocationHelper(this);
        lHelper.lDelegate = this;
        lHelper.startLocationService();
        wHelper = new WeatherHelper();
        // The listener stores the forecast and shows day 0 on the UI thread, since the callback
        // thread is not guaranteed to be the UI thread.
        wHelper.completionListener = new WeatherHelperListener() {
            @Override
            public void gotWeather(String cityName, ArrayList<HashMap<String, String>> infos) {
                weathers = infos;
                Log.v("got weather", String.valueOf(weathers));
                TimeViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWeatherInfo(0);
                    }
                });
            }
        };
        // currentDate gives page-turn date arithmetic a base before the day lists are first built;
        // setTopInfo(null) shows today, and setMoon substitutes the current date for null.
        currentDate = new Date();
        setTopInfo(null);
        // 确认是否已经用过这个应用了
        Double[] latestLocation = UserSettingsManager.getLatestLocation(this);
        // A location saved on a previous run lets prayer times show before a fresh fix arrives;
        // the array holds latitude, longitude and altitude at indexes 0, 1 and 2.
        if (latestLocation != null) {
            currentLatitude = latestLocation[0];
            currentLongitude = latestLocation[1];
            currentAltitude = latestLocation[2];
            // 获取祷告时间表
            getPrayersInfo();
        }
        // The saved city name is shown at once and used for weather on a day rollover until the
        // address callback replaces it.
        String cName = UserSettingsManager.getLatestCityName(this);
        currentCityName = cName;
        setCityName(cName);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screenshot is handed over through PassImageHelper rather than as an intent
                // extra, and the share screen is then opened.
                Bitmap screenshotBitmap = screenshot();
                PassImageHelper.saveInstantScreenshot(TimeViewActivity.this, screenshotBitmap);
                Intent shareIntent = new Intent(TimeViewActivity.this, ShareImageActivity.class);
                startActivity(shareIntent);
            }
        });

    }



    /**
     * overallLayout and contentLayout are inherited fields; clockInfoContainer must be assigned
     * before addPrayerScroll, which adds the scroll view into it.
     */
    protected void connectOutlets() {
        super.connectOutlets();
        // 初始化view
        overallLayout = (RelativeLayout) findViewById(R.id.time_view_overall_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.time_view_content_layout);
        clockInfoContainer = (RelativeLayout) findViewById(R.id.time_view_clock_and_info_layout);
        clockContainer = (LinearLayout) findViewById(R.id.time_view_clock_container);
        shareButton = (Button) findViewById(R.id.time_view_share_button);
        topPullButton = (ImageButton) findViewById(R.id.time_view_top_button);

        addPrayerScroll();
    }

    ///////////////////////////////////////////////////////////
    ///////////////////////UI Operations///////////////////////
    ///////////////////////////////////////////////////////////

    public void setGregorianDate(Date date) {
        // The date label and the festival label are both derived from the same date, so page turns
        // move them together.
        TextView tv = (TextView) findViewById(R.id.time_view_gregorian_date_label);
        tv.setText(DateHelper.getTimeViewGregorianDate(date));
        TextView fTV = (TextView) findViewById(R.id.time_view_islamic_festival_label);
        fTV.setText(DateHelper.convertGregorianDateToIslamicFestival(this, date));
    }

    public void setIslamicDate(Date date) {
        TextView tv = (TextView) findViewById(R.id.time_view_islamic_date_label);
        tv.setText(DateHelper.getTimeViewIslamicDate(this, date));
    }

    public void setCityName(String cityName) {
        TextView tv = (TextView) findViewById(R.id.time_view_city_name_label);
        tv.setText(cityName);
    }

    /**
     * Callers pass 0 or a page index already checked against weathers.size(); nothing happens
     * while no forecast has arrived.
     */
    public void setWeatherInfo(int dayIndex) {
        if (weathers != null && weathers.size() > 0) {
            HashMap<String, String> today = weathers.get(dayIndex);
            String wStr = today.get("min") + " ~ " + today.get("max") + "°";
            TextView weatherLabel = (TextView) findViewById(R.id.time_view_temperature);
            weatherLabel.setText(wStr);
            // The icon is found by name, e.g. code "32" looks up drawable/weather_icon_32;
            // getIdentifier returns 0 when no such drawable exists, which falls back to
            // weather_icon_na.
            String uri = "drawable/weather_icon_" + today.get("code");
            Log.v("moon string", uri);
            int imageResource = getResources().getIdentifier(uri, null, getPackageName());
            if (imageResource == 0) {
                imageResource = getResources().getIdentifier("drawable/weather_icon_na", null, getPackageName());
            }
            ImageView imageView = (ImageView) findViewById(R.id.time_view_weather_image_view);
            Drawable image;
            // getDrawable with a theme argument exists from API 21; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT < 21)
                image = getResources().getDrawable(imageResource);
            else
                image = getResources().getDrawable(imageResource, null);
            imageView.setImageDrawable(image);
        }
    }


    public void setMoon(Date date) {
        Date date1;
        if (date == null) {
            date1 = new Date();
        } else {
            date1 = date;
        }
        // The sign of the phase value is dropped for both label and image: -37.456 shows "37.46%"
        // and truncates to 37, selecting drawable/moon_phase_037.
        double brightPercent = mHelper.getPhaseForDate(date1);
        TextView tv = (TextView) findViewById(R.id.time_view_moon_phase_label);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Knockout-HTF29-JuniorLiteweight.otf");
        tv.setTypeface(tf);
        tv.setText(String.format("%.2f", Math.abs(brightPercent)) + "%");
        int mNum = (int) Math.abs(brightPercent);
        // Values below 1, such as 0.4, truncate to 0 and are raised to 1, so the lowest image used
        // is moon_phase_001.
        if (mNum == 0) {
            mNum = 1;
        }

        String uri = "drawable/moon_phase_" + String.format("%03d", mNum);
        int imageResource = getResources().getIdentifier(uri, null, getPackageName());
        ImageView imageView = (ImageView) findViewById(R.id.time_view_moon_phase_image_view);
        Drawable image;
        if (Build.VERSION.SDK_INT < 21)
            image = getResources().getDrawable(imageResource);
        else
            image = getResources().getDrawable(imageResource, null);
        imageView.setImageDrawable(image);
    }

    //顶部日期信息
    public void setTopInfo(Date date) {
        // Each of the three labels takes the same date; page turns pass a later day so the header
        // follows the visible list page.
        setGregorianDate(date);
        setIslamicDate(date);
        setMoon(date);
    }

    //设置礼拜时间数据
    public void setCurrentPrayerTimes() {
        // Only today's map is used; after workout() the code reads inPrayer, hasNextPrayer and the
        // related dates from pdHelper, and nothing changes while no times exist.
        if (prayersInDates != null && prayersInDates.size() > 0) {
            pdHelper.prayersInfo = prayersInDates.get(0);
            pdHelper.workout();
            TextView tv = (TextView) findViewById(R.id.time_view_prayer_status_title_label);
            TextView pTV = (TextView) findViewById(R.id.time_view_prayer_name_label);
            TextView tTV = (TextView) findViewById(R.id.time_view_prayer_digital_clock);
     
            // In prayer: the name and counter turn green and the clock tracks up to the prayer's
            // end; the counter text itself is written by the timer task.
            if (pdHelper.inPrayer) {
                tv.setText(R.string.prayer_status_title_in);
                pTV.setText(pdHelper.prayerNameID);
                pTV.setTextColor(inPrayerDigitColorValue);
                tTV.setTextColor(inPrayerDigitColorValue);
                clock.setTrackingEndDate(pdHelper.inPrayerThePrayerEndDate);

            } else if (pdHelper.hasNextPrayer) {
                tv.setText(R.string.prayer_status_title_next);
                pTV.setText(pdHelper.prayerNameID);
                pTV.setTextColor(nextPrayerDigitColorValue);
                tTV.setTextColor(nextPrayerDigitColorValue);
                // 结束刺的旋转动画
                clock.endTrack();
            } else {
                // Neither in a prayer nor with one still ahead today: name and counter are blanked
                // and clock tracking stops.
                tv.setText(R.string.prayer_status_title_no);
                pTV.setText(" ");
                pTV.setTextColor(nextPrayerDigitColorValue);
                tTV.setTextColor(nextPrayerDigitColorValue);
                tTV.setText(" ");
                // 结束刺的旋转动画
                clock.endTrack();
            }
        }
    }

    //设置数字的显示时间
    public void setDigitTime(String str) {
        // Called every 500 ms by whichever timer task is running, already on the UI thread.
        TextView tv = (TextView) findViewById(R.id.time_view_prayer_digital_clock);
        tv.setText(str);
    }

    ////////////////////////////////////////////////////////////
    ///////////////////// Private Methods///////////////////////
    ////////////////////////////////////////////////////////////

    private void checkLocationPermission() {
        // setCancelable(false) means only the two buttons can close the prompt; "yes" opens this
        // app's settings page.
        Double[] coords = UserSettingsManager.getLatestLocation(this);
        if (coords == null || coords.length == 0) {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
            aBuilder.setMessage(R.string.location_permission_message).setCancelable(false).setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", TimeViewActivity.this.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                    dialog.cancel();
                }
            }).setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = aBuilder.create();
            alertDialog.show();
        }
    }

    // 设置动态计时器
    private void startHasNextPrayerTimerTask() {

        // A cancelled Timer cannot take new tasks and a TimerTask can be scheduled only once, so
        // the old ones are stopped and fresh ones created; setCurrentPrayerTimes refreshes
        // pdHelper so the check reads the state for now. The task starts at once and repeats every
        // 500 ms.
        stopTimer();
        setCurrentPrayerTimes();
        if (pdHelper.hasNextPrayer && pdHelper.nextPrayerStartDate != null) {
            digitTimer = new Timer();
            createNextPrayerTask();
            digitTimer.schedule(digitTimerHasNextPrayerTask, 0, 500);
        }
    }

    private void startInPrayerTimerTask() {

        // Mirror of the next-prayer start: restarts only while a prayer is in progress with a
        // known end date.
        stopTimer();
        setCurrentPrayerTimes();
        if (pdHelper.inPrayer && pdHelper.inPrayerThePrayerEndDate != null) {
            digitTimer = new Timer();
            createInPrayerTask();
            digitTimer.schedule(digitTimerInPrayerTask, 0, 500);
        }
    }

    /**
     * Each field is null-checked and cleared, so calling it with nothing running, or twice, does
     * nothing further.
     */
    private void stopTimer() {
        if (digitTimer != null) {
            digitTimer.cancel();
            digitTimer = null;
        }
        if (digitTimerHasNextPrayerTask != null) {
            digitTimerHasNextPrayerTask.cancel();
            digitTimerHasNextPrayerTask = null;
        }
        if (digitTimerInPrayerTask != null) {
            digitTimerInPrayerTask.cancel();
            digitTimerInPrayerTask = null;
        }
    }

    private void createInPrayerTask() {
        // Counts up from the prayer's start: start 12:00:00 and now 12:05:30 give 330 s, formatted
        // by DateHelper; once now reaches the end date it hands over to the next-prayer task,
        // whose start cancels this timer.
        digitTimerInPrayerTask = new TimerTask() {
            @Override
            public void run() {
                TimeViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Date nowDate = new Date();
                        if (nowDate.before(pdHelper.inPrayerThePrayerEndDate)) {
                            // Set the string
                            long diffInMs = nowDate.getTime() - pdHelper.inPrayerThePrayerStartDate.getTime();
                            // toSeconds truncates, so 999 ms of a second counts as 0.
                            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                            String tStr = DateHelper.convertSecondsToHourMinuteSecondFormat((int) diffInSec);
                            setDigitTime(tStr);
                        } else {
                            startHasNextPrayerTimerTask();
                        }
                    }
                });
            }
        };
    }

    private void createNextPrayerTask() {
        // Counts down to the next prayer: 3,723,000 ms remaining gives 3723 s, i.e. one hour, two
        // minutes and three seconds; once the start is reached it switches to the in-prayer task,
        // so the two tasks alternate through the day.
        digitTimerHasNextPrayerTask = new TimerTask() {
            @Override
            public void run() {
                TimeViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Date nowDate = new Date();
                        if (nowDate.before(pdHelper.nextPrayerStartDate)) {
                            // Set the string
                            long diffInMs = pdHelper.nextPrayerStartDate.getTime() - nowDate.getTime();
                            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                            String tStr = DateHelper.convertSecondsToHourMinuteSecondFormat((int) diffInSec);
                            setDigitTime(tStr);
                        } else {
                            startInPrayerTimerTask();
                        }
                    }
                });
            }
        };
    }

    private void getPrayersInfo() {
        // 获取祷告时间表
        getPrayers();
        setCurrentPrayerTimes();
        if (pdHelper.inPrayer)
            startInPrayerTimerTask();
        else if (pdHelper.hasNextPrayer)
            startHasNextPrayerTimerTask();
        // 更新地址
        lHelper.getAddressInfo();
    }

    private void getPrayers() {
        // Seven days starting now at the current coordinates, using getBaseTimeZone; the day lists
        // in generatePrayerTimeList use getTimeZone instead.
        Date now = new Date();
        double timezone = pHelper.getBaseTimeZone();
        prayersInDates = pHelper.getPrayerTimesForAPeriod(now,7, currentLatitude, currentLongitude, currentAltitude, timezone, selectedCalculationMethod, selectedJuristicMethod);
    }

    private void showClockAndInfo(Boolean show) {
        // Showing the clock resets the list to page 0 and the header and weather to today, since
        // page turns had moved them to another day.
        if (show&& prayerTimeScroll!=null) {
            prayerTimeScroll.scrollTo(0, 0);
            prayerTimeScroll.currentPageNumber = 0;
        }
        if (show) {
            setTopInfo(new Date());
            setWeatherInfo(0);
        }
        // View.animate() is available from API 12; older devices swap visibility without fading.
        if (Build.VERSION.SDK_INT >= 12) {
            // API 12+, 可以使用 animate 方法
            showClockAndInfoAPI12(show);
        } else {
            showClockAndInfoAPI10(show);
        }
    }

    @TargetApi(12)
    private void showClockAndInfoAPI12(Boolean show) {
        // The incoming view is made visible at alpha 0 so it can fade in; only when the list
        // appears is the tracking event sent.
        if (show) {
            clockContainer.setVisibility(View.VISIBLE);
            clockContainer.setAlpha(0);
        } else {
            prayerTimeScroll.setVisibility(View.VISIBLE);
            prayerTimeScroll.setAlpha(0);
            // 统计浏览礼拜时间表
            TrackDataHelper.trackEvent(this, "view_prayer_time_list");
        }

        clockAndInfoStartAlpha = show?0:1;
        clockAndInfoEndAlpha = show?1:0;

        // The lists are rebuilt on every switch, so their first page starts from the current time.
        generatePrayerTimeList();
        // Both views fade for 200 ms in opposite directions; e.g. show false gives start 1 and end
        // 0, so the clock fades out and becomes GONE while the list fades in, and each listener
        // hides its view only when its target alpha is 0.
        clockContainer.animate().alpha(clockAndInfoEndAlpha).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (clockAndInfoEndAlpha == 0)
                    clockContainer.setVisibility(View.GONE);
            }
        });
        prayerTimeScroll.animate().alpha(clockAndInfoStartAlpha).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (clockAndInfoStartAlpha == 0)
                    prayerTimeScroll.setVisibility(View.GONE);
            }
        });
        setBottomBarButtonToClose();
    }

    private void showClockAndInfoAPI10(Boolean show) {
        // Without animation both visibilities are set directly, one VISIBLE and the other GONE.
        if (show) {
            clockContainer.setVisibility(View.VISIBLE);
            prayerTimeScroll.setVisibility(View.GONE);
        } else {
            clockContainer.setVisibility(View.GONE);
            prayerTimeScroll.setVisibility(View.VISIBLE);
            // 统计浏览礼拜时间表
            TrackDataHelper.trackEvent(this, "view_prayer_time_list");
        }
        generatePrayerTimeList();
        setBottomBarButtonToClose();
    }

    private void addPrayerScroll() {
        // The null check means inflation and the seven list adds happen once, so prayerTimeList
        // never gets duplicate pages.
        if (prayerTimeScroll == null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            prayerTimeScroll = (HorizontalPagingEnabledScrollView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.prayer_times_horizontal_list, null);
            prayerTimeScroll.hpsDelegate = this;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            prayerTimeScroll.setLayoutParams(lp);
            // The scroll view fills clockInfoContainer, covering the same area as the clock, and
            // starts GONE.
            clockInfoContainer.addView(prayerTimeScroll);

            // 添加list
            ListView day0 = (ListView) prayerTimeScroll.findViewById(R.id.prayer_time_list_day_0);
            ListView day1 = (ListView) prayerTimeScroll.findViewById(R.id.prayer_time_list_day_1);
            ListView day2 = (ListView) prayerTimeScroll.findViewById(R.id.prayer_time_list_day_2);
            ListView day3 = (ListView) prayerTimeScroll.findViewById(R.id.prayer_time_list_day_3);
            ListView day4 = (ListView) prayerTimeScroll.findViewById(R.id.prayer_time_list_day_4);
            ListView day5 = (ListView) prayerTimeScroll.findViewById(R.id.prayer_time_list_day_5);
            ListView day6 = (ListView) prayerTimeScroll.findViewById(R.id.prayer_time_list_day_6);

            if (prayerTimeList == null) {
                // 第一次初始化
                prayerTimeList = new ArrayList<ListView>();
            }
            prayerTimeList.add(day0);
            prayerTimeList.add(day1);
            prayerTimeList.add(day2);
            prayerTimeList.add(day3);
            prayerTimeList.add(day4);
            prayerTimeList.add(day5);
            prayerTimeList.add(day6);
            // Each page is as wide as the screen, and the scroll view receives that width and the
            // page count, seven, for paging.
            prayerTimeScroll.setupScrollView(displayMetrics.widthPixels,prayerTimeList.size());
            for (int i=0;i<prayerTimeList.size();i++) {
                ListView l = prayerTimeList.get(i);
                l.getLayoutParams().width = displayMetrics.widthPixels;
            }
            prayerTimeScroll.setVisibility(View.GONE);
        }

    }

    private void generatePrayerTimeList() {
        // 作用：把转换好的祷告时间和方法放到列表里
        if (currentLatitude + currentLongitude == 0 || prayerTimeList == null || prayerTimeList.size() == 0) return;
        // 计算祷告时间、添加数据到表里去
        Date nowDate = new Date();
        // Resetting currentDate here keeps page-turn dates aligned with the day each list page was
        // computed for.
        currentDate = nowDate;
        timeListInfo = pHelper.getPrayerTimesForAPeriod(nowDate,prayerTimeList.size(),currentLatitude, currentLongitude, currentAltitude, pHelper.getTimeZone(), selectedCalculationMethod, selectedJuristicMethod);

        for (int i=0;i<prayerTimeList.size();i++) {

            // Page i shows the map for day i, converted to row data and given a fresh adapter on
            // each rebuild.
            LinkedHashMap<String, Date> t = timeListInfo.get(i);
            ArrayList<HashMap<String, Object>> convertedT = PrayerTimeListDataHelper.generatePrayerTimesClockData(this, t);
            ListView l = prayerTimeList.get(i);
            PrayerTimeListAdapter adapter = new PrayerTimeListAdapter(this, convertedT);
            l.setAdapter(adapter);
        }

    }



    private void setBottomBarButtonToClose() {
    }

    
    /**
     * Does nothing until the setter overlay has been created.
     */
    public void setPrayerSetterPrayerTimeActive(Boolean atv) {
        if (pSetter != null)
            pSetter.activePrayerSlider(atv);
    }

    public void showPrayerSetter(Boolean show, int btnIdx) {
        // The overlay is created on first use even when the call then returns early for button 1
        // or 4.
        if (pSetter == null) {
            addSetter();
        }
        if (btnIdx == 1 || btnIdx == 4)
            return;

        if (show) {
            // Showing needs the day lists; without them the method returns before animating.
            if (timeListInfo == null)
                return;
            // 设置pSetter
            LinkedHashMap<String, Date> tempHM = timeListInfo.get(prayerTimeScroll.currentPageNumber);
            String pN = UserConfiguration.prayerNames[btnIdx];
            Date pD = tempHM.get(pN);
            pSetter.setBaseInfo(pN, pD);
            pSetter.activePrayerSlider(true);
            pSetter.setBGImage(screenshot());
        }
        // 显示动画
        pSetter.showAnimation(show);
    }

    private void addSetter() {
        if (pSetter == null) {
            // Closing the overlay rebuilds the day lists on the UI thread.
            pSetter = new PrayerSetter(this);
            pSetter.closeRunnable = new Runnable() {
                @Override
                public void run() {
                    TimeViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            generatePrayerTimeList();
                        }
                    });
                }
            };
            // Full-screen, initially hidden, added to overallLayout and brought to the front so it
            // covers the whole screen when shown.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, 0);
            pSetter.setLayoutParams(lp);
            pSetter.setVisibility(View.GONE);
            overallLayout.addView(pSetter);
            pSetter.bringToFront();
        }
    }

    private void updatePrayerTimes() {
        // 获取祷告时间表
        getPrayers();
        setCurrentPrayerTimes();
        if (pdHelper.inPrayer)
            startInPrayerTimerTask();
        else if (pdHelper.hasNextPrayer)
            startHasNextPrayerTimerTask();
    }

    private void loadCalculationMethods() {
        // Index 0 holds the calculation method and index 1 the juristic method.
        int[] methodIndexes = UserSettingsManager.getCalculationMethods(this);
        selectedCalculationMethod = methodIndexes[0];
        selectedJuristicMethod = methodIndexes[1];
    }

    ////////////////////////////////////////////////////////////
    //////////////////////// Delegates /////////////////////////
    ////////////////////////////////////////////////////////////
    @Override
    protected void setTopBarLeftButtonAction() {
        super.setTopBarLeftButtonAction();
        // The back arrow simply finishes this activity.
        ImageView imageView = (ImageView) findViewById(R.id.time_section_view_back_arrow_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void locationHelperGotCoordinate(double latitude, double longitude, double altitude) {
        // The fix is persisted so the next launch starts from it, then prayer times and the
        // address are refreshed for it.
        currentLatitude = latitude;
        currentLongitude = longitude;
        currentAltitude = altitude;
        Log.v("latitude", String.valueOf(latitude));
        Log.v("longitude", String.valueOf(longitude));
        UserSettingsManager.saveLatestLocation(this, currentLatitude, currentLongitude, currentAltitude);
        getPrayersInfo();
        // Starts the alarm service only for the first fix of this instance.
        if (!alarmIsSet) {
            alarmIsSet = true;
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
        // Reads the first result's address_components; a missing or empty "results" array throws
        // JSONException, which is printed and leaves the previous city unchanged.
        try {
            JSONArray components = json.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
            for (int i = 0; i < components.length(); i++) {
                JSONObject c = components.getJSONObject(i);
                JSONArray types = c.getJSONArray("types");
                // Components with a single type are skipped; both matches need a second type of
                // "political".
                if (types.length() > 1) {
                    Boolean hasLocality = false;
                    Boolean hasCountry = false;
                    Boolean hasPolitical = false;
                    for (int j = 0; j < types.length(); j++) {
                        String tStr = types.getString(j);
                        if (tStr.equals("locality")) {
                            hasLocality = true;
                        }
                        if (tStr.equals("country")) {
                            hasCountry = true;
                        }
                        if (tStr.equals("political")) {
                            hasPolitical = true;
                        }
                    }

                    // e.g. types ["locality","political"] gives the city: it is saved, shown on
                    // the UI thread and used for a weather request, and the loop stops.
                    if (hasLocality && hasPolitical) {
                        String lName = c.getString("long_name");
                        currentCityName = lName;
                        UserSettingsManager.saveLatestCityName(this, currentCityName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setCityName(currentCityName);
                            }
                        });
                        wHelper.getWeatherInfo(currentCityName);
                        break;
                    } else if (hasCountry && hasPolitical) {
                        String cCode = c.getString("short_name");
                        UserSettingsManager.saveLatestCountryCode(this, cCode);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    ///////////////////////////////////////////////////////////
    ///////////////// HorizontalPagingEnabledScrollViewDelegate////////////////
    ///////////////////////////////////////////////////////////

    @Override
    public void horizontalScrollViewDidTurnToPage(Integer index) {
        // Out-of-range page indexes are ignored; weather changes only when the forecast covers
        // that day.
        if (index < 0 || index >= prayerTimeList.size()) return;
        if (weathers != null && index < weathers.size()) {
            setWeatherInfo(index);
        }
        Log.v("prayer time list turns",String.valueOf(index+1));
        Calendar cal = Calendar.getInstance();
        // Pages are offset from currentDate, which is set when the day lists are built, not from
        // the time the page is turned.
        cal.setTime(currentDate);
        long t = cal.getTimeInMillis();
        // Page 2 adds 2 × 86,400,000 ms, two days, to currentDate.
        Date dateAfterThatDate=new Date(index*86400000+t);
        Log.v("current date",String.valueOf(currentDate));
        Log.v("then date",String.valueOf(dateAfterThatDate));
        setTopInfo(dateAfterThatDate);
    }
}
