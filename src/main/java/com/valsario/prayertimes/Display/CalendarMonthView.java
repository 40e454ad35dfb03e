/*
 * Shows one month as a grid of day cells plus a list of that month's events, labelling each day
 * with its Gregorian, Chinese lunar and Islamic dates. setMonth builds one map per grid cell in
 * dates, padding the month with trailing days of the previous month and leading days of the next
 * so whole weeks are shown. For in-month days it records solar terms, Islamic festivals, Chinese
 * holidays and Islamic month starts both as cell markers and as entries in
 * middleMonthFestivalDates. The two adapters created in setupCalendar read those same list
 * instances on every getView, so setMonth refills them in place and then notifies the adapters.
 * setupCalendar must run before setMonth, which writes to the header labels it looks up.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Color;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ibm.icu.util.IslamicCalendar;
import com.valsario.prayertimes.Modules.ArabicDateHelper;
import com.valsario.prayertimes.Modules.ChineseDateHelper;
import com.valsario.prayertimes.Modules.ChineseSolarTerms;
import com.valsario.prayertimes.Modules.DateHelper;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class CalendarMonthView extends PercentRelativeLayout {


    public GridView calendarGridView;
    public ListView calendarEventsListView;
    /**
     * One map per grid cell, keyed by Date_Key and Type_Key plus optional marker keys such as
     * solar_color_id; the grid adapter holds this very list, so it must be cleared and refilled
     * rather than reassigned.
     */
    public ArrayList<HashMap<String,Object>> dates;
    /**
     * Solar terms for the year passed to setMonth, each map carrying name, year, 1-based month and
     * day; replaced on every setMonth call.
     */
    private ArrayList<HashMap<String,Object>> chineseSolarTerms;
    /**
     * Event rows for the list view, each with name_id, color_id, year, 1-based month and day;
     * setMonth removes rows whose name repeats an earlier one.
     */
    private ArrayList<HashMap<String,Object>> middleMonthFestivalDates;

    private TextView gregorianMonthLabel;
    private TextView gregorianYearLabel;
    private TextView islamicMonthLabel;
    private TextView islamicYearLabel;

    /**
     * Map key and its two values marking whether a cell's date lies in the requested month (YES)
     * or is padding from a neighbouring month (NO).
     */
    private String Type_Key = "type";
    private String Type_Value_Middle_Month = "YES";
    private String Type_Value_Not_Middle_Month = "NO";
    private String Date_Key = "date";


    /**
     * Builds the view in code: inflates the month layout into this layout and wires up its
     * children at once.
     */
    public CalendarMonthView(Context context) {
        super(context);

        inflate(getContext(), R.layout.calendar_view_month_view, this);
        setupCalendar();
    }

    /**
     * Used when created from XML; the child lookups wait for onFinishInflate, once the children
     * exist.
     */
    public CalendarMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CalendarMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupCalendar();
    }

    /**
     * Finds the header labels, grid and list, creates the three lists and installs adapters over
     * dates and middleMonthFestivalDates. Both adapters pass empty from and to arrays, so
     * SimpleAdapter binds nothing itself and each overridden getView fills its row by hand.
     */
    private void setupCalendar () {

        gregorianMonthLabel = (TextView) findViewById(R.id.calendar_view_gregorian_month_label);
        gregorianYearLabel = (TextView) findViewById(R.id.calendar_view_gregorian_year_label);
        islamicYearLabel = (TextView) findViewById(R.id.calendar_view_islamic_year_label);
        islamicMonthLabel = (TextView) findViewById(R.id.calendar_view_islamic_month_label);

        calendarGridView = (GridView) findViewById(R.id.calendar_view_month_grid);
        calendarEventsListView = (ListView) findViewById(R.id.calendar_view_event_list);

        dates = new ArrayList<HashMap<String,Object>>();
        middleMonthFestivalDates = new ArrayList<HashMap<String,Object>>();
        chineseSolarTerms = new ArrayList<HashMap<String,Object>>();
        SimpleAdapter sAdapter = new SimpleAdapter(this.getContext(), dates, R.layout.calendar_cell, new String[]{}, new int[]{}){


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A fresh cell is built on every call and convertView is ignored, so each cell
                // starts from its default colours before the markers below are applied.
                CalendarCell cell = new CalendarCell(CalendarMonthView.this.getContext());
                final TextView topLabel = (TextView) cell.findViewById(R.id.calendar_cell_top_label);
                final TextView middleLabel = (TextView) cell.findViewById(R.id.calendar_cell_middle_label);
                final TextView bottomLabel = (TextView) cell.findViewById(R.id.calendar_cell_bottom_label);
                HashMap<String, Object> info = dates.get(position);
                final Date d = (Date)info.get(Date_Key);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                int yNum = cal.get(Calendar.YEAR);
                int mNum = cal.get(Calendar.MONTH);
                int dNum = cal.get(Calendar.DAY_OF_MONTH);

                // Index 1 holds the Chinese month and index 2 the day; on the first day of a lunar
                // month the month name is shown instead of the day, e.g. day 1 of month 8 shows
                // the name of month 8.
                int cnCalDigits[] = DateHelper.convertGregorianDateToChineseDateDigit(d);
                String cnDayStr;
                if (cnCalDigits[2] == 1) {
                    cnDayStr = ChineseDateHelper.convertChineseMonthDigitToChineseMonthString(cnCalDigits[1]);
                } else {
                    cnDayStr = ChineseDateHelper.convertChineseDayDigitToChineseDayString(cnCalDigits[2]);
                }

                // Index 2 of the Islamic digits is the day within the Islamic month.
                String isDayStr = ArabicDateHelper.convertIslamicDayDigitsToString(DateHelper.convertGregorianDateToIslamicDateDigit(d)[2]);
                String typeValue = (String)info.get(Type_Key);
                // Only days of the requested month get labels and markers; padding cells from
                // neighbouring months are left blank.
                if (typeValue.equals(Type_Value_Middle_Month)) {
                    topLabel.setText(cnDayStr);


                    middleLabel.setText(String.format("%02d",dNum));
                    bottomLabel.setText(isDayStr);

                    topLabel.setTextColor(Color.LTGRAY);
                    middleLabel.setTextColor(Color.BLACK);
                    bottomLabel.setTextColor(Color.LTGRAY);
                    cell.setBackgroundColor(Color.WHITE);

                    // Markers are applied in a fixed order and later ones win: a solar term sets
                    // the top label, an Islamic festival paints the background and whitens all
                    // text, a Chinese holiday then overrides the top label text and colour, and an
                    // Islamic month start repaints the background and whitens again. So a day that
                    // is both a Chinese holiday and an Islamic month start shows the holiday name
                    // in white on green.
                    if (info.get("solar_color_id") != null) {
                        int tempColor = (int)info.get("solar_color_id");
                        String str = (String) info.get("solar_name_id");
                        topLabel.setText(str);
                        topLabel.setTextColor(tempColor);
                    }

                    if (info.get("is_fes_color_id") != null) {
                        int tempColor = (int)info.get("is_fes_color_id");

                        cell.setBackgroundColor(tempColor);
                        topLabel.setTextColor(Color.WHITE);
                        middleLabel.setTextColor(Color.WHITE);
                        bottomLabel.setTextColor(Color.WHITE);
                    }

                    if (info.get("cn_holi_color_id") != null) {

                        int tempColor = (int)info.get("cn_holi_color_id");
                        String str = (String) info.get("cn_holi_name_id");

                        topLabel.setText(str);
                        topLabel.setTextColor(tempColor);
                    }

                    if (info.get("is_mon_first_day_color_id") != null) {

                        int tempColor = (int)info.get("is_mon_first_day_color_id");
                        cell.setBackgroundColor(tempColor);
                        topLabel.setTextColor(Color.WHITE);
                        middleLabel.setTextColor(Color.WHITE);
                        bottomLabel.setTextColor(Color.WHITE);
                    }

                    // Highlight today's cell
                    Calendar tempC = Calendar.getInstance();
                    int tempCY = tempC.get(Calendar.YEAR);
                    int tempCM = tempC.get(Calendar.MONTH);
                    int tempCD = tempC.get(Calendar.DATE);
                    // This check runs after all markers, so the light grey background replaces any
                    // festival or month-start colour while the text colours chosen above remain.
                    if (yNum == tempCY && mNum == tempCM && dNum == tempCD) {
                        cell.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
                    }
                } else {
                    topLabel.setText("");
                    middleLabel.setText("");
                    bottomLabel.setText("");
                }
                return cell;
            }
        };
        calendarGridView.setAdapter(sAdapter);

        // SimpleAdapter inflates or reuses the event row layout; the override then fills the
        // coloured dot, date, name and year from the row's map.
        SimpleAdapter sEventAdapter = new SimpleAdapter(this.getContext(), middleMonthFestivalDates, R.layout.calendar_event_cell, new String[]{}, new int[]{}){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                HashMap<String, Object> info = middleMonthFestivalDates.get(position);

                final String nameStr = (String)info.get("name_id");
                final int colorNum = (int)info.get("color_id");
                final int yearNum = (int)info.get("year");
                final int monthNum = (int)info.get("month");
                final int dayNum = (int)info.get("day");

                final TextView dot = (TextView) v.findViewById(R.id.calendar_event_cell_dot_label);
                final TextView dateLabel = (TextView) v.findViewById(R.id.calendar_event_cell_date_label);
                final TextView nameLabel = (TextView) v.findViewById(R.id.calendar_event_cell_name_label);
                final TextView yearLabel = (TextView) v.findViewById(R.id.calendar_event_cell_year_label);

                dot.setTextColor(colorNum);
                // Shows the 1-based month and day as MM.DD, e.g. month 3 day 5 gives 03.05.
                dateLabel.setText(String.format("%02d", monthNum) + "." + String.format("%02d", dayNum));
                nameLabel.setText(nameStr);
                yearLabel.setText(String.valueOf(yearNum));


                return v;
            }
        };
        calendarEventsListView.setAdapter(sEventAdapter);
    }

    /**
     * Rebuilds the grid and event list for a year and a 0-based month as from Calendar.MONTH; the
     * header shows month + 1. When DateHelper returns no dates nothing changes and the previous
     * month stays shown.
     */
    public void setMonth(int year, int month) {

        ArrayList<Date> tempDates = DateHelper.getDatesInMonth(year,month);

        if (tempDates.size() > 0) {
            Calendar c = Calendar.getInstance();
            Date firstDate = tempDates.get(0);
            c.setTime(firstDate);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dayOfWeek - 1 padding days
            // go before the first day of the month.
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            Log.v("current month", "year:"+ year+" month:"+month+"   first day week order:"+dayOfWeek+"    first day:"+ String.valueOf(firstDate));
            // Pad the start of the grid with the last days of the previous month
            if (dayOfWeek != 0) {
                int [] pMonNum = DateHelper.getPreviousMonthNumbers(year,month);
                int pYear = pMonNum[0];
                int pMonth = pMonNum[1];
                ArrayList<Date> pDates = DateHelper.getDatesInMonth(pYear,pMonth);
                // Walks the previous month backwards taking dayOfWeek - 1 days and inserts each at
                // index 0, so they end in ascending order; e.g. dayOfWeek 4 after a 31-day month
                // inserts 31, then 30, then 29, giving 29, 30, 31 before day 1. For a Sunday start
                // the loop adds nothing.
                for (int i = pDates.size() - 1; i >= pDates.size() - dayOfWeek + 1; i--) {
                    Date tempDate = pDates.get(i);
                    tempDates.add(0,tempDate);
                }
            }
            // Pad the end of the grid with the first days of the next month
            c.setTime(tempDates.get(tempDates.size()-1));
            int endDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            // diff is the number of days that complete the last week: a last day on Thursday (5)
            // gives 2 days, Friday and Saturday, and Saturday (7) gives 0. It is kept even when 0
            // because the in-month test below uses it.
            int diff = 7 - endDayOfWeek;
            if (endDayOfWeek != 7) {
                int [] nMonNum = DateHelper.getNextMonthNumbers(year,month);
                int nYear = nMonNum[0];
                int nMonth = nMonNum[1];
                ArrayList<Date> nDates = DateHelper.getDatesInMonth(nYear,nMonth);
                for (int i = 0; i < diff; i++) {
                    Date tempDate = nDates.get(i);
                    tempDates.add(tempDate);
                }
            }
            // The existing lists are cleared rather than replaced so the adapters, which hold
            // these instances, see the new contents; new lists are created only when none exists.
            if (dates == null) {
                dates = new ArrayList<HashMap<String, Object>>();
            } else {
                dates.clear();
            }
            if (middleMonthFestivalDates == null) {
                middleMonthFestivalDates = new ArrayList<HashMap<String, Object>>();
            } else {
                middleMonthFestivalDates.clear();
            }

            // Solar terms are fetched for the requested year only; the match below compares month
            // and day, and only in-month days are checked.
            chineseSolarTerms = ChineseSolarTerms.getSolarTermsForYear(year);

            for (int i = 0; i < tempDates.size(); i ++) {
                Date tempDate = tempDates.get(i);

                HashMap<String, Object> info = new HashMap<>();
                info.put(Date_Key, tempDate);

                Calendar cal = Calendar.getInstance();
                cal.setTime(tempDate);
                int yNum = cal.get(Calendar.YEAR);
                int mNum = cal.get(Calendar.MONTH);
                int dNum = cal.get(Calendar.DAY_OF_MONTH);

                // Indices from dayOfWeek - 1 up to size - diff - 1 belong to the requested month;
                // e.g. a 30-day month starting on Wednesday and ending on Thursday has 35 cells,
                // and cells 3 to 32 are in the month.
                if (i >= dayOfWeek - 1 && i < tempDates.size() - diff) {
                    info.put(Type_Key, Type_Value_Middle_Month);

                    for (int j = 0; j < chineseSolarTerms.size(); j++) {
                        HashMap<String, Object> sInfo = chineseSolarTerms.get(j);
                        Integer tempM = (Integer) sInfo.get("month");
                        Integer tempD = (Integer)sInfo.get("day");

                        // Solar term months are 1-based while Calendar.MONTH is 0-based, hence
                        // mNum + 1; the first matching term is used and the loop stops.
                        if (tempM  == mNum + 1 && tempD == dNum) {
                            int tempColor = Color.BLUE;
                            HashMap<String, Object> tempInfo = new HashMap<>();
                            tempInfo.put("name_id", sInfo.get("name"));
                            tempInfo.put("color_id", tempColor);
                            tempInfo.put("year", sInfo.get("year"));
                            tempInfo.put("month", sInfo.get("month"));
                            tempInfo.put("day", sInfo.get("day"));
                            middleMonthFestivalDates.add(tempInfo);
                            info.put("solar_color_id", tempColor);
                            info.put("solar_name_id", sInfo.get("name"));
                            break;
                        }
                    }

                    // isCalDigits holds Islamic year, month and day; the month goes to the
                    // festival lookup as month + 1, and its result is a string resource id, with
                    // null or 0 meaning no festival.
                    int [] isCalDigits = DateHelper.convertGregorianDateToIslamicDateDigit(tempDate);
                    Integer arabicFesNameID = ArabicDateHelper.getIslamicFestivalsFromIslamicDate(isCalDigits[1]+1,isCalDigits[2]);
                    Log.v("islamic digit", "y:" + isCalDigits[0] + " m:" + isCalDigits[1]+ " y:" + isCalDigits[2]);
                    Log.v("is fest", String.valueOf(arabicFesNameID));
                    if (arabicFesNameID != null && arabicFesNameID != 0) {
                        int tempColor = Color.parseColor("#8451ED");
                        HashMap<String, Object> tempInfo = new HashMap<>();
                        tempInfo.put("name_id", getContext().getString(arabicFesNameID));
                        tempInfo.put("color_id", tempColor);
                        tempInfo.put("year", yNum);
                        tempInfo.put("month", mNum+1);
                        tempInfo.put("day", dNum);
                        middleMonthFestivalDates.add(tempInfo);
                        info.put("is_fes_color_id", tempColor);
                    }

                    // A non-null name from the Chinese festival lookup marks the day as a Chinese
                    // holiday in magenta.
                    String chineseHolidayStr = ChineseDateHelper.getFestivalWithGregorianDate(tempDate);
                    if (chineseHolidayStr != null) {
                        int tempColor = Color.MAGENTA;
                        HashMap<String, Object> tempInfo = new HashMap<>();
                        tempInfo.put("name_id", chineseHolidayStr);
                        tempInfo.put("color_id", tempColor);
                        tempInfo.put("year", yNum);
                        tempInfo.put("month", mNum+1);
                        tempInfo.put("day", dNum);
                        middleMonthFestivalDates.add(tempInfo);
                        info.put("cn_holi_color_id", tempColor);
                        info.put("cn_holi_name_id", chineseHolidayStr);
                    }
                    // The first day of an Islamic month is listed as an event under that month's
                    // name and marked for a green background.
                    if (isCalDigits[2] == 1) {
                        int tempColor = Color.parseColor("#27B65A");
                        String islamicMonStr = DateHelper.convertIslamicMonthToString(getContext(),isCalDigits[1]);
                        HashMap<String, Object> tempInfo = new HashMap<>();
                        tempInfo.put("name_id", islamicMonStr);
                        tempInfo.put("color_id", tempColor);
                        tempInfo.put("year", yNum);
                        tempInfo.put("month", mNum+1);
                        tempInfo.put("day", dNum);
                        middleMonthFestivalDates.add(tempInfo);
                        info.put("is_mon_first_day_color_id", tempColor);
                    }
                } else {
                    info.put(Type_Key, Type_Value_Not_Middle_Month);
                }
                dates.add(info);
            }

            // Collect later entries whose name repeats an earlier one
            ArrayList<Integer> duplicatedIndexes = new ArrayList<>();
            // For each entry not yet marked, every other entry with the same name is marked; since
            // entries are scanned in order, the first occurrence of each name is kept and each
            // later one is marked once. E.g. names A, B, A, A give marks 2 and 3.
            for (int i = 0; i < middleMonthFestivalDates.size(); i++) {
                HashMap<String, Object> tempInfo_I = middleMonthFestivalDates.get(i);
                if (!duplicatedIndexes.contains(i)) {
                    for (int j = 0; j < middleMonthFestivalDates.size(); j++) {
                        if (i != j) {
                            HashMap<String, Object> tempInfo_J = middleMonthFestivalDates.get(j);
                            String jStr = (String)tempInfo_I.get("name_id");
                            String iStr = (String)tempInfo_J.get("name_id");

                            System.out.println("j: " + jStr+"  i: " +iStr);
                            if (jStr.equals(iStr)) {
                                duplicatedIndexes.add(j);
                            }
                        }
                    }
                }
            }

            // Removing from the highest index down keeps the lower indexes valid; marks 2 and 3
            // remove 3 first, then 2.
            Collections.sort(duplicatedIndexes,Collections.<Integer>reverseOrder());
            System.out.println("duplicatedIndexes: " + duplicatedIndexes);

            for (int i = 0; i < duplicatedIndexes.size(); i ++) {
                Integer idx = duplicatedIndexes.get(i);
                System.out.println("index to be removed: "+idx);
                 // The int cast selects remove(int index) instead of remove(Object), which would
                 // look for an Integer element.
                 middleMonthFestivalDates.remove((int)idx);
            }
            System.out.println("middleMonthFestivalDates: " + middleMonthFestivalDates);

            // Both adapters read the lists directly, so they are notified only after the lists
            // have been refilled and pruned.
            if (calendarGridView != null && calendarGridView.getAdapter()!=null) {
                ((SimpleAdapter)calendarGridView.getAdapter()).notifyDataSetChanged();
            }
            if (calendarEventsListView != null && calendarEventsListView.getAdapter()!=null) {
                ((SimpleAdapter)calendarEventsListView.getAdapter()).notifyDataSetChanged();
            }

            gregorianMonthLabel.setText(String.format("%02d", month+1));
            gregorianYearLabel.setText(String.valueOf(year));
            // The Islamic header uses firstDate, the first day of the requested month captured
            // before padding, so it shows the Islamic year and month current on that day.
            IslamicCalendar isCal = new IslamicCalendar();
            isCal.setTime(firstDate);
            int isYear = isCal.get(Calendar.YEAR);
            int isMonth = isCal.get(Calendar.MONTH);
            islamicYearLabel.setText(String.valueOf(isYear));
            String isMonStr = DateHelper.convertIslamicMonthToString(getContext(), isMonth);
            islamicMonthLabel.setText(isMonStr);

        }
    }

    /**
     * Shows the month containing the device's current date, passing Calendar.MONTH's 0-based value
     * as setMonth expects.
     */
    public void setCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        setMonth(y, m);
    }


}
