/*
 * Builds one statistics page. getView inflates a layout and fills its labels from values stored
 * earlier through the setters. It then builds a top chart panel, holding a curve and an eight-step
 * scale, and a bottom panel placed below it. The bottom panel shows either a week-header row with
 * a six-week day grid for the current month or, when isMonthPager is false, two rows of month
 * numbers under the year. All setters, and everyDayCompletedNumberArray for the grid, must be set
 * before getView, which reads them once. Panel heights come from the screen height, so
 * getScreenSize runs before any create method.
 */
package com.valsario.prayertimes.Display;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class StatisticsViewOfFirstSecond {
    private String prayTimeWhichDayContent;
    private String prayTimeLunarDataYearContent;
    private String prayTimeCalendarDataYearContent;
    private Activity activity;

    /**
     * Fixed id given to the top panel so the bottom panel's BELOW rule can refer to it.
     */
    private int topTableRLID = R.id.statistics_fifth_topTable_layout;

    /**
     * Top panel height in pixels, 27% of the screen height; set in getView and used for the scale
     * label spacing.
     */
    private int tableHeight;
    /**
     * Bottom panel height, 30% of the screen height; the week, month and day rows divide it, less
     * the bottom distance, into eighths.
     */
    private int bottomTableHeight;
    private int screenWidth;
    private int screenHeight;

    private StatisticsTopTableRelativeLayout topTableRL;
    private StatisticsBottomTableRelativeLayout bottomTableRL;

    private Typeface tf;

    /**
     * Pixel gaps shared by both panels and their children, so the curve, scale labels and rows
     * line up with the table insets.
     */
    private int leftAndRightWidthSpace = 10;
    private int topTableRLTopDistance = 30;
    private int topTableRLBottomDistance = 0;
    private int bottomTableRLTopDistance = 0;
    private int bottomTableRLBottomDistance = 28;

    /**
     * Handed unchanged to the CurveView; must be set through setPointList before getView.
     */
    private ArrayList<CurveRelativePoint> pointList;

    /**
     * isMonth picks the scale labels (monthly or larger range); isMonthPager picks the day grid
     * over the month rows.
     */
    private boolean isMonth = true;
    private boolean isMonthPager = true;
    private String prayTimeCalendarDataContent;
    private String prayTimeLunarDataContent;
    private String prayTimeSumContent;
    private int prayTimeNotDoCountContent;
    private int prayTimeDoneCountContent;
    /**
     * Whole-number percentage shown as text and, after clamping, used as the done-bar weight.
     */
    private int prayTimePercentContent;

    /**
     * Public handles to views built by createMouthTexts and createAllDayTexts; they stay null
     * until the matching branch of createAndAddView runs.
     */
    public LinearLayout mouthLinearLayout_1;
    public LinearLayout mouthLinearLayout_2;
    public CanNotScrollGridView daysGridView;
    /**
     * One map per grid cell, 42 in all, with keys day and CompletedNum; the adapter reads it by
     * position.
     */
    public ArrayList<HashMap<String, String>> daysList;

    /**
     * Shown zero-padded under the left and right ends of the curve.
     */
    private int rightIndexNum;
    private int leftIndexNum;
    private int currentYear;

    /**
     * Completed count per day of the current month, indexed from day 1. It must hold at least as
     * many entries as today's day of month, or building the grid throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] everyDayCompletedNumberArray;

    public StatisticsViewOfFirstSecond(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new view tree on each call, so it reflects the setter values at that moment.
     */
    public View getView() {
        View v = View.inflate(activity, R.layout.statistics_fragment_day_view, null);
        RelativeLayout statisticsFifthRL = (RelativeLayout) v.findViewById(R.id.statistics_pray_content_layout);

        TextView prayTimePercent = (TextView) v.findViewById(R.id.statistics_pray_time_percent);
        RelativeLayout prayTimeDoneCountBG = (RelativeLayout) v.findViewById(R.id.statistics_pray_time_done_count_bg);
        RelativeLayout prayTimeNotDoCountBG = (RelativeLayout) v.findViewById(R.id.statistics_pray_time_not_do_count_bg);
        TextView prayTimeDoneCount = (TextView) v.findViewById(R.id.statistics_pray_time_done_count);
        TextView prayTimeNotDoCount = (TextView) v.findViewById(R.id.statistics_pray_time_not_do_count);
        TextView prayTimeSum = (TextView) v.findViewById(R.id.statistics_pray_time_sum);
        TextView prayTimeWhichDay = (TextView) v.findViewById(R.id.statistics_pray_time_which_day);
        TextView prayTimeCalendarData = (TextView) v.findViewById(R.id.statistics_pray_time_calendar_content);
        TextView prayTimeCalendarYearData = (TextView) v.findViewById(R.id.statistics_pray_time_calendar_year_content);
        TextView prayTimeLunarData = (TextView) v.findViewById(R.id.statistics_pray_time_lunar_content);
        TextView prayTimeLunarYearData = (TextView) v.findViewById(R.id.statistics_pray_time_lunar_year_content);

        // The font is loaded from assets on each call and applied to the numeric labels only.
        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Knockout-HTF29-JuniorLiteweight.otf");
        prayTimeCalendarData.setTypeface(tf);
        prayTimeCalendarYearData.setTypeface(tf);
        prayTimeLunarData.setTypeface(tf);
        prayTimeLunarYearData.setTypeface(tf);
        prayTimePercent.setTypeface(tf);
        prayTimeDoneCount.setTypeface(tf);
        prayTimeNotDoCount.setTypeface(tf);

        prayTimePercent.setText(prayTimePercentContent + "");
        // The done weight is held between 20 and 80 out of 100, so neither segment drops below a
        // fifth of the row. A percent of 5 gives weights 20 and 80, 95 gives 80 and 20, and 50
        // stays 50 and 50.
        int prayTimeDoneLength = prayTimePercentContent;
        if (prayTimeDoneLength < 20) {
            prayTimeDoneLength = 20;
        } else if (prayTimeDoneLength > 80) {
            prayTimeDoneLength = 80;
        }
        // Zero width plus a weight splits the row between the two backgrounds by LinearLayout
        // weights that always sum to 100.
        prayTimeDoneCountBG.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, prayTimeDoneLength));
        prayTimeNotDoCountBG.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - prayTimeDoneLength));

        prayTimeDoneCount.setText(prayTimeDoneCountContent + "");
        prayTimeNotDoCount.setText(prayTimeNotDoCountContent + "");
        // The sum is prefixed with a space and followed by the hour unit string from resources.
        prayTimeSum.setText(" " + prayTimeSumContent + activity.getResources().getString(R.string.statistics_pray_hour));
        prayTimeWhichDay.setText(prayTimeWhichDayContent);
        prayTimeCalendarData.setText(prayTimeCalendarDataContent);
        prayTimeCalendarYearData.setText(prayTimeCalendarDataYearContent);
        prayTimeLunarData.setText(prayTimeLunarDataContent);
        prayTimeLunarYearData.setText(prayTimeLunarDataYearContent);

        // Screen size must be read before the heights, and the heights before createAndAddView,
        // which sizes every child from them.
        getScreenSize();
        // For example, a 2000-pixel-tall screen gives a 540-pixel top panel and a 600-pixel bottom
        // panel.
        tableHeight = (int) (screenHeight * 0.27);
        bottomTableHeight = (int) (screenHeight * 0.3);
        createAndAddView();

        // Top panel first; the bottom panel is then positioned under it by its BELOW rule.
        statisticsFifthRL.addView(topTableRL);
        statisticsFifthRL.addView(bottomTableRL);

        return v;
    }

    public void setIsMonthPager(boolean isMonthPager) {
        this.isMonthPager = isMonthPager;
    }

    public void setPrayTimeWhichDayContent(String prayTimeWhichDayContent) {
        this.prayTimeWhichDayContent = prayTimeWhichDayContent;
    }

    public void setPrayTimeLunarDataYearContent(String prayTimeLunarDataYearContent) {
        this.prayTimeLunarDataYearContent = prayTimeLunarDataYearContent;
    }

    public void setPrayTimeCalendarDataYearContent(String prayTimeCalendarDataYearContent) {
        this.prayTimeCalendarDataYearContent = prayTimeCalendarDataYearContent;
    }

    public StatisticsBottomTableRelativeLayout getBottomTableRL() {
        return bottomTableRL;
    }

    public void setPointList(ArrayList<CurveRelativePoint> pointList) {
        this.pointList = pointList;
    }

    public void setRightIndexNum(int rightIndexNum) {
        this.rightIndexNum = rightIndexNum;
    }

    public void setLeftIndexNum(int leftIndexNum) {
        this.leftIndexNum = leftIndexNum;
    }

    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

    public void setIsMonth(boolean isMonth) {
        this.isMonth = isMonth;
    }

    public void setPrayTimePercentContent(int prayTimePercentContent) {
        this.prayTimePercentContent = prayTimePercentContent;
    }

    public void setPrayTimeDoneCountContent(int prayTimeDoneCountContent) {
        this.prayTimeDoneCountContent = prayTimeDoneCountContent;
    }

    public void setPrayTimeNotDoCountContent(int prayTimeNotDoCountContent) {
        this.prayTimeNotDoCountContent = prayTimeNotDoCountContent;
    }

    public void setPrayTimeSumContent(String prayTimeSumContent) {
        this.prayTimeSumContent = prayTimeSumContent;
    }

    public void setPrayTimeCalendarDataContent(String prayTimeCalendarDataContent) {
        this.prayTimeCalendarDataContent = prayTimeCalendarDataContent;
    }

    public void setPrayTimeLunarDataContent(String prayTimeLunarDataContent) {
        this.prayTimeLunarDataContent = prayTimeLunarDataContent;
    }


    /**
     * Order matters: the top panel must exist before the curve and scale are added to it and
     * before the bottom panel's BELOW rule reads its id. The bottom panel must exist before its
     * texts, grid or month rows are added.
     */
    private void createAndAddView() {
        createTopTable();
        createCurveView();
        createBottomTable();

        createRightUnitTextView(isMonth);
        createCurveBottomTexts();
        if (isMonthPager) {
            createWeekTexts();
            createAllDayTexts();
        } else {
            createMouthTexts();
        }
    }

    /**
     * Configures the chart frame with a white background, insets from the shared distance fields,
     * the right unit column on and points hidden.
     */
    private void createTopTable() {
        topTableRL = new StatisticsTopTableRelativeLayout(activity);
        topTableRL.setId(topTableRLID);

        RelativeLayout.LayoutParams lpTable = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tableHeight);
        topTableRL.setLayoutParams(lpTable);
        topTableRL.setBackgroundColor(Color.WHITE);
        topTableRL.setTopDistance(topTableRLTopDistance);
        topTableRL.setBottomDistance(topTableRLBottomDistance);
        topTableRL.setLeftAndRightWidthSpace(leftAndRightWidthSpace);
        topTableRL.setIsDisplayRightUnit(true);
        topTableRL.setIsShowPoint(false);
    }

    /**
     * The curve fills the top panel inside the side gaps and below the top distance, drawing
     * pointList in a fixed ARGB color.
     */
    private void createCurveView() {
        CurveView curveView = new CurveView(activity);
        RelativeLayout.LayoutParams curveLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        curveLP.setMargins(leftAndRightWidthSpace, topTableRLTopDistance, leftAndRightWidthSpace, 0);
        curveView.setLayoutParams(curveLP);
        curveView.setColor(0xffb7f6ee);
        curveView.setPointsLocationList(pointList);
        topTableRL.addView(curveView);
    }

    /**
     * Adds eight scale labels up the right edge, top label first; isMouth true uses the smaller
     * range and false the larger one.
     */
    private void createRightUnitTextView(boolean isMouth) {
        String[] rightUnitNumbers;
        if (isMouth) {
            rightUnitNumbers = new String[]{"300+", "180", "150", "120", "90", "60", "30", "0"};
        } else {
            rightUnitNumbers = new String[]{"2100+", "1800", "1500", "1200", "900", "600", "300", "0"};
        }
        for (int i = 0; i < 8; i ++) {
            TextView textView = new TextView(activity);
            textView.setText(rightUnitNumbers[i]);
            // sp2px multiplies by scaledDensity before the value is passed on, e.g. 2.5 at
            // scaledDensity 3 gives 7.5.
            textView.setTextSize(sp2px(2.5F));
            textView.setTextColor(0xff9b9b9b);
            RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            textView.measure(w, h);
            textView.getMeasuredHeight();
            // Each label sits (7 - i) steps above the bottom, where one step is the chart height
            // less its top and bottom distances split into 7 gaps. With tableHeight 540 a step is
            // (540 - 30 - 0) / 7 ≈ 72.86, so label 0 gets a bottom margin of 510 and label 7 gets
            // 0.
            textViewLP.setMargins(0, 0, leftAndRightWidthSpace + 3, (int)((7 - i) * ((tableHeight - topTableRLTopDistance - topTableRLBottomDistance) / (double)(8 - 1))));
            textView.setLayoutParams(textViewLP);
            topTableRL.addView(textView);
        }
    }

    /**
     * Transparent and anchored under the top panel through its fixed id; its bottom distance of 28
     * is subtracted in the row-height math of the week, month and day layouts.
     */
    private void createBottomTable() {
        bottomTableRL = new StatisticsBottomTableRelativeLayout(activity);
        RelativeLayout.LayoutParams bottomTableLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomTableHeight);
        bottomTableLP.addRule(RelativeLayout.BELOW, topTableRL.getId());
        bottomTableRL.setLayoutParams(bottomTableLP);
        bottomTableRL.setBackgroundColor(Color.TRANSPARENT);
        bottomTableRL.setTopDistance(bottomTableRLTopDistance);
        bottomTableRL.setBottomDistance(bottomTableRLBottomDistance);
        bottomTableRL.setLeftAndRightWidthSpace(leftAndRightWidthSpace);

    }

    /**
     * Places the left and right index numbers at the top of the bottom panel, one at each side,
     * zero-padded to two digits: 3 shows as 03, 12 as 12.
     */
    private void createCurveBottomTexts() {
        RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLP.setMargins(leftAndRightWidthSpace, 0, 0, 0);
        textViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        TextView textView = new TextView(activity);
        textView.setText(String.format("%02d", leftIndexNum));
        textView.setTextSize(sp2px(6F));
        textView.setTextColor(0xff666666);
        textView.setLayoutParams(textViewLP);
        bottomTableRL.addView(textView);

        RelativeLayout.LayoutParams textViewLP1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLP1.setMargins(0, 0, leftAndRightWidthSpace, 0);
        textViewLP1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        TextView textView1 = new TextView(activity);
        textView1.setText(String.format("%02d", rightIndexNum));
        textView1.setTextSize(sp2px(6F));
        textView1.setTextColor(0xff666666);
        textView1.setLayoutParams(textViewLP1);
        bottomTableRL.addView(textView1);
    }

    private void createMouthTexts() {
        // One row unit is an eighth of the bottom panel height less its bottom distance. With
        // bottomTableHeight 600 that is (600 - 28) / 8 = 71.5, so the first row starts at 143 and
        // the second at 215 pixels, each 72 tall.
        float heightSpace = (float)(bottomTableHeight - bottomTableRLBottomDistance) / 8;

        mouthLinearLayout_1 = new LinearLayout(activity);
        RelativeLayout.LayoutParams mouthLP_1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(heightSpace + 0.5));
        mouthLP_1.setMargins(leftAndRightWidthSpace, (int) (2 * heightSpace + 0.5), leftAndRightWidthSpace, 0);
        mouthLinearLayout_1.setLayoutParams(mouthLP_1);
        mouthLinearLayout_1.setOrientation(LinearLayout.HORIZONTAL);
        // One params object is shared by every cell of both rows; zero width and weight 1 give
        // seven equal columns.
        LinearLayout.LayoutParams timeTextViewLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        String[] ss = new String[] {activity.getResources().getString(R.string.january), activity.getResources().getString(R.string.february),
                activity.getResources().getString(R.string.March), activity.getResources().getString(R.string.April),
                activity.getResources().getString(R.string.May), activity.getResources().getString(R.string.June),
                activity.getResources().getString(R.string.July), activity.getResources().getString(R.string.Augest),
                activity.getResources().getString(R.string.September), activity.getResources().getString(R.string.October),
                activity.getResources().getString(R.string.November), activity.getResources().getString(R.string.December),};
        // First row: the year in column 0, then months 1 to 6 from the inflated month cell layout.
        for (int i = 0; i < 7; i ++) {
            if (i == 0) {
                TextView textView = new TextView(activity);
                textView.setText(currentYear + "");
                textView.setTextSize(sp2px(5.5F));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(timeTextViewLP);
                mouthLinearLayout_1.addView(textView);
            } else {
                View view = View.inflate(activity, R.layout.statistics_month_view, null);
                view.setLayoutParams(timeTextViewLP);
                TextView textView = (TextView) view.findViewById(R.id.statistics_pray_time_month_number);
                textView.setText(i + "");
                mouthLinearLayout_1.addView(view);
            }
        }
        bottomTableRL.addView(mouthLinearLayout_1);

        mouthLinearLayout_2 = new LinearLayout(activity);
        RelativeLayout.LayoutParams mouthLP_2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(heightSpace + 0.5));
        mouthLP_2.setMargins(leftAndRightWidthSpace, (int) (3 * heightSpace + 0.5), leftAndRightWidthSpace, 0);
        mouthLinearLayout_2.setLayoutParams(mouthLP_2);
        mouthLinearLayout_2.setOrientation(LinearLayout.HORIZONTAL);
        // Second row: an empty first column keeps months 7 to 12 aligned under 1 to 6.
        for (int i = 0; i < 7; i ++) {
            if (i == 0) {
                TextView textView = new TextView(activity);
                textView.setLayoutParams(timeTextViewLP);
                mouthLinearLayout_2.addView(textView);
            } else {
                View view = View.inflate(activity, R.layout.statistics_month_view, null);
                view.setLayoutParams(timeTextViewLP);
                TextView textView = (TextView) view.findViewById(R.id.statistics_pray_time_month_number);
                textView.setText((i + 6) + "");
                mouthLinearLayout_2.addView(view);
            }
        }
        bottomTableRL.addView(mouthLinearLayout_2);
    }

    private void createWeekTexts() {
        // Integer division here, unlike the float units in the month and day layouts. With
        // bottomTableHeight 600 this gives 71, so the week header is 71 pixels tall and starts 71
        // pixels down, just above the grid at 143.
        int heightSpace = (bottomTableHeight - (bottomTableRLTopDistance + bottomTableRLBottomDistance)) / 8;
        LinearLayout weekLinearLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams weekLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightSpace);
        weekLP.setMargins(leftAndRightWidthSpace, (1 * heightSpace), leftAndRightWidthSpace, 0);
        weekLinearLayout.setLayoutParams(weekLP);
        weekLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams timeTextViewLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Names start on Sunday to match Calendar.DAY_OF_WEEK, where Sunday is 1; the grid's cell
        // offset relies on this order.
        String[] week = new String[] {activity.getResources().getString(R.string.week_name_sun),
                activity.getResources().getString(R.string.week_name_mon),
                activity.getResources().getString(R.string.week_name_tue),
                activity.getResources().getString(R.string.week_name_wed),
                activity.getResources().getString(R.string.week_name_thu),
                activity.getResources().getString(R.string.week_name_fri),
                activity.getResources().getString(R.string.week_name_sat)};
        for (int i = 0; i < 7; i ++) {
            TextView textView = new TextView(activity);
            textView.setText(week[i]);
            textView.setTextSize(sp2px(5.5F));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(timeTextViewLP);
            weekLinearLayout.addView(textView);
        }
        bottomTableRL.addView(weekLinearLayout);
    }

    private void createAllDayTexts() {
        daysList = new ArrayList<HashMap<String, String>>();

        // Reads today's date, then moves to day 1 to find which weekday the month starts on, 1 for
        // Sunday through 7 for Saturday.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int currentDay = cal.get(Calendar.DATE);
        cal.set(Calendar.DATE, 1);
        int currentMonthFirstDayWeek = cal.get(Calendar.DAY_OF_WEEK);

        // A second Calendar, still on today, supplies the month's length.
        Calendar cale = Calendar.getInstance();
        cale.setTime(new Date());
        int currentMonthDayNumber = cale.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 42 cells: six weeks of seven days; j is the day of month, k the index into the completed counts
        for (int i = 0, j = 1, k = 0; i < 42; i ++) {
            HashMap<String, String> map = new HashMap<String, String>();

            // A cell holds a day when its index is in [firstWeekday - 1, monthLength +
            // firstWeekday - 1). Days up to today take the next completed count, later days get
            // -1, and cells outside the month get an empty day and $. Example: a 31-day month
            // starting on Tuesday (3), with today the 10th, fills cells 2 to 32 with days 1 to 31.
            // Cells 2 to 11 read array entries 0 to 9, and cells 12 to 32 get -1.
            if ((i >= (currentMonthFirstDayWeek - 1)) && (i < (currentMonthDayNumber + currentMonthFirstDayWeek - 1))) {
                map.put("day", j++ + "");
                if (i < (currentDay + currentMonthFirstDayWeek - 1)) {
                    map.put("CompletedNum", everyDayCompletedNumberArray[k++] + "");
                } else {
                    map.put("CompletedNum", "-1");
                }
            } else {
                map.put("day", "");
                map.put("CompletedNum", "$");
            }
            daysList.add(map);
        }
        // Same unit as the month rows: the grid starts two units down and is six units tall, one
        // unit per week row, fitting 42 cells in 7 columns.
        final float heightSpace = (float)(bottomTableHeight - bottomTableRLBottomDistance) / 8;
        daysGridView = new CanNotScrollGridView(activity);
        RelativeLayout.LayoutParams daysLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(6 * heightSpace + 0.5));
        daysLP.setMargins(leftAndRightWidthSpace, (int) (2 * heightSpace + 0.5f), leftAndRightWidthSpace, 0);
        daysGridView.setLayoutParams(daysLP);
        daysGridView.setNumColumns(7);
        daysGridView.setHorizontalSpacing(0);
        daysGridView.setVerticalSpacing(0);
        // A transparent selector hides the default press highlight on cells.
        daysGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Each cell is a new TextView built from daysList at that position.
        daysGridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 42;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HashMap<String, String> map = daysList.get(position);
                String day = map.get("day");
                String CompletedNum = map.get("CompletedNum");

                TextView textView = new TextView(activity);
                textView.setText(day);
                textView.setTextSize(sp2px(5.5F));
                textView.setGravity(Gravity.CENTER);

                // Each cell is one row unit tall, so six rows fill the grid height.
                AbsListView.LayoutParams textViewLP = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(heightSpace + 0.5f));
                textView.setLayoutParams(textViewLP);

                // Empty cells skip the color logic, so $ is never parsed. For filled days, 5
                // completed gets one color, 1 to 4 another, and 0 or -1 (days after today) the
                // light grey.
                if (!"".equals(day)) {
                    if (Integer.parseInt(CompletedNum) == 0) {
                        textView.setTextColor(0xffd9d9d9);
                    } else if (Integer.parseInt(CompletedNum) == 5) {
                        textView.setTextColor(0xff25ac48);
                    } else if ((Integer.parseInt(CompletedNum) > 0) && (Integer.parseInt(CompletedNum) < 5)) {
                        textView.setTextColor(0xffc60a1a);
                    } else {
                        textView.setTextColor(0xffd9d9d9);
                    }
                }
                // Today's cell is matched by its day text and gets a filled background with white
                // text, overriding the count color.
                if ((currentDay + "").equals(day)) {
                    textView.setBackgroundColor(0xffb7f6ee);
                    textView.setTextColor(0xffffffff);
                }
                return textView;
            }
        });
        bottomTableRL.addView(daysGridView);

    }

    /**
     * Stores the default display's full pixel size; only the height feeds the panel sizes.
     */
    private void getScreenSize() {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
    }

    /**
     * Multiplies by display density, e.g. 10 dp at density 2 is 20 px.
     */
    public float dp2px(float dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }

    public float sp2px(float spValue) {
        final float fontScale = activity.getResources().getDisplayMetrics().scaledDensity;
        return spValue * fontScale;
    }

}
