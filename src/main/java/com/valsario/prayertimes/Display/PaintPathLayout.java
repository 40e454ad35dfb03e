/*
 * Draws a cubic Bézier curve whose end and control points are given as fractions of the view size,
 * and places one ImageView marker per date along it, plus a sun image at the current time.
 * setupCurve must be called before layout. onSizeChanged then turns the fractions into pixels,
 * rebuilds the path and, once dates exist, reruns drawOtherThings. Dates map linearly onto curve
 * parameters from 0.05 to 0.95. A one-second Timer moves the sun and recolours the markers,
 * posting view work through runOnUiThread, so the context must be an Activity.
 */
package com.valsario.prayertimes.Display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PaintPathLayout extends RelativeLayout {

    /**
     * Curve points as fractions of width and height, stored by setupCurve and scaled in
     * calculatePoints.
     */
    public float startXPercent;
    public float startYPercent;
    public float endXPercent;
    public float endYPercent;
    public float control_1_XPercent;
    public float control_1_YPercent;
    public float control_2_XPercent;
    public float control_2_YPercent;
    /**
     * Pixel coordinates from calculatePoints; every placement and pixel-query method reads these.
     */
    public float sX;
    public float sY;
    public float eX;
    public float eY;
    public float c_1_X;
    public float c_1_Y;
    public float c_2_X;
    public float c_2_Y;

    private Path mPath;
    private Paint mPaint;

    /**
     * Marker side length in pixels. onSizeChanged resets it to 2% of the width, e.g. 20 for a
     * 1000-pixel view, and the sun image is three times this wide.
     */
    public  float dotWidth = 20;
    /**
     * One marker per date, in the same order as dates, so index i of both lists refers to the same
     * entry.
     */
    private ArrayList<ImageView> dots;
    public static String Paint_Path_Layout_Line_Color_Key = "line_color";
    public int selectedLineColor = Color.RED;
    private int pathLineWidth = 2;


    public int height;
    public int width;
    /**
     * Keeps calculatePoints and setPathAndPaint from doing anything until setupCurve has supplied
     * fractions.
     */
    public boolean pointPercentSet = false;

    private RelativeLayout.LayoutParams sunLayoutParams;
    private ImageView sunImageView;
    private float sunRotation;
    private Timer sunTimer;

    /**
     * The first and last entries bound the time span that inputDate spreads over the curve.
     */
    private ArrayList<Date> dates;
    private Date currentDate;
    /**
     * Optional callback run after each placement pass, including on the Timer thread.
     */
    public Runnable layoutRunnable;

    public PaintPathLayout(Context context) {
        super(context);
        dots = new ArrayList<>();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // ViewGroups skip onDraw by default; clearing this flag lets the curve be painted.
        setWillNotDraw(false);

        width = w;
        height = h;
        dotWidth = (float)w * 0.02f;
        // Pixel points must exist before the path is built and before markers are placed from
        // them.
        calculatePoints();
        setPathAndPaint();
        if (dates != null) {
            drawOtherThings(dates);
        }

    }

    // Maps a date to a position on the curve, spreading the whole date range over 0.9 of its length
    private float inputDate (Date aDate) {
        // Both spans are truncated to whole minutes by long division. For a 1080-minute range, a
        // date 540 minutes after the first gives 0.9 / 1080 * 540 = 0.45, so the first date maps
        // to 0 and the last to 0.9.
        return ((0.9f / ((dates.get(dates.size() - 1).getTime() - dates.get(0).getTime())/(60*1000))) * ((aDate.getTime() - dates.get(0).getTime())/1000/60));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);

    }

    public void drawOtherThings(ArrayList<Date> aDates){
        dates = aDates;
        System.out.println("!!!!! dates: " + dates);
        addAllPoints();
        addCurrentTimePoints();
        addSunTimer();
        updateAllPoints();
        if (layoutRunnable != null) {
            layoutRunnable.run();
        }
    }

    public void setupCurve(float startX, float startY, float endX, float endY, float control_1_X, float control_1_Y, float control_2_X, float control_2_Y) {
        pointPercentSet = true;

        startXPercent = startX;
        startYPercent = startY;
        endXPercent = endX;
        endYPercent = endY;
        control_1_XPercent = control_1_X;
        control_1_YPercent = control_1_Y;
        control_2_XPercent = control_2_X;
        control_2_YPercent = control_2_Y;
    }

    public void calculatePoints() {
        if (pointPercentSet) {
            sX = width * startXPercent;
            // Only the start point is pushed down, by one marker width.
            sY = height * startYPercent + dotWidth;
            eX = width * endXPercent;
            eY = height * endYPercent;
            c_1_X = width * control_1_XPercent;
            c_1_Y = height * control_1_YPercent;
            c_2_X = width * control_2_XPercent;
            c_2_Y = height * control_2_YPercent;
        }
    }

    public void setPathAndPaint(){
        if (pointPercentSet) {

            if (mPath == null) {
                mPath = new Path();
            }
            else {
                // Reset on resize so the old curve is not drawn beside the new one.
                mPath.reset();
            }
            mPath.moveTo(sX, sY);
            mPath.cubicTo(c_1_X, c_1_Y, c_2_X, c_2_Y, eX, eY);

            if (mPaint == null) {
                // Created once with the selectedLineColor at first layout; changeLineColor updates it.
                mPaint = new Paint() {
                    {
                        setStyle(Paint.Style.STROKE);
                        setAntiAlias(true);
                        setStrokeWidth(pathLineWidth);
                        setColor(selectedLineColor);
                    }
                };
            }
        }
    }

    public void addAllPoints() {
        // Markers are created only while the list is empty, so later calls reuse them and the
        // number of dates must not grow.
        if (dots == null || dots.size() <= 0) {
            for (int i = 0; i < dates.size(); i++) {
                ImageView tempDot = new ImageView(getContext());
                dots.add(tempDot);
                this.addView(tempDot);
            }
        }
    }

    public void updateAllPoints() {
        if (dates != null && dates.size() != 0) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean foundFirstLargeDate = false;
                    for (int i = 0; i < dates.size(); i++) {
                        // The 0.05 offset keeps markers off the very ends, giving t from 0.05 to
                        // 0.95.
                        float t = (float) (inputDate(dates.get(i)) + 0.05);
                        // Subtracting half the marker size centres it on the curve point; (int)
                        // dotWidth / 2 is integer division, e.g. 25.6 becomes 12.
                        float x = bezierInterpolation(t, sX, c_1_X, c_2_X, eX) - (int) dotWidth / 2;
                        float y = bezierInterpolation(t, sY, c_1_Y, c_2_Y, eY) - (int) dotWidth / 2;

                        // Scaling both parts by 0.1 leaves their ratio, and so the angle,
                        // unchanged.
                        float tangentX = bezierTangent(t, sX, c_1_X, c_2_X, eX) * 0.1f;
                        float tangentY = bezierTangent(t, sY, c_1_Y, c_2_Y, eY) * 0.1f;

                        ImageView dot = dots.get(i);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) dotWidth, (int) dotWidth);
                        layoutParams.setMargins((int) x, (int) y, 0, 0);
                        dot.setLayoutParams(layoutParams);

                        // atan of the slope yields -90 to 90 degrees, so a marker's rotation
                        // follows the line but not its direction of travel.
                        float angleRadian = (float) Math.atan(tangentY / tangentX);
                        float angleDegree = 180 * angleRadian / (float) Math.PI;

                        dot.setRotation(angleDegree);

                        // The first date at or after now gets the green dot, later ones green
                        // circles, and past ones gray dots.
                        if (dates.get(i).getTime() >= currentDate.getTime()){
                            if (!foundFirstLargeDate) {
                                dot.setImageResource(R.drawable.small_green_indicator_dot);
                                dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                foundFirstLargeDate = true;
                            }
                            else {
                                dot.setImageResource(R.drawable.small_green_indicator_circle);
                                dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        }
                        else if(dates.get(i).getTime() < currentDate.getTime()){
                            dot.setImageResource(R.drawable.big_gray_indicator_dot);
                            dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }

                    }
                }
            });
        }
    }

    public void addCurrentTimePoints () {

        Calendar calendar = Calendar.getInstance();
        // Stored in the field that updateAllPoints compares against, so this method must run
        // before that one.
        currentDate = calendar.getTime();

        // The sun is placed only while now lies between the first and last dates, inclusive.
        if (dates != null && dates.size() != 0 && currentDate.getTime() - dates.get(0).getTime() >= 0 && currentDate.getTime() - dates.get(dates.size() - 1).getTime() <= 0) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    float t = (float) (inputDate(currentDate) + 0.05);
                    // No half-width shift here; the sun is centred later using its own size.
                    float x = bezierInterpolation(t, sX, c_1_X, c_2_X, eX);
                    float y = bezierInterpolation(t, sY, c_1_Y, c_2_Y, eY);

                    float tangentX = bezierTangent(t, sX, c_1_X, c_2_X, eX) * 0.1f;
                    float tangentY = bezierTangent(t, sY, c_1_Y, c_2_Y, eY) * 0.1f;
                    if (sunImageView == null) {
                        sunImageView = new ImageView(getContext());
                    }

                    sunRotation = (float) Math.atan(tangentY / tangentX);
                    Drawable drawable;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable = getResources().getDrawable(R.drawable.main_interface_sunrise, null);
                    }
                    else {
                        drawable = getResources().getDrawable(R.drawable.main_interface_sunrise);
                    }

                    int imgWid = drawable.getIntrinsicWidth();
                    int imgHei = drawable.getIntrinsicHeight();

                    float sWidth = dotWidth * 3;
                    // Height keeps the drawable's aspect ratio, e.g. width 60 and an intrinsic
                    // 100x50 image give 30.
                    float sHeight = (int) (sWidth * imgHei / (float) imgWid);

                    sunLayoutParams = new RelativeLayout.LayoutParams((int)sWidth, (int)sHeight);

                    float cX = x - sWidth/2f;
                    float cY = y - sHeight/2f;

                    float rotationDegree = 180 * sunRotation / (float) Math.PI;
                    // With rotation r, offsetX equals |dotWidth/2 * sin r| and offsetY equals
                    // |dotWidth/2 * cos r|, so doubling them shifts the sun one marker width
                    // across the line.
                    float alphaDegree = 90 - rotationDegree;

                    float offsetY = Math.abs(dotWidth / 2f * (float)Math.sin(Math.toRadians(alphaDegree)) );
                    float offsetX = Math.abs(dotWidth / 2f * (float)Math.cos(Math.toRadians(alphaDegree)) );

                    float theX, theY;

                    // Reads the fifth date, so dates needs at least five entries; its side of the
                    // curve and its image depend on whether now is past it.
                    if (currentDate.getTime() > dates.get(4).getTime()) {
                        sunImageView.setImageResource(R.drawable.main_interface_sunrise);
                        theX = cX - 2 * offsetX;
                        theY = cY + 2 * offsetY;
                    }
                    else {
                        sunImageView.setImageResource(R.drawable.main_interface_sunset);
                        theX = cX + 2 * offsetX;
                        theY = cY - 2 * offsetY;
                    }

                    sunLayoutParams.setMargins((int)theX, (int)theY, 0, 0);
                    sunImageView.setLayoutParams(sunLayoutParams);
                    sunImageView.setRotation(rotationDegree);
                    // Added only once; later timer ticks just move and rotate the same view.
                    if (sunImageView.getParent() == null) {
                        addView(sunImageView);
                    }

                }
            });
        }
    }

    public void addSunTimer() {
        // Cancelling first keeps repeated drawOtherThings calls from stacking timers.
        cancelSunTimer();

        sunTimer = new Timer();
        // Runs immediately, then every 1000 ms on the Timer's own thread, which is why the
        // placement methods post to the UI thread.
        sunTimer.schedule(new TimerTask() {
            @Override
            public void run(){
                addCurrentTimePoints();
                updateAllPoints();
                if (layoutRunnable != null) {
                    layoutRunnable.run();
                }
            }
        }, 0, 1000);
    }

    public void cancelSunTimer() {
        if (sunTimer != null) {
            sunTimer.cancel();
        }
    }

    /**
     * Returns an empty map when now is outside the date range. This local currentDate hides the
     * field and leaves it unchanged.
     */
    public HashMap<String, Float> getCurrentTimePointsPx () {
        HashMap<String, Float> currentTimePoint = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();

        if (currentDate.getTime() - dates.get(0).getTime() >= 0 && currentDate.getTime() - dates.get(dates.size() - 1).getTime() <= 0) {
            float t = inputDate(currentDate) + 0.05f;
            float x = bezierInterpolation(t, sX, c_1_X, c_2_X, eX) - (int) dotWidth / 2;
            float y = bezierInterpolation(t, sY, c_1_Y, c_2_Y, eY) - (int) dotWidth / 2;
            // Adding getLeft and getTop converts to the parent's coordinates, giving the marker's
            // top-left corner there.
            float currentPointX = x + getLeft();
            float currentPointY = y + getTop();

            currentTimePoint.put("currentPointX", currentPointX);
            currentTimePoint.put("currentPointY", currentPointY);
        }

        return currentTimePoint;
    }

    public ArrayList<HashMap<String, Float>> getAllPointsPx () {
        ArrayList<HashMap<String, Float>> aParameter = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++) {
            float t = (float) (inputDate(dates.get(i)) + 0.05);
            float x = bezierInterpolation(t, sX, c_1_X, c_2_X, eX) - (int) dotWidth / 2;
            float y = bezierInterpolation(t, sY, c_1_Y, c_2_Y, eY) - (int) dotWidth / 2;
            float pointX = x + getLeft();
            float pointY = y + getTop();
            HashMap<String, Float> pair = new HashMap<>();
            pair.put("x", pointX);
            pair.put("y", pointY);
            aParameter.add(pair);
        }

        return aParameter;
    }

    private float bezierInterpolation (float t, float p_0, float p_1, float p_2, float p_3) {
        // Cubic Bernstein form expanded into polynomials: at t = 0 it returns p_0 and at t = 1 it
        // returns p_3.
        return (p_0*(-t*t*t + 3*t*t - 3*t + 1) + p_1*(3*t*t*t - 6*t*t + 3*t) + p_2*(-3*t*t*t + 3*t*t) + p_3*(t*t*t));
    }

    public float bezierTangent (float t, float p_0, float p_1, float p_2, float p_3) {

        float o_1 = -p_0 + 3 * p_1 - 3 * p_2 + p_3;
        float o_2 = 3 * p_0 - 6 * p_1 + 3 * p_2;
        float o_3 = 3 * p_1 - 3 * p_0;


        // Derivative of the expanded cubic, e.g. at t = 0 it gives 3 * (p_1 - p_0), pointing
        // toward the first control point.
        return 3 * o_1 * t * t + 2 * o_2 * t + o_3;

    }

    public void changeLineColor (HashMap<String, Object> aParameter) {
        // A missing key gives null, and unboxing it into selectedLineColor throws
        // NullPointerException.
        Integer colorNum = (Integer) aParameter.get(Paint_Path_Layout_Line_Color_Key);
        selectedLineColor = colorNum;
        if (mPaint != null) {
            mPaint.setColor(selectedLineColor);
        }
        // This Handler uses the calling thread's Looper, so the call must come from a thread that
        // has one.
        Handler  mHandler = new Handler ();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }


}
