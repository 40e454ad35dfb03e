/*
 * Builds the detail view for one chosen day. getView inflates a layout and fills its date,
 * percentage and done/not-done texts from public fields that the caller must set beforehand. It
 * sizes two tables from the screen height, adding a histogram with a 0 to 60+ scale to the top
 * table and a grid of prayer names with start time, duration and end time to the bottom table. The
 * close icon fades out and hides a parent layout supplied through setParentRelativeLayout. It
 * starts out unclickable, so some other code has to enable it.
 */
package com.valsario.prayertimes.Display;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.R;

/**
 * 此类是设置第二界面里 每天 里的 小界面的 内部设置
 */
public class StatisticsSecondDayView {
    private Activity activity;
    private int screenHeight;
    private Typeface tf;

    /**
     * Both heights are 30% of the screen height, set in getView before any table is built.
     */
    private int tableHeight;
    private int bottomTableHeight;

    // 本界面所需布局
    private RelativeLayout statisticsDayRL;
    private StatisticsTopTableRelativeLayout topTableRL;
    private StatisticsTopTableRelativeLayout bottomTableRL;
    private LinearLayout allTypeTimeLinearLayout;

    // 本界面的 控件
    public ImageView closeImageView;
    /**
     * Public so callers can reach the close icon and prayer-name row after getView has built them.
     */
    public LinearLayout typeLinearLayout;

    // 本界面所需数据
    public String[] startTime;
    public String[] endTime;
    public String[] durationTime;
    public float[] arrayHeight;
    public String secondDayCalendarMonthContent;
    public String secondDayCalendarYearContent;
    public String secondDayLunarMonthContent;
    public String secondDayLunarYearContent;
    public int clickedCompletedNum;
    /**
     * Must be set before the close icon is clicked, because the click handler animates and hides
     * it.
     */
    private RelativeLayout parentRelativeLayout;

    // 本界面的 暂时固定的 数据 布局ID及间距
    private int topTableRLID = R.id.statistics_fifth_topTable_layout;
    private int histogramViewID = R.id.statistics_fifth_histogram_view;

    //  表格左右I距离， 上下边距
    private int leftAndRightWidthSpace = 10;
    private int topTableRLTopDistance = 1;
    private int bottomTableRLBottomDistance = 10;

    // 直方图颜色
    private int histogramFILLColor = -4720914;
    private int histogramStrokeColor = -6763581;

    public StatisticsSecondDayView(Activity activity) {
        // Only stores the activity; nothing is built until getView.
        this.activity = activity;
    }

    public void setParentRelativeLayout(RelativeLayout rl) {
        parentRelativeLayout = rl;
    }

    /**
     * Each call inflates a fresh layout and builds new tables, replacing the widget fields with
     * the new instances.
     */
    public View getView() {
        View dayView = View.inflate(activity, R.layout.statistics_second_pager_day_layout,
                null);
        dayView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        closeImageView = (ImageView) dayView.findViewById(R.id.statistics_second_day_close);
        TextView secondDayCalendarMonth = (TextView) dayView
                .findViewById(R.id.statistics_second_day_calendar_content);
        TextView secondDayCalendarYear = (TextView) dayView
                .findViewById(R.id.statistics_second_day_calendar_year_content);
        TextView secondDayLunarMonth = (TextView) dayView
                .findViewById(R.id.statistics_second_day_lunar_content);
        TextView secondDayLunarYear = (TextView) dayView
                .findViewById(R.id.statistics_second_day_lunar_year_content);
        TextView secondDayPercent = (TextView) dayView.findViewById(R.id.statistics_second_day_percent);
        TextView secondDayDoneCount = (TextView) dayView.findViewById(R.id.statistics_second_day_done_count);
        TextView secondDayNotDoCount = (TextView) dayView.findViewById(R.id.statistics_second_day_not_do_count);
        RelativeLayout secondDayDoneCountBG = (RelativeLayout) dayView.findViewById(R.id.statistics_second_day_done_count_bg);
        RelativeLayout secondDayNotDoCountBG = (RelativeLayout) dayView.findViewById(R.id.statistics_second_day_not_do_count_bg);

        RelativeLayout secondDayContent = (RelativeLayout) dayView
                .findViewById(R.id.statistics_second_day_content_layout);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the icon first stops a second tap from starting the fade again.
                closeImageView.setClickable(false);
                AlphaAnimation aAnima = new AlphaAnimation(1, 0);
                aAnima.setDuration(1000);
                parentRelativeLayout.startAnimation(aAnima);
                // Setting GONE right after starting the animation hides the layout, while the
                // one-second fade still plays on it.
                parentRelativeLayout.setVisibility(View.GONE);
            }
        });
        // setOnClickListener makes a view clickable, so this line turns clicking back off after
        // the listener is attached.
        closeImageView.setClickable(false);

        tf = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Knockout-HTF29-JuniorLiteweight.otf");
        secondDayCalendarMonth.setTypeface(tf);
        secondDayCalendarYear.setTypeface(tf);
        secondDayLunarMonth.setTypeface(tf);
        secondDayLunarYear.setTypeface(tf);
        secondDayPercent.setTypeface(tf);
        secondDayDoneCount.setTypeface(tf);
        secondDayNotDoCount.setTypeface(tf);

        secondDayCalendarMonth.setText(secondDayCalendarMonthContent);
        secondDayCalendarYear.setText(secondDayCalendarYearContent);
        secondDayLunarMonth.setText(secondDayLunarMonthContent);
        secondDayLunarYear.setText(secondDayLunarYearContent);
        secondDayDoneCount.setText("" + clickedCompletedNum);
        secondDayNotDoCount.setText("" + (5-clickedCompletedNum));
        // For example, 3 done gives 60, and 0 done gives 0; the text shows this unclamped value.
        int prayTimeDonePercent = (int) (clickedCompletedNum / 5d * 100);
        secondDayPercent.setText(""+ prayTimeDonePercent);

        // Only the bar weights are clamped to 20 to 80, so neither side of the split bar vanishes:
        // 0 done gives weights 20/80 and 5 done gives 80/20.
        if (prayTimeDonePercent < 20) {
            prayTimeDonePercent = 20;
        } else if (prayTimeDonePercent > 80) {
            prayTimeDonePercent = 80;
        }
        secondDayDoneCountBG.setLayoutParams(
                new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT,
                        prayTimeDonePercent));
        secondDayNotDoCountBG.setLayoutParams(
                new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT,
                        100 - prayTimeDonePercent));

        // The screen height must be read before createAndAddView, because every table size and
        // margin comes from it.
        getScreenSize();
        tableHeight = (int) (screenHeight * 0.3);
        bottomTableHeight = (int) (screenHeight * 0.3);

        createAndAddView();
        initAllTimeTextView();

        // The tables are attached only after their children exist; the bottom table stays below
        // the top one through its BELOW rule.
        secondDayContent.addView(topTableRL);
        secondDayContent.addView(bottomTableRL);

        return dayView;
    }

    /**
     * The top table must exist first because the bottom table's layout rule uses its ID. The time
     * grid must exist before initAllTimeTextView reads its children by index.
     */
    private void createAndAddView() {
        createTopTable();
        createHistogramView();
        createRightUnitTextView();

        createBottomTable();
        createPrayTypeTextView();
        createPrayTimeLinearLayout();
    }

    private void createTopTable() {
        topTableRL = new StatisticsTopTableRelativeLayout(activity);
        topTableRL.setId(topTableRLID);
        RelativeLayout.LayoutParams lpTable = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, tableHeight);
        topTableRL.setLayoutParams(lpTable);
        topTableRL.setBackgroundColor(Color.WHITE);
        topTableRL.setTopDistance(topTableRLTopDistance);
        topTableRL.setLeftAndRightWidthSpace(leftAndRightWidthSpace);
        topTableRL.setIsDisplayRightUnit(true);
        topTableRL.setIsShowPoint(false);
    }

    /**
     * Takes arrayHeight as it stands at this call, so the field must already be set.
     */
    private void createHistogramView() {
        HistogramView histogramView = new HistogramView(activity);
        histogramView.setArrayHeight(arrayHeight);
        histogramView.setId(histogramViewID);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top margin skips the first seventh of the drawable height. With tableHeight 600 this
        // is 599 / 7 = 85, plus 1, giving 86, so the bars span the six lower sevenths that the
        // right-hand scale labels.
        lp.setMargins(0, (tableHeight - topTableRLTopDistance) / 7
                + topTableRLTopDistance, 0, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        histogramView.setLayoutParams(lp);
        histogramView.setHistogramWidth(dp2px(25));
        histogramView.setHistogramFILLColor(histogramFILLColor);
        histogramView.setHistogramStrokeColor(histogramStrokeColor);
        histogramView.setLeftAndRightWidthSpace(leftAndRightWidthSpace);

        topTableRL.addView(histogramView);
    }

    private void createRightUnitTextView() {
        // Eight labels for the eight gridlines; the top one is blank and the rest go from 60+ down
        // to 0 in steps of 10.
        String[] RightUnitNumbers = { "", "60+", "50", "40", "30", "20", "10",
                "0" };
        for (int i = 0; i < 8; i++) {
            TextView textView = new TextView(activity);
            textView.setText(RightUnitNumbers[i]);
            textView.setTextSize(sp2px(2.5f));
            textView.setTextColor(Color.rgb(155, 155, 155));

            RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textViewLP.setMargins(0, 0, leftAndRightWidthSpace + 3,
                    (int) ((7 - i) * ((tableHeight - topTableRLTopDistance) / 7.0)));
            textView.setLayoutParams(textViewLP);
            topTableRL.addView(textView);
        }
    }

    private void createBottomTable() {
        bottomTableRL = new StatisticsTopTableRelativeLayout(activity);

        RelativeLayout.LayoutParams bottomTableLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, bottomTableHeight);
        // Relies on topTableRL already having its fixed ID from createTopTable.
        bottomTableLP.addRule(RelativeLayout.BELOW, topTableRL.getId());

        bottomTableRL.setLayoutParams(bottomTableLP);
        bottomTableRL.setBackgroundColor(Color.WHITE);
        bottomTableRL.setBottomDistance(bottomTableRLBottomDistance);
        bottomTableRL.setLeftAndRightWidthSpace(leftAndRightWidthSpace);
    }

    private void createPrayTypeTextView() {
        typeLinearLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams typeLinearLayoutLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        typeLinearLayoutLP.setMargins(leftAndRightWidthSpace, 0, leftAndRightWidthSpace, 0);
        typeLinearLayout.setLayoutParams(typeLinearLayoutLP);

        String[] prayType = {
                activity.getResources().getString(R.string.fajr),
                activity.getResources().getString(R.string.dhuhr),
                activity.getResources().getString(R.string.asr),
                activity.getResources().getString(R.string.maghrib),
                activity.getResources().getString(R.string.isha),
        };

        LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(
                0,
                RelativeLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        // Seven equally weighted cells, with the outer two left blank, put each prayer name over
        // the same column as its times in the grid below.
        for (int i = 0; i < 7; i++) {
            // 左右两边空间占位，不需要写文字
            if (i == 0 || i == 6) {
                TextView textView = new TextView(activity);
                textView.setLayoutParams(tvLP);
                typeLinearLayout.addView(textView);
            } else {
                TextView textView = new TextView(activity);
                textView.setText(prayType[i - 1]);
                textView.setTextSize(sp2px(5));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(tvLP);
                textView.setTextColor(Color.rgb(102, 102, 102));
                typeLinearLayout.addView(textView);
            }
        }

        bottomTableRL.addView(typeLinearLayout);
    }

    private void createPrayTimeLinearLayout() {
        // With bottomTableHeight 600 each step is 590 / 7 = 84, so the grid is 252 pixels tall and
        // starts 168 pixels from the top.
        int heightSpace = (bottomTableHeight - bottomTableRLBottomDistance) / 7;
        int allTypeTimeLinearLayoutHeight = heightSpace * 3;

        allTypeTimeLinearLayout = new LinearLayout(activity);

        RelativeLayout.LayoutParams allTypeTimeLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                allTypeTimeLinearLayoutHeight);
        allTypeTimeLP.setMargins(leftAndRightWidthSpace, heightSpace * 2,
                leftAndRightWidthSpace, 0);
        allTypeTimeLinearLayout.setLayoutParams(allTypeTimeLP);
        allTypeTimeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams timeLP = new LinearLayout.LayoutParams(0,
                RelativeLayout.LayoutParams.MATCH_PARENT, 1.0f);

        LinearLayout.LayoutParams timeTextViewLP = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

        String[] startToEnd = {
                activity.getResources().getString(R.string.statistics_pray_start_time),
                activity.getResources().getString(R.string.statistics_pray_small_duration),
                activity.getResources().getString(R.string.statistics_pray_end_time), };

        // Column 0 holds the start, duration and end captions. Columns 1 to 5 get three empty
        // TextViews each for initAllTimeTextView to fill, and column 6 stays empty to match the
        // blank cell in the name row.
        for (int i = 0; i < 7; i++) {
            LinearLayout timeLinearLayout = new LinearLayout(activity);
            timeLinearLayout.setLayoutParams(timeLP);
            timeLinearLayout.setOrientation(LinearLayout.VERTICAL);
            if (i == 0) {
                for (int j = 0; j < 3; j++) {
                    TextView textView = new TextView(activity);
                    textView.setText(startToEnd[j]);
                    textView.setTextSize(sp2px(4.5f));
                    textView.setTextColor(Color.rgb(104, 104, 104));
                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(timeTextViewLP);
                    timeLinearLayout.addView(textView);
                }

            } else {
                for (int j = 0; j < 3; j++) {
                    TextView textView = new TextView(activity);
                    textView.setGravity(Gravity.CENTER);
                    textView.setLayoutParams(timeTextViewLP);
                    timeLinearLayout.addView(textView);
                }
            }
            allTypeTimeLinearLayout.addView(timeLinearLayout);
        }

        bottomTableRL.addView(allTypeTimeLinearLayout);
    }

    private void initAllTimeTextView() {
        // Grid columns 1 to 5 map to array index j - 1, and rows 0, 1 and 2 hold the start,
        // duration and end.
        for (int j = 1; j < 6; j++) {
            LinearLayout linearLayout = (LinearLayout) allTypeTimeLinearLayout
                    .getChildAt(j);

            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    TextView textView = (TextView) linearLayout.getChildAt(i);
                    textView.setText(startTime[j - 1]);
                    textView.setTextSize(sp2px(5));
                    textView.setTextColor(Color.rgb(71, 71, 71));
                } else if (i == 1) {
                    TextView textView = (TextView) linearLayout.getChildAt(i);
                    // A duration of exactly "0" is shown bare; any other value gets an "m" minute
                    // suffix.
                    if ("0".equals(durationTime[j - 1])) {
                        textView.setText("0");
                    } else {
                        textView.setText(durationTime[j - 1] + "m");
                    }
                    textView.setTextSize(sp2px(5));
                    textView.setTextColor(Color.rgb(86, 91, 94));
                } else if (i == 2) {
                    TextView textView = (TextView) linearLayout.getChildAt(i);
                    textView.setText(endTime[j - 1]);
                    textView.setTextSize(sp2px(5));
                    textView.setTextColor(Color.rgb(71, 71, 71));
                }
            }
        }

    }

    private void getScreenSize() {
        DisplayMetrics metric = new DisplayMetrics();
        // Only the height is stored in a field; it feeds tableHeight and bottomTableHeight.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int widthPixels = metric.widthPixels; // 屏幕宽度（像素）
        screenHeight = metric.heightPixels; // 屏幕高度（像素）

    }

    public int dp2px(int dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 25 dp at density 1.5 gives
        // 37.5 + 0.5, which is 38.
        return (int) (dpValue * scale + 0.5f);
    }

    public float sp2px(float spValue) {
        final float fontScale = activity.getResources().getDisplayMetrics().scaledDensity;
        // Scales by the user-adjusted font density with no rounding, unlike dp2px.
        return spValue * fontScale;
    }
}
