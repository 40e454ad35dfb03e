/*
 * Runs the main prayer-times screen: it turns a coordinate into the current or next prayer, a live
 * countdown, seven day pages of prayer times with did-pray marks, the moon phase, the date line
 * and a compass-driven qibla indicator. A coordinate reaches locationHelperGotCoordinate either
 * from the saved location during setup or from LocationHelper, and that method fills the labels
 * and day pages, sets the pray button state and starts the alarm service once. setup creates the
 * helpers lazily and a one-second Timer whose ticks post countdownNextPrayer to the UI thread;
 * when the target time passes, that method recomputes everything from the last stored coordinate.
 * The pray button's state from checkPrayerHelper decides which context menu appears, and the
 * chosen item records a start or finish through userPrayHelper. Compass headings combine with the
 * Mecca angle to fade the gold qibla view, and address JSON supplies the city name and country
 * code.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daasuu.bl.BubblePopupHelper;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.LevelOneFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_2.CityListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_2.PrayerAdjustmentActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.App.MyApp;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.AlarmIntentService;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateComponents;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.LocationHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.LocationHelperDelegate;
import com.valsario.prayertimes.Modules.MoonPhase;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayerCoordinates;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayerTimeCheckPrayerHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayerTimeHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayerTimeSaveUserPrayHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.StatisticsPrayerRecordLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TimeDigitHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.HorizontalPagingEnabledScrollView;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.HorizontalPagingEnabledScrollViewDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.MainCircleView;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.PrayerTimeBubbleLayout;

public class PrayerTimeFragment extends LevelOneFragment implements LocationHelperDelegate, HorizontalPagingEnabledScrollViewDelegate {
    /**
     * Guards the single start of AlarmIntentService in locationHelperGotCoordinate; it belongs to
     * this fragment instance, so a new instance starts the service again on its first coordinate.
     */
    private boolean alarmIsSet = false;
    private TextView dateLabel;
    private TextView cityNameLabel;
    private TextView ramadanLabel;
    private ImageView moonView;
    private TextView percentageLabel;
    private View qiblaGoldView;
    private ImageView qiblaImageView;
    private TextView nextPrayerLabel;
    private TextView prayerNameLabel;
    private TextView nextPrayerStartTimeLabel;
    private ImageButton startPrayButton;
    /**
     * Start of the prayer in progress, or null when the page shows an upcoming prayer; while it is
     * non-null the countdown label counts up from it instead of down to nextPrayerDate.
     */
    private Date currentPrayerStartDate;
    private ImageButton moreButton;
    private TextView nextPrayerCountdownLabel;

    private ImageView pageControlImageView_1;
    private ImageView pageControlImageView_2;
    private ImageView pageControlImageView_3;
    private ImageView pageControlImageView_4;
    private ImageView pageControlImageView_5;
    private ImageView pageControlImageView_6;
    private ImageView pageControlImageView_7;

    private LinearLayout prayDay_1;
    private LinearLayout prayDay_2;
    private LinearLayout prayDay_3;
    private LinearLayout prayDay_4;
    private LinearLayout prayDay_5;
    private LinearLayout prayDay_6;
    private LinearLayout prayDay_7;

    private HorizontalPagingEnabledScrollView daysScrollView;
    private ImageButton showMainMenuButton;
    private MainCircleView mainCircleView;
    private PrayerTimeCheckPrayerHelper checkPrayerHelper;
    private PrayerTimeSaveUserPrayHelper userPrayHelper;
    private StatisticsPrayerRecordLoader prayerRecordLoader;
    private PrayTime prayTime;
    private MoonPhase moonPhase;
    /**
     * Target of the countdown: the end of the current prayer or the start of the next one. While
     * it is null countdownNextPrayer changes nothing, so the label stays blank until a coordinate
     * has been processed.
     */
    private Date nextPrayerDate;
    private ImageButton locationBigButton;

    /**
     * Last coordinate applied by locationHelperGotCoordinate; the countdown rollover and
     * userStopPraying rebuild times from these, so until the first coordinate they hold 0.0.
     */
    private double currentLatitude;
    private double currentLongitude;
    private double currentAltitude;

    private PopupWindow prayingPopupWindow;
    private PrayerTimeBubbleLayout prayingPopoverBubble;
    /**
     * setup and setLocationTimer each replace this pair, cancelling the old Timer first so only
     * one Timer ticks the label at a time.
     */
    private Timer nextPrayerCountdownTimer;
    private TimerTask nextPrayerCountdownTimerTask;
    private LocationHelper locationHelper;
    /**
     * Null until locationHelperGotMeccaDirection delivers an angle; headings that arrive before
     * then leave the qibla view untouched.
     */
    private Double meccaAngle;
    /**
     * onActivityResult tells the city list and the adjustment screen apart by these codes; an OK
     * result from either leads to the same setup refresh.
     */
    private int requestCode_SelectACity = 5;
    private int resuestCode_AdjustPrayerTime = 6;

    // Set in onDestroy: the countdown task then leaves the page alone.
    private boolean destroyed;
    /**
     * True while the labels describe the prayer in progress (the label reads current prayer),
     * false while they describe the next one.
     */
    boolean isDisplayCurrentPrayerState;

    //Override from Super
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityName = "Prayer_Times_Page";
        // setup runs here and again in every onResume, which is why it guards each helper with a
        // null check and only the timer is rebuilt each time.
        setup();
        return overallView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setup runs first so locationHelper exists before setLocationTimer may call
        // startLocationService on it; setLocationTimer then replaces the timer that setup just
        // created when location is available.
        setup();

        setLocationTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancel Timers
        if (nextPrayerCountdownTimer != null) {
            // A cancelled Timer cannot schedule again, so onResume builds a new one through setup
            // rather than reusing this one.
            nextPrayerCountdownTimer.cancel();
        }

        if (nextPrayerCountdownTimerTask != null) {
            nextPrayerCountdownTimerTask.cancel();
        }

        // Stops location and compass updates so no coordinate or heading callbacks drive the page
        // while it is paused.
        stopLocationService();
    }

    public void onStop() {
        super.onStop();
        // Only the references are dropped here; the Timer was already cancelled in onPause.
        if (nextPrayerCountdownTimer != null) {
            nextPrayerCountdownTimer = null;
        }

        if (nextPrayerCountdownTimerTask != null) {
            nextPrayerCountdownTimerTask.cancel();
            nextPrayerCountdownTimerTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (nextPrayerCountdownTimer != null) {
            nextPrayerCountdownTimer = null;
        }

        if (nextPrayerCountdownTimerTask != null) {
            nextPrayerCountdownTimerTask.cancel();
            nextPrayerCountdownTimerTask = null;
        }
    }

    // Override from LevelOneFragment
    public void connectLayouts() {
        // Views are looked up in overallView, so this must run after the fragment's layout has
        // been inflated; the seven day pages are found inside the scroll view.
        dateLabel = (TextView) overallView.findViewById(R.id.prayer_times_date_label);
        cityNameLabel = (TextView) overallView.findViewById(R.id.prayer_times_city_name_label);
        ramadanLabel = (TextView) overallView.findViewById(R.id.prayer_times_ramadan_label);
        moonView = (ImageView) overallView.findViewById(R.id.prayer_times_moon_image_view);
        percentageLabel = (TextView) overallView.findViewById(R.id.prayer_times_moon_percent_label);

        qiblaGoldView = overallView.findViewById(R.id.prayer_times_qibla_bg_view);
        qiblaImageView = (ImageView) overallView.findViewById(R.id.prayer_times_qibla_image_view);


        nextPrayerLabel = (TextView) overallView.findViewById(R.id.prayer_times_next_prayer_label);
        prayerNameLabel = (TextView) overallView.findViewById(R.id.prayer_times_prayer_name_label);
        nextPrayerStartTimeLabel = (TextView) overallView.findViewById(R.id.prayer_times_next_prayer_start_time_label);
        startPrayButton = (ImageButton) overallView.findViewById(R.id.prayer_times_pray_button);
        moreButton = (ImageButton) overallView.findViewById(R.id.prayer_times_more_button);
        nextPrayerCountdownLabel = (TextView) overallView.findViewById(R.id.prayer_times_next_prayer_countdown_label);

        pageControlImageView_1 = (ImageView) overallView.findViewById(R.id.prayer_times_day_image_view_1);
        pageControlImageView_2 = (ImageView) overallView.findViewById(R.id.prayer_times_day_image_view_2);
        pageControlImageView_3 = (ImageView) overallView.findViewById(R.id.prayer_times_day_image_view_3);
        pageControlImageView_4 = (ImageView) overallView.findViewById(R.id.prayer_times_day_image_view_4);
        pageControlImageView_5 = (ImageView) overallView.findViewById(R.id.prayer_times_day_image_view_5);
        pageControlImageView_6 = (ImageView) overallView.findViewById(R.id.prayer_times_day_image_view_6);
        pageControlImageView_7 = (ImageView) overallView.findViewById(R.id.prayer_times_day_image_view_7);

        daysScrollView = (HorizontalPagingEnabledScrollView) overallView.findViewById(R.id.prayer_times_seven_days_scroll_view);

        prayDay_1 = (LinearLayout) daysScrollView.findViewById(R.id.prayer_times_day_1);
        prayDay_2 = (LinearLayout) daysScrollView.findViewById(R.id.prayer_times_day_2);
        prayDay_3 = (LinearLayout) daysScrollView.findViewById(R.id.prayer_times_day_3);
        prayDay_4 = (LinearLayout) daysScrollView.findViewById(R.id.prayer_times_day_4);
        prayDay_5 = (LinearLayout) daysScrollView.findViewById(R.id.prayer_times_day_5);
        prayDay_6 = (LinearLayout) daysScrollView.findViewById(R.id.prayer_times_day_6);
        prayDay_7 = (LinearLayout) daysScrollView.findViewById(R.id.prayer_times_day_7);

        showMainMenuButton = (ImageButton) overallView.findViewById(R.id.prayer_times_main_menu_button);
        mainCircleView = (MainCircleView) overallView.findViewById(R.id.mainCircleView);

        // Praying Popover
        prayingPopoverBubble = (PrayerTimeBubbleLayout) LayoutInflater.from(getActivity()).inflate(R.layout.prayer_time_popup, null);
        // The popup window is built once around the inflated bubble layout and reused each time
        // showPrayingBubble shows it.
        prayingPopupWindow = BubblePopupHelper.create(getActivity(), prayingPopoverBubble);
    }

    public void bindActions() {
        showMainMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openDrawer();
            }
        });

        startPrayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tapPrayOrStop(v);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tapMore(v);
            }
        });

        cityNameLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CityListActivity.class);
                startActivityForResult(intent, requestCode_SelectACity);
            }
        });

        // The scroll view reports page changes to horizontalScrollViewDidTurnToPage through this
        // delegate.
        daysScrollView.hpsDelegate = this;

        // Sizing waits until day 7 has been laid out; the listener removes itself first so it runs
        // only once. Each page gets the full display width, so with a 1080-pixel display every
        // page is 1080 wide and the scroll view is told to page over 7 of them.
        prayDay_7.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                prayDay_7.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                daysScrollView.setupScrollView(width, 7);

                prayDay_1.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                prayDay_2.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                prayDay_3.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                prayDay_4.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                prayDay_5.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                prayDay_6.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                prayDay_7.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    // Context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the pray button has a context menu; its items and header depend on whether a prayer
        // can be started or is already ongoing, and any other state adds nothing.
        if (v.getId() == R.id.prayer_times_pray_button) {
            MenuInflater menuInflater = getActivity().getMenuInflater();

            Map<String, Object> currentPrayingInfo = checkPrayerHelper.getCurrentPrayingInfo();
            String type = (String)currentPrayingInfo.get("type");
            if (type.equals("should_show")) {
                menuInflater.inflate(R.menu.prayer_time_start_prayer_context_menu, menu);

                String prayerName = (String)currentPrayingInfo.get("prayer_name");

                Resources resources = this.getResources();
                // The header resource name comes from the prayer name, for example asr gives
                // start_asr_prayer; getIdentifier returns 0 when no such string resource exists.
                String prayerSlug = "start_" + prayerName + "_prayer";
                int stringResourceId = resources.getIdentifier(prayerSlug, "string", getActivity().getPackageName());

                menu.setHeaderTitle(stringResourceId);
            } else if (type.equals("ongoing")) {
                menuInflater.inflate(R.menu.prayer_time_end_prayer_context_menu, menu);

                String prayerName = (String)currentPrayingInfo.get("prayer_name");

                Resources resources = this.getResources();
                String prayerSlug = "finish_" + prayerName + "_prayer";
                int stringResourceId = resources.getIdentifier(prayerSlug, "string", getActivity().getPackageName());

                menu.setHeaderTitle(stringResourceId);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The two no items only consume the selection; returning true stops the menu from passing
        // it on.
        if (itemId == R.id.prayer_time_start_prayer_context_menu_no) {
            return true;
        } else if (itemId == R.id.prayer_time_start_prayer_context_menu_yes) {
            // call a method to log the start praying
            userStartPraying();

            // Show a general popover to indicate start praying count time
            showPrayingBubble();
            return true;
        } else if (itemId == R.id.prayer_time_end_prayer_context_menu_no) {
            return true;
        } else if (itemId == R.id.prayer_time_end_prayer_context_menu_yes) {
            // call a method to log the end praying
            userStopPraying();
            return true;
        } else {
            // Items not from the two prayer menus go to the superclass.
            return super.onContextItemSelected(item);
        }
    }

    // Override from android native
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either screen returning OK reruns setup on the UI thread so the new city or adjusted
        // times show; a cancelled result changes nothing.
        if (requestCode == requestCode_SelectACity) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        setup();
                    }
                });
            }
        } else if (requestCode == resuestCode_AdjustPrayerTime) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        setup();
                    }
                });
            }
        }
    }

    // Events & Setups
    public void tapMore(View v) {
        // Captures the current screen and hands it as PNG bytes in the bitmap_image extra; PNG is
        // lossless, so the quality value 100 has no effect. The result comes back to
        // onActivityResult under resuestCode_AdjustPrayerTime.
        Bitmap bitmap = screenshot();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        Intent intent = new Intent(getActivity(), PrayerAdjustmentActivity.class);
        intent.putExtra("bitmap_image", byteArray);
        startActivityForResult(intent, resuestCode_AdjustPrayerTime);

        // Passing 0, 0 turns off the enter and exit animations for this screen change.
        getActivity().overridePendingTransition(0, 0);
    }

    public void tapPrayOrStop(View v) {
        Map<String, Object> currentPrayingInfo = checkPrayerHelper.getCurrentPrayingInfo();

        String type = (String)currentPrayingInfo.get("type");
        // In the none state nothing happens, and handlePraying has also disabled the button. In
        // the other two states the button is registered before opening so onCreateContextMenu
        // builds the menu for it.
        if (type.equals("none")) {

        } else if (type.equals("ongoing")) {
            registerForContextMenu(startPrayButton);
            getActivity().openContextMenu(startPrayButton);
        } else if (type.equals("should_show")) {
            registerForContextMenu(startPrayButton);
            getActivity().openContextMenu(startPrayButton);
        }
    }

    /**
     * Creates the helpers on first use, restarts the countdown, refreshes date and moon for now,
     * then applies the saved location and city; the countdown has nothing to show until a
     * coordinate sets nextPrayerDate.
     */
    private void setup() {

        if (prayTime == null) {
            prayTime = new PrayTime();
        }

        if (locationHelper == null) {
            locationHelper = new LocationHelper(getActivity());
        }

        // Assigning the delegate and starting the compass happen only once per helper, since after
        // this the delegate is no longer null.
        if (locationHelper.lDelegate == null) {
            locationHelper.lDelegate = this;
            locationHelper.startCompassService();
        }

        if (moonPhase == null) {
            moonPhase = new MoonPhase();
        }

        // Set up Timer for countdown for next prayer
        nextPrayerCountdownTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (!destroyed) {
                    countdownNextPrayer();
                }
            }
        };

        if (nextPrayerCountdownTimer != null) {
            nextPrayerCountdownTimer.cancel();
        }
        nextPrayerCountdownTimer = new Timer();
        // Delay 0 and period 1000 ms: the first tick runs at once and then every second on the
        // Timer's own thread, which is why countdownNextPrayer posts its work to the UI thread.
        nextPrayerCountdownTimer.schedule(nextPrayerCountdownTimerTask, 0, 1000);


        if (checkPrayerHelper == null) {
            checkPrayerHelper = new PrayerTimeCheckPrayerHelper(getActivity());
        }

        if (userPrayHelper == null) {
            userPrayHelper = new PrayerTimeSaveUserPrayHelper(getActivity());
        }

        if (prayerRecordLoader == null) {
            prayerRecordLoader = new StatisticsPrayerRecordLoader(getActivity());
        }

        Date nowDate = new Date();

        setDisplayDate(nowDate);
        setRamadanForDate(nowDate);
        setMoonPercentForDate(nowDate);

        // An empty map means no location was ever saved; the labels then keep their layout values.
        // A saved location goes through the same callback as a live fix, so it is saved again and
        // the day pages are rebuilt from it.
        HashMap<String, Double> location = UserSettings.getLatestLocation(getActivity());

        if (location.size() > 0) {
            locationHelperGotCoordinate(location.get("latitude"), location.get("longitude"), location.get("altitude"));
        }

        // The city label shows whatever name was saved last, including the Mecca placeholder case
        // handled by setCurrentCity.
        String cityName = UserSettings.getLatestCityName(getActivity());
        setCurrentCity(cityName);
    }

    private void setLocationTimer() {
        // With location available the timer is replaced again, this time without the destroyed
        // check, and updates start; otherwise the alert appears only if the user has never picked
        // a city.
        if (checkLocationServiceAvailability() == true) {
            nextPrayerCountdownTimerTask = new TimerTask() {
                @Override
                public void run() {
                    countdownNextPrayer();
                }
            };

            if (nextPrayerCountdownTimer != null) {
                nextPrayerCountdownTimer.cancel();
            }
            nextPrayerCountdownTimer = new Timer();
            nextPrayerCountdownTimer.schedule(nextPrayerCountdownTimerTask, 0, 1000);
            startLocationService();
        } else {
            // If location service is not available
            // and user has not selected a city ever in this APP,
            // pop up an alert asking whether user wants to open location service
            if (UserSettings.getUserSelectedCityInfo(getActivity()) == null) {
                showManuallySelectCityAlert();
            }
        }
    }

    private void showPrayingBubble() {
        // The bubble takes the prayer name and start time from the current praying info and starts
        // its own ticking clock before it is shown.
        Map<String, Object> currentPrayingInfo = checkPrayerHelper.getCurrentPrayingInfo();
        String prayerName = (String)currentPrayingInfo.get("prayer_name");
        prayingPopoverBubble.setPrayerName(prayerName);

        Date prayerStartDate = (Date)currentPrayingInfo.get("prayer_start_date");
        prayingPopoverBubble.setStartTime(prayerStartDate);

        prayingPopoverBubble.startTickTime();

        Point displayPoint = new Point();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(displayPoint);
        // The bubble is measured against the display size so its width is known before it is
        // shown; the arrow sits in the middle, for example w 300 and aw 20 put it at 140.
        prayingPopoverBubble.measure(displayPoint.x, displayPoint.y);
        prayingPopoverBubble.getMeasuredWidth();
        prayingPopoverBubble.getMeasuredHeight();
        float w = prayingPopoverBubble.getMeasuredWidth();
        float aw = prayingPopoverBubble.getArrowWidth();
        prayingPopoverBubble.setArrowPosition( (w / 2) - (aw / 2) );

        int location[] = new int[2];
        startPrayButton.getLocationInWindow(location);

        int originX = location[0];
        // Centres the bubble over the button and places it one button height above the button's
        // top: a 100 by 100 button at (500, 1200) with w 300 gives x 400 and y 1100.
        int newOriginX = originX - (int)(w/2) + (int)(startPrayButton.getWidth() / 2f);

        int originY = location[1];
        int newOriginY = originY - startPrayButton.getHeight();

        prayingPopupWindow.showAtLocation(startPrayButton, Gravity.NO_GRAVITY,  newOriginX, newOriginY);
    }

    /**
     * Maps the three praying states to the button's enabled flag and image; any other type string
     * leaves the button as it was.
     */
    private void handlePraying() {
        Map<String, Object> currentPrayingInfo = checkPrayerHelper.getCurrentPrayingInfo();

        String type = (String)currentPrayingInfo.get("type");
        if (type.equals("none")) {
            // unable to pray
            startPrayButton.setEnabled(false);
            startPrayButton.setImageResource(R.drawable.prayer_times_button_start_pray_disenable);
        } else if (type.equals("ongoing")) {
            // Already started, waiting for user to end the praying
            startPrayButton.setEnabled(true);
            startPrayButton.setImageResource(R.drawable.prayer_times_button_start_pray_selected);
        } else if (type.equals("should_show")) {
            // Able to pray but has not started yet
            startPrayButton.setEnabled(true);
            startPrayButton.setImageResource(R.drawable.prayer_times_button_not_start_pray_yet);
        }
    }

    /**
     * Shows the selected image straight away after saving; the later handlePraying calls set the
     * image from the helper's state.
     */
    private void userStartPraying() {
        // call a method to log the start praying
        userPrayHelper.saveNowPraying();

        // Set Button image to selected
        startPrayButton.setImageResource(R.drawable.prayer_times_button_start_pray_selected);
    }

    private void userStopPraying() {
        // After saving, the button state and the seven day pages are refreshed on the UI thread so
        // today's did-pray icon reflects the finished prayer.
        userPrayHelper.saveNowStopPraying();

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                handlePraying();

                Date nowDate = new Date();
                final PrayerCoordinates coor = new PrayerCoordinates(currentLatitude, currentLongitude, currentAltitude);

                set_7_DaysPrayerTimesForCoordinate(coor, nowDate);
            }
        });
    }

    private void showManuallySelectCityAlert() {
        // Offers three choices: open the system location settings, pick a city from the list, or
        // dismiss; tapping outside also dismisses it because the dialog is cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.location_permission_message)
                .setCancelable(true)
                .setPositiveButton(R.string.enable_location_service, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        // On return from the settings screen onResume runs setLocationTimer again,
                        // which starts updates if location is now available.
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(intent);
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.select_a_city_from_list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), CityListActivity.class);
                        // The picked city comes back through onActivityResult under
                        // requestCode_SelectACity.
                        startActivityForResult(intent, requestCode_SelectACity);
                    }
                })
                .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setDisplayDate(Date date) {
        // The flag picks the calendar; both results are written zero-padded as year-month-day and
        // joined with a slash, Gregorian first, so month 3 day 7 appears as -03-07 in either half.
        DateComponents dc = DateHelper.getDateComponents(date, false);
        DateComponents hdc = DateHelper.getDateComponents(date, true);

        String gregorianString = String.format("%04d-%02d-%02d", dc.year, dc.month, dc.day);
        String hijriString = String.format("%04d-%02d-%02d", hdc.year, hdc.month, hdc.day);

        String combined = gregorianString + " / " + hijriString;

        dateLabel.setText(combined);
    }

    private void setCurrentCity(String cityName) {
        // The name Mecca is treated as no location: red placeholder text and an enabled label, so
        // tapping it opens the city list. Any other name, null included, is shown in gray on a
        // disabled label, and a disabled view does not fire its click listener.
        if ("Mecca".equals(cityName) == true) {
            cityNameLabel.setTextColor(Color.RED);
            cityNameLabel.setText(getResources().getString(R.string.no_location));
            cityNameLabel.setEnabled(true);
        } else {
            cityNameLabel.setTextColor(Color.GRAY);
            cityNameLabel.setEnabled(false);
            cityNameLabel.setText(cityName);
        }
    }

    // Picks the moon image for the phase percentage from the available steps
    private void setMoonPercentForDate(Date date) {
        // The rounded phase is raised to the first step above it: 10.4 rounds to 10 and gives
        // moon_13, 3 gives moon_5. Below 1 the first step is never taken, so 0 maps to moon_1, and
        // 100 has no step above it and stays moon_100.
        int[] moonPercentArray = new int[] {1, 5, 9, 13, 17, 21, 25, 29, 33, 37, 41, 45, 49, 53, 57, 61, 65, 69, 73, 77, 81, 85, 89, 93, 97, 100};
        DateComponents hdc = DateHelper.getDateComponents(date, false);
        double moonPhase = Math.abs(this.moonPhase.getPhase(hdc.year, hdc.month, hdc.day, hdc.hour, hdc.minute));
        int rounded = (int) Math.round(moonPhase);
        int numberIndex = rounded;
        for (int i = 0; i < moonPercentArray.length; i++) {
            if (moonPercentArray[i] > rounded) {
                if (i > 0) {
                    numberIndex = moonPercentArray[i];
                }
                break;
            }
        }

        String imageName = "moon_" + ( numberIndex == 0 ? 1 : numberIndex);

        Resources res = getActivity().getResources();
        int resID = res.getIdentifier(imageName, "drawable", getActivity().getPackageName());

        // Below API 21 only the one-argument getDrawable exists; from 21 the overload with a null
        // theme is used.
        if (Build.VERSION.SDK_INT < 21) {
            moonView.setImageDrawable(res.getDrawable(resID));
        } else {
            moonView.setImageDrawable(res.getDrawable(resID, null));
        }

        // The label shows the absolute phase to two decimals, so 42.456 is shown as 42.46%.
        percentageLabel.setText(String.format("%.2f%%", moonPhase));
    }

    private void setRamadanForDate(Date date) {
    }

    private void setNextPrayersNameAndTimeForCoordinate(PrayerCoordinates coor, Date date) {
        // This Calendar holds the time of the call, not the date argument, and is read only for
        // the hour check below.
        Calendar calendar = Calendar.getInstance();

        // Get Muslim Calculation method
        int calculationMethod = UserSettings.getCalculationMethod(getActivity());
        // Get Muslim Juristic method
        int juristicMethod = UserSettings.getJuristicMethod(getActivity());

        // Raw times come from PrayTime in its base time zone with the user's calculation and
        // juristic methods, then the helper shifts them by the user's adjustments.
        LinkedHashMap<String, Date> prayerTimeHashMap = this.prayTime.getPrayerTimes(date, coor.latitude, coor.longitude, coor.altitude, this.prayTime.getBaseTimeZone(), calculationMethod, juristicMethod);

        // Adjust Prayer with user's seconds
        prayerTimeHashMap = PrayerTimeHelper.offsetPrayerTimeWithAdjustValues(getActivity(), prayerTimeHashMap);

        String[] arabicPrayerKeys = {"fajr", "dhuhr", "asr", "maghrib", "isha"};

        HashMap<String, Object> nextPrayerHashMap = PrayerTimeHelper.getNextPrayers(getActivity(), prayerTimeHashMap);

        String prayerName = (String)nextPrayerHashMap.get("prayer_name");
        // With is_current_prayer the page counts up from the current prayer's start toward its
        // end; otherwise it counts down to the next prayer's start and currentPrayerStartDate is
        // cleared.
        if (nextPrayerHashMap.containsKey("is_current_prayer")) {
            this.isDisplayCurrentPrayerState = true;
            this.currentPrayerStartDate = (Date)nextPrayerHashMap.get("current_prayer_start_date");
            this.nextPrayerDate = (Date)nextPrayerHashMap.get("current_prayer_end_date");
            nextPrayerLabel.setText(R.string.current_prayer);
        } else {
            this.isDisplayCurrentPrayerState = false;
            this.currentPrayerStartDate = null;
            this.nextPrayerDate = (Date)nextPrayerHashMap.get("date");
            nextPrayerLabel.setText(R.string.next_prayer);
        }

        if (nextPrayerHashMap.containsKey("is_current_prayer")) {
            String tempPrayerKey = null;

            // In the current-prayer case the shown name is the key before prayerName in the list,
            // so asr shows dhuhr; fajr has no predecessor and stays fajr. A name that is not in
            // the list leaves the key null.
            for (int l = 0; l < arabicPrayerKeys.length; l++) {
                if (arabicPrayerKeys[l].equals(prayerName)) {
                    if (l == 0) {
                        tempPrayerKey = arabicPrayerKeys[0];
                    } else {
                        tempPrayerKey = arabicPrayerKeys[l - 1];
                    }
                }
            }

            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            // A fajr result from noon on is shown as isha; HOUR_OF_DAY runs 0 to 23, so the upper
            // bound never cuts anything off.
            if ("fajr".equals(tempPrayerKey) && currentHour >= 12 && currentHour <= 24) {
                tempPrayerKey = "isha";
            }

            prayerNameLabel.setText(PrayerTimeHelper.convertArabicPrayerNameToStringID(tempPrayerKey));
        } else {
            prayerNameLabel.setText(PrayerTimeHelper.convertArabicPrayerNameToStringID(prayerName));
        }

        String nextPrayerStartString = TimeDigitHelper.convertDateToGregorianStringHHmmss(nextPrayerDate);
        String shortString = null;

        if (nextPrayerStartString != null) {
            // For a string shaped HH:mm:ss such as 05:42:17, the first six characters 05:42: plus
            // 00 give 05:42:00; a null string leaves the label text null.
            shortString = nextPrayerStartString.substring(0, 6) + "00";
        }

        nextPrayerStartTimeLabel.setText(shortString);
    }

    /**
     * Runs on the Timer thread, so all work is posted to the UI thread; nothing happens until a
     * coordinate has set nextPrayerDate.
     */
    private void countdownNextPrayer() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (nextPrayerDate != null) {
                    Date now = new Date();
                    // The difference is in milliseconds and is divided by 1000 when formatted, so
                    // 90,000 ms shows as 90 seconds.
                    long seconds = (nextPrayerDate.getTime() - now.getTime());
                    if (seconds >= 0) {
                        if (currentPrayerStartDate != null) {
                            Date currentDate = new Date();
                            // Elapsed time since the current prayer began: a start 125,000 ms ago
                            // gives 125 seconds. The absolute value keeps it positive even if the
                            // start lies ahead.
                            long elapsedSeconds = Math.abs(currentDate.getTime() - currentPrayerStartDate.getTime()) / 1000L;
                            String formatted = TimeDigitHelper.convertSecondsToHHmmss(elapsedSeconds);
                            nextPrayerCountdownLabel.setText(formatted);
                        } else {
                            String formatted = TimeDigitHelper.convertSecondsToHHmmss(seconds / 1000L);
                            nextPrayerCountdownLabel.setText(formatted);
                        }
                    } else {
                        // Once the target has passed, the button state, labels and day pages are
                        // rebuilt from the stored coordinate and the label is cleared until the
                        // next tick fills it.
                        handlePraying();

                        Date nowDate = new Date();
                        final PrayerCoordinates coor = new PrayerCoordinates(currentLatitude, currentLongitude, currentAltitude);

                        setNextPrayersNameAndTimeForCoordinate(coor, nowDate);
                        set_7_DaysPrayerTimesForCoordinate(coor, nowDate);
                        nextPrayerCountdownLabel.setText("");
                    }
                }
            }
        });
    }

    private void set_7_DaysPrayerTimesForCoordinate(PrayerCoordinates coor, Date date) {
        // Returns early when the layout views have not been connected yet.
        if (daysScrollView == null) {
            return;
        }

        int calculationMethod = UserSettings.getCalculationMethod(getActivity());
        int juristicMethod = UserSettings.getJuristicMethod(getActivity());

        // Days Prayer Times
        LinearLayout[] days = new LinearLayout[] {prayDay_1, prayDay_2, prayDay_3, prayDay_4, prayDay_5, prayDay_6, prayDay_7};

        // Holds a second offset per prayer key; a missing key throws JSONException, which is
        // printed, and that prayer keeps offset 0.
        JSONObject userDeltas = UserSettings.getPrayTimeAdjustSecondDelta(getActivity());

        for (int l = 0; l < 7; l++) {
            // Day l is the given time plus l whole days, so l 3 adds 259,200,000 ms; l*24*3600
            // stays an int of at most 518,400 before the long multiply.
            Date fourteenHoursDate = new Date(date.getTime() + l * 24 * 3600 * 1000L);

            LinkedHashMap<String, Date> days_prayerTimeHashMap = this.prayTime.getPrayerTimes(fourteenHoursDate, coor.latitude, coor.longitude, coor.altitude, this.prayTime.getBaseTimeZone(), calculationMethod, juristicMethod);

            LinearLayout dayScrollView = days[l];

            List<Boolean> didPrayRecord = this.prayerRecordLoader.getPrayerRecordsResults(fourteenHoursDate);
            // Pads the record list [fajr, dhuhr, asr, maghrib, isha] with false for sunrise (1) and
            // sunset (4), so it can be read by the map position j below (0 fajr ... 6 isha).
            didPrayRecord.add(1, false);
            // Inserting at 1 first shifts the later entries, so fajr, dhuhr, asr, maghrib, isha
            // becomes fajr, false, dhuhr, asr, false, maghrib, isha.
            didPrayRecord.add(4, false);

            int arrayIndex = 0;
            for (Map.Entry<String, Date> entry : days_prayerTimeHashMap.entrySet()) {
                int j = arrayIndex;
                String prayerName = entry.getKey();
                Date prayerDate = entry.getValue();

                // Position 4 has no row on the page and is skipped entirely; this relies on the
                // map yielding its seven times in that fixed order.
                if (j != 4) {
                    long secondDelta = 0;
                    try {
                        secondDelta = userDeltas.getInt(prayerName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The offset is in seconds: 120 moves a 05:10 time to 05:12, and the label
                    // shows the hour and minute of the result.
                    Date resultDate = new Date(prayerDate.getTime() + secondDelta * 1000);
                    DateComponents dc = DateHelper.getDateComponents(resultDate, false);
                    String hhMM = String.format("%02d:%02d", dc.hour, dc.minute);

                    ImageView oneTimeIconView = null;
                    TextView oneTimeLabel = null;
                    ImageView oneTimeDidPrayIcon = null;

                    // Rows are looked up by id inside this day's page, so each page needs all six
                    // row ids in its layout.
                    if (j == 0) {
                        oneTimeIconView = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_icon_fajr);
                        oneTimeLabel = (TextView)dayScrollView.findViewById(R.id.prayer_times_one_time_label_fajr);
                        oneTimeDidPrayIcon = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_did_pray_icon_fajr);
                    } else if (j == 1) {
                        oneTimeIconView = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_icon_sunrise);
                        oneTimeLabel = (TextView)dayScrollView.findViewById(R.id.prayer_times_one_time_label_sunrise);
                        oneTimeDidPrayIcon = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_did_pray_icon_sunrise);
                    } else if (j == 2) {
                        oneTimeIconView = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_icon_dhuhr);
                        oneTimeLabel = (TextView)dayScrollView.findViewById(R.id.prayer_times_one_time_label_dhuhr);
                        oneTimeDidPrayIcon = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_did_pray_icon_dhuhr);
                    } else if (j == 3) {
                        oneTimeIconView = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_icon_asr);
                        oneTimeLabel = (TextView)dayScrollView.findViewById(R.id.prayer_times_one_time_label_asr);
                        oneTimeDidPrayIcon = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_did_pray_icon_asr);
                    } else if (j == 5) {
                        oneTimeIconView = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_icon_maghrib);
                        oneTimeLabel = (TextView)dayScrollView.findViewById(R.id.prayer_times_one_time_label_maghrib);
                        oneTimeDidPrayIcon = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_did_pray_icon_maghrib);
                    } else if (j == 6) {
                        oneTimeIconView = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_icon_isha);
                        oneTimeLabel = (TextView)dayScrollView.findViewById(R.id.prayer_times_one_time_label_isha);
                        oneTimeDidPrayIcon = (ImageView)dayScrollView.findViewById(R.id.prayer_times_one_time_did_pray_icon_isha);
                    }

                    if (oneTimeLabel != null) {
                        oneTimeLabel.setText(hhMM);
                    }

                    if (oneTimeDidPrayIcon != null) {
                        // Sunrise always shows the no-need icon whatever the record says; the
                        // other rows show the did-pray icon or an empty circle.
                        if (didPrayRecord.get(j)) {
                            if (j == 1) {
                                oneTimeDidPrayIcon.setImageResource(R.drawable.prayer_times_icon_no_need_to_pray);
                            } else {
                                oneTimeDidPrayIcon.setImageResource(R.drawable.prayer_times_icon_did_pray_normal);
                            }
                        } else {
                            if (j == 1) {
                                oneTimeDidPrayIcon.setImageResource(R.drawable.prayer_times_icon_no_need_to_pray);
                            } else {
                                oneTimeDidPrayIcon.setImageResource(R.drawable.circle_unselected);
                            }
                        }
                    }
                }

                arrayIndex++;
            }
        }
    }

    /**
     * Starts location and compass updates, then requests the address and the Mecca angle for the
     * current position.
     */
    private void startLocationService() {
        locationHelper.startLocationService();
        locationHelper.startCompassService();

        if (locationHelper != null) {
            locationHelper.getAddressInfo();
            locationHelper.getMeccaAngle();
        }
    }

    private void stopLocationService() {
        // Guards against running before setup has created the helper.
        if (locationHelper != null) {
            locationHelper.stopLocationService();
            locationHelper.stopCompassService();
        }
    }

    @Override
    public void locationHelperGotCoordinate(double latitude, double longitude, double altitude) {
        // With no attached activity the coordinate is saved through the app-wide context and no UI
        // is touched; the next setup reads it back from the settings.
        if (getActivity() == null) {
            UserSettings.saveCurrentLocation(MyApp.app, latitude, longitude, altitude);
            return;
        } else {
            UserSettings.saveCurrentLocation(getActivity(), latitude, longitude, altitude);
        }

        currentLatitude = latitude;
        currentLongitude = longitude;
        currentAltitude = altitude;

        Date nowDate = new Date();
        PrayerCoordinates coor = new PrayerCoordinates(latitude, longitude, altitude);

        // Next Prayer on Home View
        setNextPrayersNameAndTimeForCoordinate(coor, nowDate);

        // Set 7-days daily prayers
        set_7_DaysPrayerTimesForCoordinate(coor, nowDate);

        // The button state is set after the times are recomputed so it matches the new prayer
        // window.
        handlePraying();

        // The alarm service is started only on the first coordinate this fragment instance
        // receives.
        if (this.alarmIsSet == false) {
            this.alarmIsSet = true;

            Intent intent = new Intent(getActivity(), AlarmIntentService.class);
            getActivity().startService(intent);
        }
    }

    @Override
    public void locationHelperGotHeading(double angle) {
        // The boxed angle travels to the UI thread inside ObjectsRunnable and is read back from
        // objects[0].
        getActivity().runOnUiThread(new ObjectsRunnable(new Object[]{angle}) {
            @Override
            public void run() {
                double angle = (Double) objects[0];
                // The relative heading is the Mecca angle minus the device angle, in radians,
                // wrapped into one turn: angle pi/2 with Mecca angle pi/4 gives -pi/4, then 7pi/4,
                // then 315 degrees and alpha 0.
                double heading = -angle;
                if (meccaAngle != null)
                {
                    heading = heading + meccaAngle;
                    if (heading < 0)
                    {
                        heading = heading + 2 * Math.PI;
                    }
                    heading = heading % (2 * Math.PI);

                    // To degree
                    heading = (heading * 180) / Math.PI;
                    double alpha = 10 - heading;
                    // The alpha falls linearly over the 10 degrees on either side of north. A
                    // heading of 4° or 356° gives 0.6, 0° gives 1.0, 10° or 350° gives 0, and
                    // anything from 10° to 350° gives 0.
                    if (heading > 10 || heading < 0)
                    {
                        if (heading < 350 || heading > 360)
                        {
                            alpha = 0;
                        }
                        else
                        {
                            // 360-350 -> 10 - 0
                            alpha = heading - 350;
                        }
                    }
                    // Dividing by 10 turns the 0 to 10 range into the 0 to 1 alpha the view
                    // expects.
                    float alpha_float = Double.valueOf(alpha / 10).floatValue();
                    qiblaGoldView.setAlpha(alpha_float);

                    // 360, heading
                    mainCircleView.setCurrentCount(360, (int)heading);
                }
            }
        });
    }

    @Override
    public void locationHelperGotMeccaDirection(double angle) {
        // Only stored here; the next heading update uses it.
        meccaAngle = angle;
    }

    @Override
    public void locationHelperGotAddressInfo(JSONObject jsonObject) {
        try {
            // Reads results[0].address_components; empty results or any missing key throws
            // JSONException and ends parsing, while names saved earlier in the loop stay saved.
            JSONArray resultsArray = jsonObject.getJSONArray("results");
            JSONObject firstResponse = resultsArray.getJSONObject(0);
            JSONArray addressComponents = firstResponse.getJSONArray("address_components");

            for (int m = 0; m < addressComponents.length(); m++) {
                JSONObject addressObject = addressComponents.getJSONObject(m);
                JSONArray types = addressObject.getJSONArray("types");
                // Components with a single type are skipped, since the matches below need two
                // types together.
                if (types.length() > 1) {
                    Boolean hasCountry = false;
                    Boolean hasLocality = false;
                    Boolean hasPolitical = false;

                    for (int n = 0; n < types.length(); n++) {
                        String element = types.getString(n);
                        if (element.equals("locality") == true) {
                            hasLocality = true;
                        }
                        if (element.equals("country") == true) {
                            hasCountry = true;
                        }
                        if (element.equals("political") == true) {
                            hasPolitical = true;
                        }
                    }

                    // The first component typed locality and political wins: its long name is
                    // saved, shown if the fragment is attached, and the loop stops. A country and
                    // political component only saves its short name as the country code and the
                    // search goes on.
                    if (hasLocality && hasPolitical) {
                        String longName = addressObject.getString("long_name");
                        UserSettings.saveLatestCityName(getActivity(), longName);

                        final String nameToUI = longName;

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new ObjectsRunnable(new Object[]{nameToUI}) {
                                @Override
                                public void run() {
                                    cityNameLabel.setText((String) objects[0]);
                                }
                            });
                        }
                        return;
                    } else if (hasCountry && hasPolitical) {
                        String shortName = addressObject.getString("short_name");
                        UserSettings.saveLatestCountryCode(getActivity(), shortName);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String checkFragmentType(String type) {
        // A null type falls back to prayer_time.
        if (type == null) {
            type = "prayer_time";
        }
        return type;
    }

    @Override
    public void horizontalScrollViewDidTurnToPage(HorizontalPagingEnabledScrollView scrollView, Integer page) {
        ImageView[] imageViews = new ImageView[] {pageControlImageView_1, pageControlImageView_2, pageControlImageView_3, pageControlImageView_4, pageControlImageView_5, pageControlImageView_6, pageControlImageView_7};

        // Out-of-range pages are clamped, so 9 becomes 6 and -1 becomes 0, before the matching dot
        // is highlighted.
        if (page >= imageViews.length) {
            page = imageViews.length - 1;
        } else if (page < 0) {
            page = 0;
        }

        for (int l = 0; l < imageViews.length; l++) {
            ImageView imgView = imageViews[l];
            if (l == page) {
                imgView.setImageResource(R.drawable.little_gray_circle);
            } else {
                imgView.setImageResource(R.drawable.little_light_gray_circle);
            }
        }

        Date originalDate = new Date();
        // The moon and date switch to the day the page shows: page 2 adds 172,800,000 ms to the
        // current time. runOnUiThread runs the update at once if this is already the UI thread.
        Date resultDate = new Date(originalDate.getTime() + page * 24 * 3600 * 1000L);

        getActivity().runOnUiThread(new ObjectsRunnable(new Object[]{resultDate}) {
            @Override
            public void run() {
                Date date = (Date)objects[0];
                setMoonPercentForDate(date);
                setDisplayDate(date);
            }
        });

    }
}
