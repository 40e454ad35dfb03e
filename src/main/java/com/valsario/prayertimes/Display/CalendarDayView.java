/*
 * Shows one day as an overlay: a blurred background, a moon image with its illumination figure,
 * Gregorian and Islamic dates with any festival, and a list of prayer times beside their
 * user-adjusted times. Each constructor inflates the layout and runs setupDayView, which binds the
 * widgets and loads the saved location, calculation methods and per-prayer minute offsets.
 * setShowDate then fills the labels and list for a given date from that state. With no saved
 * location the prayer helper stays unset, so setShowDate fills the date and moon parts but builds
 * no list. showAnimation fades the whole view in or out, and the close button calls it to hide.
 */
package com.valsario.prayertimes.Display;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valsario.prayertimes.Modules.DateHelper;
import com.valsario.prayertimes.Modules.MoonPhase;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;
import com.valsario.prayertimes.Modules.UserConfiguration;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CalendarDayView extends RelativeLayout {

    private ImageView backgroundImageView;
    private ImageView moonImageView;
    private TextView moonPercentLabel;
    private TextView islamicHolidayLabel;
    private TextView cityNameLabel;
    private TextView gregorianDateLabel;
    private TextView islamicDateLabel;
    private ListView prayerListView;
    private ImageButton shareButton;
    private ImageButton closeButton;

    private String cityName;
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Defaults until setupDayView reads the saved methods; with no saved location they stay, but
     * no prayer list is then built.
     */
    private int calculationMethod = 2;
    private int juristicMethod = 0;

    private PrayTime pHelper;
    /**
     * Minute offsets keyed by the same prayer names that getPrayerTimes returns; setShowDate looks
     * up each name here.
     */
    private LinkedHashMap<String,Integer> adjustDeltas;
    private MoonPhase mHelper;

    /**
     * Set by the owner to handle the share button; while null the button does nothing.
     */
    public Runnable shareRunnable;
    /**
     * Last direction asked of showAnimation, read again when a fade ends to decide whether to
     * hide.
     */
    private boolean animationShow;

    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25 pixels.
     */
    private float BLUR_RADIUS = 12;

    /**
     * Map keys that tie each row's values to the three labels of the cell layout in setShowDate.
     */
    private String Name_Key = "name";
    private String Original_Time_Key = "original_time";
    private String Adjust_Time_Key = "adjust_time";

    public CalendarDayView(Context context) {
        super(context);

        inflate(context, R.layout.calendar_day_view, this);
        setupDayView();
    }

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.calendar_day_view, this);

        setupDayView();
    }

    public CalendarDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.calendar_day_view, this);

        setupDayView();
    }

    private void setupDayView() {

        this.backgroundImageView = (ImageView)findViewById(R.id.calendar_day_view_background_image_view);
        this.moonImageView = (ImageView)findViewById(R.id.calendar_day_view_moon_image_view);
        this.moonPercentLabel = (TextView)findViewById(R.id.calendar_day_view_moon_percent_label);
        this.islamicHolidayLabel = (TextView)findViewById(R.id.calendar_day_view_islamic_holiday_label);
        this.cityNameLabel = (TextView)findViewById(R.id.calendar_day_view_city_name_label);
        this.gregorianDateLabel = (TextView)findViewById(R.id.calendar_day_view_gregorian_date_label);
        this.islamicDateLabel = (TextView)findViewById(R.id.calendar_day_view_islamic_date_label);
        this.prayerListView = (ListView)findViewById(R.id.calendar_day_view_prayer_time_list);
        this.shareButton = (ImageButton)findViewById(R.id.calendar_day_view_share_button);
        this.closeButton = (ImageButton)findViewById(R.id.calendar_day_view_close_button);

        this.shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareRunnable != null){
                    shareRunnable.run();
                }
            }
        });

        this.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnimation(false);
            }
        });

        this.mHelper = new MoonPhase();

        // Indices 0 to 2 are read as latitude, longitude and altitude; a null or empty result
        // means no location is saved, so the user is asked to open this app's settings page
        // instead.
        Double[] coords = UserSettingsManager.getLatestLocation(this.getContext());
        if(coords == null || coords.length == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.location_permission_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Open the specific App Info page:
                            Intent intent = new Intent();
                            // Opens the system details page for this app's package, where
                            // permissions can be granted.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                            intent.setData(uri);
                            getContext().startActivity(intent);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'NO' Button
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else{
            this.latitude = coords[0];
            this.longitude = coords[1];
            this.altitude = coords[2];

            this.cityName = UserSettingsManager.getLatestCityName(this.getContext());
            this.cityNameLabel.setText(this.cityName);

            // The helper is created only here, so its being non-null is what later tells
            // setShowDate that location and methods are loaded.
            this.pHelper = new PrayTime();

            int [] methods = UserSettingsManager.getCalculationMethods(this.getContext());

            // Index 0 holds the calculation method and index 1 the juristic method.
            this.calculationMethod = methods[0];
            this.juristicMethod = methods[1];
            this.adjustDeltas = UserSettingsManager.getPrayTimeAdjustMinuteDelta(this.getContext());
        }
    }

    /**
     * Blurs the given bitmap into a second bitmap made from it and shows the result as the
     * background. A new RenderScript context is made on each call, so every object is destroyed
     * once the pixels are copied back.
     */
    public void setBackgroundImage(Bitmap bm){
        RenderScript rs = RenderScript.create(this.getContext().getApplicationContext());

        Bitmap outputBitmap = Bitmap.createBitmap(bm);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs,bm);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blur writes only into the output allocation, so its pixels must be copied back
        // before the bitmap is shown.
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        this.backgroundImageView.setImageDrawable(new BitmapDrawable(this.getResources(), outputBitmap));
    }

    public void setShowDate(Date d){

        // The absolute phase value is truncated to pick a numbered image and shown with two
        // decimals: 47.86 gives moon_phase_047 and the label 47.86%.
        double brightPercent = this.mHelper.getPhaseForDate(d);
        int mNum = (int)Math.abs(brightPercent);

        // Values below 1, such as 0.4, would give 000, so they use image 001 instead.
        if(mNum == 0){
            mNum = 1;
        }

        // The image is found by name at run time, so a drawable must exist for every number this
        // can produce.
        String uri = "drawable/moon_phase_" + String.format("%03d", mNum);
        int imageResource = getResources().getIdentifier(uri, null, this.getContext().getPackageName());
        Drawable image;
        // The getDrawable overload that takes a theme exists only from Lollipop on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            image = getResources().getDrawable(imageResource);
        }
        else{
            image = getResources().getDrawable(imageResource, null);
        }
        this.moonImageView.setImageDrawable(image);
        this.moonPercentLabel.setText(String.format("%.2f",Math.abs(brightPercent))+"%");
        this.gregorianDateLabel.setText(DateHelper.getTimeViewGregorianDate(d));
        this.islamicHolidayLabel.setText(DateHelper.convertGregorianDateToIslamicFestival(this.getContext(), d));
        this.islamicDateLabel.setText(DateHelper.getTimeViewIslamicDate(this.getContext(), d));

        ArrayList<HashMap<String,String>> prayerTimeList = new ArrayList<>();
        // Skipped when setupDayView found no location, which leaves the list as it was.
        if(this.pHelper != null){
            double timezone = pHelper.getBaseTimeZone();
            LinkedHashMap<String, Date> prayerTimeInfo = pHelper.getPrayerTimes(d, latitude, longitude, altitude, timezone, calculationMethod, juristicMethod);

            // Rows follow the key order of the returned map.
            for (String name : prayerTimeInfo.keySet()){
                Date pDate = prayerTimeInfo.get(name);

                Integer adjustDelta = adjustDeltas.get(name);
                Log.v("adjust offset", String.valueOf(adjustDelta));

                Calendar cal = Calendar.getInstance();
                cal.setTime(pDate);

                String oDateStr = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY))+":"+String.format("%02d", cal.get(Calendar.MINUTE));
                // Offsets are in minutes: an offset of 3 turns 05:12 into 05:15, and -2 turns it
                // into 05:10. Only hours and minutes are shown, so 23:58 plus 5 reads 00:03 with
                // no sign of the day change.
                Date adjustedDate = new Date(cal.getTimeInMillis()+adjustDelta*60*1000);

                Calendar nCal = Calendar.getInstance();
                nCal.setTime(adjustedDate);

                String nDateStr = String.format("%02d", nCal.get(Calendar.HOUR_OF_DAY))+":"+String.format("%02d", nCal.get(Calendar.MINUTE));

                HashMap<String, String> info = new HashMap<>();

                // Row titles come from a string resource chosen by the raw prayer name.
                String pNameStr = getContext().getString(UserConfiguration.getPrayerNameID(name));
                info.put(this.Name_Key, pNameStr);
                info.put(this.Original_Time_Key, oDateStr);
                info.put(this.Adjust_Time_Key, nDateStr);

                prayerTimeList.add(info);
            }

            // Keys and label ids pair by position: name to title, original time to start time,
            // adjusted time to the adjusted label.
            SimpleAdapter sAdapter = new SimpleAdapter(this.getContext(), prayerTimeList, R.layout.calendar_day_view_cell, new String[]{
                    this.Name_Key,
                    this.Original_Time_Key,
                    this.Adjust_Time_Key},
                    new int[]{R.id.calendar_day_view_cell_title_label,
                            R.id.calendar_day_view_cell_prayer_start_time_label,
                            R.id.calendar_day_view_cell_adjusted_prayer_time_label});

            this.prayerListView.setAdapter(sAdapter);
        }
    }

    /**
     * Fades the whole view between hidden and shown over 500 ms.
     */
    public void showAnimation(boolean show){

        this.animationShow = show;

        // Made visible before a fade in so the fade can be seen; a fade out keeps the view visible
        // until it ends.
        if(this.animationShow){
            setVisibility(View.VISIBLE);
        }

        float from = this.animationShow ? 0:1;
        float to = this.animationShow ? 1:0;

        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(500);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the field rather than the argument, so if showAnimation(true) is called
                // while a fade out runs, the view is not hidden when that fade ends.
                if(!animationShow){
                    setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.startAnimation(alphaAnimation);
    }
}
