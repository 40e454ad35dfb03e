/*
 * Turns a list of per-prayer maps into list rows, each showing the prayer title, the adjusted
 * start time as HH:MM and three clock images rendered to bitmaps. Three shared clock renderers are
 * reconfigured for every row and screenshotted at once, so each row's images are captured before
 * the next row reuses the renderers. Taps on a row's start or offset button ask the hosting
 * TimeViewActivity to open its prayer setter for that row, except for sunrise and sunset. The
 * on/off button flips the row's alarm_on flag in place, saves it through UserSettingsManager and
 * starts AlarmIntentService. The context passed in must be a TimeViewActivity for these taps to
 * work.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelOneActivities.TimeViewActivity;
import com.valsario.prayertimes.Display.StaticAlarmClock;
import com.valsario.prayertimes.Display.StaticAnalogClock;
import com.valsario.prayertimes.Display.StaticDigitalClock;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PrayerTimeListAdapter extends BaseAdapter {
    // inflates the cell layouts
    private LayoutInflater inflater;
    // data model and source
    private ArrayList<HashMap<String, Object>> dataArray;
    private Context adapterContext;

    // the object of viewers of this adapter
    private StaticAnalogClock prayerStartClock;
    /**
     * One renderer of each clock kind serves every row, so its settings reflect whichever row was
     * configured last.
     */
    private StaticAlarmClock prayerAlarmClock;
    private StaticDigitalClock prayerDigitalClock;

    // Constructor
    public PrayerTimeListAdapter(Context c, ArrayList<HashMap<String, Object>> array) {
        super();
        adapterContext = c;
        inflater = (LayoutInflater) (adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        dataArray = array;

        // The renderers are built once here rather than per row, so getView only resizes and
        // redraws them.
        prayerStartClock = new StaticAnalogClock(adapterContext);
        prayerAlarmClock = new StaticAlarmClock(adapterContext);
        prayerDigitalClock = new StaticDigitalClock(adapterContext);
    }

    // method to display according to data model
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row keeps its old views, so the listeners and images below are set again on
        // every call and no state from the previous position survives.
        if (v == null) {
            v = inflater.inflate(R.layout.prayer_times_cell, null);
        }

        Button prayTimeButton = (Button) v.findViewById(R.id.prayer_time_cell_start_analog_clock_button);
        // The position is copied into the listener's params array at bind time, so a tap refers to
        // the row this view currently shows, and rebinding replaces the listener with the new
        // position.
        prayTimeButton.setOnClickListener(new IntegerOnclickListener(new Integer[]{position}) {
            @Override
            public void onClick(View v) {
                ((TimeViewActivity) adapterContext).runOnUiThread(new IntegersRunnable(this.params) {
                    @Override
                    public void run() {
                        Log.v("small clock", "tap start time");
                        String name = ((String) dataArray.get(this.params[0]).get("name")).toLowerCase();
                        // Sunrise and sunset rows open no setter; for the others the start button
                        // opens the setter in prayer-time mode (true), while the offset button
                        // below opens it in alarm mode (false).
                        if (!name.equals("sunrise") && !name.equals("sunset")) {
                            ((TimeViewActivity) adapterContext).showPrayerSetter(true, this.params[0]);
                            ((TimeViewActivity) adapterContext).setPrayerSetterPrayerTimeActive(true);
                        }
                    }
                });
            }
        });

        Button alarmOffsetButton = (Button) v.findViewById(R.id.prayer_time_cell_set_offset_button);
        alarmOffsetButton.setOnClickListener(new IntegerOnclickListener(new Integer[]{position}) {
            @Override
            public void onClick(View v) {
                ((TimeViewActivity) adapterContext).runOnUiThread(new IntegersRunnable(this.params) {
                    @Override
                    public void run() {
                        Log.v("small clock", "tap alarm time");
                        String name = ((String) dataArray.get(this.params[0]).get("name")).toLowerCase();
                        if (!name.equals("sunrise") && !name.equals("sunset")) {
                            ((TimeViewActivity) adapterContext).showPrayerSetter(true, this.params[0]);
                            ((TimeViewActivity) adapterContext).setPrayerSetterPrayerTimeActive(false);
                        }
                    }
                });
            }
        });

        Button onOffButton = (Button) v.findViewById(R.id.prayer_time_cell_onoff_alarm_button);
        onOffButton.setOnClickListener(new IntegerOnclickListener(new Integer[]{position}) {
            @Override
            public void onClick(View v) {
                ((TimeViewActivity) adapterContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("small clock", "tap alarm on/off");
                    }
                });
                // alarmOn is the state before the tap, and the image chosen next shows the new
                // state: an alarm that was off now gets the rendered clock, and one that was on
                // gets the disabled background.
                HashMap<String, Object> info = dataArray.get(this.params[0]);
                String tStr = info.get("name").toString();
                Boolean alarmOn = (Boolean) info.get("alarm_on");
                // The alarm image is found through the button's parent, so the button and the
                // image must share the same RelativeLayout in the cell layout.
                ImageView alarmClockImageView = (ImageView) ((RelativeLayout) v.getParent()).findViewById(R.id.prayer_time_cell_alarm_clock);
                // No setupStaticClock call is made here, so the screenshot uses the size set by
                // the most recent getView for any row.
                prayerAlarmClock.setPrayerName(tStr, (Date) info.get("alarm_date"));
                if (!alarmOn) {
                    Bitmap acBM = prayerAlarmClock.screenshot();
                    alarmClockImageView.setImageDrawable(new BitmapDrawable(adapterContext.getResources(), acBM));
                } else {
                    // Resources.getDrawable(int, Theme) exists from API 21, and older versions use
                    // the single-argument form.
                    if (Build.VERSION.SDK_INT < 21) {
                        alarmClockImageView.setImageDrawable(adapterContext.getResources().getDrawable(prayerAlarmClock.clockDisableBackgroundID));
                    } else {
                        alarmClockImageView.setImageDrawable(adapterContext.getResources().getDrawable(prayerAlarmClock.clockDisableBackgroundID, null));
                    }
                }
                info.put("alarm_on", !alarmOn);

                // save before starting service
                int i = alarmOn ? 0 : 1;

                // The saved value is the new state as 1 or 0, so an alarm that was on (true) saves
                // 0.
                HashMap<String, Integer> nInfo = new HashMap<>();
                nInfo.put(tStr, i);
                UserSettingsManager.savePrayTimeAlarmActivation(adapterContext, nInfo);

                Intent testIntentService = new Intent(adapterContext, AlarmIntentService.class);
                adapterContext.startService(testIntentService);
            }
        });

        HashMap<String, Object> info = dataArray.get(position);

        TextView titleTV = (TextView) v.findViewById(R.id.prayer_time_cell_title);
        String tStr = info.get("name").toString(); // name is saved in lower case
        // The lower-case name is mapped to a string resource ID, so the displayed title comes from
        // resources rather than from the stored key.
        int ltID = PrayerDisplayHelper.convertPrayerNameWithStringID(tStr);
        titleTV.setText(ltID);

        TextView subtitleTV = (TextView) v.findViewById(R.id.prayer_time_cell_subtitle);
        Date adjustedStartDate = (Date) info.get("adjust_start_date");
        Date alarmDate = (Date) info.get("alarm_date");
        Calendar cal = Calendar.getInstance();
        // Worked example: an adjusted start at 5:07 in the afternoon gives hour 17 and minute 7,
        // and the subtitle shows 17:07.
        cal.setTime(adjustedStartDate);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // format subtitle
        subtitleTV.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));

        // start time clock
        ImageView startClockImageView = (ImageView) v.findViewById(R.id.prayer_time_cell_start_analog_clock);
        // The layout's fixed width is used for both dimensions, so each clock bitmap is square.
        int scWidth = startClockImageView.getLayoutParams().width;
        prayerStartClock.setupStaticClock(scWidth, scWidth);
        prayerStartClock.setPrayerName(tStr, adjustedStartDate);
        Bitmap scBM = prayerStartClock.screenshot();
        startClockImageView.setImageDrawable(new BitmapDrawable(adapterContext.getResources(), scBM));

        // offset clock
        ImageView digitClockImageView = (ImageView) v.findViewById(R.id.prayer_time_cell_offset_clock);
        int ocWidth = digitClockImageView.getLayoutParams().width;
        prayerDigitalClock.setupDigitalClock(ocWidth, ocWidth);
        // The offset clock gets the raw alarm_ahead_delta_minute together with the adjusted start,
        // not the computed alarm_date.
        prayerDigitalClock.setPrayerName(tStr, adjustedStartDate, (Integer) info.get("alarm_ahead_delta_minute"));
        Bitmap dcBM = prayerDigitalClock.screenshot();
        digitClockImageView.setImageDrawable(new BitmapDrawable(adapterContext.getResources(), dcBM));

        // alarm set clock
        ImageView alarmClockImageView = (ImageView) v.findViewById(R.id.prayer_time_cell_alarm_clock);
        int acWidth = alarmClockImageView.getLayoutParams().width;
        prayerAlarmClock.setupStaticClock(acWidth, acWidth);
        prayerAlarmClock.setPrayerName(tStr, alarmDate);

        // Here alarm_on is read directly: on shows the rendered alarm clock and off shows the
        // disabled background, matching what the on/off handler draws after a flip.
        if ((Boolean) info.get("alarm_on")) {
            Bitmap acBM = prayerAlarmClock.screenshot();
            alarmClockImageView.setImageDrawable(new BitmapDrawable(adapterContext.getResources(), acBM));

        } else {
            if (Build.VERSION.SDK_INT < 21) {
                alarmClockImageView.setImageDrawable(adapterContext.getResources().getDrawable(prayerAlarmClock.clockDisableBackgroundID));
            } else {
                alarmClockImageView.setImageDrawable(adapterContext.getResources().getDrawable(prayerAlarmClock.clockDisableBackgroundID, null));
            }
        }

        // Both labels take the digital renderer's currentTextColor as it stands after this row's
        // setup.
        titleTV.setTextColor(prayerDigitalClock.currentTextColor);
        subtitleTV.setTextColor(prayerDigitalClock.currentTextColor);

        return v;
    }

    // count of table cells
    @Override
    public int getCount() {
        // A null list gives zero rows.
        return dataArray != null ? dataArray.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are plain positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end of the list returns null.
        return dataArray != null && position < dataArray.size() ? dataArray.get(position) : null;
    }
}
