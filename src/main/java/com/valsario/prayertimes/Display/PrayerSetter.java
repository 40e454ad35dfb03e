/*
 * Shows a full-screen overlay in which the user shifts one prayer's start time and its ritual
 * washing time, each by a number of minutes, using two concentric circular sliders, and saves both
 * offsets. setupPrayerSetter inflates the layout, builds the sliders and centre labels, and wires
 * the buttons. It must run before setBaseInfo, which loads the stored offsets for a prayer and
 * calls resetAllInfo to place the sliders and fill the labels. Slider callbacks turn angles into
 * minutes at 6 degrees per minute and update the labels. The close button saves any changed
 * offsets, starts AlarmIntentService, and fades the overlay out; closeRunnable runs at the end of
 * the fade when an offset differs from the loaded value.
 */
package com.valsario.prayertimes.Display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Display.Elements.CircleSliderListener;
import com.valsario.prayertimes.Modules.AlarmIntentService;
import com.valsario.prayertimes.Modules.TrackDataHelper;
import com.valsario.prayertimes.Modules.UserConfiguration;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PrayerSetter extends RelativeLayout
{

    //region ShadowingAndOverallLayout
    public Runnable closeRunnable;
    ImageView blurImageView;
    RelativeLayout overallLayout;
    ImageButton closeButton;
    /**
     * Passed to ScriptIntrinsicBlur in setBGImage. That intrinsic accepts radii above 0 up to 25.
     */
    float BLUR_RADIUS = 12.0f;
    /**
     * These are fields rather than locals because the animation listeners read animationEndAlpha
     * when a fade ends to decide between hiding and enabling. A second showAnimation call before
     * the first fade ends overwrites them.
     */
    float animationStartAlpha = 0.0f;
    float animationEndAlpha = 0.0f;
    /**
     * Lets the anonymous listeners reach this view without writing PrayerSetter.this.
     */
    PrayerSetter self = this;

    /**
     * Only this constructor builds the child views. The AttributeSet constructors leave that to an
     * explicit setupPrayerSetter call.
     */
    public PrayerSetter(Context context)
    {
        super(context);
        setupPrayerSetter();
    }

    public PrayerSetter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PrayerSetter(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    //endregion

    //region Elements

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    //endregion

    //region Setups
    public void setupPrayerSetter()
    {
        // Adds the layout's children to this view. Every findViewById below depends on it.
        inflate(getContext(), R.layout.prayer_setter, this);

        // Lets children such as slider handles draw past this view's bounds.
        this.setClipChildren(false);
        blurImageView = (ImageView) findViewById(R.id.prayer_setter_blur_image_view);
        blurImageView.setBackgroundColor(Color.WHITE);
        // The blur and the content both start hidden. showAnimation makes them visible before
        // fading.
        blurImageView.setVisibility(View.GONE);
        overallLayout = (RelativeLayout) findViewById(R.id.prayer_setter_overall_layout);
        overallLayout.setVisibility(View.GONE);

        closeButton = (ImageButton) findViewById(R.id.prayer_setter_close_button);
        closeButton.setOnClickListener(null);
        // Saving runs before the fade. saveOffsets does not reset the original offsets, so the
        // fade-out listener still sees the change and runs closeRunnable. The cast requires the
        // context to be an Activity; any other context throws ClassCastException.
        closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Activity) getContext()).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        saveOffsets();
                        showAnimation(false);
                    }
                });
            }
        });

        slidersContainer = (RelativeLayout) findViewById(R.id.circle_sliders_container);

        // Measures with an unspecified size (0, 0) so a natural height is known before layout.
        // That height is used as the side of the square sliders. For example, a height of 600
        // gives a calibration ring of 480 and a prayer slider of 500.
        slidersContainer.measure(0, 0);
        int scWid = slidersContainer.getMeasuredHeight();
        int ccWid = (int) ((float) scWid * 0.8f);

        calibrationImageView = new ImageView(getContext());
        RelativeLayout.LayoutParams cLP = new RelativeLayout.LayoutParams(ccWid, ccWid);
        cLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        calibrationImageView.setLayoutParams(cLP);
        slidersContainer.addView(calibrationImageView);
        // The two-argument getDrawable with a theme exists only from API 21. Older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT < 21)
        {
            calibrationImageView.setImageDrawable(getResources().getDrawable(R.drawable.prayer_setter_calibration));
        }
        else
        {
            calibrationImageView.setImageDrawable(getResources().getDrawable(R.drawable.prayer_setter_calibration, null));
        }

        // The ritual slider fills the container, so it is the outer ring around the smaller prayer
        // slider.
        ritualSlider = new RitualWashingSlider(getContext());
        RelativeLayout.LayoutParams rLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        ritualSlider.setLayoutParams(rLP);
        slidersContainer.addView(ritualSlider);
        ritualSlider.setupValues(scWid, scWid);
        ritualSlider.addHandler();
        // Placeholder position. setBaseInfo, through resetAllInfo, sets the real angles.
        ritualSlider.setValueAsRotationInDegree(0.0, 0.0, true);
        // The swept angle becomes the ritual offset. For example, 90 degrees gives 15 minutes.
        ritualSlider.sliderListener = new CircleSliderListener()
        {
            @Override
            public void sliderUpdate(double headValue, double tailValue, double deltaAngle)
            {

                Log.v("ritual slide diff value", String.valueOf(deltaAngle));

                int diffMinute = convertAngleToMinute(deltaAngle);
                calculateNewRitualTime(diffMinute);
            }
        };

        prayerSlider = new PrayerStartTimeSlider(getContext());

        int psWid = scWid - 100;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(psWid, psWid);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        prayerSlider.setLayoutParams(lp);
        slidersContainer.addView(prayerSlider);
        prayerSlider.setupValues(psWid, psWid);
        prayerSlider.addHandler();
        prayerSlider.setValueAsRotationInDegree(0.0, 0.0, true);
        // A move changes the start offset and then drags the ritual slider. Its tail follows the
        // prayer head, and the ritual arc keeps its size.
        prayerSlider.sliderListener = new CircleSliderListener()
        {
            @Override
            public void sliderUpdate(double headValue, double tailValue, double deltaAngle)
            {

                Log.v("prayer slide diff value", String.valueOf(convertAngleToMinute(deltaAngle)));

                int diffMinute = convertAngleToMinute(deltaAngle);

                calculateNewStartTime(diffMinute);
                moveRitualWashingSlider(headValue);
            }
        };
        // The prayer slider starts disabled. activePrayerSlider is the only place that enables it.
        prayerSlider.setEnable(false);



        // A full-width, 1-pixel, centred view that acts as an anchor. The start-offset labels sit
        // above it and the ritual labels below it. Its resource ID is what the ABOVE and BELOW
        // rules refer to.
        lineText = new TextView(getContext());
        lineText.setId(R.id.prayer_setter_center_invisible_line);
        RelativeLayout.LayoutParams lLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        lineText.setLayoutParams(lLP);
        slidersContainer.addView(lineText);
        centerStartTimeValueLabel = new TextView(getContext());
        centerStartTimeValueLabel.setId(R.id.prayer_setter_center_start_time_label);
        RelativeLayout.LayoutParams ctvLP = new RelativeLayout.LayoutParams(80, 100);
        ctvLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        ctvLP.addRule(RelativeLayout.ABOVE, R.id.prayer_setter_center_invisible_line);
        ctvLP.setMargins(0, 0, 0, 10);
        centerStartTimeValueLabel.setLayoutParams(ctvLP);
        centerStartTimeValueLabel.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        slidersContainer.addView(centerStartTimeValueLabel);
        centerStartTimeValueLabel.setTextSize(23);
        centerStartTimeValueLabel.setText("00");
        // Sits left of the start-offset number and shows "+", "-" or "±". calculateNewStartTime
        // and resetAllInfo rewrite it.
        centerSign = new TextView(getContext());
        RelativeLayout.LayoutParams csLP = new RelativeLayout.LayoutParams(50, 100);
        csLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        csLP.addRule(RelativeLayout.ABOVE, R.id.prayer_setter_center_invisible_line);
        csLP.addRule(RelativeLayout.LEFT_OF, R.id.prayer_setter_center_start_time_label);
        csLP.setMargins(0, 0, 0, 10);
        centerSign.setLayoutParams(csLP);
        centerSign.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        slidersContainer.addView(centerSign);
        centerSign.setTextSize(17);
        centerSign.setText("+");
        centerStartTimeValueMinute = new TextView(getContext());
        RelativeLayout.LayoutParams cstvmLP = new RelativeLayout.LayoutParams(50, 100);
        cstvmLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        cstvmLP.addRule(RelativeLayout.ABOVE, R.id.prayer_setter_center_invisible_line);
        cstvmLP.addRule(RelativeLayout.RIGHT_OF, R.id.prayer_setter_center_start_time_label);
        cstvmLP.setMargins(0, 0, 0, 17);
        centerStartTimeValueMinute.setLayoutParams(cstvmLP);
        centerStartTimeValueMinute.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        slidersContainer.addView(centerStartTimeValueMinute);
        centerStartTimeValueMinute.setTextSize(13);
        centerStartTimeValueMinute.setText("m");
        // The ritual number has no sign label; only its absolute value is shown.
        centerRitualTimeValueLabel = new TextView(getContext());
        centerRitualTimeValueLabel.setId(R.id.prayer_setter_center_ritual_time_label);
        RelativeLayout.LayoutParams crvLP = new RelativeLayout.LayoutParams(80, 100);
        crvLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        crvLP.addRule(RelativeLayout.BELOW, R.id.prayer_setter_center_invisible_line);
        crvLP.setMargins(0, 10, 0, 0);
        centerRitualTimeValueLabel.setLayoutParams(crvLP);
        centerRitualTimeValueLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        slidersContainer.addView(centerRitualTimeValueLabel);
        centerRitualTimeValueLabel.setTextSize(23);
        centerRitualTimeValueLabel.setText("00");
        centerRitualTimeValueMinute = new TextView(getContext());
        RelativeLayout.LayoutParams crtvmLP = new RelativeLayout.LayoutParams(50, 90);
        crtvmLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        crtvmLP.addRule(RelativeLayout.BELOW, R.id.prayer_setter_center_invisible_line);
        crtvmLP.addRule(RelativeLayout.RIGHT_OF, R.id.prayer_setter_center_ritual_time_label);
        crtvmLP.setMargins(0, 0, 0, 0);
        centerRitualTimeValueMinute.setLayoutParams(crtvmLP);
        centerRitualTimeValueMinute.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        slidersContainer.addView(centerRitualTimeValueMinute);
        centerRitualTimeValueMinute.setTextSize(13);
        centerRitualTimeValueMinute.setText("m");


        //region Controls
        prayerNameLabel = (TextView) findViewById(R.id.prayer_setter_prayer_title_label);

        timeLabel = (TextView) findViewById(R.id.prayer_setter_prayer_start_time_label);

        startTimeValueLabel = (TextView) findViewById(R.id.prayer_setter_start_time_value_label);

        ritualTimeValueLabel = (TextView) findViewById(R.id.prayer_setter_ritual_washing_time_value_label);

        switchToStartTimeButton = (Button) findViewById(R.id.prayer_setter_switch_to_start_time_slider_button);

        // Enables the prayer slider. Before doing so, it records the ritual arc that
        // moveRitualWashingSlider keeps constant.
        switchToStartTimeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activePrayerSlider(true);
            }
        });

        switchToRitualTimeButton = (Button) findViewById(R.id.prayer_setter_switch_to_ritual_washing_slider_button);

        switchToRitualTimeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activePrayerSlider(false);
            }
        });

        resetStartTimeButton = (ImageButton) findViewById(R.id.prayer_setter_reset_start_time_button);

        // Zeroes the start offset and redraws everything from the stored state. The ritual offset
        // is kept.
        resetStartTimeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Activity) getContext()).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        resetStartTimeOffset();
                    }
                });


            }
        });

        resetRitualTimeButton = (ImageButton) findViewById(R.id.prayer_setter_reset_ritual_washing_time_button);

        // Zeroes only the ritual offset, then redraws through resetAllInfo.
        resetRitualTimeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Activity) getContext()).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        resetRitualTimeOffset();
                    }
                });


            }
        });
        //endregion
    }

    /**
     * Blurs the given bitmap on a RenderScript context created for this call, then shows the
     * result behind the overlay. Element.U8_4 expects four 8-bit channels per pixel, such as
     * ARGB_8888. The allocations, script and context are destroyed after copying the result back,
     * which releases their native memory.
     */
    public void setBGImage(Bitmap inputBitMap)
    {
        RenderScript rs = RenderScript.create(getContext().getApplicationContext());

        Bitmap outputBitmap = Bitmap.createBitmap(inputBitMap);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitMap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        blurImageView.setImageDrawable(new BitmapDrawable(getResources(), outputBitmap));
    }
    //endregion

    //region Animations

    public void setBaseInfo(String prayerName, Date ptDate)
    {
        this.prayerName = prayerName;
        originalPrayerTime = ptDate;

        if (prayerSlider != null && ritualSlider != null)
        {
            LinkedHashMap<String, Integer> startTimeMinuteDeltaInfo = UserSettingsManager.getPrayTimeAdjustMinuteDelta(getContext());

            LinkedHashMap<String, Integer> alarmDeltaInfo = UserSettingsManager.getPrayTimeAlarmAdjustMinuteDelta(getContext());

            originalStartTimeOffsetMinute = (startTimeMinuteDeltaInfo.get(prayerName.toLowerCase()));
            startTimeOffsetMinute = originalStartTimeOffsetMinute;
            originalRitualTimeOffsetMinute = (alarmDeltaInfo.get(prayerName.toLowerCase()));
            ritualTimeOffsetMinute = originalRitualTimeOffsetMinute;
            resetAllInfo();
        }


    }

    /**
     * Both fades last 300 ms and run in parallel, from 0 to 1 when showing or 1 to 0 when hiding.
     * The views are made visible first so a fade-out is also seen.
     */
    public void showAnimation(Boolean show)
    {
        setVisibility(View.VISIBLE);
        blurImageView.setVisibility(View.VISIBLE);
        overallLayout.setVisibility(View.VISIBLE);

        animationStartAlpha = show ? 0.0f : 1.0f;
        animationEndAlpha = !show ? 0.0f : 1.0f;

        AlphaAnimation blurAnimation = new AlphaAnimation(animationStartAlpha, animationEndAlpha);
        blurAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (animationEndAlpha == 0.0f)
                {
                    blurImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        blurAnimation.setDuration(300);


        AlphaAnimation overallAnimation = new AlphaAnimation(animationStartAlpha, animationEndAlpha);
        overallAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Hiding runs closeRunnable if an offset changed, then hides this view and stops
                // it being clickable. Showing makes it clickable, so the overlay consumes taps
                // that its children do not handle.
                if (animationEndAlpha == 0.0f)
                {
                    if ((originalStartTimeOffsetMinute != startTimeOffsetMinute || originalRitualTimeOffsetMinute != ritualTimeOffsetMinute) && closeRunnable != null)
                    {
                        closeRunnable.run();
                    }
                    overallLayout.setVisibility(View.GONE);
                    self.setVisibility(View.GONE);
                    canBeInteracted(false);
                }
                else
                {
                    canBeInteracted(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        overallAnimation.setDuration(300);

        blurImageView.startAnimation(blurAnimation);
        overallLayout.startAnimation(overallAnimation);
    }
    //endregion

    //region Logics
    public void activePrayerSlider(boolean activatePrayer)
    {
        // generate delta
        if (activatePrayer)
        {
            Log.v("info", "tail:" + String.valueOf(ritualSlider.tailDegree) + "  head:" + String.valueOf(ritualSlider.headDegree));
            // The arc equals tail minus head plus 360. For example, tail 90 and head 30 give 420,
            // and equal ends give 360. It is captured here just before the prayer slider is
            // enabled, and moveRitualWashingSlider reads it during later prayer moves.
            ritualDelta = normalizedAngle(ritualSlider.tailDegree) - (normalizedAngle(ritualSlider.headDegree) - 360.0); // 逆时针转
        }
        else
        {
            // Going back to the ritual slider refreshes its labels. Its tail label shows the
            // adjusted start time, which prayer moves may have shifted.
            calculateNewRitualTime(ritualTimeOffsetMinute);

            int[] hm = getHourMinuteFromDateByAddingMinutes(originalPrayerTime, startTimeOffsetMinute);
            int nHour = hm[0];
            int nMinute = hm[1];

            ritualSlider.tailInfoLabel.setText(String.format("%02d", nHour) + ":" + String.format("%02d", nMinute));
        }
        prayerSlider.setEnable(activatePrayer);
        ritualSlider.setEnable(!activatePrayer);

        activePrayerSliderCenterValue(activatePrayer);
    }

    private void canBeInteracted(Boolean ok)
    {
        self.setClickable(ok);
    }

    /**
     * Receives the prayer slider's head angle, which becomes the ritual tail. The head moves by
     * the same amount so the arc is kept. For example, tail 90, head 30 and delta 420, with the
     * tail moved to 120, give -300, normalised to 60.
     */
    private void moveRitualWashingSlider(double tailValue)
    {
        Log.v("prayer tail value", String.valueOf(tailValue));

        Log.v("sweep", String.valueOf(ritualDelta));

        double nHVal = tailValue - ritualDelta;
        // Equal ends give a full 360 arc, and the head is then placed on the tail.
        if (ritualDelta == 360.0)
        {
            nHVal = tailValue;
        }

        Log.v("nHVal", String.valueOf(nHVal));

        ritualSlider.setValueAsRotationInDegree(normalizedAngle(nHVal), normalizedAngle(tailValue), false);
    }

    /**
     * Adds 360 once to a negative input, then takes the remainder. So -30 becomes 330 and 725
     * becomes 5. Because Java's % keeps the sign, inputs at or below -360 stay negative.
     */
    private double normalizedAngle(double inputAngle)
    {
        double outputAngle = inputAngle;
        if (outputAngle < 0)
        {
            outputAngle += 360.0;
        }
        return outputAngle % 360.0;
    }

    /**
     * Truncates to whole degrees, wraps at 360, then divides by 6, so one full turn is 60 minutes.
     * The result ranges from -59 to 59. For example, 95.5 gives 15 and -37 gives -6, since integer
     * division truncates toward zero.
     */
    private int convertAngleToMinute(double angle)
    {
        return ((int) ((angle) % 360)) / 6;
    }

    /**
     * The inverse at 6 degrees per minute, with no wrapping. For example, 15 gives 90.
     */
    private double convertMinuteToAngle(int minute)
    {
        return ((double) (minute)) * 6;
    }

    /**
     * Shifts the date by whole minutes and reads hour and minute in the default time zone,
     * wrapping past midnight. For example, 23:50 plus 15 gives {0, 5}.
     */
    private int[] getHourMinuteFromDateByAddingMinutes(Date date, int diffMinutes)
    {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        long timeMillis = cal.getTimeInMillis();

        // The minutes-to-milliseconds product is int arithmetic, so the magnitude of diffMinutes
        // must stay below 35,791.
        Date newDate = new Date(timeMillis + diffMinutes * 60000);// 1 minute(s) = 60000 mil sec
        cal.setTime(newDate);
        int nHour = cal.get(Calendar.HOUR_OF_DAY);
        int nMinute = cal.get(Calendar.MINUTE);

        return new int[]{nHour, nMinute};
    }
    //endregion

    //region Calculations

    private void calculateNewStartTime(int diffMinutes)
    {
        startTimeOffsetMinute = diffMinutes;

        int[] hm = getHourMinuteFromDateByAddingMinutes(originalPrayerTime, diffMinutes);
        int nHour = hm[0];
        int nMinute = hm[1];

        String nTimeStr = String.format("%02d", nHour) + ":" + String.format("%02d", nMinute);

        timeLabel.setText(nTimeStr);

        prayerSlider.headInfoLabel.setText(nTimeStr);

        String absStr = String.format("%02d", Math.abs(diffMinutes));
        String osTimeStr;
        String signStr;
        int color;
        if (diffMinutes > 0)
        {
            osTimeStr = "+" + absStr;
            signStr = "+";
            color = prayerSlider.clockwiseColor;
        }
        else if (diffMinutes < 0)
        {
            osTimeStr = "-" + absStr;
            signStr = "-";
            color = prayerSlider.counterclockwiseColor;
        }
        else
        {
            osTimeStr = "±00";
            signStr = "±";
            color = prayerSlider.clockwiseColor;
        }
        startTimeValueLabel.setText(osTimeStr);


        centerStartTimeValueLabel.setText(absStr);
        centerSign.setText(signStr);
        centerStartTimeValueLabel.setTextColor(color);
        centerSign.setTextColor(color);
        centerStartTimeValueMinute.setTextColor(color);


    }

    /**
     * The ritual time is measured from the adjusted start time, not the original one. For example,
     * 05:00 with start +10 and ritual -20 gives 04:50, and the labels show "20" with no sign.
     */
    private void calculateNewRitualTime(int diffMinutes)
    {
        ritualTimeOffsetMinute = diffMinutes;

        Log.v("ritualTimeOffsetMinute", String.valueOf(ritualTimeOffsetMinute));

        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(originalPrayerTime);
        long timeMillis = cal.getTimeInMillis();

        // Adds the current start offset first, so the ritual offset is applied on top of it.
        Date newDate = new Date(timeMillis + startTimeOffsetMinute * 60000);// 1 minute(s) = 60000 mil sec

        Log.v("startTimeOffsetMinute", String.valueOf(startTimeOffsetMinute));

        int[] hm = getHourMinuteFromDateByAddingMinutes(newDate, diffMinutes);
        int nHour = hm[0];
        int nMinute = hm[1];

        String nTimeStr = String.format("%02d", nHour) + ":" + String.format("%02d", nMinute);

        ritualSlider.headInfoLabel.setText(nTimeStr);

        String tvStr = String.format("%02d", Math.abs(diffMinutes));
        ritualTimeValueLabel.setText(tvStr);

        centerRitualTimeValueLabel.setText(tvStr);

    }

    /**
     * The inactive slider's centre labels use its disabled colour. The active slider's labels use
     * the counterclockwise colour when its direction is false, and the clockwise colour when the
     * direction is true or null.
     */
    private void activePrayerSliderCenterValue(boolean activatePrayer)
    {
        int rColor;
        int pColor;

        if (activatePrayer)
        {
            rColor = ritualSlider.disableBarColor;

            if (prayerSlider.direction != null)
            {
                if (!prayerSlider.direction)
                {
                    pColor = prayerSlider.counterclockwiseColor;
                }
                else
                {
                    pColor = prayerSlider.clockwiseColor;
                }
            }
            else
            {
                pColor = prayerSlider.clockwiseColor;
            }
        }
        else
        {
            pColor = prayerSlider.disableBarColor;

            if (ritualSlider.direction != null)
            {
                if (!ritualSlider.direction)
                {
                    rColor = ritualSlider.counterclockwiseColor;
                }
                else
                {
                    rColor = ritualSlider.clockwiseColor;
                }
            }
            else
            {
                rColor = ritualSlider.clockwiseColor;
            }
        }

        centerSign.setTextColor(pColor);
        centerStartTimeValueLabel.setTextColor(pColor);
        centerStartTimeValueMinute.setTextColor(pColor);
        centerRitualTimeValueLabel.setTextColor(rColor);
        centerRitualTimeValueMinute.setTextColor(rColor);

    }


    /**
     * Only the start offset is cleared. The ritual offset stays relative to the new start time.
     */
    private void resetStartTimeOffset()
    {
        startTimeOffsetMinute = 0;
        resetAllInfo();
    }

    private void resetRitualTimeOffset()
    {
        ritualTimeOffsetMinute = 0;
        resetAllInfo();
    }

    /**
     * Rebuilds every slider position and label from originalPrayerTime and the two current
     * offsets. Angles come from the minute of the hour times 6; the hour appears only in the
     * labels. For example, 05:42 with start +10 and ritual -15 gives a prayer tail at 252 degrees,
     * a prayer head at 312 (05:52), and a ritual head at 222 (05:37). The ritual tail shares the
     * prayer head angle.
     */
    private void resetAllInfo()
    {

        int[] originalTime = getHourMinuteFromDateByAddingMinutes(originalPrayerTime, 0);

        double prayerHeadAngle = convertMinuteToAngle(getHourMinuteFromDateByAddingMinutes(originalPrayerTime, startTimeOffsetMinute)[1]);

        // Clockwise only for a positive offset. Zero and negative offsets pass false. The ritual
        // slider always gets false.
        Boolean direction = (startTimeOffsetMinute > 0) ? true : false;

        double prayerTailAngle = normalizedAngle(convertMinuteToAngle(originalTime[1]));
        prayerSlider.setValueAsRotationInDegree(prayerHeadAngle, prayerTailAngle, direction);

        double ritualHeadAngle = convertMinuteToAngle(getHourMinuteFromDateByAddingMinutes(originalPrayerTime, startTimeOffsetMinute + ritualTimeOffsetMinute)[1]);
        ritualSlider.setValueAsRotationInDegree(ritualHeadAngle, prayerHeadAngle, false);

        prayerSlider.headInfoLabel.setText(String.format("%02d", getHourMinuteFromDateByAddingMinutes(originalPrayerTime, startTimeOffsetMinute)[0]) + ":" + String.format("%02d", getHourMinuteFromDateByAddingMinutes(originalPrayerTime, startTimeOffsetMinute)[1]));
        prayerSlider.tailInfoLabel.setText(String.format("%02d", originalTime[0]) + ":" + String.format("%02d", originalTime[1]));
        ritualSlider.headInfoLabel.setText(String.format("%02d", getHourMinuteFromDateByAddingMinutes(originalPrayerTime, startTimeOffsetMinute + ritualTimeOffsetMinute)[0]) + ":" + String.format("%02d", getHourMinuteFromDateByAddingMinutes(originalPrayerTime, startTimeOffsetMinute + ritualTimeOffsetMinute)[1]));
        ritualSlider.tailInfoLabel.setText(String.format("%02d", getHourMinuteFromDateByAddingMinutes(originalPrayerTime, startTimeOffsetMinute)[0]) + ":" + String.format("%02d", getHourMinuteFromDateByAddingMinutes(originalPrayerTime, startTimeOffsetMinute)[1]));
        prayerNameLabel.setText(UserConfiguration.getPrayerNameID(prayerName));
        timeLabel.setText(String.format("%02d", getHourMinuteFromDateByAddingMinutes(originalPrayerTime, startTimeOffsetMinute)[0]) + ":" + String.format("%02d", getHourMinuteFromDateByAddingMinutes(originalPrayerTime, startTimeOffsetMinute)[1]));
        String pABS = String.format("%02d", Math.abs(startTimeOffsetMinute));
        String stVStr;
        String signStr;
        if (startTimeOffsetMinute > 0)
        {
            stVStr = "+" + pABS;
            signStr = "+";
        }
        else if (startTimeOffsetMinute < 0)
        {
            stVStr = "-" + pABS;
            signStr = "-";
        }
        else
        {
            stVStr = "±00";
            signStr = "±";
        }
        startTimeValueLabel.setText(stVStr);

        ritualTimeValueLabel.setText(String.format("%02d", Math.abs(ritualTimeOffsetMinute)));

        centerSign.setText(signStr);
        centerStartTimeValueLabel.setText(String.format("%02d", Math.abs(startTimeOffsetMinute)));
        centerRitualTimeValueLabel.setText(String.format("%02d", Math.abs(ritualTimeOffsetMinute)));

    }

    /**
     * Writes each changed offset as a single-entry map keyed by the prayer name. If either
     * changed, it logs an analytics event with both calculation method values and the start
     * offset, then starts AlarmIntentService. The settings array must have at least two entries.
     */
    private void saveOffsets()
    {
        Boolean startChanged = originalStartTimeOffsetMinute != startTimeOffsetMinute;
        Boolean ritualChanged = originalRitualTimeOffsetMinute != ritualTimeOffsetMinute;

        if (startChanged)
        {
            HashMap<String, Integer> ptInfo = new HashMap<>();
            ptInfo.put(prayerName, startTimeOffsetMinute);
            UserSettingsManager.savePrayTimeAdjustMinuteDelta(getContext(), ptInfo);
        }
        if (ritualChanged)
        {
            HashMap<String, Integer> rtInfo = new HashMap<>();
            rtInfo.put(prayerName, ritualTimeOffsetMinute);
            UserSettingsManager.savePrayTimeAlarmAdjustMinuteDelta(getContext(), rtInfo);

        }
        if (startChanged || ritualChanged)
        {
            HashMap<String, String> info = new HashMap<>();
            int[] ms = UserSettingsManager.getCalculationMethods(getContext());
            info.put("calculation_method", String.valueOf(ms[0]));
            info.put("juristic_method", String.valueOf(ms[1]));
            info.put("prayer", prayerName);
            info.put("offset", String.valueOf(startTimeOffsetMinute));
            TrackDataHelper.trackEvent(getContext(), "Prayer_Offset", null, info);

            Intent testIntentService = new Intent(getContext(), AlarmIntentService.class);
            getContext().startService(testIntentService);
        }
    }
    //endregion

    //region Attributes
    // Elements

    TextView lineText;
    RelativeLayout slidersContainer;
    ImageView calibrationImageView;
    RitualWashingSlider ritualSlider;
    PrayerStartTimeSlider prayerSlider;
    TextView centerStartTimeValueLabel;
    TextView centerStartTimeValueMinute;
    TextView centerRitualTimeValueMinute;
    TextView centerSign;
    TextView centerRitualTimeValueLabel;
    TextView prayerNameLabel;
    TextView timeLabel;
    TextView startTimeValueLabel;
    TextView ritualTimeValueLabel;
    Button switchToStartTimeButton;
    Button switchToRitualTimeButton;
    ImageButton resetStartTimeButton;
    ImageButton resetRitualTimeButton;

    //func
    String prayerName;
    /**
     * The unadjusted prayer time. Every displayed time is derived from it plus the offsets.
     */
    Date originalPrayerTime;
    /**
     * The offsets as loaded in setBaseInfo. They are compared with the current values to decide
     * what to save and whether to run closeRunnable.
     */
    int originalStartTimeOffsetMinute = 0;
    int originalRitualTimeOffsetMinute = 0;
    /**
     * Current offsets in minutes, changed by slider callbacks and the reset buttons.
     */
    int startTimeOffsetMinute = 0;
    int ritualTimeOffsetMinute = 0;
    /**
     * The ritual arc in degrees, from 0 up to but not including 720, recorded when the prayer
     * slider is activated.
     */
    double ritualDelta;
    //endregion
}
