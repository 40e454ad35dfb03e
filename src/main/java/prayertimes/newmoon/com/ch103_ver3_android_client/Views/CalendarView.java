/*
 * A scrollable-calendar cell grid that draws either a six-row month or a one-row week of dates,
 * each cell showing a two-digit day number with the same day in Arabic-script digits below it.
 * setMonthCalendar or setWeekCalendar fills dataArray in display order. onDraw then lays the
 * entries into cellWidth by cellHeight rectangles, records each rectangle against its date, and
 * moves the selection-circle and today-dot overlay images onto matching cells. Touch handling
 * looks up the tapped rectangle, moves the circle, stores selectedDate and reports the date to the
 * delegate.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateComponents;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DigitHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class CalendarView extends RelativeLayout {

    // initialzie
    public boolean isAMonthCalendar = true;
    /**
     * Set only when today is one of the month's own days or one of the week's seven days; leading
     * and trailing days of neighbouring months never set it.
     */
    public boolean isTodayInThisCalendar = false;
    /**
     * Handed back unchanged with every tap so a host holding several calendars can tell which one
     * was tapped.
     */
    public int calendarIndex = 0;
    /**
     * Compared by year, month and day only, so the time of day it carries does not affect which
     * cell gets the circle.
     */
    public Date selectedDate = null;
    /**
     * Position of today within dataArray, and so within dateRects once drawn; null when today is
     * not an in-period cell.
     */
    private Integer todayIndex = null;

    /**
     * Height of a six-row month grid; cellHeight is one sixth of it in pixels, and the week view
     * reuses that same row height for its single row.
     */
    private int heightDP = 360;
    private int heightPX = 0;

    private float screenWidth;
    private float cellWidth;
    private float cellHeight;

    /**
     * Taken on ACTION_DOWN and compared with the ACTION_UP point to tell a tap from a drag.
     */
    private Point tapDownPoint;
    private Point tapUpPoint;

    private int inPeriodDatesColor;
    private int outPeriodDateColor;

    public Integer year;
    public Integer month;
    public Integer weekNumber;
    /**
     * Dates in cell order, left to right and top to bottom: 42 entries for a month and 7 for a
     * week, all at midnight.
     */
    public List<Date> dataArray;

    /**
     * First and last dates of the month's own days or of the week, ignoring padding days from
     * neighbouring months.
     */
    public Date fromDate;
    public Date toDate;

    // subViews
    private Map<Rect, Date> rectAgainstDateInfo;
    /**
     * Filled during each draw in the same order as dataArray, so an index into dataArray, such as
     * todayIndex, picks the matching cell rectangle.
     */
    private List<Rect> dateRects;
    private ImageView todayImageView;
    private ImageView circleImageView;

    // constructors
    public CalendarView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * In the layout editor initView is skipped, so the lists and overlays stay null in previews.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    /**
     * Sets the mode, period and geometry before initView runs, so initView builds this period
     * instead of the current one and skips measuring the display. Example: screenWidth 1080 gives
     * cells 154.3 px wide.
     */
    public CalendarView(Context context, boolean isAMonthCalendar, Integer year, Integer month,
                        Integer weekNumber, float screenWidth, Date selectedDate) {
        super(context);
        this.isAMonthCalendar = isAMonthCalendar;
        this.year = year;
        this.month = month;
        this.weekNumber = weekNumber;
        this.screenWidth = screenWidth;
        this.cellWidth = this.screenWidth / 7.0f;
        this.heightPX = dp2px(this.heightDP);
        this.cellHeight = (this.heightPX * 1.0f) / 6.0f;
        this.selectedDate = selectedDate;
        initView(context);
    }

    /**
     * The context must be an Activity, both for measuring the display here and for the
     * runOnUiThread calls later on.
     */
    private void initView(Context context) {
        this.setWillNotDraw(false);

        // A zero width means no geometry was given, as with the framework constructors. The width
        // is then taken from the default display, and selectedDate becomes now, so today starts
        // circled.
        if (this.screenWidth == 0) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            this.screenWidth = size.x;
            this.cellWidth = this.screenWidth / 7.0f;
            this.heightPX = dp2px(this.heightDP);
            this.cellHeight = (this.heightPX * 1.0f) / 6.0f;
            this.selectedDate = new Date();
        }

        this.dataArray = new ArrayList<>();
        this.rectAgainstDateInfo = new HashMap<>();
        this.dateRects = new ArrayList<>();

        inPeriodDatesColor = Color.parseColor("#000000");
        outPeriodDateColor = Color.parseColor("#666666");

        // Supplies the current year, month and week when no period was given.
        DateComponents dateComponents = DateHelper.getDateComponents(new Date(), false);

        if (isAMonthCalendar) {
            if (year != null && month != null) {
                setMonthCalendar(this.year, this.month);
            } else {
                setMonthCalendar(dateComponents.year, dateComponents.month);
            }
        } else {
            if (year != null && weekNumber != null) {
                setWeekCalendar(this.year, this.weekNumber);
            } else {
                setWeekCalendar(dateComponents.year, dateComponents.weekNumber);
            }
        }

        // Both overlays are one cell in size and start hidden; drawing and tapping only move them
        // with setX and setY and toggle their visibility.
        this.todayImageView = new ImageView(this.getContext());
        this.todayImageView.setLayoutParams(new LayoutParams((int) this.cellWidth, (int) this.cellHeight));
        this.todayImageView.setImageResource(R.drawable.calendar_today_dot);
        this.todayImageView.setClickable(false);
        this.todayImageView.setVisibility(View.GONE);
        this.addView(todayImageView);

        this.circleImageView = new ImageView(this.getContext());
        this.circleImageView.setLayoutParams(new LayoutParams((int) this.cellWidth, (int) this.cellHeight));
        this.circleImageView.setImageResource(R.drawable.calendar_selected_circle);
        this.circleImageView.setClickable(false);
        this.circleImageView.setVisibility(View.GONE);
        this.addView(circleImageView);
    }

    // draw
    @Override
    protected void onDraw(Canvas canvas) {
        // Paints are rebuilt on every draw: a 40 px centred black paint for the day number and a
        // 35 px grey one for the Arabic-digit line.
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40.0f);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        Paint smallPaint = new Paint();
        smallPaint.setStyle(Paint.Style.FILL);
        smallPaint.setColor(Color.GRAY);
        smallPaint.setTextSize(35.0f);
        smallPaint.setAntiAlias(true);
        smallPaint.setTextAlign(Paint.Align.CENTER);

        if (this.isAMonthCalendar) {
            this.drawMonth(paint, smallPaint, canvas);
        } else {
            this.drawWeek(paint, smallPaint, canvas);
        }

        // Must run after the grid is drawn, because it reads dateRects, which drawMonth and
        // drawWeek rebuild.
        this.setToday();
    }

    /**
     * Month is 1-based. The grid always starts on Sunday: a month beginning on Wednesday
     * (DAY_OF_WEEK 4) gets three days of the previous month in front. The rest of the 42 cells are
     * filled from the next month.
     */
    public void setMonthCalendar(int year, int month) {
        this.dataArray.clear();
        this.isTodayInThisCalendar = false;
        this.todayIndex = null;

        this.inPeriodDateStartIndex = 0;
        this.inPeriodDateEndIndex = 0;

        Calendar calendar = Calendar.getInstance();
        // Going to the first day, forward one month and back one day lands on the last day, so its
        // DATE is the month's length, for example 29 for February 2024.
        calendar.set(year, month - 1, 1);
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, +1);
        calendar.add(Calendar.DATE, -1);
        int daysInMonth = calendar.get(Calendar.DATE);

        Date firstDateInMonth = new GregorianCalendar(year, month - 1, 1).getTime();

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(firstDateInMonth);
        // Calendar.SUNDAY is 1, so subtracting one gives the number of leading cells, from 0 for
        // Sunday to 6 for Saturday.
        int firstWeekday = startCal.get(Calendar.DAY_OF_WEEK);
        int startDayNumber = firstWeekday - 1;

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(firstDateInMonth);
        endCal.add(Calendar.MONTH, +1);
        endCal.set(Calendar.DATE, 1);
        endCal.add(Calendar.DATE, -1);

        Date lastDateInMonth = endCal.getTime();

        // Six rows of seven cells, which is exactly what drawMonth reads; a 31-day month starting
        // on Saturday needs all 42 cells.
        int totalCellCount = 42;

        // Going back i+1 days and inserting at index 0 leaves the previous-month days in ascending
        // order before the first of the month.
        for (int i = 0; i < startDayNumber; i++) {
            Calendar previousMonthCal = Calendar.getInstance();
            previousMonthCal.setTime(firstDateInMonth);
            previousMonthCal.add(Calendar.DATE, -(i + 1));

            Date date = previousMonthCal.getTime();

            // add date of last month
            this.dataArray.add(0, date);
        }

        this.inPeriodDateStartIndex = startDayNumber;

        for (int i = 0; i < daysInMonth; i++) {
            Calendar thisMonthCal = Calendar.getInstance();
            thisMonthCal.setTime(firstDateInMonth);
            thisMonthCal.add(Calendar.DATE, i);

            Date date = thisMonthCal.getTime();

            // Only the month's own days are checked, so today appearing as a padding day gets no
            // dot.
            if (DateUtils.isToday(date.getTime())) {
                this.isTodayInThisCalendar = true;
                this.todayIndex = startDayNumber + i;
            }

            this.dataArray.add(date);

            if (i == 0) {
                this.fromDate = date;
            } else if (i == daysInMonth - 1) {
                this.toDate = date;
            }
        }

        // The bound is inclusive: a start of 3 and 31 days gives an end of 33, so cells 3 to 33
        // use the in-period colour.
        this.inPeriodDateEndIndex = this.inPeriodDateStartIndex + daysInMonth - 1;

        // For example, 42 - 3 - 31 = 8 days of the next month follow the last day.
        int nextMonthDaysCount = totalCellCount - startDayNumber - daysInMonth;

        for (int i = 0; i < nextMonthDaysCount; i++) {
            Calendar nextMonthCal = Calendar.getInstance();
            nextMonthCal.setTime(lastDateInMonth);
            nextMonthCal.add(Calendar.DATE, i + 1);

            Date date = nextMonthCal.getTime();

            this.dataArray.add(date);
        }
    }

    /**
     * Fills seven consecutive dates from the start of the given week of the year, as Calendar
     * resolves it for the default locale. The month colour indices are reset to 0 because the week
     * drawing does not use them.
     */
    public void setWeekCalendar(int year, int week) {
        this.dataArray.clear();
        this.isTodayInThisCalendar = false;
        this.todayIndex = null;

        this.inPeriodDateStartIndex = 0;
        this.inPeriodDateEndIndex = 0;

        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the time fields and drops the current day of week, so the start
        // date is midnight at the start of that week.
        calendar.clear();
        calendar.set(Calendar.WEEK_OF_YEAR, week);
        calendar.set(Calendar.YEAR, year);

        Date startDate = calendar.getTime();

        for (int i = 0; i < 7; i++) {
            Calendar dayCal = Calendar.getInstance();
            dayCal.setTime(startDate);
            dayCal.add(Calendar.DATE, i);

            Date date = dayCal.getTime();

            if (DateUtils.isToday(date.getTime())) {
                this.isTodayInThisCalendar = true;
                this.todayIndex = i;
            }

            this.dataArray.add(date);

            if (i == 0) {
                this.fromDate = date;
            } else if (i == 6) {
                this.toDate = date;
            }
        }
    }

    public void viewMonth(int year, int month) {
        this.setMonthCalendar(year, month);

        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new dataArray only shows once onDraw runs, and the redraw request is posted
                // through the Activity's UI thread.
                CalendarView.this.invalidate();
            }
        });
    }

    public void viewWeek(int year, int week) {
        this.setWeekCalendar(year, week);

        ((Activity) this.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CalendarView.this.invalidate();
            }
        });
    }

    /**
     * Clearing selectedDate as well keeps the next draw from showing the circle again.
     */
    public void hideSelectedImageView() {
        this.circleImageView.setVisibility(View.GONE);
        this.selectedDate = null;
    }

    // Draw Month Calendar
    private int inPeriodDateStartIndex = 0;
    /**
     * Inclusive range of dataArray indices that belong to the displayed month; set by
     * setMonthCalendar and read only by drawMonth.
     */
    private int inPeriodDateEndIndex = 0;

    /**
     * Rebuilds the rectangle lookups on every draw, so taps always match the latest layout and
     * data.
     */
    private void drawMonth(Paint paint, Paint smallPaint, Canvas canvas) {
        this.rectAgainstDateInfo.clear();
        this.dateRects.clear();

        // Null when nothing is selected; it is then never read, because the per-cell comparison is
        // guarded by the same null check.
        DateComponents selectedDateComp = this.selectedDate != null ? DateHelper.getDateComponents(this.selectedDate, false) : null;

        int dataArrayIndex = 0;
        boolean selectedShown = false;

        // Walks dataArray from index 0 to 41 row by row, so dataArray must hold at least 42 dates;
        // a week-sized array in month mode would run out.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                float origX = col * this.cellWidth;
                float origY = row * this.cellHeight;

                Date dateInfo = this.dataArray.get(dataArrayIndex);
                Rect rect = new Rect((int) origX, (int) origY, (int) (origX + this.cellWidth), (int) (origY + this.cellHeight));
                this.rectAgainstDateInfo.put(rect, dateInfo);
                this.dateRects.add(rect);

                DateComponents dateComponents = DateHelper.getDateComponents(dateInfo, false);
                String day = String.format("%02d", dateComponents.day);

                float numberTextWidth = paint.measureText(day);
                Rect rect1 = new Rect();
                paint.getTextBounds(day, 0, day.length(), rect1);
                float textHeight = rect1.height();

                // This reduces to origX + cellWidth / 2, the cell centre, which fits the CENTER
                // text alignment. With 150 px cells, column 2 centres at 375.
                float xPos = ((this.cellWidth - numberTextWidth) / 2f) + origX + (numberTextWidth / 2f);
                // This is the baseline for vertically centred text: origY + (cellHeight +
                // textHeight) / 2. For example, 120 px rows and 28 px text in row 1 give 194.
                float yPos = ((this.cellHeight - textHeight) / 2f) + origY + textHeight;

                // Padding days from neighbouring months fall outside the index range and get the
                // grey colour.
                if (dataArrayIndex >= this.inPeriodDateStartIndex && dataArrayIndex <= this.inPeriodDateEndIndex) {
                    paint.setColor(this.inPeriodDatesColor);
                } else {
                    paint.setColor(this.outPeriodDateColor);
                }

                canvas.drawText(day, xPos, yPos, paint);

                String dayFa = DigitHelper.convertDigitsToArabicString(dateComponents.day);
                float smallNumberTextWidth = smallPaint.measureText(dayFa);
                Rect rectSmall = new Rect();
                smallPaint.getTextBounds(dayFa, 0, dayFa.length(), rectSmall);
                float smallTextHeight = rectSmall.height();

                float smallXPos = ((this.cellWidth - smallNumberTextWidth) / 2f) + origX + (smallNumberTextWidth / 2f);
                // The Arabic-digit line sits lower than the main number's baseline by the main
                // text height plus one and a half times its own height.
                float smallYPos = ((this.cellHeight - smallTextHeight) / 2f) + origY + smallTextHeight + (textHeight + (smallTextHeight / 2f));

                canvas.drawText(dayFa, smallXPos, smallYPos, smallPaint);

                // If more than one cell had the same day, the circle would end on the last one
                // drawn; a 42-cell month grid never repeats a date.
                if (this.selectedDate != null) {
                    DateComponents currentCellDateComp = DateHelper.getDateComponents(dateInfo, false);
                    if (selectedDateComp.year == currentCellDateComp.year &&
                            selectedDateComp.month == currentCellDateComp.month &&
                            selectedDateComp.day == currentCellDateComp.day) {
                        selectedShown = true;
                        this.circleImageView.setX(rect.left);
                        this.circleImageView.setY(rect.top);
                        this.circleImageView.setVisibility(View.VISIBLE);
                    }
                }

                dataArrayIndex++;
            }
        }

        // Hides the circle when the selected date is outside this period, for example after moving
        // to another month.
        if (!selectedShown) {
            this.circleImageView.setVisibility(View.GONE);
        }

        // Resets the shared paint colour, which the per-cell colouring leaves grey or black.
        paint.setColor(Color.BLACK);
    }

    // Draw Week Calendar
    private void drawWeek(Paint paint, Paint smallPaint, Canvas canvas) {
        // Same layout as drawMonth but for one row of seven cells, so dataArray needs only seven
        // dates.
        this.rectAgainstDateInfo.clear();
        this.dateRects.clear();

        DateComponents selectedDateComp = this.selectedDate != null ? DateHelper.getDateComponents(this.selectedDate, false) : null;

        int dataArrayIndex = 0;
        boolean selectedShown = false;

        // The colour bounds come from the current date rather than from dataArray, and firstDay
        // and lastDay are at midnight.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The offset back to the locale's first weekday is found this way. Example: a Wednesday
        // (4) with a Sunday start (1) gives (4 - 1 + 7) % 7 = 3 days back; a Sunday with a Monday
        // start gives (1 - 2 + 7) % 7 = 6.
        int diff = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
        cal.add(Calendar.DATE, -diff);

        Date firstDay = cal.getTime();

        cal.add(Calendar.DATE, 6);

        Date lastDay = cal.getTime();

        for (int row = 0; row < 1; row++) {
            for (int col = 0; col < 7; col++) {
                float origX = col * this.cellWidth;
                float origY = row * this.cellHeight;

                Date dateInfo = this.dataArray.get(dataArrayIndex);
                Rect rect = new Rect((int) origX, (int) origY, (int) (origX + this.cellWidth), (int) (origY + this.cellHeight));
                this.rectAgainstDateInfo.put(rect, dateInfo);
                this.dateRects.add(rect);

                DateComponents dateComponents = DateHelper.getDateComponents(dateInfo, false);
                String day = String.format("%02d", dateComponents.day);

                float numberTextWidth = paint.measureText(day);
                Rect rect1 = new Rect();
                paint.getTextBounds(day, 0, day.length(), rect1);
                float textHeight = rect1.height();

                float xPos = ((this.cellWidth - numberTextWidth) / 2f) + origX + (numberTextWidth / 2f);
                float yPos = ((this.cellHeight - textHeight) / 2f) + origY + textHeight;

                // When the displayed week is not the current one, no date falls in range and every
                // cell is drawn grey.
                if (dateInfo.getTime() >= firstDay.getTime() && dateInfo.getTime() <= lastDay.getTime()) {
                    paint.setColor(this.inPeriodDatesColor);
                } else {
                    paint.setColor(this.outPeriodDateColor);
                }

                canvas.drawText(day, xPos, yPos, paint);

                String dayFa = DigitHelper.convertDigitsToArabicString(dateComponents.day);
                float smallNumberTextWidth = smallPaint.measureText(dayFa);
                Rect rectSmall = new Rect();
                smallPaint.getTextBounds(dayFa, 0, dayFa.length(), rectSmall);
                float smallTextHeight = rectSmall.height();

                float smallXPos = ((this.cellWidth - smallNumberTextWidth) / 2f) + origX + (smallNumberTextWidth / 2f);
                float smallYPos = ((this.cellHeight - smallTextHeight) / 2f) + origY + smallTextHeight + (textHeight + (smallTextHeight / 2f));

                canvas.drawText(dayFa, smallXPos, smallYPos, smallPaint);

                if (this.selectedDate != null) {
                    DateComponents currentCellDateComp = DateHelper.getDateComponents(dateInfo, false);
                    if (selectedDateComp.year == currentCellDateComp.year &&
                            selectedDateComp.month == currentCellDateComp.month &&
                            selectedDateComp.day == currentCellDateComp.day) {
                        selectedShown = true;
                        this.circleImageView.setX(rect.left);
                        this.circleImageView.setY(rect.top);
                        this.circleImageView.setVisibility(View.VISIBLE);
                    }
                }

                dataArrayIndex++;
            }
        }

        if (!selectedShown) {
            this.circleImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Today's dot follows todayIndex into the matching rectangle; a null index hides it, for
     * example after moving to a period without today.
     */
    private void setToday() {
        if (this.todayIndex != null) {
            Rect rect = this.dateRects.get(this.todayIndex);
            this.todayImageView.setX(rect.left);
            this.todayImageView.setY(rect.top);
            this.todayImageView.setVisibility(View.VISIBLE);
        } else if (this.todayImageView != null) {
            this.todayImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Rounds to the nearest pixel: 360 dp at density 2.0 gives 720.5, which truncates to 720.
     */
    private int dp2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Optional; when null, a tap still moves the circle and updates selectedDate.
     */
    public CalendarViewDelegate delegate;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture so ACTION_UP is delivered to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Point point = new Point((int) event.getX(), (int) event.getY());
            this.tapDownPoint = point;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Point point = new Point((int) event.getX(), (int) event.getY());
            this.tapUpPoint = point;

            if (this.tapDownPoint != null) {
                // A tap counts only if the finger moved at most 15 px in a straight line between
                // down and up; a longer move is ignored as a drag.
                double distance = Math.abs(Math.sqrt(Math.pow(this.tapUpPoint.x - this.tapDownPoint.x, 2) + Math.pow(this.tapUpPoint.y - this.tapDownPoint.y, 2)));
                if (distance <= 15) {
                    float x = event.getX();
                    float y = event.getY();

                    // Rect.contains excludes the right and bottom edges, so a point on a shared
                    // border matches only one cell. Before the first draw the map is empty and
                    // taps do nothing.
                    for (Iterator<Map.Entry<Rect, Date>> it = this.rectAgainstDateInfo.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<Rect, Date> thisDate = it.next();
                        Rect rect = thisDate.getKey();
                        if (rect.contains((int) x, (int) y)) {
                            System.out.println("tap date in calendar:" + thisDate.getValue());

                            ((Activity) this.getContext()).runOnUiThread(new ObjectsRunnable(new Object[]{rect}) {
                                @Override
                                public void run() {
                                    Rect rect = (Rect) objects[0];
                                    CalendarView.this.circleImageView.setX(rect.left);
                                    CalendarView.this.circleImageView.setY(rect.top);
                                    CalendarView.this.circleImageView.setVisibility(View.VISIBLE);
                                }
                            });

                            // Stored so the next redraw keeps the circle on this date.
                            this.selectedDate = thisDate.getValue();

                            if (this.delegate != null) {
                                this.delegate.calendarViewDidTapDate(thisDate.getValue(), this.calendarIndex);
                            }

                            break;
                        }
                    }
                }
            }
        }

        // Reached for ACTION_UP and any other action, including after a tap was handled.
        return super.onTouchEvent(event);
    }
}
