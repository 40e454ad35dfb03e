/*
 * Builds the statistics page for yesterday's five prayers. initData reads yesterday's stored
 * record through SQLiteHelper and turns it into per-prayer start and end clock times, whole-minute
 * durations, bar heights, a completion count and percentage, and a total in hours, along with
 * Gregorian and Islamic date labels. initView then passes all of these to a
 * StatisticsViewOfFifthFourthThird and returns its view. The fields are the only link between the
 * two steps, so initData must run first. It resets every field on each run, so a recreated view
 * never shows a previous run's values.
 */
package com.valsario.prayertimes.Display;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsario.prayertimes.Modules.DateHelper;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class StatisticsFourthFragment extends Fragment {

    /**
     * completed counts prayers with a recorded start (0 to 5); completionPercent is derived from
     * it; prayTimeSumString is the total time in hours with one decimal.
     */
    private int completed = 0, completionPercent = 0;
    private String prayTimeSumString = "0";
    /**
     * One bar height per prayer in the order Fajr, Dhuhr, Asr, Maghrib, Isha, as a fraction of an
     * hour capped at 1.
     */
    private float[] histogramViewArrayHeight = {0, 0, 0, 0, 0};

    // （五）（四）（三）里的 显示时间段的 几维数组
    private String[] startTimeArray = { "无", "无", "无", "无", "无" };
    private String[] endTimeArray = { "无", "无", "无", "无", "无" };
    /**
     * Durations are whole minutes as text; "0" and the "无" placeholders stay for any prayer with
     * no recorded start.
     */
    private String[] durationTimeArray = { "0", "0", "0", "0", "0" };

    /**
     * Display strings for yesterday's Gregorian and Islamic dates, filled by initData.
     */
    private String prayTimeCalendarDataContent = "";
    private String prayTimeCalendarDataYearContent = "";
    private String prayTimeLunarDataContent = "";
    private String prayTimeLunarDataYearContent = "";

    private SQLiteHelper helper;
    private HashMap<String, String> map;

    /**
     * Attaches an empty argument bundle, since the fragment takes all its data from the database
     * rather than from arguments.
     */
    public static StatisticsFourthFragment newInstance() {
        StatisticsFourthFragment newFragment = new StatisticsFourthFragment();

        Bundle bundle = new Bundle();
        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The whole view, including the database query, is rebuilt each time the framework asks
        // for it.
        return initView();
    }

    /**
     * Calls initData first, because every setter below reads fields that initData fills.
     */
    protected View initView() {
        initData();

        StatisticsViewOfFifthFourthThird svofst
                = new StatisticsViewOfFifthFourthThird(getActivity());

        svofst.setHistogramViewArrayHeight(histogramViewArrayHeight);

        // 添加数据
        svofst.setStartTime(startTimeArray);
        svofst.setEndTime(endTimeArray);
        svofst.setDurationTime(durationTimeArray);

        svofst.setPrayTimePercentContent(completionPercent);
        svofst.setPrayTimeDoneCountContent(completed);
        // Prayers without a recorded start count as not done; the total is always five.
        svofst.setPrayTimeNotDoCountContent(5 - completed);
        svofst.setPrayTimeSumContent(prayTimeSumString);

        svofst.setPrayTimeWhichDayContent(getActivity().getString(R.string.statistics_yestoday));

        svofst.setPrayTimeCalendarDataContent(prayTimeCalendarDataContent);
        svofst.setPrayTimeCalendarDataYearContent(prayTimeCalendarDataYearContent);
        svofst.setPrayTimeLunarDataContent(prayTimeLunarDataContent);
        svofst.setPrayTimeLunarDataYearContent(prayTimeLunarDataYearContent);

        return svofst.getView();
    }

    /**
     * Queries yesterday's record and derives all display fields from it, overwriting earlier
     * values.
     */
    private void initData() {
        helper = new SQLiteHelper(getActivity());
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Steps back one day; Calendar.add rolls the month and year, so on the first of a month
        // this gives the last day of the previous one.
        cal.add(Calendar.DATE, -1);
        int yesTodayYear = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added to get 1 to 12 for the switch and the
        // database query.
        int yesTodayMonth = cal.get(Calendar.MONTH) + 1;
        int yesTodayDay = cal.get(Calendar.DATE);
        String month = "";

        switch (yesTodayMonth) {
            case 1:
                month = getActivity().getString(R.string.january);
                break;
            case 2:
                month = getActivity().getString(R.string.february);
                break;
            case 3:
                month = getActivity().getString(R.string.March);
                break;
            case 4:
                month = getActivity().getString(R.string.April);
                break;
            case 5:
                month = getActivity().getString(R.string.May);
                break;
            case 6:
                month = getActivity().getString(R.string.June);
                break;
            case 7:
                month = getActivity().getString(R.string.July);
                break;
            case 8:
                month = getActivity().getString(R.string.Augest);
                break;
            case 9:
                month = getActivity().getString(R.string.September);
                break;
            case 10:
                month = getActivity().getString(R.string.October);
                break;
            case 11:
                month = getActivity().getString(R.string.November);
                break;
            case 12:
                month = getActivity().getString(R.string.December);
                break;
            default: break;
        }

        // For example, day 5 gives the localized month name followed by "/05".
        prayTimeCalendarDataContent = month + "/"
                + String.format("%02d", yesTodayDay);
        prayTimeCalendarDataYearContent = "." + String.valueOf(yesTodayYear);

        // The result is read as {year, month, day}, with the month taken as zero-based, hence the
        // +1 below.
        int[] ISLData = DateHelper.convertGregorianDateToIslamicDateDigit(cal.getTime());
        int ISLCurrentYear = ISLData[0];
        int ISLCurrentMonth = ISLData[1] + 1;
        int ISLCurrentDay = ISLData[2];
        // Month and day are zero-padded to two digits, for example month 9 day 3 gives "09/03".
        prayTimeLunarDataContent = String.format("%02d", ISLCurrentMonth)
                + "/" + String.format("%02d", ISLCurrentDay);
        prayTimeLunarDataYearContent = "." + String.valueOf(ISLCurrentYear);

        // The connection is opened only for this single query and closed straight after it.
        helper.openDB();
        map = helper.getCurrentDataPrayTime(yesTodayYear, yesTodayMonth, yesTodayDay);
        helper.closeDB();

        // These resets make the defaults hold again when the map is null or some prayers have no
        // start.
        completed = 0;
        completionPercent = 0;
        prayTimeSumString = "0";
        histogramViewArrayHeight = new float[] {0, 0, 0, 0, 0};
        startTimeArray = new String[] { "无", "无", "无", "无", "无" };
        endTimeArray = new String[] { "无", "无", "无", "无", "无" };
        durationTimeArray = new String[] { "0", "0", "0", "0", "0" };

        if (map != null) {
            String fajr_start = map.get("fajr_start");
            String fajr_duration = map.get("fajr_duration");
            String dhuhr_start = map.get("dhuhr_start");
            String dhuhr_duration = map.get("dhuhr_duration");
            String asr_start = map.get("asr_start");
            String asr_duration = map.get("asr_duration");
            String maghrib_start = map.get("maghrib_start");
            String maghrib_duration = map.get("maghrib_duration");
            String isha_start = map.get("isha_start");
            String isha_duration = map.get("isha_duration");

            int prayTimeSum = 0;
            completed = 0;

            // A prayer counts as done only when its start text is non-blank. The stored duration
            // is in seconds and is turned into whole minutes by integer division, with a floor of
            // 1: 45 gives 1 and 150 gives 2.
            if(fajr_start != null && fajr_start.trim().length() != 0) {
                completed ++;
                int fajrDuration;
                if (Integer.parseInt(fajr_duration) / 60 < 1) {
                    fajrDuration = 1;
                } else {
                    fajrDuration = Integer.parseInt(fajr_duration) / 60;
                }
                prayTimeSum = prayTimeSum + fajrDuration;
                // Sixty minutes fill the bar: 30 minutes gives 0.5, and 90 minutes is capped at 1.
                histogramViewArrayHeight[0] = fajrDuration / 60f > 1? 1 : fajrDuration / 60f;

                // The end time is computed from the rounded minutes converted back to seconds, so
                // 150 stored seconds place the end 120 seconds after the start.
                formatPrayTime(0, fajr_start, String.valueOf(fajrDuration * 60));
                durationTimeArray[0] = String.valueOf(fajrDuration);
            }
            // Dhuhr, Asr, Maghrib and Isha repeat the Fajr steps for indices 1 to 4.
            if(dhuhr_start != null && dhuhr_start.trim().length() != 0) {
                completed ++;
                int dhuhrDuration ;
                if (Integer.parseInt(dhuhr_duration) / 60 < 1) {
                    dhuhrDuration = 1;
                } else {
                    dhuhrDuration = Integer.parseInt(dhuhr_duration) / 60;
                }
                prayTimeSum = prayTimeSum + dhuhrDuration;
                histogramViewArrayHeight[1] = dhuhrDuration / 60f > 1? 1 : dhuhrDuration / 60f;

                formatPrayTime(1, dhuhr_start, String.valueOf(dhuhrDuration * 60));
                durationTimeArray[1] = String.valueOf(dhuhrDuration);
            }
            if(asr_start != null && asr_start.trim().length() != 0) {
                completed ++;
                int asrDuration;
                if (Integer.parseInt(asr_duration) / 60 < 1) {
                    asrDuration = 1;
                } else {
                    asrDuration = Integer.parseInt(asr_duration) / 60;
                }
                prayTimeSum = prayTimeSum + asrDuration;
                histogramViewArrayHeight[2] = asrDuration / 60f > 1? 1 : asrDuration / 60f;

                formatPrayTime(2, asr_start, String.valueOf(asrDuration * 60));
                durationTimeArray[2] = String.valueOf(asrDuration);
            }
            if(maghrib_start != null && maghrib_start.trim().length() != 0) {
                completed ++;
                int maghribDuration;
                if (Integer.parseInt(maghrib_duration) / 60 < 1) {
                    maghribDuration = 1;
                } else {
                    maghribDuration = Integer.parseInt(maghrib_duration) / 60;
                }
                prayTimeSum = prayTimeSum + maghribDuration;
                histogramViewArrayHeight[3] = maghribDuration / 60f > 1? 1 : maghribDuration / 60f;

                formatPrayTime(3, maghrib_start, String.valueOf(maghribDuration * 60));
                durationTimeArray[3] = String.valueOf(maghribDuration);
            }
            if(isha_start != null && isha_start.trim().length() != 0) {
                completed ++;
                int ishaDuration;
                if (Integer.parseInt(isha_duration) / 60 < 1) {
                    ishaDuration = 1;
                } else {
                    ishaDuration = Integer.parseInt(isha_duration) / 60;
                }
                prayTimeSum = prayTimeSum + ishaDuration;
                histogramViewArrayHeight[4] = ishaDuration / 60f > 1? 1 : ishaDuration / 60f;

                formatPrayTime(4, isha_start, String.valueOf(ishaDuration * 60));
                durationTimeArray[4] = String.valueOf(ishaDuration);
            }

            // For example, 3 of 5 gives 60, and 0 gives 0.
            completionPercent = (int) (completed / 5f * 100);
            // The minute total is shown in hours with one decimal, for example 90 minutes gives
            // "1.5".
            float num = prayTimeSum / 60f;
            DecimalFormat df = new DecimalFormat("0.0");
            prayTimeSumString = df.format(num);
        }
    }

    /**
     * Fills startTimeArray and endTimeArray at index with "HH:mm" strings. The start comes
     * straight from startTime; the end is startTime plus durationTime seconds.
     */
    private void formatPrayTime(int index, String startTime, String durationTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        Date startDate;
        try {
            // Expects the text as date, 'T', a time with seconds and a numeric offset. The parse
            // applies that offset, so startDate is the absolute instant.
            startDate = simpleDateFormat.parse(startTime);

            long endTimeMilliSecond = startDate.getTime()
                    + Integer.parseInt(durationTime) * 1000;
            Date endData = new Date(endTimeMilliSecond);
            // The end is formatted in the stored offset, matching the start HH:mm cut from the
            // stored text as is.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + startTime.substring(19)));
            String endTime = simpleDateFormat.format(endData);
            // Characters 11 to 15 are the hour and minute, for example "05:10" from the pattern
            // above.
            startTimeArray[index] = startTime.substring(11, 16);
            endTimeArray[index] = endTime.substring(11, 16);
        } catch (Exception e) {
            System.out.println("----------------------" + e.toString());
        }
    }

}
