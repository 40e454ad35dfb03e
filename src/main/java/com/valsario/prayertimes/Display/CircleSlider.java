/*
 * A circular slider view: a ring with a draggable head handle and a fixed tail marker, each
 * carrying a text label and a triangle, plus a coloured arc showing the span from tail to head in
 * the current direction. setupValues must run before setValueAsRotationInDegree, rotate, setEnable
 * or any touch, because it sizes everything from the width and builds the child views that those
 * methods use. Each touch turns the finger position into a degree measured clockwise from 12
 * o'clock. It reports the signed span to the listener through onSlide, redraws the arc through
 * rotate, and keeps recent angles so checkAcrossTail can flip the direction when the head passes
 * the tail.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Display.Elements.CircleSliderListener;
import com.valsario.prayertimes.R;

import java.util.ArrayList;

public class CircleSlider extends RelativeLayout {
    /**
     * Angles are degrees clockwise from 12 o'clock, the frame angleFromNorth produces (0 to 360)
     * and setRotation uses.
     */
    public double tailDegree = 0;
    public double headDegree = 0;
    /**
     * True means the span runs clockwise from tail to head, false counterclockwise. Null means
     * undecided, which happens when head and tail coincide; onSlide skips the listener while it is
     * null.
     */
    public Boolean direction;
    public float totalWidth = 0;
    public float totalHeight = 0;
    /**
     * The ratios below are multiplied by the width in setupValues. The views are built only once,
     * by the first addHandler, so later ratio changes do not resize existing children.
     */
    public float selectedDiameterRatio = 0.1f;
    public float selectedDiameter;
    public float sideEmptyDistanceRatio = 0.005f;
    public float sideEmptyDistance;
    public float barWidthRatio = 0.02f;
    public float barWidth;
    public float radius = 0;
    public float spaceBetweenHandlerAndTriangleRatio = 0.01f;
    public float spaceBetweenHandlerAndTriangle;
    public float handlerTriangleHeightRatio = 0.05f;
    public float handlerTriangleHeight;
    public float handlerTriangleWidthRatio = 0.02f;
    public float handlerTriangleWidth;
    public float spaceBetweenTriangleAndInfoLabelRatio = 0.01f;
    public float spaceBetweenTriangleAndInfoLabel;
    public float infoLabelWidthRatio = 0.2f;
    public float infoLabelWidth;
    public float infoLabelHeightRatio = 0.07f;
    public float infoLabelHeight;
    // 0 = clockwise only, 1 = counterclockwise only, 2 = both
    public int possibleDirection = 2;
    public int clockwiseColor = Color.parseColor("#2AD957");
    public int counterclockwiseColor = Color.parseColor("#C22CF3");
    public int enableBarColor = Color.parseColor("#515256");
    public int disableBarColor = Color.parseColor("#CECECE");
    /**
     * Holds {fade start, fade end} in degrees of head-to-tail distance, used by
     * checkHeadAndTailLabelsIntersect to fade the tail label as the head approaches.
     */
    public double[] headAndTailLabelIntersectRange = {21, 15};
    /**
     * hideHead and hideTail only toggle a part whose entry here is VISIBLE, so setting an entry to
     * anything else keeps that part under caller control.
     */
    public int[] headAndTailVisibilities = {View.VISIBLE, View.VISIBLE}; // [head, tail]
    /**
     * Index 0 is used while enabled, 1 when disabled and clockwise, 2 when disabled and
     * counterclockwise; setEnable picks among them.
     */
    public int[] handleImageIDs = {R.drawable.handle_circle_enable_default, R.drawable.handle_circle_clockwise_disable_default,
            R.drawable.handle_circle_counterclockwise_disable_default};

    public Point centerPoint;
    public TextView headInfoLabel;
    public TextView tailInfoLabel;
    public RelativeLayout tailMarkContainer;
    public ImageView tailTriangle;
    public RelativeLayout handlerContainer;
    public ImageView headTriangle;
    public ImageView handlerView;
    public CircleSliderListener sliderListener;
    public SimpleCircleStroke backgroundCircle;
    public SimpleCircleStroke foregroundCircle;
    public boolean slideEnable = true;
    /**
     * Holds the newest angle at index 0 and is capped at five entries by onTouchEvent; acrossTail
     * compares the first and last entries.
     */
    private ArrayList <Double> trackingAngles;

    public CircleSlider(Context context) {
        super(context);
        this.redefineProperties();
    }

    public CircleSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.redefineProperties();
    }

    public CircleSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.redefineProperties();
    }

    public void redefineProperties() {

    }

    /**
     * With w = 1000: the handle is 100 wide, labels 70 high, triangles 50 high, the gaps 10 each
     * and the side margin 5. That gives distApartFromRadius = 50 + 10 + 50 + 10 + 70 = 190, so
     * radius = 500 - 190 - 5 = 305. Only centerPoint uses h.
     */
    public void setupValues(int w, int h) {
        this.totalWidth = w;
        this.totalHeight = h;
        centerPoint = new Point(w / 2, h / 2);
        selectedDiameter = w * selectedDiameterRatio;
        sideEmptyDistance = w * sideEmptyDistanceRatio;
        barWidth = w * barWidthRatio;
        spaceBetweenHandlerAndTriangle = w * spaceBetweenHandlerAndTriangleRatio;
        handlerTriangleHeight = w * handlerTriangleHeightRatio;
        spaceBetweenTriangleAndInfoLabel = w * spaceBetweenTriangleAndInfoLabelRatio;
        handlerTriangleWidth = w * handlerTriangleWidthRatio;
        infoLabelWidth = w * infoLabelWidthRatio;
        infoLabelHeight = w * infoLabelHeightRatio;
        float distApartFromRadius = selectedDiameter / 2 + spaceBetweenHandlerAndTriangle + handlerTriangleHeight + spaceBetweenTriangleAndInfoLabel + infoLabelHeight;
        // w / 2 is integer division, so an odd width loses half a pixel before the float
        // arithmetic.
        radius = w / 2 - distApartFromRadius - sideEmptyDistance;
        // radius must be known before addHandler, because the two circles receive it at
        // construction.
        addHandler();
    }

    public void addHandler() {
        // The null check makes view construction happen only on the first call; later setupValues
        // calls only recompute the numeric fields.
        if (handlerContainer == null){
            trackingAngles = new ArrayList<Double>();
            this.setClickable(true);
            // Without disabling clipping, the handle and labels could be cut off once their
            // containers are rotated.
            this.setClipChildren(false);

            backgroundCircle = new SimpleCircleStroke(getContext());
            backgroundCircle.setupCircle(radius, barWidth, enableBarColor, 0, 360);
            RelativeLayout.LayoutParams bcLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            backgroundCircle.setLayoutParams(bcLP);
            // Add order sets the drawing order: background ring, coloured arc, tail marker, then
            // the head container on top.
            this.addView(backgroundCircle);

            foregroundCircle = new SimpleCircleStroke(getContext());
            // The blue colour and zero sweep are placeholders until rotate sets the real colour
            // and span.
            foregroundCircle.setupCircle(radius, barWidth, Color.BLUE, 0, 0);
            RelativeLayout.LayoutParams fcLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            foregroundCircle.setLayoutParams(fcLP);
            this.addView(foregroundCircle);

            // The tail parts sit at 12 o'clock inside a full-size container; rotating the
            // container about the view centre moves them to tailDegree.
            tailMarkContainer = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams tmLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            tailMarkContainer.setLayoutParams(tmLP);
            this.addView(tailMarkContainer);

            tailInfoLabel = new TextView(getContext());
            tailInfoLabel.setId(R.id.circle_slider_tail_info_label);
            RelativeLayout.LayoutParams tilLP = new RelativeLayout.LayoutParams((int)infoLabelWidth, (int)infoLabelHeight);
            tilLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // -1 is RelativeLayout.TRUE. Combined with the top or BELOW rule, the vertical
            // position comes from that rule and this one centres the view horizontally.
            tilLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            tilLP.setMargins(0, (int)sideEmptyDistance, 0, 0);
            tailInfoLabel.setLayoutParams(tilLP);
            tailInfoLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            tailInfoLabel.setText("00:00");
            tailMarkContainer.addView(tailInfoLabel);

            tailTriangle = new ImageView(getContext());
            tailTriangle.setId(R.id.circle_slider_tail_triangle);
            // getDrawable(int, Theme) exists only from API 21, so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT < 21) {
                tailTriangle.setImageDrawable(this.getResources().getDrawable(R.drawable.green_triangle_filled_down));
            }
            else {
                tailTriangle.setImageDrawable(this.getResources().getDrawable(R.drawable.green_triangle_filled_down, null));
            }

            RelativeLayout.LayoutParams ttLP = new RelativeLayout.LayoutParams((int)handlerTriangleWidth, (int)handlerTriangleHeight);
            ttLP.addRule(RelativeLayout.BELOW, R.id.circle_slider_tail_info_label);
            ttLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            ttLP.setMargins(0, (int)spaceBetweenTriangleAndInfoLabel, 0, 0);
            tailTriangle.setLayoutParams(ttLP);
            tailMarkContainer.addView(tailTriangle);

            // The head parts are stacked top-down: label at the side margin, triangle below it,
            // handle below that. This stack adds up to distApartFromRadius, so in a square view
            // the handle's centre sits exactly radius above the centre and stays on the ring under
            // rotation.
            handlerContainer = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams cLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            handlerContainer.setLayoutParams(cLP);
            this.addView(handlerContainer);

            headInfoLabel = new TextView(getContext());
            headInfoLabel.setId(R.id.circle_slider_head_info_label);
            RelativeLayout.LayoutParams hilLP = new RelativeLayout.LayoutParams((int)infoLabelWidth, (int)infoLabelHeight);
            hilLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            hilLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            hilLP.setMargins(0, (int)sideEmptyDistance, 0, 0);
            headInfoLabel.setLayoutParams(hilLP);
            headInfoLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            headInfoLabel.setText("00:00");
            handlerContainer.addView(headInfoLabel);

            headTriangle = new ImageView(getContext());
            headTriangle.setId(R.id.circle_slider_head_triangle);
            if (Build.VERSION.SDK_INT < 21) {
                headTriangle.setImageDrawable(this.getResources().getDrawable(R.drawable.green_triangle_filled_down));
            }
            else {
                headTriangle.setImageDrawable(this.getResources().getDrawable(R.drawable.green_triangle_filled_down, null));
            }
            RelativeLayout.LayoutParams htLP = new RelativeLayout.LayoutParams((int)handlerTriangleWidth, (int)handlerTriangleHeight);
            htLP.addRule(RelativeLayout.BELOW, R.id.circle_slider_head_info_label);
            htLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            htLP.setMargins(0, (int)spaceBetweenTriangleAndInfoLabel, 0, 0);
            headTriangle.setLayoutParams(htLP);
            handlerContainer.addView(headTriangle);

            handlerView = new ImageView(getContext());
            if (Build.VERSION.SDK_INT < 21) {
                handlerView.setImageDrawable(this.getResources().getDrawable(handleImageIDs[0]));
            }
            else {
                handlerView.setImageDrawable(this.getResources().getDrawable(handleImageIDs[0], null));
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) selectedDiameter, (int) selectedDiameter);
            lp.addRule(RelativeLayout.BELOW, R.id.circle_slider_head_triangle);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            lp.setMargins(0, (int) spaceBetweenHandlerAndTriangle, 0, 0);
            handlerView.setLayoutParams(lp);
            handlerContainer.addView(handlerView);
        }
    }

    /**
     * tailMarkContainer must exist, so call this after setupValues. With both directions allowed,
     * a null clockwise becomes clockwise when the angles differ; when they are equal, the null is
     * kept as undecided.
     */
    public void setValueAsRotationInDegree(double handlerDegree, double tailDegree, Boolean clockwise) {
        this.headDegree = handlerDegree;
        this.tailDegree = tailDegree;
        if (possibleDirection == 2) {
            if (clockwise == null && handlerDegree != tailDegree) {
                this.direction = true;
            }
            else {
                this.direction = clockwise;
            }
        }
        else if (possibleDirection == 0) {
            this.direction = true;
        }
        else {
            this.direction = false;
        }
        tailMarkContainer.setRotation((float)tailDegree);
        this.rotate();
    }

    /**
     * Sets the handle position, then the arc colour, then the arc span. The colour is 0
     * (transparent) when the normalised angles match, e.g. 0 and 360, and a null direction counts
     * as clockwise. Example, clockwise with head 30 and tail 300: converted {390, 300}, sweep 90,
     * start = stroke angle of 300 = 210.
     */
    public void rotate() {
        handlerContainer.setRotation((float) headDegree);
        int tempBarColor;
        if (this.normalizedAngle(headDegree) == this.normalizedAngle(tailDegree)) {
            tempBarColor = 0;
        }
        else if(possibleDirection == 2) {
            if (direction == null || direction) {
                tempBarColor = this.clockwiseColor;
            }
            else {
                tempBarColor = this.counterclockwiseColor;
            }
        }
        else if(possibleDirection == 0) {
            tempBarColor = this.clockwiseColor;
        }
        else {
            tempBarColor = this.counterclockwiseColor;
        }
        foregroundCircle.setCircleColor(tempBarColor);
        Double[] convertedAngles = convertRotationAngleAccordingToDirection(headDegree, tailDegree, direction);
        double h = convertedAngles[0];
        double t = convertedAngles[1];
        // The converted pair is ordered so that the larger minus the smaller is the sweep in the
        // chosen direction, and the smaller end is where the arc starts.
        double s = Math.abs(h - t);
        foregroundCircle.setDegrees((float)convertAngleFromRotationToStrokePath(t), (float)s);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onTouchEvent;
        if (slideEnable == false) {
            onTouchEvent = super.onTouchEvent(event);
        }
        else {
            float x = event.getX();
            float y = event.getY();
            Point touchPoint = new Point((int) x, (int) y);

            // The head follows the finger on down and move. onSlide runs before checkAcrossTail,
            // so the listener sees the direction decided on the previous event.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                this.headDegree = angleFromNorth(centerPoint, touchPoint);
                this.onSlide(headDegree, this.tailDegree);
                this.rotate();

                // Dropping the oldest entry before inserting the newest keeps at most five
                // samples, so crossing is judged over roughly the last four moves.
                if (trackingAngles.size() >= 5) {
                    trackingAngles.remove(trackingAngles.size() - 1);
                }
                trackingAngles.add(0, this.headDegree);
                this.checkAcrossTail();

            }
            onTouchEvent = super.onTouchEvent(event);
        }
        return onTouchEvent;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the label and triangle keep their layout space and the
     * handle laid out below them stays on the ring.
     */
    public void hideHead(boolean hide) {
        if (headAndTailVisibilities[0] == View.VISIBLE) {
            int vb = hide ? View.INVISIBLE : View.VISIBLE;
            headInfoLabel.setVisibility(vb);
            headTriangle.setVisibility(vb);
        }
    }

    public void hideTail(boolean hide) {
        if (headAndTailVisibilities[1] == View.VISIBLE) {
            int vb = hide ? View.INVISIBLE : View.VISIBLE;
            this.tailInfoLabel.setVisibility(vb);
            this.tailTriangle.setVisibility(vb);
        }
    }

    /**
     * Disabling greys the ring, hides both markers and shows a disabled handle tinted by
     * direction, with a null direction counted as clockwise. Clearing slideEnable makes
     * onTouchEvent hand events straight to the superclass.
     */
    public void setEnable(boolean isEnable) {
        this.backgroundCircle.setCircleColor(isEnable ? this.enableBarColor : this.disableBarColor);
        this.hideHead(!isEnable);
        this.hideTail(!isEnable);
        int hdlImgID;
        if (isEnable) {
            hdlImgID = this.handleImageIDs[0];
        }
        else if (possibleDirection == 2) {
            if (direction == null || direction) {
                hdlImgID = this.handleImageIDs[1];
            }
            else {
                hdlImgID = this.handleImageIDs[2];
            }
        }
        else if (possibleDirection == 0) {
            hdlImgID = this.handleImageIDs[1];
        }
        else {
            hdlImgID = this.handleImageIDs[2];
        }

        if (Build.VERSION.SDK_INT < 21) {
            handlerView.setImageDrawable(this.getResources().getDrawable(hdlImgID));
        }
        else {
            handlerView.setImageDrawable(this.getResources().getDrawable(hdlImgID, null));
        }
        this.setClickable(isEnable);
        this.slideEnable = isEnable;
    }

    /**
     * Screen y grows downward, so atan2 gives a clockwise angle from 3 o'clock; adding a quarter
     * turn moves zero to 12 o'clock. A touch straight above the centre gives -90°, then 270°, then
     * 360° (returned as 360, not 0). A touch to the right gives 90. A touch exactly on the centre
     * divides by zero and returns NaN.
     */
    private double angleFromNorth(Point center, Point other) {
        Point v = new Point(other.x - center.x, other.y - center.y);
        double vMag = Math.sqrt(v.x * v.x + v.y * v.y);
        double x = v.x / vMag;
        double y = v.y / vMag;
        double radians = Math.atan2(y, x);
        double twoPI = 2.0 * Math.PI;

        if (radians < 0) {
            radians += twoPI;
        }

        radians += twoPI / 4.0;

        if (radians > twoPI) {
            radians -= twoPI;
        }
        return 180.0 * radians / Math.PI;
    }

    /**
     * The value is in degrees despite the local name. The method maps a rotation angle (0 at 12
     * o'clock) to the arc frame (0 at 3 o'clock) by subtracting 90 and wrapping into range: 300
     * gives 210, and 30 gives -60 and then 300.
     */
    protected double convertAngleFromRotationToStrokePath(double angle) {
        double radians = angle;
        double twoPI = 360.0;

        if (radians < 0) {
            radians += twoPI;
        }

        radians -= twoPI / 4.0;

        if (radians < 0) {
            radians += twoPI;
        }

        if (radians > twoPI) {
            radians -= twoPI;
        }
        return radians;
    }

    /**
     * Fixed-direction modes reset the direction first. An undecided direction is taken from which
     * side of the tail the head is on; otherwise acrossTail may flip it. The boolean result is not
     * read by onTouchEvent.
     */
    private Boolean checkAcrossTail() {
        Boolean checkResult;
        if (this.possibleDirection == 0) {
            this.direction = true;
        }
        else if (this.possibleDirection == 1) {
            this.direction = false;
        }
        if (direction == null) {
            this.direction = this.isHandlerValueGreaterThanTailValue(this.headDegree, this.tailDegree);
        }
        else {
            checkResult = this.acrossTail(this.headDegree, this.tailDegree);
            // This only triggers when the head equals the tail, leaving the direction undecided
            // until the next move picks a side.
            if (this.possibleDirection == 2 && checkResult == null) {
                this.direction = checkResult;
            }
            if (checkResult != null && checkResult == true) {
                Log.v("is across tail?", String.valueOf(checkResult));
                Log.v("direction is", String.valueOf(this.direction));
                return checkResult;
            }
        }
        return false;
    }

    /**
     * Classifies the head as lying after the tail (true) or before it (false) using ranges that
     * depend on the tail's quadrant. Tail 45: head 100 gives true, head 20 or 200 gives false.
     * Tail 200: head 150 gives false, head 250 or 45 gives true. A tail of 360 is treated as 0,
     * and an exact match gives null.
     */
    protected Boolean isHandlerValueGreaterThanTailValue(double hVal, double tVal) {
        if (hVal == tVal) {
            return null;
        }
        if (tVal == 360.0) {
            tVal = 0;
        }
        if (tVal >= 0 && tVal < 90) {
            if (hVal >= 0 && hVal < tVal) {
                return false;
            }
            if (hVal >= 180 && hVal < 360) {
                return false;
            }
            if (hVal > tVal && hVal < 180) {
                return true;
            }
        }
        else if (tVal >= 90 && tVal < 180) {
            if (hVal >= 0 && hVal < tVal) {
                return false;
            }
            if (hVal > tVal && hVal < 360) {
                return true;
            }
        }
        else if (tVal >= 180 && tVal < 270) {
            if (hVal >= 90 && hVal < tVal) {
                return false;
            }
            if (hVal > tVal && hVal < 360) {
                return true;
            }
            if (hVal >= 0 && hVal < 90) {
                return true;
            }
        }
        else if (tVal >= 270 && tVal < 360) {
            if (hVal >= 180 && hVal < tVal) {
                return false;
            }
            if (hVal > tVal && hVal <= 360) {
                return true;
            }
            if (hVal >= 0 && hVal < 180) {
                return true;
            }
        }
        return null;
    }

    /**
     * Detects the head passing the tail by comparing the side of the newest and oldest tracked
     * samples. Tail 45, oldest 50 (true), newest 40 (false) means the head moved counterclockwise
     * across the tail, so the direction becomes false.
     */
    protected Boolean acrossTail(double hVal, double tVal) {
        if (hVal == tVal) {
            return null;
        }
        if (this.trackingAngles.size() < 2) {
            return false;
        }
        // The label fade is updated here as a side effect, so it only runs once two samples exist
        // and the head is off the tail.
        this.checkHeadAndTailLabelsIntersect(hVal, tVal);

        double currentAngle = this.trackingAngles.get(0);
        double lastAngle = this.trackingAngles.get(this.trackingAngles.size() - 1);
        int cQd = getQuadrantNumberAsRotation(currentAngle);
        int lQd = getQuadrantNumberAsRotation(lastAngle);
        int tQd = getQuadrantNumberAsRotation(tVal);
        // Requiring a sample in the tail's quadrant ignores the side change at the far boundary.
        // With tail 45, moving from 170 to 190 turns true into false, but neither sample is in
        // quadrant 1, so no flip happens.
        if ((cQd == tQd) || (lQd == tQd)) {
            Boolean co = isHandlerValueGreaterThanTailValue(currentAngle, tVal);
            Boolean cl = isHandlerValueGreaterThanTailValue(lastAngle, tVal);

            if (co == null || cl == null) {
                return false;
            }

            if (co == false && cl == true) {
                this.direction = false;
                return true;
            }
            else if (co == true && cl == false) {
                this.direction = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 to 4 for clockwise quarters starting at 12 o'clock, treats 360 as 0, and returns 0
     * for negative, larger or NaN values.
     */
    protected int getQuadrantNumberAsRotation(double val) {
        if (val == 360.0) {
            val = 0.0;
        }
        if (val >= 0.0 && val < 90.0) {
            return 1;
        }
        else if (val >= 90.0 && val < 180.0) {
            return 2;
        }
        else if (val >= 180.0 && val < 270.0) {
            return 3;
        }
        else if (val >= 270.0 && val < 360.0) {
            return 4;
        }
        return 0;
    }

    /**
     * For counterclockwise with head 30 and tail 300 it returns {300, 30}, a sweep of 270 starting
     * at 30. With head 300 and tail 30 it returns {30, -60}. Clockwise with head below tail adds
     * 360 to the head. A null direction returns the pair unchanged.
     */
    protected Double[] convertRotationAngleAccordingToDirection(double hVal, double tVal, Boolean direct) {
        if (direct != null) {
            if (!direct) {
                if(hVal == 360.0) {
                    hVal = 0.0;
                }
                if (hVal < tVal) {
                    return new Double[]{tVal, hVal};
                }
                return new Double[]{tVal, hVal - 360.0};
            }

            if (hVal < tVal) {
                return new Double[]{360.0 + hVal, tVal};
            }
        }
        return new Double[]{hVal, tVal};
    }

    /**
     * Maps 360 to 0 and -30 to 330. Inputs at or below -360 stay negative.
     */
    protected double normalizedAngle(double inputAngle) {
        double outputAngle = inputAngle;
        if (outputAngle < 0) {
            outputAngle += 360.0;
        }
        return outputAngle % 360.0;
    }

    protected void checkHeadAndTailLabelsIntersect(double hVal, double tVal) {
        double sV = this.headAndTailLabelIntersectRange[0];
        double eV = this.headAndTailLabelIntersectRange[1];
        // This takes the shorter way round, so tail 350 and head 10 give 20, not 340.
        double dist = Math.abs(tVal - hVal);
        if (dist > 180.0) {
            dist = 360.0 - dist;
        }

        if (dist > eV && dist <= sV) {
            // With the default range {21, 15}, a distance of 18 gives (18 - 15) / 6 = 0.5.
            // Distances under 15 hide the label, and distances over 21 show it fully.
            double p = Math.abs(dist - eV) / Math.abs(sV - eV);
            Log.v("alpha percent", String.valueOf(p));
            this.tailInfoLabel.setAlpha((float)p);
        }
        else if(dist < eV){
            this.tailInfoLabel.setAlpha(0f);
        }
        else {
            this.tailInfoLabel.setAlpha(1f);
        }
    }

    /**
     * Reports the signed span from tail to head: positive clockwise, negative counterclockwise.
     * Clockwise with tail 300 and head 30 gives 360 + 30 - 300 = 90. Counterclockwise with tail 30
     * and head 300 gives -(30 - (300 - 360)) = -90. The span is computed from the fields, while
     * hVal and tVal are passed through unchanged.
     */
    protected void onSlide(double hVal, double tVal) {
        if (this.sliderListener != null && this.direction != null) {
            double nT = this.normalizedAngle(this.tailDegree);
            double nH = this.normalizedAngle(this.headDegree);
            double diff;
            if (this.direction) {
                if (nT > nH) {
                    diff = 360 + nH - nT;
                }
                else {
                    diff = nH - nT;
                }
            }
            else if (nH < nT) {
                diff = -(nT - nH);
            }
            else {
                diff = -(nT - (nH - 360));
            }
            this.sliderListener.sliderUpdate(hVal, tVal, diff);
        }
    }
}
