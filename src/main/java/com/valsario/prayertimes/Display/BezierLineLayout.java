/*
 * Draws a fixed curve through a PaintPathLayout child and lays a CurvePin label over each point
 * the path layout reports, showing each prayer time as HH:mm. The constructor sizes the curve from
 * the screen width and measures one pin to learn the pin size. addImageViewLayout must run before
 * updatePins, because it installs the layout runnable that updatePins triggers. changeColor must
 * run before the first layout pass, because that pass reads the stored color map. setPrayDates
 * passes the dates to the curve, and the pass later labels pins from them.
 */
package com.valsario.prayertimes.Display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BezierLineLayout extends RelativeLayout {

    /**
     * Default value only; the constructor replaces it with 2% of the screen width (1080 px gives
     * 21.6).
     */
    public float dotWidth = 20F;
    /**
     * Extra upward shift applied to every pin's top margin; zero leaves a pin's bottom edge
     * exactly on its curve point.
     */
    public float diff = 0F;
    /**
     * Set during a layout pass once a pin at or after the current time has been highlighted, so
     * only that first pin gets the green badge.
     */
    private boolean foundFirstLargeDate = false;

    private ArrayList<CurvePin> curvePinList = new ArrayList<>();

    private int pinWidth;
    private int pinHeight;
    /**
     * Loaded when the view is created and applied as bold to each pin's time label on every pass.
     */
    private Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Knockout-HTF29-JuniorLiteweight.otf");

    public  ArrayList<Date> dates;
    /**
     * Set only by changeColor; the layout pass reads the line color from it.
     */
    private HashMap<String, Object> colorInfo;

    /**
     * Optional hook run on the UI thread after each layout pass finishes.
     */
    public Runnable tickingRunnable;


    public PaintPathLayout mPaintPathLayout;

    public BezierLineLayout(Context context) {

        super(context);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        // Keeps a 750:380 aspect ratio, so a 1080 px wide screen gives a curve area about 547 px
        // tall.
        float height = width * 380 / 750;
        dotWidth = dm.widthPixels * 0.02f;

        // Measure a throwaway pin to learn the pin size
        CurvePin pin = new CurvePin(getContext());
        // The pin is measured with unspecified specs, so pinWidth and pinHeight are its natural
        // content size.
        RelativeLayout rl = (RelativeLayout) pin.findViewById(R.id.main_menu_drawImage_Layout);
        rl.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pinWidth = rl.getMeasuredWidth();
        pinHeight = rl.getMeasuredHeight();

        mPaintPathLayout = new PaintPathLayout(context);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams((int)width, (int)height);
        layoutparams.addRule(CENTER_HORIZONTAL);
        // The top margin equals one pin height, leaving room above the curve for pins that sit on
        // its highest points.
        layoutparams.setMargins(10, pinHeight, 10, 0);
        mPaintPathLayout.setClipChildren(false);
        mPaintPathLayout.setLayoutParams(layoutparams);
        mPaintPathLayout.setBackgroundColor(Color.TRANSPARENT);
        addView(mPaintPathLayout);

        mPaintPathLayout.setupCurve(0.0f, 0.0f, 1F, 1F, 0.476F, 0.082F, 0.836F, 0.626F);

    }

    public void addImageViewLayout() {

        // The work is stored on the path layout rather than run here, so the path layout or
        // updatePins can trigger a pass later.
        mPaintPathLayout.layoutRunnable = new Runnable() {
            @Override
            public void run() {

                // The cast means this view must be created with an Activity context, or the pass
                // throws ClassCastException.
                final Activity activity = (Activity)getContext();
                final Runnable  runnable = new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<HashMap<String, Float>> pointsList = mPaintPathLayout.getAllPointsPx();

                        // Pins are created only on the first pass, one per point; later passes
                        // reuse them and expect at most that many points.
                        if (curvePinList.size()==0) {
                            for (int i = 0; i < pointsList.size(); i++) {
                                CurvePin pin = new CurvePin(getContext());
                                curvePinList.add(pin);
                                addView(pin);
                                pin.tv.setTypeface(tf, Typeface.BOLD);
                            }
                        }


                        foundFirstLargeDate = false;

                        for (int i = 0; i < pointsList.size(); i++) {

                            HashMap<String, Float> pointInfo = pointsList.get(i);
                            float pinX = pointInfo.get("x");
                            float pinY = pointInfo.get("y");
                            CurvePin pin = curvePinList.get(i);
                            HashMap<String, Float> hashMap = mPaintPathLayout.getCurrentTimePointsPx();
                            pin.tv.setTypeface(tf, Typeface.BOLD);
                            // With no current-time point, every pin gets dark grey text and no
                            // badge.
                            if (hashMap.get("currentPointX")==null) {
                                pin.mImageView.setImageResource(android.R.color.transparent);
                                pin.tv.setTextColor(Color.parseColor("#FF757675"));
                            }
                            else {
                                float currentX = hashMap.get("currentPointX");
                                pin.mImageView.setImageResource(android.R.color.transparent);
                                pin.tv.setTextColor(Color.parseColor("#FFC3C2C2"));
                                // Highlight only the first pin at or after the current time
                                if (pinX >= currentX && !foundFirstLargeDate) {
                                    pin.mImageView.setImageResource(R.drawable.main_interface_green_round_background);
                                    foundFirstLargeDate = true;
                                    pin.tv.setTextColor(Color.WHITE);
                                }
                                else if (pinX >= currentX && foundFirstLargeDate) {
                                    pin.mImageView.setImageResource(android.R.color.transparent);
                                    pin.tv.setTextColor(Color.parseColor("#FF757675"));
                                }
                            }

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pinWidth, pinHeight);
                            // Centers the pin on the dot and puts its bottom edge diff pixels
                            // above the point. For example, pinX 100, dotWidth 20 and pinWidth 60
                            // give a left margin of 80.
                            layoutParams.setMargins((int) (pinX + dotWidth/2 - pinWidth/2), (int) (pinY - diff - pinHeight), 0, 0);
                            pin.setLayoutParams(layoutParams);

                            // Unboxing fails if changeColor has not supplied this key, so a color
                            // must be set before the first pass.
                            Integer colorObj = (Integer) colorInfo.get(PaintPathLayout.Paint_Path_Layout_Line_Color_Key);
                            pin.tv_line.setBackgroundColor(colorObj);
                        }

                        // Uses curvePinList.get(i), so the list of dates must not be longer than
                        // the list of pins.
                        for (int i = 0; i < dates.size(); i++) {
                            Date date = dates.get(i);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);
                            // Uses the device's default time zone, so 5:07 is shown as "05:07".
                            curvePinList.get(i).tv.setText(String.format("%02d",hour)+":"+String.format("%02d",minute));
                        }

                        if (tickingRunnable!=null) {
                            tickingRunnable.run();
                        }
                    }
                };

                activity.runOnUiThread(runnable);

            }
        };

    }

    public void updatePins() {

        // Runs on the calling thread, and the runnable itself posts the real work to the UI
        // thread. It throws if addImageViewLayout was never called.
        mPaintPathLayout.layoutRunnable.run();

    }

    public void changeColor(HashMap<String, Object> info) {

        // Kept so that later layout passes use the same line color.
        colorInfo = info;

        mPaintPathLayout.changeLineColor(info);

        // Recolors only pins that already exist; pins created later take the color during the
        // layout pass.
        for(int i=0;i<curvePinList.size();i++) {
            CurvePin curvePin = curvePinList.get(i);
            Integer colorObj = (Integer) info.get(PaintPathLayout.Paint_Path_Layout_Line_Color_Key);
            curvePin.tv_line.setBackgroundColor(colorObj);
        }

        // A Handler made without arguments uses the calling thread's Looper, so invalidate runs on
        // that thread's next message pass.
        Handler hdl = new Handler();
        hdl.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });

    }



    public void setPrayDates(ArrayList<Date> dates) {

        // Stores the list reference, which the next layout pass reads to label the pins.
        this.dates = dates;
        mPaintPathLayout.drawOtherThings(this.dates);

    }


}
