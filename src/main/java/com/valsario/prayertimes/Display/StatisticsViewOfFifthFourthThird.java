/*
 * Builds a one-day prayer statistics screen from content that callers supply through the setters
 * before calling getView. getView inflates the base layout, fills in the summary texts and then
 * adds two tables built in code. The upper table holds a histogram with a right-hand scale from 0
 * to 60+, and the lower one holds a row of prayer names above a grid of start, duration and end
 * times. Both table heights are fractions of the screen height, and the private builders share
 * those heights and the distance fields, so they must run after the screen size is read and in the
 * order createAndAddView uses.
 */
package com.valsario.prayertimes.Display;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.R;

public class StatisticsViewOfFifthFourthThird {

    /**
     * Used to inflate the layout, read resources, assets and display metrics, and create every
     * view; nothing here works before it is set by the constructor.
     */
    private Activity activity;

    // 存储屏宽和屏高
    private int screenWidth;
    private int screenHeight;


    /**
     * Resource ids reused as view ids so that the bottom table's BELOW rule can find the top table
     * inside the shared parent.
     */
    private int topTableRLID = R.id.statistics_fifth_topTable_layout;
    private int histogramViewID = R.id.statistics_fifth_histogram_view;

    /**
     * Public row of prayer-name cells; it stays null until getView has run createPrayTypeTextView.
     */
    public LinearLayout typeLinearLayout;
    /**
     * Holds seven vertical columns of three text rows each; initAllTimeTextView later finds its
     * cells by child index, so this structure and that method must change together.
     */
    private LinearLayout allTypeTimeLinearLayout;

    /**
     * Parent inside the inflated layout that receives both code-built tables.
     */
    private RelativeLayout statisticsDayRL;
    private StatisticsTopTableRelativeLayout topTableRL;
    private StatisticsBottomTableRelativeLayout bottomTableRL;

    // 存储高度参数值的数组
    private float[] arrayHeight;

    private Typeface tf;

    /**
     * Per-prayer time strings read by index 0 to 4, with index 0 shown under the first prayer-name
     * cell; getView reads five entries from each array, so each needs at least five elements.
     */
    private String[] startTime;
    private String[] endTime;
    private String[] durationTime;

    // 获取文字内容
    private int prayTimePercentContent;
    private int prayTimeDoneCountContent;
    private int prayTimeNotDoCountContent;
    private String prayTimeSumContent;
    private String prayTimeCalendarDataContent;
    private String prayTimeLunarDataContent;
    private String prayTimeCalendarDataYearContent;
    private String prayTimeLunarDataYearContent;
    private String prayTimeWhichDayContent;


    // 表格高度
    private int tableHeight;
    /**
     * Both heights are computed from the screen height in getView and read by every builder for
     * margins and spacing.
     */
    private int bottomTableHeight;


    /**
     * 柱状图的宽度
     */
    private int histogramWidth = 80;



    /**
     * 文字距离左右边框的宽度
     */
    private int leftAndRightWidthSpace = 10;


    /**
     * 表格到父布局顶部的距离
     */
    private int topTableRLTopDistance = 30;

    /**
     * 表格到父布局底部的距离
     */
    private int topTableRLBottomDistance = 0;

    /**
     * 表格到父布局顶部的距离
     */
    private int bottomTableRLTopDistance = 0;

    /**
     * 表格到父布局底部的距离
     */
    private int bottomTableRLBottomDistance = 28;




    /**
     * 柱状图的颜色
     */
    private int histogramFILLColor = 0xffB7F6EE;


    /**
     * 边框的颜色
     */
    private int histogramStrokeColor = 0xff98CBC3;



    /**
     * Only stores the activity; no view is built until getView, so the setters may be called in
     * any order before that.
     */
    public StatisticsViewOfFifthFourthThird(Activity activity) {
        this.activity = activity;
    }


    // 根据已设置的内容动态创建布局
    public View getView() {


        View view = View.inflate(activity, R.layout.statistics_fragment_day_view, null);

        statisticsDayRL = (RelativeLayout) view.findViewById(R.id.statistics_pray_content_layout);

        TextView prayTimePercent = (TextView) view.findViewById(R.id.statistics_pray_time_percent);
        RelativeLayout prayTimeDoneCountBG = (RelativeLayout) view.findViewById(R.id.statistics_pray_time_done_count_bg);
        RelativeLayout prayTimeNotDoCountBG = (RelativeLayout) view.findViewById(R.id.statistics_pray_time_not_do_count_bg);
        TextView prayTimeDoneCount = (TextView) view.findViewById(R.id.statistics_pray_time_done_count);
        TextView prayTimeNotDoCount = (TextView) view.findViewById(R.id.statistics_pray_time_not_do_count);
        TextView prayTimeSum = (TextView) view.findViewById(R.id.statistics_pray_time_sum);
        TextView prayTimeWhichDay = (TextView) view.findViewById(R.id.statistics_pray_time_which_day);
        TextView prayTimeCalendarData = (TextView) view.findViewById(R.id.statistics_pray_time_calendar_content);
        TextView prayTimeCalendarYearData = (TextView) view.findViewById(R.id.statistics_pray_time_calendar_year_content);
        TextView prayTimeLunarData = (TextView) view.findViewById(R.id.statistics_pray_time_lunar_content);
        TextView prayTimeLunarYearData = (TextView) view.findViewById(R.id.statistics_pray_time_lunar_year_content);

        // Loaded from the app's assets on each getView call and applied only to the date,
        // percentage and count fields; the sum and which-day texts keep the layout's font.
        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Knockout-HTF29-JuniorLiteweight.otf");
        prayTimeCalendarData.setTypeface(tf);
        prayTimeCalendarYearData.setTypeface(tf);
        prayTimeLunarData.setTypeface(tf);
        prayTimeLunarYearData.setTypeface(tf);
        prayTimePercent.setTypeface(tf);
        prayTimeDoneCount.setTypeface(tf);
        prayTimeNotDoCount.setTypeface(tf);



        // The raw percentage is shown as text, while the bar split below uses a clamped copy.
        prayTimePercent.setText("" + prayTimePercentContent);

        // 限制在20%-80%之间
        int prayTimeDonePercent;
        // Keeps both bar segments readable: 95 becomes 80, giving weights 80 and 20; 5 becomes 20,
        // giving 20 and 80; 50 stays as 50 and 50.
        if (prayTimePercentContent < 20) {
            prayTimeDonePercent = 20;
        } else if (prayTimePercentContent > 80) {
            prayTimeDonePercent = 80;
        } else {
            prayTimeDonePercent = prayTimePercentContent;
        }

        // Zero width plus a weight lets the two backgrounds share the row in proportion to their
        // weights, which always add up to 100.
        prayTimeDoneCountBG.setLayoutParams(new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT,
                prayTimeDonePercent));
        prayTimeNotDoCountBG.setLayoutParams(new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT,
                100 - prayTimeDonePercent));


        prayTimeDoneCount.setText("" + prayTimeDoneCountContent);
        prayTimeNotDoCount.setText("" + prayTimeNotDoCountContent);
        prayTimeSum.setText(" " + prayTimeSumContent +  activity.getResources().getString(R.string.statistics_pray_hour));
        prayTimeWhichDay.setText(prayTimeWhichDayContent);
        prayTimeCalendarData.setText(prayTimeCalendarDataContent);

        prayTimeCalendarYearData.setText(prayTimeCalendarDataYearContent);
        prayTimeLunarData.setText(prayTimeLunarDataContent);
        prayTimeLunarYearData.setText(prayTimeLunarDataYearContent);



        // Must run before the builders, because every table size and position below comes from the
        // screen height. For example, at 1920 px tall, tableHeight is 518 and bottomTableHeight is
        // 576.
        getScreenSize();

        tableHeight = (int) (screenHeight * 0.27);


        bottomTableHeight = (int) (screenHeight * 0.3);

        createAndAddView();
        // Runs after createAndAddView because it writes into the time columns that
        // createPrayTimeLinearLayout adds.
        initAllTimeTextView();


        // The top table is added last, so it is drawn above the bottom one; the bottom table still
        // sits below it through the BELOW rule on the top table's id.
        statisticsDayRL.addView(bottomTableRL);
        statisticsDayRL.addView(topTableRL);


        return view;

    }



    public void setPrayTimeLunarDataYearContent(String prayTimeLunarDataYearContent) {
        this.prayTimeLunarDataYearContent = prayTimeLunarDataYearContent;
    }

    public void setPrayTimeCalendarDataYearContent(String prayTimeCalendarDataYearContent) {
        this.prayTimeCalendarDataYearContent = prayTimeCalendarDataYearContent;
    }

    public void setPrayTimeWhichDayContent(String prayTimeWhichDayContent) {
        this.prayTimeWhichDayContent = prayTimeWhichDayContent;
    }

    /**
     * Stores the array reference as given; its contents are read only when getView runs.
     */
    public void setStartTime(String[] startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String[] endTime) {
        this.endTime = endTime;
    }

    public void setDurationTime(String[] durationTime) {
        this.durationTime = durationTime;
    }

    /**
     * set方法，用于加载每个柱状图的高度值
     * @param arrayHeight 高度值数组
     */
    public void setHistogramViewArrayHeight(float[] arrayHeight) {
        // The stored reference is handed to the histogram in createHistogramView, so it must be
        // set before getView.
        this.arrayHeight = arrayHeight;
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
     * 创建并添加视图
     */
    private void createAndAddView() {
        // 创建表格
        createTopTable();
        // 创建柱状图
        createHistogramView();
        // 创建右边高度单位数字
        createRightUnitTextView();

        // Must follow createTopTable, since its BELOW rule reads the top table's id; the two
        // builders after it add their rows into the bottom table, so they need it to exist.
        createBottomTable();
        createPrayTypeTextView();
        createPrayTimeLinearLayout();


    }

    /**
     * 创建表格
     */
    private void createTopTable() {
        // Its height is tableHeight; top distance 30 and bottom distance 0 mark the band that the
        // histogram and scale labels split into seven equal steps.
        topTableRL = new StatisticsTopTableRelativeLayout(activity);
        topTableRL.setId(topTableRLID);
        RelativeLayout.LayoutParams lpTable = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, tableHeight);
        topTableRL.setLayoutParams(lpTable);
        topTableRL.setBackgroundColor(Color.WHITE);

        topTableRL.setTopDistance(topTableRLTopDistance);
        topTableRL.setBottomDistance(topTableRLBottomDistance);
        topTableRL.setLeftAndRightWidthSpace(leftAndRightWidthSpace);

        // 设置在表格的右边显示单位
        topTableRL.setIsDisplayRightUnit(true);

        // 不显示可点击的小点
        topTableRL.setIsShowPoint(false);
    }

    /**
     * 创建柱状图
     */
    private void createHistogramView() {
        HistogramView histogramView = new HistogramView(activity);

        // 将高度数组的参数传递给histogramView
        histogramView.setArrayHeight(arrayHeight);

        histogramView.setId(histogramViewID);

        //  wrap_content --- -2
        //  match_parent --- -1
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The top margin skips the top distance plus one of the seven steps, so the histogram's
        // top lines up with the 60+ label. With tableHeight 518, (518 - 30) / 7 is 69 by integer
        // division, plus 30 gives 99 px, leaving the view 419 px up from the bottom.
        lp.setMargins(0, (tableHeight - topTableRLTopDistance) / 7
                + topTableRLTopDistance, 0, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        histogramView.setLayoutParams(lp);

        // 设置柱状图的宽度
        histogramView.setHistogramWidth(dp2px(30));

        // 设置柱状图填充的颜色
        histogramView.setHistogramFILLColor(histogramFILLColor);
        // 设置柱状图边框的颜色
        histogramView.setHistogramStrokeColor(histogramStrokeColor);

        histogramView.setLeftAndRightWidthSpace(leftAndRightWidthSpace);


        topTableRL.addView(histogramView);
    }

    /**
     * 创建右边高度单位数字
     */
    private void createRightUnitTextView() {
        // Eight labels for eight grid lines, from top to bottom; the first is blank, so the
        // topmost line carries no number.
        String[] RightUnitNumbers = {"", "60+", "50", "40", "30", "20", "10", "0"};

        TextView textView = null;
        RelativeLayout.LayoutParams textViewLP = null;

        for (int i = 0; i < 8; i++) {
            textView = new TextView(activity);

            textView.setText(RightUnitNumbers[i]);
            textView.setTextSize(sp2px(2.5f));
            textView.setTextColor(0xff9B9B9B);

            textViewLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            textViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            textView.measure(w, h);
            textView.getMeasuredHeight();

            // ((tableHeight-topTableRLTopDistance-topTableRLBottomDistance)/7.0)表示每平分的高度
            // topTableRLTopDistance 是从顶部开始的剩余高度
            textViewLP.setMargins(0, 0, leftAndRightWidthSpace + 3, (int)((7-i)*((tableHeight-topTableRLTopDistance-topTableRLBottomDistance)/7.0)));

            // Each label is pinned to the bottom right and lifted by (7 - i) steps of (tableHeight
            // - 30 - 0) / 7.0. With tableHeight 518 a step is about 69.7 px, so 0 sits at the
            // bottom, 60+ at 418 px and the blank label at 488 px; the right margin is the side
            // space plus 3 px.
            textView.setLayoutParams(textViewLP);

            topTableRL.addView(textView);
        }

    }



    /**
     * 创建表格
     */
    private void createBottomTable() {
        bottomTableRL = new StatisticsBottomTableRelativeLayout(activity);

        RelativeLayout.LayoutParams bottomTableLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, bottomTableHeight);

        // Refers to the id set in createTopTable, so the top table must already exist when this
        // runs.
        bottomTableLP.addRule(RelativeLayout.BELOW, topTableRL.getId());

        bottomTableRL.setLayoutParams(bottomTableLP);

        // Fully transparent, so the parent's background shows through the bottom table.
        bottomTableRL.setBackgroundColor(0x00000000);


        bottomTableRL.setTopDistance(bottomTableRLTopDistance);
        bottomTableRL.setBottomDistance(bottomTableRLBottomDistance);
        bottomTableRL.setLeftAndRightWidthSpace(leftAndRightWidthSpace);




    }


    private void createPrayTypeTextView() {


        typeLinearLayout = new LinearLayout(activity);


        RelativeLayout.LayoutParams typeLinearLayoutLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Uses the same side margins as the time grid, so the seven equal cells here line up with
        // that grid's seven columns.
        typeLinearLayoutLP.setMargins(leftAndRightWidthSpace, 0, leftAndRightWidthSpace, 0);
        typeLinearLayout.setLayoutParams(typeLinearLayoutLP);

        String[] prayType = {
                activity.getResources().getString(R.string.fajr),
                activity.getResources().getString(R.string.dhuhr),
                activity.getResources().getString(R.string.asr),
                activity.getResources().getString(R.string.maghrib),
                activity.getResources().getString(R.string.isha)
        };


        // One params object is shared by every cell; zero width with weight 1 splits the row into
        // seven equal parts.
        LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(
                0, RelativeLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        // 下面条件不成立时，textView赋值为i-1时，会数组越界
        for (int i = 0; i < 7; i++) {

            // Cells 0 and 6 are empty spacers; cells 1 to 5 show prayType[i - 1], so i = 1 shows
            // the fajr string and i = 5 the isha string.
            if (i == 0 || i == 6) {
                TextView textView = new TextView(activity);

                textView.setLayoutParams(tvLP);
                typeLinearLayout.addView(textView);
            } else {
                TextView textView = new TextView(activity);

                textView.setText(prayType[i - 1]);
                textView.setTextSize(sp2px(6f));

                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(tvLP);
                textView.setTextColor(0xff666666);

                typeLinearLayout.addView(textView);

            }


        }

        bottomTableRL.addView(typeLinearLayout);

    }


    /**
     * 创建每种祷告的开始祷告，时长，结束祷告时间的线性布局
     */
    private void createPrayTimeLinearLayout() {
        // Splits the bottom table's inner height into eight units; the grid takes three units and
        // starts two units down. With bottomTableHeight 576, (576 - 28) / 8 is 68 by integer
        // division, giving a 204 px grid with a 136 px top margin.
        int heightSpace=(bottomTableHeight-(bottomTableRLTopDistance+bottomTableRLBottomDistance))/8;

        int allTypeTimeLinearLayoutHeight = heightSpace*3;
        allTypeTimeLinearLayout = new LinearLayout(activity);



        RelativeLayout.LayoutParams allTypeTimeLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, allTypeTimeLinearLayoutHeight);

        allTypeTimeLP.setMargins(leftAndRightWidthSpace, heightSpace*2, leftAndRightWidthSpace, 0);



        allTypeTimeLinearLayout.setLayoutParams(allTypeTimeLP);

        allTypeTimeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);


        String[] startToEnd = {
               activity.getResources().getString(R.string.statistics_pray_start_time),
                activity.getResources().getString(R.string.statistics_pray_small_duration),
                activity.getResources().getString(R.string.statistics_pray_end_time)};
        LinearLayout.LayoutParams timeLP = new LinearLayout.LayoutParams(
                0, RelativeLayout.LayoutParams.MATCH_PARENT, 1.0f);

        // Zero height with weight 1 gives each of the three rows a third of the column's height.
        LinearLayout.LayoutParams timeTextViewLP = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

        // Column 0 holds the three row labels and columns 1 to 6 get three empty cells each.
        // initAllTimeTextView fills only columns 1 to 5, so column 6 stays blank, matching the
        // spacer in the type row.
        for (int i = 0; i < 7; i++) {
            LinearLayout timeLinearLayout = new LinearLayout(activity);
            timeLinearLayout.setLayoutParams(timeLP);

            timeLinearLayout.setOrientation(LinearLayout.VERTICAL);

            if (i == 0) {
                for (int j = 0; j < 3; j++) {
                    TextView textView = new TextView(activity);

                    textView.setText(startToEnd[j]);
                    textView.setTextSize(sp2px(5.5f));

                    textView.setTextColor(0xff686868);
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



    /**
     * 初始化所有时间的TextView
     */
    private void initAllTimeTextView() {
        LinearLayout linearLayout = null;
        // Columns 1 to 5 map to array indexes 0 to 4 through j - 1; the casts rely on the exact
        // child structure built in createPrayTimeLinearLayout.
        for (int j = 1; j < 6; j++) {
            linearLayout = (LinearLayout) allTypeTimeLinearLayout.getChildAt(j);

            for (int i = 0; i < 3; i++) {

                if (i == 0) {
                    TextView textView = (TextView) linearLayout
                            .getChildAt(i);

                    textView.setText(startTime[j - 1]);
                    textView.setTextSize(sp2px(5.5f));
                    textView.setTextColor(0xff474747);
                } else if (i == 1) {
                    TextView textView = (TextView) linearLayout
                            .getChildAt(i);

                    // A duration of exactly "0" is shown as it is; any other value gets an m
                    // suffix, so "15" shows as 15m.
                    if ("0".equals(durationTime[j - 1])) {

                        textView.setText("0");
                    } else {

                        textView.setText(durationTime[j - 1] + "m");
                    }

                    textView.setTextSize(sp2px(5f));
                    textView.setTextColor(0xff565B5E);
                } else if (i == 2) {
                    TextView textView = (TextView) linearLayout
                            .getChildAt(i);

                    textView.setText(endTime[j - 1]);
                    textView.setTextSize(sp2px(5.5f));
                    textView.setTextColor(0xff474747);
                }
            }
        }
    }



    /**
     * 获得屏幕高度
     */
    private void getScreenSize() {
        DisplayMetrics metric = new DisplayMetrics();

        // Fills the metrics of the activity's default display; getView then uses only the height.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
    }

    /**
     * dp转化为像素 Utils
     */
    public int dp2px(int dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 30 dp at density 2.75 gives
        // 82.5 + 0.5, which is 83 px.
        float scale = activity.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }



    /**
     * sp转化为像素，用来统一像素
     */
    public float sp2px(float spValue) {

        // Uses scaledDensity, which includes the user's font scale, and returns an unrounded
        // float: 6 sp at a scaledDensity of 3 gives 18.
        final float fontScale = activity.getResources().getDisplayMetrics().scaledDensity;

        return spValue * fontScale;
    }
}
