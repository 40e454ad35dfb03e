/*
 * Draws one bar per day from fromDate to toDate inclusive, with the day-of-month of both ends
 * written along the bottom. Each day gets a thin gray base bar plus a colored bar whose height is
 * its dataArray value divided by 5, times the chart height. The bars of the selected date are
 * redrawn in highlight colors. Callers supply dates, data and width through the full constructor
 * or the public fields. selectADate and deselectAllDays store the selection and trigger a redraw.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateComponents;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateHelper;

public class CalendarBarChartView extends RelativeLayout {

    /**
     * One value per day starting at fromDate; it needs at least as many entries as days in the
     * range, or drawing throws. A value of 5 fills the whole chart height.
     */
    public List<Integer> dataArray = null;

    public int barChartIndex = 0;
    private boolean isAMonthBarChart;
    /**
     * 0 means no width was supplied; initView then measures the display and fills in the defaults.
     */
    private float screenWidth = 0;
    public Date fromDate;
    public Date toDate;
    private Date selectedDate;

    private int heightDP = 120; //dp
    /**
     * Derived from heightDP through dp2px; also used as the text baseline at the bottom of the
     * view.
     */
    private int heightPX = 0; //px
    private float horizontalEdgeInsert = 0;
    /**
     * Horizontal gap in pixels between neighboring bars.
     */
    private float verticalSpaceBetweenBars = 2;
    private float baseBarHeight = 10;
    /**
     * Added to the taller day label's height to leave room between the labels and the bars.
     */
    private float horizontalSpaceBetweenDayTextAndBars = 10;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paints are rebuilt on every draw and handed to drawBars.
        Paint dayTextPaint = new Paint();
        dayTextPaint.setStyle(Paint.Style.FILL);
        dayTextPaint.setColor(Color.DKGRAY);
        dayTextPaint.setTextSize(30);
        dayTextPaint.setAntiAlias(true);
        dayTextPaint.setTextAlign(Paint.Align.CENTER);

        Paint emptyBarPaint = new Paint();
        emptyBarPaint.setStyle(Paint.Style.FILL);
        emptyBarPaint.setColor(Color.DKGRAY);
        emptyBarPaint.setAntiAlias(true);

        Paint selectedEmptyBarPaint = new Paint();
        selectedEmptyBarPaint.setStyle(Paint.Style.FILL);
        selectedEmptyBarPaint.setColor(Color.LTGRAY);
        selectedEmptyBarPaint.setAntiAlias(true);

        Paint barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.parseColor("#5bc1b7"));
        barPaint.setAntiAlias(true);

        Paint selectedBarPaint = new Paint();
        selectedBarPaint.setStyle(Paint.Style.FILL);
        selectedBarPaint.setColor(Color.parseColor("#2ba82d"));
        selectedBarPaint.setAntiAlias(true);


        this.drawBars(dayTextPaint, emptyBarPaint, selectedEmptyBarPaint, barPaint, selectedBarPaint, canvas);
    }


    /**
     * Matching is by year, month and day only, so any time of day selects that day's bar.
     */
    public void selectADate(Date selectedDate){
        this.selectedDate = selectedDate;
        this.invalidate();
    }

    public void deselectAllDays(){
        this.selectedDate = null;
        this.invalidate();
    }


    private void drawBars(Paint dayTextPaint, Paint emptyBarPaint, Paint selectedEmptyBarPaint, Paint barPaint, Paint selectedBarPaint, Canvas canvas) {

        // Without both dates nothing is drawn.
        if(this.fromDate == null || this.toDate == null){
            System.out.println("calendar bar cannot be draw, because no date provided");
            return;
        }

        List<Rect> emptyBarRectArray = new ArrayList<>();
        List<Rect> dataBarRectArray = new ArrayList<>();

        DateComponents fromDateComponents = DateHelper.getDateComponents(this.fromDate, false);
        DateComponents toDateComponents = DateHelper.getDateComponents(this.toDate, false);

        //draw numbers
        String fromMonthText = String.format("%02d", fromDateComponents.day);
        float fromMonthTextWidth = dayTextPaint.measureText(fromMonthText);
        Rect fromMonthDayRect = new Rect();
        dayTextPaint.getTextBounds(fromMonthText, 0, fromMonthText.length(), fromMonthDayRect);
        float fromMonthTextHeight = fromMonthDayRect.height();
        // The text is center-aligned, so x = inset + width / 2 puts its left edge at the inset,
        // with the baseline at heightPX.
        canvas.drawText(fromMonthText, this.horizontalEdgeInsert + 0 + fromMonthTextWidth / 2, this.heightPX, dayTextPaint);

        String toMonthText = String.format("%02d", toDateComponents.day);
        float toMonthTextWidth = dayTextPaint.measureText(toMonthText);
        Rect toMonthDayRect = new Rect();
        dayTextPaint.getTextBounds(toMonthText, 0, toMonthText.length(), toMonthDayRect);
        float toMonthTextHeight = toMonthDayRect.height();
        // Mirrors the start label so its right edge sits at the right inset.
        canvas.drawText(toMonthText, this.screenWidth - this.horizontalEdgeInsert - toMonthTextWidth / 2, this.heightPX, dayTextPaint);

        float maxTextHeightInMonthAndDay = (fromMonthTextHeight > toMonthTextHeight ? fromMonthTextHeight : toMonthTextHeight) + this.horizontalSpaceBetweenDayTextAndBars;


        // Adding the difference of the time-zone offsets cancels a daylight-saving shift inside
        // the range. For example, local midnights 30 days apart across a forward shift differ by
        // 30 days minus 1 h. Without this term, toDays truncates that to 29; with it, the range
        // counts 31 days.
        long interval = this.toDate.getTime() - this.fromDate.getTime()
                + TimeZone.getDefault().getOffset(this.toDate.getTime()) - TimeZone.getDefault().getOffset(this.fromDate.getTime());
        long days = TimeUnit.MILLISECONDS.toDays(interval);
        int totalDays = ((int)days) + 1;
        // For a width of 1080, an inset of 45, 31 days and a gap of 2: (1080 - 90 - 60) / 31 = 30
        // px per bar.
        float barWidth = (this.screenWidth - this.horizontalEdgeInsert * 2 - (totalDays - 1) * this.verticalSpaceBetweenBars) / (totalDays * 1f);

        // Common bottom edge of every bar, just above the day labels.
        float bottomHeight = this.heightPX - maxTextHeightInMonthAndDay;
        // draw empty bars
        for(int index = 0; index < totalDays; index++){
            float leftPadding = this.horizontalEdgeInsert + index * (this.verticalSpaceBetweenBars + barWidth);
            Rect emptyBarRect = new Rect((int)leftPadding, (int)bottomHeight - (int)this.baseBarHeight, (int)(leftPadding + barWidth), (int)bottomHeight);
            emptyBarRectArray.add(emptyBarRect);
            canvas.drawRect(emptyBarRect, emptyBarPaint);
        }

        // draw full bars
        float baseChartHeight = this.heightPX - maxTextHeightInMonthAndDay;

        for(int index = 0; index < totalDays; index++) {
            int item = this.dataArray.get(index);
            // For example, a value of 2 with a chart height of 300 gives a bar 120 px tall.
            float fullBarHeight = item * 1f/5 * baseChartHeight;

            float leftPadding = this.horizontalEdgeInsert + index * (this.verticalSpaceBetweenBars + barWidth);
            Rect dataBarRect = new Rect((int)leftPadding, (int)(bottomHeight - fullBarHeight), (int)(leftPadding + barWidth),  (int)bottomHeight);
            // The rectangle is stored even when nothing is drawn, so indexes stay aligned with
            // days for the highlight step.
            dataBarRectArray.add(dataBarRect);

            // Days with zero or negative values show only their base bar.
            if(item > 0) {
                canvas.drawRect(dataBarRect, barPaint);
            }
        }

        if(this.selectedDate != null){

            DateComponents selectedDateComponents = DateHelper.getDateComponents(this.selectedDate, false);

            Rect selectedEmptyRect = null;
            Rect selectedDataRect = null;

            // Steps through calendar days from fromDate and stops at the first match; a date
            // outside the range highlights nothing.
            for(int index = 0 ; index < totalDays; index++){
                Calendar dayCalendar = Calendar.getInstance();
                dayCalendar.setTime(this.fromDate);
                dayCalendar.add(Calendar.DAY_OF_MONTH, index);
                Date selectedDate = dayCalendar.getTime();
                DateComponents dateComponents = DateHelper.getDateComponents(selectedDate, false);

                if(dateComponents.year == selectedDateComponents.year && dateComponents.month == selectedDateComponents.month && dateComponents.day == selectedDateComponents.day){
                    selectedEmptyRect = emptyBarRectArray.get(index);

                    int item = this.dataArray.get(index);
                    // The data bar is highlighted only when that day has a positive value.
                    if(item > 0) selectedDataRect = dataBarRectArray.get(index);

                    break;
                }
            }

            if(selectedEmptyRect != null) canvas.drawRect(selectedEmptyRect, selectedEmptyBarPaint);
            if(selectedDataRect != null) canvas.drawRect(selectedDataRect, selectedBarPaint);
        }
    }

    public CalendarBarChartView(Context context) {
        super(context);
        this.initView(context);
    }

    /**
     * The XML constructors skip setup in the layout editor preview.
     */
    public CalendarBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!this.isInEditMode()) this.initView(context);
    }

    public CalendarBarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!this.isInEditMode()) this.initView(context);
    }

    public CalendarBarChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if(!this.isInEditMode()) this.initView(context);
    }

    /**
     * Fields are set before initView, so a non-zero screenWidth skips the display measurement and
     * keeps the given selectedDate.
     */
    public CalendarBarChartView(Context context,
                                Boolean isAMonthBarChart,
                                Float screenWidth,
                                Date fromDate,
                                Date toDate,
                                Date selectedDate,
                                List<Integer> dataArray){
        super(context);

        this.isAMonthBarChart = isAMonthBarChart;
        this.screenWidth = screenWidth;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.selectedDate = selectedDate;
        this.dataArray = dataArray;
        this.heightPX = this.dp2px(this.heightDP);

        this.initView(context);
    }


    private void initView(Context context){
        // A RelativeLayout skips onDraw by default; this enables it.
        this.setWillNotDraw(false);

        // Only when no width was given: use the display width, compute heightPX and select today.
        // The context must be an Activity.
        if(this.screenWidth == 0){
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            this.screenWidth = screenSize.x;
            this.heightPX = this.dp2px(this.heightDP); //px
            this.selectedDate = new Date();
        }

        // The inset is always 15 dp, even when other values came from the constructor.
        this.horizontalEdgeInsert = this.dp2px(15);

        if(this.dataArray == null) this.dataArray = new ArrayList<>();

    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 + 0.5, which becomes 23.
     */
    private int dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


}
