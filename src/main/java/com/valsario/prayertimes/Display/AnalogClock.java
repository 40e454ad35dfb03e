/*
 * Draws a two-hand analog clock from stacked child views: a background image, a CircleStroke arc,
 * minute and hour hand images, and a transparent button on top that forwards taps to hideListener.
 * In flexible mode each size change calls overallSetup, which picks default drawables, builds the
 * children once and, after a 50 ms delay, starts a one-second Timer. Each timer run checks for a
 * change of calendar day, runs crossDayRunnable if it is set, and animates both hands over 500 ms
 * from their last angles to their new ones. While trackingEndDate is set, an arc spans the minute
 * dial from now to that time. The context must be an Activity, because UI work is posted through
 * runOnUiThread on a cast.
 */
package com.valsario.prayertimes.Display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.Modules.DegreeNormalize;
import com.valsario.prayertimes.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class AnalogClock extends RelativeLayout {
    protected Context context;
    public ImageView backgroundImageView;
    public ImageView minuteHand;
    public ImageView hourHand;
    public Button hideClockButton;
    /**
     * Null until runTime first schedules it; reset to null on reattach so that a fresh Timer is
     * created.
     */
    public Timer clockTimer;

    /**
     * Time of the previous tick. The timer task compares its day with now, so it must be set
     * before the first run.
     */
    public Date currentDate;
    public Runnable crossDayRunnable;

    public TimerTask runTimeTask;
    /**
     * Angles at which the last hand animations ended. Each new animation starts here, and these
     * fields are updated only in onAnimationEnd.
     */
    public float lastHourDegree = 0;
    public float lastMinuteDegree = 0;
    /**
     * Angles computed for the latest tick, always from 0 up to but below 360.
     */
    public float currentHourDegree = 0;
    public float currentMinuteDegree = 0;

    public View.OnClickListener hideListener;
    public CircleStroke timeBar;

    /**
     * Animation length of the latest animated setHands call, read inside the posted runnable.
     */
    private int tickTimeInterval;

    /**
     * Arc geometry from setTrack, with 0 at three o'clock; the start can be negative after the
     * wrap adjustment.
     */
    private float timeTrackStartDegree = 0.0f;
    private float timeTrackEndDegree = 0.0f;
    private float timeTrackSweepDegree = 0.0f;

    /**
     * When set, each tick redraws the arc up to this time, and the arc is cleared once the time
     * has passed.
     */
    private Date trackingEndDate;

    protected Integer clockBackgroundDrawableID;
    protected Integer clockHourHandDrawableID;
    protected Integer clockMinuteHandDrawableID;
    protected int clockWidth;
    protected int clockHeight;
    /**
     * When true, the children fill the view and setup runs on each size change. When false, the
     * children use clockWidth by clockHeight, and onSizeChanged does not trigger setup.
     */
    protected Boolean isFlexible = true;

    public AnalogClock(Context context) {
        super(context);
        this.context = context;
    }

    public AnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AnalogClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Runs on every size change. setupClock builds the views only once, and the runTime guard
        // stops startTheClock from creating a second timer.
        if (isFlexible) {
            overallSetup();
        }
    }

    protected void setupClock() {

        // Guard so that repeated size changes never add a second set of children.
        if (backgroundImageView == null) {
            // ViewGroups skip onDraw by default; this turns drawing on.
            setWillNotDraw(false);

            int tempWidth = isFlexible ? ViewGroup.LayoutParams.MATCH_PARENT : clockWidth;
            int tempHeight = isFlexible ? ViewGroup.LayoutParams.MATCH_PARENT : clockHeight;

            backgroundImageView = new ImageView(getContext());
            // The getDrawable overload that takes a theme exists from API 21; older versions use
            // the one-argument form.
            if (Build.VERSION.SDK_INT < 21) {
                backgroundImageView.setImageDrawable(getResources().getDrawable(clockBackgroundDrawableID));
            } else {
                backgroundImageView.setImageDrawable(getResources().getDrawable(clockBackgroundDrawableID, null));
            }
            // The background and the arc share the params object l, so both get the same size.
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
            backgroundImageView.setLayoutParams(l);
            addView(backgroundImageView);

            timeBar = new CircleStroke(getContext());
            timeBar.setLayoutParams(l);
            addView(timeBar);

            hourHand = new ImageView(getContext());
            if (Build.VERSION.SDK_INT < 21) {
                hourHand.setImageDrawable(getResources().getDrawable(clockHourHandDrawableID));
            } else {
                hourHand.setImageDrawable(getResources().getDrawable(clockHourHandDrawableID, null));
            }
            // lp is shared by both hands and the button, so all three cover the same area and
            // rotate about the same centre.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tempWidth, tempHeight);
            hourHand.setLayoutParams(lp);

            minuteHand = new ImageView(getContext());
            if (Build.VERSION.SDK_INT < 21) {
                minuteHand.setImageDrawable(getResources().getDrawable(clockMinuteHandDrawableID));
            } else {
                minuteHand.setImageDrawable(getResources().getDrawable(clockMinuteHandDrawableID, null));
            }
            minuteHand.setLayoutParams(lp);

            hideClockButton = new Button(getContext());
            hideClockButton.setLayoutParams(lp);
            // hideListener is read here; assigning it after setup has no effect on this button.
            hideClockButton.setOnClickListener(hideListener);
            hideClockButton.setBackgroundColor(Color.TRANSPARENT);

            // The order of adding sets the stacking: the minute hand is under the hour hand, and
            // the transparent button goes last so it sits on top and receives taps.
            addView(minuteHand);
            addView(hourHand);
            addView(hideClockButton);
            // Views added from onSizeChanged miss the layout pass that is running, so another
            // one is asked for.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });

            // Runs on the Timer thread once a second through runTime.
            runTimeTask = new TimerTask() {
                @Override
                public void run() {
                    // currentDate still holds the previous tick's time here, because tick
                    // overwrites it only afterwards. Only the day of month is compared: 23:59:59
                    // on the 5th followed by 00:00:00 on the 6th fires crossDayRunnable once.
                    DateDigits lastDateDigit = convertDateToDigits(currentDate);
                    DateDigits currentDateDigit = convertDateToDigits(new Date());

                    if (currentDateDigit.day != lastDateDigit.day && crossDayRunnable != null) {
                        crossDayRunnable.run();
                    }

                    tick();
                }
            };
        }
    }

    protected void overallSetup() {
        // Null arguments select the default drawables, overwriting any IDs set earlier.
        setClockBackground(null);
        setClockHands(null, null);
        setupClock();
        startTheClock();
    }

    public void setClockBackground(Integer backgroundID) {
        if (backgroundID == null) {
            clockBackgroundDrawableID = R.drawable.time_view_clock_bg;
        } else {
            clockBackgroundDrawableID = backgroundID;
        }
    }

    public void setClockHands(Integer hourHandID, Integer minuteHandID) {
        if (hourHandID == null) {
            clockHourHandDrawableID = R.drawable.analog_clock_hour_hand;
        } else {
            clockHourHandDrawableID = hourHandID;
        }

        if (minuteHandID == null) {
            clockMinuteHandDrawableID = R.drawable.analog_clock_minute_hand;
        } else {
            clockMinuteHandDrawableID = minuteHandID;
        }
    }

    /**
     * Shows the given time without animation; the hands must already have been built by
     * setupClock, and any later tick replaces it with the current time.
     */
    public void setTime(Date date) {
        currentDate = date;
        setHands(0);
    }

    public void startTheClock() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread.
        Handler hdl = new Handler();
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before runTime so that the first timer run has a previous time to
                        // compare days against.
                        currentDate = new Date();
                        runTime();
                    }
                });
            }
        }, 50);
    }

    public void setTrackingEndDate(Date date) {
        trackingEndDate = date;
    }

    public void runTime() {
        // a TimerTask can only be scheduled once
        if (runTimeTask != null && clockTimer == null) {
            clockTimer = new Timer();
            // Starts at once and repeats every 1000 ms on the Timer's own thread; each run
            // delegates to the single runTimeTask.
            clockTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runTimeTask.run();
                }
            }, 0, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (clockTimer != null) {
            // A cancelled Timer cannot schedule again. clockTimer stays non-null, which tells
            // onAttachedToWindow that the clock had been running.
            clockTimer.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only a clock that was running before it was detached; a clock that was never
        // started stays idle.
        if (clockTimer != null) {
            clockTimer = null;
            runTime();
        }
    }

    public void tick() {
        currentDate = new Date();

        // A 500 ms animation inside the 1000 ms period, so each animation finishes before the next
        // tick.
        setHands(500);

        // Clears the arc once the end time has passed; trackingEndDate itself is left set.
        if (trackingEndDate != null && currentDate.after(trackingEndDate)) {
            endTrack();
        }
    }

    protected void setHands(int timeInterval) {
        // Zero means jump at once on the calling thread. Any other value animates over that many
        // milliseconds on the UI thread.
        if (timeInterval == 0) {
            if (currentDate != null) {
                DateDigits dd = convertDateToDigits(currentDate);
                currentHourDegree = convertHourToDegree(dd);
                currentMinuteDegree = convertMinuteToDegree(dd);

                // When the new angle is below the last one, 360 is added so the hand keeps turning
                // clockwise. For example, a last minute angle of 354 at xx:59:00 and a new angle
                // of 0 give 360, a 6° step instead of a full turn back.
                float chd = currentHourDegree < lastHourDegree ? (360 + currentHourDegree) : currentHourDegree;
                float cmd = currentMinuteDegree < lastMinuteDegree ? (360 + currentMinuteDegree) : currentMinuteDegree;

                hourHand.setRotation(chd);
                minuteHand.setRotation(cmd);
            }
        } else {
            tickTimeInterval = timeInterval;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentDate != null) {
                        DateDigits dd = convertDateToDigits(currentDate);
                        currentHourDegree = convertHourToDegree(dd);
                        currentMinuteDegree = convertMinuteToDegree(dd);

                        float chd = currentHourDegree < lastHourDegree ? (360 + currentHourDegree) : currentHourDegree;
                        float cmd = currentMinuteDegree < lastMinuteDegree ? (360 + currentMinuteDegree) : currentMinuteDegree;

                        // The pivot is the view's centre. Because the hand views have the same
                        // size as the background, each hand turns about the dial's centre.
                        RotateAnimation hRotAni = new RotateAnimation(lastHourDegree, chd,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        hRotAni.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Stores the unwrapped angle (0, not 360), so the next animation
                                // starts within 0 to 360; with fill-after, an end pose of 360
                                // looks the same as 0.
                                lastHourDegree = currentHourDegree;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        hRotAni.setDuration(tickTimeInterval);
                        // Holds the hand at its end angle after the animation; without this the
                        // view would snap back to its base rotation.
                        hRotAni.setFillAfter(true);
                        hourHand.startAnimation(hRotAni);

                        RotateAnimation mRotAni = new RotateAnimation(lastMinuteDegree, cmd,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        mRotAni.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                lastMinuteDegree = currentMinuteDegree;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        mRotAni.setDuration(tickTimeInterval);
                        mRotAni.setFillAfter(true);

                        minuteHand.startAnimation(mRotAni);

                        // The arc is recomputed on every tick from the current time, so it shrinks
                        // as the end time approaches.
                        if (trackingEndDate != null) {
                            setTrack(new Date(), trackingEndDate);
                        }
                    }
                }
            });
        }
    }

    private Calendar convertDateToGregorianCalendar(Date date) {
        Calendar cal = new GregorianCalendar(); // creates a new calendar instance
        cal.setTime(date);   // assigns calendar to given date
        return cal;
    }

    private DateDigits convertDateToDigits(Date date) {
        Calendar cal = convertDateToGregorianCalendar(date);
        int y = cal.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to make them 1-based.
        int mo = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DAY_OF_MONTH);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);

        DateDigits dd = new DateDigits();
        dd.setDate(y, mo, d, h, mi, s);

        return dd;
    }

    protected float convertHourToDegree(final DateDigits dd) {
        float h = dd.hour;
        float m = dd.minute;
        float s = dd.second;

        // For example, 15:30:00 gives (15 + 0.5) % 12 = 3.5 hours, and 3.5 / 12 × 360 = 105°.
        float convertedHour = (h + (m / 60.0f) + (s / 3600.0f)) % 12;
        final float chd = (convertedHour / 12.0f) * 360.0f;

        return chd;
    }

    protected float convertMinuteToDegree(final DateDigits dd) {
        float m = dd.minute;
        float s = dd.second;

        // Counting the seconds makes the minute hand move smoothly: 30 min 15 s gives 30.25 / 60 ×
        // 360 = 181.5°.
        float cmd = ((m + s / 60.0f) / 60.0f) * 360.0f;

        return cmd;
    }

    private void setTrack(Date fromDate, Date toDate) {
        DateDigits fDD = convertDateToDigits(fromDate);
        DateDigits tDD = convertDateToDigits(toDate);

        // Only minute positions are used, so the arc marks a span within one lap of the dial.
        // Subtracting 90 moves the zero from twelve o'clock to three o'clock.
        timeTrackStartDegree = DegreeNormalize.normalizeDegree(convertMinuteToDegree(fDD) - 90.0f);
        timeTrackEndDegree = DegreeNormalize.normalizeDegree(convertMinuteToDegree(tDD) - 90.0f);


        // Makes the sweep run clockwise across twelve: a start of 330 and an end of 30 become -30
        // and 30, a 60° sweep.
        if (timeTrackStartDegree > timeTrackEndDegree) {
            timeTrackStartDegree -= 360.0f;
        }

        timeTrackSweepDegree = Math.abs(timeTrackEndDegree - timeTrackStartDegree);

        if (timeBar != null) {

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A zero sweep means the start and end fall on the same minute position, so
                    // tracking stops and the arc is cleared.
                    if (timeTrackSweepDegree > 0) {
                        timeBar.setDegrees(timeTrackStartDegree, timeTrackSweepDegree);
                    } else {
                        trackingEndDate = null;
                        timeBar.setDegrees(0.0f, 0.0f);
                    }
                }
            });
        }
    }

    public void endTrack() {
        if (timeBar != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeBar.setDegrees(0.0f, 0.0f);
                }
            });
        }
    }

    /**
     * Calendar fields of one moment, with the month 1-based as convertDateToDigits sets it.
     */
    class DateDigits {
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;

        public void setDate(int y, int mo, int d, int h, int mi, int s) {
            year = y;
            month = mo;
            day = d;
            hour = h;
            minute = mi;
            second = s;
        }
    }
}
