/*
 * Shows today's computed times for five prayers, each shifted by a stored per-prayer offset in
 * seconds, and lets the user toggle each prayer's alarm or pick a new time for it. onCreate loads
 * the alarm flags, fills the row labels and icons, then calls loadAlarmStatus and loadAlarmTime
 * and fills the hour and minute wheels. Tapping a row runs tapSetTime, which records the chosen
 * prayer in currentSelectedPrayerName, hides the other rows and presets the wheels. tapOKPicker
 * then turns the picked hour and minute into a new offset and saves it, while tapCancelPicker
 * closes the picker without saving. The alarm flags, offsets and computed times are held in fields
 * shared by these handlers and are written back through UserSettings.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateComponents;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/**
 * Overrides connectLayouts to look up the views and bindActions to attach the row and alarm-button
 * listeners, on top of the BasicLogicActivity base.
 */
public class AdjustPrayerTimeActivity extends BasicLogicActivity {

    // Private Members

    private ImageButton backButton;
    private ImageButton resetButton;

    /**
     * One container per prayer; the row objects are compared by identity to tell which prayer a
     * tap belongs to.
     */
    private RelativeLayout itemFajr;
    private RelativeLayout itemDhuhr;
    private RelativeLayout itemAsr;
    private RelativeLayout itemMaghrib;
    private RelativeLayout itemIsha;

    /**
     * Each row holds the same child IDs, so these fields are looked up inside their own row rather
     * than in the whole layout.
     */
    private ImageView fajrIcon;
    private ImageView dhuhrIcon;
    private ImageView asrIcon;
    private ImageView maghribIcon;
    private ImageView ishaIcon;

    private TextView fajrTitleLabel;
    private TextView dhuhrTitleLabel;
    private TextView asrTitleLabel;
    private TextView maghribTitleLabel;
    private TextView ishaTitleLabel;

    /**
     * Shows the computed prayer time plus the stored offset, as HH:mm.
     */
    private TextView fajrTimeLabel;
    private TextView dhuhrTimeLabel;
    private TextView asrTimeLabel;
    private TextView maghribTimeLabel;
    private TextView ishaTimeLabel;

    /**
     * Shows the stored offset in whole minutes with a +, - or ± sign.
     */
    private TextView fajrMinuteOffsetLabel;
    private TextView dhuhrMinuteOffsetLabel;
    private TextView asrMinuteOffsetLabel;
    private TextView maghribMinuteOffsetLabel;
    private TextView ishaMinuteOffsetLabel;

    /**
     * The image shows the alarm state, using the on or off drawable.
     */
    private ImageButton fajrAlarmButton;
    private ImageButton dhuhrAlarmButton;
    private ImageButton asrAlarmButton;
    private ImageButton maghribAlarmButton;
    private ImageButton ishaAlarmButton;

    /**
     * Wheel positions equal the values they show (hour 0–23, minute 0–59), so a position is read
     * and set directly as an hour or minute.
     */
    private WheelPicker hourPicker;
    private WheelPicker minutePicker;

    /**
     * Shown only while a single prayer's time is being edited.
     */
    private RelativeLayout pickerContainer;
    private Button pickerCancelButton;
    private Button pickerOKButton;

    /**
     * In-memory alarm flags keyed by prayer name; tapOnOffAlarm flips entries here and
     * loadAlarmStatus paints the buttons from it.
     */
    private JSONObject alarmActivationInfo;
    /**
     * Per-prayer offsets in seconds keyed by prayer name, reloaded from settings in loadAlarmTime.
     */
    private JSONObject prayerTimeDeltaInfo;
    /**
     * Set by setPickerTime and read by savePickerTime; while it is null, OK saves nothing.
     */
    private String currentSelectedPrayerName = null;
    /**
     * Today's computed times keyed by prayer name, replaced on each loadAlarmTime call.
     */
    private LinkedHashMap<String, Date> prayerTimes;
    private PrayTime prayTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Flags are read before the views exist; loadAlarmStatus below applies them to the
        // buttons.
        alarmActivationInfo = UserSettings.getPrayTimeAlarmActivation(this);

        // The view fields used from here on are assigned in connectLayouts and must be non-null by
        // this point, or the setText calls below throw.
        super.onCreate(savedInstanceState);

        // Must exist before loadAlarmTime, which calls getPrayerTimes on it.
        prayTime = new PrayTime();

        fajrTitleLabel.setText(R.string.adjust_time_fajr);
        dhuhrTitleLabel.setText(R.string.adjust_time_dhuhr);
        asrTitleLabel.setText(R.string.adjust_time_asr);
        maghribTitleLabel.setText(R.string.adjust_time_maghrib);
        ishaTitleLabel.setText(R.string.adjust_time_isha);

        fajrIcon.setImageResource(R.drawable.prayer_times_icon_fajr_normal);
        dhuhrIcon.setImageResource(R.drawable.prayer_times_icon_dhuhr_normal);
        asrIcon.setImageResource(R.drawable.prayer_times_icon_asr_normal);
        maghribIcon.setImageResource(R.drawable.prayer_times_icon_maghrib_normal);
        ishaIcon.setImageResource(R.drawable.prayer_times_icon_isha_normal);

        // loadAlarmStatus depends on the flags read at the top of onCreate; loadAlarmTime computes
        // the times and reads the offsets itself.
        loadAlarmStatus();
        loadAlarmTime();

        // Picker Fill
        {

            // Entries are the numbers 0–23 and 0–59 in order, which keeps each wheel position
            // equal to its value.
            List<String> hours = new ArrayList<>();
            for (int i = 0; i < 24; i++)
                hours.add(String.valueOf(i));

            hourPicker.setData(hours);

            List<String> minutes = new ArrayList<>();
            for (int i = 0; i < 60; i++)
                minutes.add(String.valueOf(i));

            minutePicker.setData(minutes);

        }

    }

    @Override
    public void connectLayouts() {

        // The layout must be set first, or none of the findViewById lookups below resolve.
        setContentView(R.layout.prayer_times_adjust_times);

        backButton = (ImageButton) findViewById(R.id.prayer_times_adjust_times_back_button);
        resetButton = (ImageButton) findViewById(R.id.prayer_times_adjust_times_reset_button);

        itemFajr = (RelativeLayout) findViewById(R.id.prayer_times_adjust_times_item_fajr);
        itemDhuhr = (RelativeLayout) findViewById(R.id.prayer_times_adjust_times_item_dhuhr);
        itemAsr = (RelativeLayout) findViewById(R.id.prayer_times_adjust_times_item_asr);
        itemMaghrib = (RelativeLayout) findViewById(R.id.prayer_times_adjust_times_item_maghrib);
        itemIsha = (RelativeLayout) findViewById(R.id.prayer_times_adjust_times_item_isha);

        fajrIcon = (ImageView) itemFajr.findViewById(R.id.prayer_times_ajust_time_item_icon);
        dhuhrIcon = (ImageView) itemDhuhr.findViewById(R.id.prayer_times_ajust_time_item_icon);
        asrIcon = (ImageView) itemAsr.findViewById(R.id.prayer_times_ajust_time_item_icon);
        maghribIcon = (ImageView) itemMaghrib.findViewById(R.id.prayer_times_ajust_time_item_icon);
        ishaIcon = (ImageView) itemIsha.findViewById(R.id.prayer_times_ajust_time_item_icon);

        fajrTitleLabel = (TextView) itemFajr.findViewById(R.id.prayer_times_ajust_time_title_label);
        dhuhrTitleLabel = (TextView) itemDhuhr.findViewById(R.id.prayer_times_ajust_time_title_label);
        asrTitleLabel = (TextView) itemAsr.findViewById(R.id.prayer_times_ajust_time_title_label);
        maghribTitleLabel = (TextView) itemMaghrib.findViewById(R.id.prayer_times_ajust_time_title_label);
        ishaTitleLabel = (TextView) itemIsha.findViewById(R.id.prayer_times_ajust_time_title_label);

        fajrTimeLabel = (TextView) itemFajr.findViewById(R.id.prayer_times_ajust_time_item_alarm_time_label);
        dhuhrTimeLabel = (TextView) itemDhuhr.findViewById(R.id.prayer_times_ajust_time_item_alarm_time_label);
        asrTimeLabel = (TextView) itemAsr.findViewById(R.id.prayer_times_ajust_time_item_alarm_time_label);
        maghribTimeLabel = (TextView) itemMaghrib.findViewById(R.id.prayer_times_ajust_time_item_alarm_time_label);
        ishaTimeLabel = (TextView) itemIsha.findViewById(R.id.prayer_times_ajust_time_item_alarm_time_label);

        fajrMinuteOffsetLabel = (TextView) itemFajr.findViewById(R.id.prayer_times_ajust_time_item_offset_minutes_label);
        dhuhrMinuteOffsetLabel = (TextView) itemDhuhr.findViewById(R.id.prayer_times_ajust_time_item_offset_minutes_label);
        asrMinuteOffsetLabel = (TextView) itemAsr.findViewById(R.id.prayer_times_ajust_time_item_offset_minutes_label);
        maghribMinuteOffsetLabel = (TextView) itemMaghrib.findViewById(R.id.prayer_times_ajust_time_item_offset_minutes_label);
        ishaMinuteOffsetLabel = (TextView) itemIsha.findViewById(R.id.prayer_times_ajust_time_item_offset_minutes_label);

        fajrAlarmButton = (ImageButton) itemFajr.findViewById(R.id.prayer_times_ajust_time_item_alarm_button);
        dhuhrAlarmButton = (ImageButton) itemDhuhr.findViewById(R.id.prayer_times_ajust_time_item_alarm_button);
        asrAlarmButton = (ImageButton) itemAsr.findViewById(R.id.prayer_times_ajust_time_item_alarm_button);
        maghribAlarmButton = (ImageButton) itemMaghrib.findViewById(R.id.prayer_times_ajust_time_item_alarm_button);
        ishaAlarmButton = (ImageButton) itemIsha.findViewById(R.id.prayer_times_ajust_time_item_alarm_button);

        pickerContainer = (RelativeLayout) findViewById(R.id.prayer_times_adjust_times_picker_outer_container);
        pickerCancelButton = (Button) findViewById(R.id.prayer_times_adjust_times_picker_cancel_button);
        pickerOKButton = (Button) findViewById(R.id.prayer_times_adjust_times_picker_ok_button);

        hourPicker = (WheelPicker) findViewById(R.id.prayer_times_adjust_times_picker_hour);
        minutePicker = (WheelPicker) findViewById(R.id.prayer_times_adjust_times_picker_minute);

    }

    @Override
    public void bindActions() {

        // Each listener passes the tapped view on, so tapOnOffAlarm can tell the prayer by
        // comparing that view with the button fields.
        ImageButton[] alarmButtons = {fajrAlarmButton, dhuhrAlarmButton,
                asrAlarmButton, maghribAlarmButton, ishaAlarmButton};

        for (ImageButton alarmButton : alarmButtons) {

            alarmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tapOnOffAlarm(view);
                }
            });

        }

        // Tapping anywhere on a row opens the picker for that prayer.
        RelativeLayout[] items = {itemFajr, itemDhuhr, itemAsr,
                itemMaghrib, itemIsha};

        for (RelativeLayout item : items) {

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tapSetTime(view);
                }
            });

        }

    }

    /**
     * Leaves through the normal back handling; any result set earlier with setResult goes back to
     * the caller.
     */
    public void tapBack(View view){

        onBackPressed();

    }

    /**
     * Asks for confirmation. On yes, it writes zero offsets for all eight names and the default
     * alarm flags (imsak and sunrise off, the rest on), reloads the screen and sets RESULT_OK.
     */
    public void tapResetOffsets(View view){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.reset_prayer_time_adjust_offsets_message)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        try {

                            // Both literals are parsed here. If either fails to parse, the catch
                            // skips the reload and setResult, but the dialog is still closed.
                            JSONObject zeroDeltas = new JSONObject("{\"imsak\":0, \"fajr\":0, \"sunrise\":0, \"dhuhr\":0, \"asr\":0, \"sunset\":0, \"maghrib\":0, \"isha\":0}");
                            UserSettings.savePrayTimeAdjustSecondDelta(AdjustPrayerTimeActivity.this, zeroDeltas);

                            JSONObject resetAlarmActivation = new JSONObject("{\"imsak\":false, \"fajr\":true, \"sunrise\":false, \"dhuhr\":true, \"asr\":true, \"sunset\":true, \"maghrib\":true, \"isha\":true}");
                            UserSettings.savePrayTimeAlarmActivation(AdjustPrayerTimeActivity.this, resetAlarmActivation);

                            // Reload
                            {
                                // The values are read back from settings instead of reusing the
                                // literals, so the screen shows what was actually stored.
                                alarmActivationInfo = UserSettings.getPrayTimeAlarmActivation(AdjustPrayerTimeActivity.this);
                                prayerTimeDeltaInfo = UserSettings.getPrayTimeAdjustSecondDelta(AdjustPrayerTimeActivity.this);

                                // loadAlarmTime also re-reads the offsets and recomputes today's
                                // times, so labels built from the old offsets are replaced.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        loadAlarmStatus();
                                        loadAlarmTime();

                                    }
                                });
                            }

                            // Tells the calling screen that the stored settings changed.
                            setResult(RESULT_OK);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        dialog.cancel();

                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){

                        dialog.cancel();

                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * The if chain only logs. The work below casts the view to a row, hides the other rows,
     * presets the wheels from the adjusted time and shows the picker.
     */
    public void tapSetTime(View view) {

        if (view == itemFajr)
            System.out.println("set time : fajr");

        else if (view == itemDhuhr)
            System.out.println("set time : dhuhr");

        else if (view == itemAsr)
            System.out.println("set time : asr");

        else if (view == itemMaghrib)
            System.out.println("set time : maghrib");

        else if (view == itemIsha)
            System.out.println("set time : isha");

        // If the view is not one of the five rows, setPickerTime clears currentSelectedPrayerName,
        // so the picker still opens but OK saves nothing.
        RelativeLayout selectedItem = (RelativeLayout) view;
        hidePrayersExcept(selectedItem);
        setPickerTime(selectedItem);

        showPicker();

    }

    /**
     * Maps the button to a prayer name, flips its flag in memory, saves that one flag and updates
     * the button image; a view that is none of the buttons does nothing.
     */
    public void tapOnOffAlarm(View view){

        String name = null;

        if (view == fajrAlarmButton)
            name = "fajr";
        else if (view == dhuhrAlarmButton)
            name = "dhuhr";
        else if (view == asrAlarmButton)
            name = "asr";
        else if (view == maghribAlarmButton)
            name = "maghrib";
        else if (view == ishaAlarmButton)
            name = "isha";

        if (name != null) {

            try {

                // getBoolean throws JSONException if the key is missing or not a boolean; the
                // catch then leaves the flag, the settings and the image unchanged.
                boolean isOn = !alarmActivationInfo.getBoolean(name);
                alarmActivationInfo.put(name, isOn);

                // saveInfo carries only this prayer's key.
                JSONObject saveInfo = new JSONObject();
                saveInfo.put(name, isOn);
                UserSettings.savePrayTimeAlarmActivation(AdjustPrayerTimeActivity.this, saveInfo);

                // The tapped button and its new state travel in the runnable's objects array and
                // are read back by index, 0 and 1.
                runOnUiThread(new ObjectsRunnable(new Object[]{view, isOn}) {
                    @Override
                    public void run() {

                        ImageButton alarmButton = (ImageButton) objects[0];
                        boolean isOn = (boolean) objects[1];
                        if (isOn) {
                            alarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_on);

                        } else {
                            alarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_off);
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Closes the picker without saving and restores all rows; currentSelectedPrayerName keeps its
     * value until the next row tap.
     */
    public void tapCancelPicker(View view){

        showAllPrayers();
        hidePicker();

        ourInstance.usecaseCancel("Prayer_Offset", null, null);

    }

    /**
     * Saves first, while currentSelectedPrayerName and the wheel positions still hold this edit,
     * and only then restores the rows.
     */
    public void tapOKPicker(View view){

        savePickerTime();

        showAllPrayers();
        hidePicker();

    }

    private void showAllPrayers(){

        RelativeLayout[] items = {itemFajr, itemDhuhr, itemAsr,
                itemMaghrib, itemIsha};

        for(RelativeLayout item : items)
            item.setVisibility(View.VISIBLE);

    }

    /**
     * GONE removes the other rows from the layout, so only the row being edited stays on screen
     * next to the picker.
     */
    private void hidePrayersExcept(RelativeLayout except){

        RelativeLayout[] items = {itemFajr, itemDhuhr, itemAsr,
                itemMaghrib, itemIsha};

        for(RelativeLayout item : items) {

            if (except != item)
                item.setVisibility(View.GONE);
            else
                item.setVisibility(View.VISIBLE);

        }

    }

    private void hidePicker(){

        pickerContainer.setVisibility(View.GONE);

    }

    private void showPicker(){

        pickerContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Walks whatever keys the stored flags hold. Keys other than the five shown prayers, such as
     * imsak, sunrise or sunset, are skipped, and a button whose key is absent keeps its current
     * image.
     */
    private void loadAlarmStatus(){

        for(Iterator<String> iter = alarmActivationInfo.keys(); iter.hasNext();) {
            String name = iter.next();
            try {

                if (name.equals("fajr")) {

                    if (alarmActivationInfo.getBoolean(name))
                        fajrAlarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_on);
                    else
                        fajrAlarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_off);

                } else if (name.equals("dhuhr")) {

                    if (alarmActivationInfo.getBoolean(name))
                        dhuhrAlarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_on);
                    else
                        dhuhrAlarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_off);

                }
                else if (name.equals("asr")) {

                    if (alarmActivationInfo.getBoolean(name))
                        asrAlarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_on);
                    else
                        asrAlarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_off);

                }
                else if (name.equals("maghrib")) {

                    if (alarmActivationInfo.getBoolean(name))
                        maghribAlarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_on);
                    else
                        maghribAlarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_off);

                }
                else if (name.equals("isha")) {

                    if (alarmActivationInfo.getBoolean(name))
                        ishaAlarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_on);
                    else
                        ishaAlarmButton.setImageResource(R.drawable.prayer_times_set_alarm_button_off);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Computes today's times from the last stored location and the user's calculation and juristic
     * methods, reloads the offsets, and writes each row's adjusted time and offset label.
     */
    private void loadAlarmTime(){

        // The map must contain latitude, longitude and altitude; if a key is missing, unboxing the
        // null into a double throws NullPointerException.
        HashMap<String, Double> latestLocation = UserSettings.getLatestLocation(this);

        double latitude = latestLocation.get("latitude");
        double longitude = latestLocation.get("longitude");
        double elevation = latestLocation.get("altitude");
        int calculationMethod = UserSettings.getCalculationMethod(this);
        int juristicMethod = UserSettings.getJuristicMethod(this);

        prayerTimes = prayTime.getPrayerTimes(new Date(), latitude, longitude, elevation, prayTime.getBaseTimeZone(), calculationMethod, juristicMethod);
        prayerTimeDeltaInfo = UserSettings.getPrayTimeAdjustSecondDelta(this);

        Map<String, TextView> timeLabels = new HashMap<>();
        timeLabels.put("fajr", fajrTimeLabel);
        timeLabels.put("dhuhr", dhuhrTimeLabel);
        timeLabels.put("asr", asrTimeLabel);
        timeLabels.put("maghrib", maghribTimeLabel);
        timeLabels.put("isha", ishaTimeLabel);

        Map<String, TextView> deltaLabels = new HashMap<>();
        deltaLabels.put("fajr", fajrMinuteOffsetLabel);
        deltaLabels.put("dhuhr", dhuhrMinuteOffsetLabel);
        deltaLabels.put("asr", asrMinuteOffsetLabel);
        deltaLabels.put("maghrib", maghribMinuteOffsetLabel);
        deltaLabels.put("isha", ishaMinuteOffsetLabel);

        // Rows are filled in this order; a JSONException on one name ends the loop, and the later
        // rows keep their old text.
        String[] prayerOrder = {"fajr", "dhuhr", "asr", "maghrib", "isha"};

        try {

            for (String name : prayerOrder) {

                Date prayTime = prayerTimes.get(name);
                // getInt throws JSONException if this prayer has no stored offset.
                long seconds = prayerTimeDeltaInfo.getInt(name);
                // For example, a computed 12:34:20 with an offset of 600 seconds gives 12:44:20,
                // which the label shows as 12:44.
                long time = prayTime.getTime() + seconds * 1000;

                DateComponents adjustedComp = DateHelper.getDateComponents(new Date(time), false);

                TextView timeLabel = timeLabels.get(name);
                timeLabel.setText(String.format("%02d:%02d", adjustedComp.hour, adjustedComp.minute));

                TextView deltaLabel = deltaLabels.get(name);
                long offset = 0;
                String symbol = "±";

                // Integer division truncates toward zero, so 90 s shows +1, −90 s shows −1, and
                // anything from −59 to 59 s, including 0, shows ±0.
                if (seconds / 60 > 0) {

                    symbol = "+";
                    offset = Math.abs(seconds / 60);

                }
                else if (seconds / 60 < 0){

                    symbol = "-";
                    offset = Math.abs(seconds / 60);

                }

                deltaLabel.setText(symbol + String.valueOf(offset));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Resolves the row to a prayer name and positions the wheels at that prayer's currently
     * adjusted hour and minute.
     */
    private void setPickerTime(RelativeLayout target){

        String name = null;

        if(target == itemFajr)
            name = "fajr";
        else if(target == itemDhuhr)
            name = "dhuhr";
        else if(target == itemAsr)
            name = "asr";
        else if(target == itemMaghrib)
            name = "maghrib";
        else if(target == itemIsha)
            name = "isha";

        // Assigned even when name is null, so a tap on an unknown view also clears any earlier
        // selection.
        currentSelectedPrayerName = name; // Save temporarily

        if (name != null) {

            try {

                Date prayTime = prayerTimes.get(name);
                long seconds = prayerTimeDeltaInfo.getInt(name);
                long delta = seconds * 1000; // Milliseconds
                long time = prayTime.getTime() + delta;

                DateComponents adjustedComp = DateHelper.getDateComponents(new Date(time), false);
                // Positions equal values, so an adjusted time of 05:07 selects hour position 5 and
                // minute position 7.
                runOnUiThread(new ObjectsRunnable(new Object[]{ adjustedComp.hour, adjustedComp.minute}) {
                    @Override
                    public void run() {

                        int hr = (int)objects[0];
                        int min = (int)objects[1];

                        hourPicker.setSelectedItemPosition(hr);
                        minutePicker.setSelectedItemPosition(min);

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds today's date at the picked hour and minute with zero seconds, stores the difference
     * from the computed time as the new offset, then redraws the labels.
     */
    private void savePickerTime(){

        if (currentSelectedPrayerName != null){

            DateComponents nowComp = DateHelper.getDateComponents(new Date(), false);
            Calendar cal = Calendar.getInstance();
            // Calendar months start at 0, so the month from DateComponents is shifted down by one.
            cal.set(nowComp.year, nowComp.month - 1, nowComp.day, hourPicker.getCurrentItemPosition(), minutePicker.getCurrentItemPosition());
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date pickedDateTime = cal.getTime();

            // Uses the times from the latest loadAlarmTime. For example, a computed 05:12:40 is
            // cut to 05:12:00, so picking 05:10 stores −120 seconds.
            Date prayTime = prayerTimes.get(currentSelectedPrayerName);
            // The delta is measured from the computed time's minute with no stored offset, so it
            // replaces the earlier delta for this prayer instead of adding to it. Picking a time 10
            // minutes after the computed one gives a delta of 600 seconds.
            long deltaInSecond = (pickedDateTime.getTime() - prayTime.getTime() / 60000 * 60000) / 1000;

            // If put fails, the catch still lets the call below save the empty object.
            JSONObject newDeltaSetting = new JSONObject();
            try {

                newDeltaSetting.put(currentSelectedPrayerName, deltaInSecond);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // loadAlarmTime re-reads the offsets, so the row labels show the offset just saved.
            UserSettings.savePrayTimeAdjustSecondDelta(AdjustPrayerTimeActivity.this, newDeltaSetting);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadAlarmTime();

                }
            });
            // Tells the calling screen that an offset changed.
            setResult(RESULT_OK);

        }

    }

}
