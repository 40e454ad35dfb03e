/*
 * Shows six daily slots (fajr, sunrise, dhuhr, asr, maghrib and isha, at list indexes 0 to 5),
 * each as an icon, a time label and a prayed/not-prayed icon. A caller hands in the day's times
 * and prayed flags through setTimesAndPrayForThisDay. onCreateView then inflates the layout,
 * caches the eighteen views in fields and renders the stored lists once. Rendering is keyed by
 * index: three switch helpers map an index to its view, and getIconDrawableRes maps it to a normal
 * or selected icon. Rendering happens only during onCreateView, so the lists must be set before
 * the view is created; later calls to the setter store new lists but redraw nothing.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

// show all 6 times (prayers and sunrise) for one day

public class PrayerTimeOneDayFragment extends Fragment {

    /**
     * These fields stay null until onCreateView fills them from the inflated layout. Every prayer
     * uses the same three-view pattern, which the getters below reach by index.
     */
    public ImageView fajrIconImageView;
    public TextView fajrTimeLabel;
    public ImageView fajrPrayImageView;

    public ImageView sunriseIconImageView;
    public TextView sunriseTimeLabel;
    public ImageView sunrisePrayImageView;

    public ImageView dhuhrIconImageView;
    public TextView dhuhrTimeLabel;
    public ImageView dhuhrPrayImageView;

    public ImageView asrIconImageView;
    public TextView asrTimeLabel;
    public ImageView asrPrayImageView;

    public ImageView maghribIconImageView;
    public TextView maghribTimeLabel;
    public ImageView maghribPrayImageView;

    public ImageView ishaIconImageView;
    public TextView ishaTimeLabel;
    public ImageView ishaPrayImageView;

    // set from outside
    List<Date> prayerTimes;
    /**
     * Parallel to prayerTimes: entry i says whether prayer i was marked as prayed. It is read only
     * when both lists have the same size.
     */
    List<Boolean> prayerActions;

    /**
     * Creates the fragment with an empty arguments bundle. Nothing is passed through the bundle,
     * so the times must be supplied with setTimesAndPrayForThisDay.
     */
    public static PrayerTimeOneDayFragment newInstance() {
        PrayerTimeOneDayFragment prayerTimeOneDayFragment = new PrayerTimeOneDayFragment();
        Bundle args = new Bundle();
        prayerTimeOneDayFragment.setArguments(args);
        return prayerTimeOneDayFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.prayer_time_one_days_time, container, false);

        fajrIconImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_icon_fajr);
        fajrTimeLabel = (TextView)view.findViewById(R.id.prayer_times_one_time_label_fajr);
        fajrPrayImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_did_pray_icon_fajr);

        sunriseIconImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_icon_sunrise);
        sunriseTimeLabel = (TextView)view.findViewById(R.id.prayer_times_one_time_label_sunrise);
        sunrisePrayImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_did_pray_icon_sunrise);

        dhuhrIconImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_icon_dhuhr);
        dhuhrTimeLabel = (TextView)view.findViewById(R.id.prayer_times_one_time_label_dhuhr);
        dhuhrPrayImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_did_pray_icon_dhuhr);

        asrIconImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_icon_asr);
        asrTimeLabel = (TextView)view.findViewById(R.id.prayer_times_one_time_label_asr);
        asrPrayImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_did_pray_icon_asr);

        maghribIconImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_icon_maghrib);
        maghribTimeLabel = (TextView)view.findViewById(R.id.prayer_times_one_time_label_maghrib);
        maghribPrayImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_did_pray_icon_maghrib);

        ishaIconImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_icon_isha);
        ishaTimeLabel = (TextView)view.findViewById(R.id.prayer_times_one_time_label_isha);
        ishaPrayImageView = (ImageView)view.findViewById(R.id.prayer_times_one_time_did_pray_icon_isha);

        // Passes the fields back into the setter, so the stored lists stay as they were; whatever
        // was set before this point is what the next call renders.
        setTimesAndPrayForThisDay(prayerTimes, prayerActions);

        // Renders only after every view field is assigned; running it before the findViewById
        // calls would reach null fields.
        setPrayerTimesForThisDay(prayerTimes, prayerActions);

        return view;
    }

    /**
     * Only stores the references and draws nothing. Call it before the fragment's view is created
     * so that onCreateView can render the lists.
     */
    public void setTimesAndPrayForThisDay(List<Date> prayerTimes, List<Boolean> prayerActions){
        this.prayerTimes = prayerTimes;
        this.prayerActions = prayerActions;
    }

    // only show
    private void setPrayerTimesForThisDay(List<Date> prayerTimes, List<Boolean> prayerActions){
        // set times
        if (prayerTimes==null || prayerTimes.size() != 6) {
            // A null list, or any size other than exactly six, leaves every view in its
            // layout-default state.
            return;
        }

        // One "now" is taken so that every slot is compared against the same instant.
        Date now = new Date();
        // loop show times
        for (int i = 0; i< prayerTimes.size(); i++) {

            Date date = prayerTimes.get(i);

            // 1000*5*60 = 300000 ms, so a slot at 12:00:00 counts as current until 12:05:00.
            Date currentTimeRangeEnd = new Date(date.getTime() + 1000*5*60); // after 5 minute is the end time
            ImageView imageView = getIconViewByIndex(i);
            TextView textView = getTextViewByIndex(i);
            ImageView prayImageView = getPrayImageViewByIndex(i);

            // The comparisons are strict: at exactly 12:00:00 or 12:05:00 the slot is not current.
            // At 12:03 it is current, and it gets the selected icon, green text and a selected
            // pray icon.
            if (date.before(now) && currentTimeRangeEnd.after(now)) {

                imageView.setImageResource(getIconDrawableRes(i, true));
                textView.setTextColor(Color.GREEN);

                // The pray icon is touched only when there is one flag per time; otherwise it
                // keeps its layout default.
                if (prayerActions.size() == prayerTimes.size()) {
                    if (prayerActions.get(i)) {
                        prayImageView.setImageResource(R.drawable.prayer_times_icon_did_pray_selected);
                    } else {
                        prayImageView.setImageResource(R.drawable.prayer_times_icon_no_pray_selected);
                    }
                }
            } else {
                // Past slots, future slots and slots more than five minutes old all get the normal
                // icon and dark gray text.
                imageView.setImageResource(getIconDrawableRes(i, false));
                textView.setTextColor(Color.DKGRAY);
                if (prayerActions.size() == prayerTimes.size()){
                    if (prayerActions.get(i)) {
                        prayImageView.setImageResource(R.drawable.prayer_times_icon_did_pray_normal);
                    }else{
                        prayImageView.setImageResource(R.drawable.prayer_times_icon_no_pray_normal);
                    }
                }
            }
        }
    }

    // get icon view by index
    private ImageView getIconViewByIndex(int index){
        // Indexes 0 to 5 follow the order of the prayerTimes list; any other index returns the
        // fajr view.
        switch (index){
            case 0: {
                return fajrIconImageView;
            }
            case 1: {
                return sunriseIconImageView;
            }
            case 2: {
                return dhuhrIconImageView;
            }
            case 3: {
                return asrIconImageView;
            }
            case 4: {
                return maghribIconImageView;
            }
            case 5:{
                return ishaIconImageView;
            }
            default:
                return fajrIconImageView;
        }
    }

    /**
     * Uses the same index mapping as getIconViewByIndex, for the time labels.
     */
    private TextView getTextViewByIndex(int index){
        switch (index){
            case 0: {
                return fajrTimeLabel;
            }
            case 1: {
                return sunriseTimeLabel;
            }
            case 2: {
                return dhuhrTimeLabel;
            }
            case 3: {
                return asrTimeLabel;
            }
            case 4: {
                return maghribTimeLabel;
            }
            case 5:{
                return ishaTimeLabel;
            }
            default:
                return fajrTimeLabel;
        }
    }

    /**
     * Uses the same index mapping, for the prayed/not-prayed icons.
     */
    private ImageView getPrayImageViewByIndex(int index){
        switch (index){
            case 0: {
                return fajrPrayImageView;
            }
            case 1: {
                return sunrisePrayImageView;
            }
            case 2: {
                return dhuhrPrayImageView;
            }
            case 3: {
                return asrPrayImageView;
            }
            case 4: {
                return maghribPrayImageView;
            }
            case 5:{
                return ishaPrayImageView;
            }
            default:
                return fajrPrayImageView;
        }
    }

    /**
     * Returns the selected or normal drawable for a slot; for example, (2, true) gives the dhuhr
     * selected icon. Indexes outside 0 to 5 fall back to the fajr pair, matching the view getters.
     */
    private int getIconDrawableRes(int index, boolean isSelected){
        if (index == 0) {
            if (isSelected) {
                return R.drawable.prayer_times_icon_fajr_selected;
            } else {
                return R.drawable.prayer_times_icon_fajr_normal;
            }
        } else if (index == 1){
            if (isSelected) {
                return R.drawable.prayer_times_icon_sunrise_selected;
            } else {
                return R.drawable.prayer_times_icon_sunrise_normal;
            }
        } else if (index == 2){
            if (isSelected) {
                return R.drawable.prayer_times_icon_dhuhr_selected;
            } else {
                return R.drawable.prayer_times_icon_dhuhr_normal;
            }
        } else if (index == 3){
            if (isSelected) {
                return R.drawable.prayer_times_icon_asr_selected;
            } else {
                return R.drawable.prayer_times_icon_asr_normal;
            }
        } else if (index == 4){
            if (isSelected) {
                return R.drawable.prayer_times_icon_maghrib_selected;
            } else {
                return R.drawable.prayer_times_icon_maghrib_normal;
            }
        } else if (index == 5){
            if (isSelected) {
                return R.drawable.prayer_times_icon_isha_selected;
            } else {
                return R.drawable.prayer_times_icon_isha_normal;
            }
        } else {
            if (isSelected) {
                return R.drawable.prayer_times_icon_fajr_selected;
            } else {
                return R.drawable.prayer_times_icon_fajr_normal;
            }
        }
    }
}
