/*
 * Drives a Qibla compass screen: a LocationHelper feeds position, heading and Mecca-bearing
 * callbacks into this activity, which redraws the screen from them. Coordinates are split into
 * whole degrees and truncated minutes, and each digit is shown as one of ten digit drawables in
 * fixed image slots, with a separate minus image for negative values. Headings and the Mecca
 * bearing arrive in radians and are turned into degrees in [0, 360). The compass face is rotated
 * against the heading, the inner triangle is rotated to the Mecca bearing, and the aim images fade
 * in as the two come within 20 degrees of each other. meccaAngle is the state shared between the
 * bearing callback and the aim check.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LogicalActivities.LevelOneLogicActivity;
import com.valsario.prayertimes.Modules.LocationHelper;
import com.valsario.prayertimes.Modules.LocationHelperDelegate;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import org.json.JSONObject;

// Level one compass activity
public class DirectionViewActivity extends LevelOneLogicActivity implements LocationHelperDelegate{

    // Class variable
    LocationHelper lHelper;
    /**
     * Thresholds in degrees for checkAim: beyond startAim the aim images are hidden, and below
     * aimed they are fully opaque. meccaAngle holds the Mecca bearing in degrees, stays 0 until
     * the first bearing callback, and is read on every heading update.
     */
    double startAim = 20, aimed = 10, meccaAngle = 0;

    // UI components and related values
    RelativeLayout compassInnerTriangleContainerLayout;
    RelativeLayout compassFrontContainerLayout;
    ImageView aimedQiblaImageView;
    ImageView aimedQiblaTriangle;
    ImageView aimedTopTriangle;
    ImageView aimedInnerTriangle;
    ImageView calibrationMaskImageView;
    TextView latitudeValueLabel;
    TextView longitudeValueLabel;
    TextView altitudeValueLabel;

    /**
     * Digit slots for the coordinate readout: slots 1 to 3 hold the degree digits, from hundreds
     * to units, and slots 4 and 5 hold the two minute digits. Altitude uses four slots, from
     * thousands to units.
     */
    private ImageView latMinusImg, latNumberImg1, latNumberImg2, latNumberImg3, latDegreeImg, latNumberImg4, latNumberImg5, latMinuteImg;
    private ImageView lonMinusImg, lonNumberImg1, lonNumberImg2, lonNumberImg3, lonDegreeImg, lonNumberImg4, lonNumberImg5, lonMinuteImg;
    private ImageView altMinusImg, altNumberImg1, altNumberImg2, altNumberImg3, altNumberImg4;

    private ImageView[] imageViews = {latMinusImg, latNumberImg1, latNumberImg2, latNumberImg3, latDegreeImg, latNumberImg4, latNumberImg5, latMinuteImg, lonMinusImg, lonNumberImg1, lonNumberImg2, lonNumberImg3, lonDegreeImg, lonNumberImg4, lonNumberImg5, lonMinuteImg, altMinusImg, altNumberImg1, altNumberImg2, altNumberImg3, altNumberImg4};

    /**
     * The order matches the digit-slot fields, and connectOutlets binds them by index: 0 to 7 are
     * latitude, 8 to 15 are longitude and 16 to 20 are altitude.
     */
    int[] imageViewIds = {R.id.direction_view_green_minus, R.id.direction_view_lat_number1, R.id.direction_view_lat_number2, R.id.direction_view_lat_number3, R.id.direction_view_lat_degree, R.id.direction_view_lat_number4, R.id.direction_view_lat_number5, R.id.direction_view_lat_minute, R.id.direction_view_lon_green_minus, R.id.direction_view_lon_number1, R.id.direction_view_lon_number2, R.id.direction_view_lon_number3, R.id.direction_view_lon_degree, R.id.direction_view_lon_number4, R.id.direction_view_lon_number5, R.id.direction_view_lon_minute, R.id.direction_view_alt_black_minus, R.id.direction_view_alt_number1, R.id.direction_view_alt_number2, R.id.direction_view_alt_number3, R.id.direction_view_alt_number4};

    /**
     * Index i holds the drawable for digit i, so numbers[d] turns a parsed digit 0 to 9 straight
     * into its image.
     */
    int[] numbers = {R.drawable.direction_0, R.drawable.direction_1, R.drawable.direction_2, R.drawable.direction_3, R.drawable.direction_4, R.drawable.direction_5, R.drawable.direction_6, R.drawable.direction_7, R.drawable.direction_8, R.drawable.direction_9};

    // Inherited implementations

    // Set up content view
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direction_view_activity);
        setupActivity();
    }

    // Location, compass and the wait for a fix end with the screen
    @Override
    protected void onDestroy() {
        // lHelper is always assigned in setupActivity, which runs from onCreate, so it is non-null
        // here. Both services are stopped before super.onDestroy so no callback reaches the
        // activity after teardown.
        lHelper.stopLocationService();
        lHelper.stopCompassService();
        super.onDestroy();
    }

    // Set up variables
    @Override
    protected void setupActivity() {
        super.setupActivity();
        // Check location permission
        checkLocationPermission();
        // Identifiers for this page, used by the LevelOneLogicActivity base class.
        activityNumber = 2;
        activityName = "Qibla_Direction_Page";
        // Location helper setting
        lHelper = new LocationHelper(this);
        // The delegate is assigned before any service starts, so callbacks from the services are
        // delivered to this activity.
        lHelper.lDelegate = this;
        lHelper.startLocationService();
        lHelper.getMeccaAngle();
        // The permission dialog shown above does not block, so all three services are started
        // whether or not a stored location exists.
        lHelper.startCompassService();
    }

    // Connect UI components and set up UI customization
    @Override
    protected void connectOutlets() {
        super.connectOutlets();
        // Connect UI components
        overallLayout = (RelativeLayout) findViewById(R.id.direction_view_overall_layout);
        compassInnerTriangleContainerLayout = (RelativeLayout) findViewById(R.id.direction_view_compass_inner_triangle_container_layout);
        compassFrontContainerLayout = (RelativeLayout) findViewById(R.id.direction_view_compass_front_layout);
        aimedQiblaImageView = (ImageView) findViewById(R.id.direction_view_qibla_fill_image_view);
        aimedQiblaTriangle = (ImageView) findViewById(R.id.direction_view_top_triangle_fill_image_view);
        aimedTopTriangle = (ImageView) findViewById(R.id.direction_outter_triangle_fill);
        aimedInnerTriangle = (ImageView) findViewById(R.id.direction_view_compass_inner_triangle_fill_image_view);
        calibrationMaskImageView = (ImageView) findViewById(R.id.direction_view_compass_calibration_mask_image_view);
        latitudeValueLabel = (TextView) findViewById(R.id.direction_view_compass_latitude_value_label);
        longitudeValueLabel = (TextView) findViewById(R.id.direction_view_compass_longitude_value_label);
        altitudeValueLabel = (TextView) findViewById(R.id.direction_view_compass_altitude_value_label);

        // Set UI customization
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Knockout-HTF29-JuniorLiteweight.otf");
        latitudeValueLabel.setTypeface(tf);
        longitudeValueLabel.setTypeface(tf);
        altitudeValueLabel.setTypeface(tf);
        latitudeValueLabel.setTextSize(40);
        longitudeValueLabel.setTextSize(40);
        altitudeValueLabel.setTextSize(40);

        //Connect location related imageview
        latMinusImg = (ImageView)findViewById(imageViewIds[0]);
        // Each field is bound from imageViewIds by position, so reordering either list without the
        // other would draw digits in the wrong slots.
        latNumberImg1 = (ImageView)findViewById(imageViewIds[1]);
        latNumberImg2 = (ImageView)findViewById(imageViewIds[2]);
        latNumberImg3 = (ImageView)findViewById(imageViewIds[3]);
        latDegreeImg  = (ImageView)findViewById(imageViewIds[4]);
        latNumberImg4 = (ImageView)findViewById(imageViewIds[5]);
        latNumberImg5 = (ImageView)findViewById(imageViewIds[6]);
        latMinuteImg  = (ImageView)findViewById(imageViewIds[7]);
        lonMinusImg   = (ImageView)findViewById(imageViewIds[8]);
        lonNumberImg1 = (ImageView)findViewById(imageViewIds[9]);
        lonNumberImg2 = (ImageView)findViewById(imageViewIds[10]);
        lonNumberImg3 = (ImageView)findViewById(imageViewIds[11]);
        lonDegreeImg  = (ImageView)findViewById(imageViewIds[12]);
        lonNumberImg4 = (ImageView)findViewById(imageViewIds[13]);
        lonNumberImg5 = (ImageView)findViewById(imageViewIds[14]);
        lonMinuteImg  = (ImageView)findViewById(imageViewIds[15]);
        altMinusImg   = (ImageView)findViewById(imageViewIds[16]);
        altNumberImg1 = (ImageView)findViewById(imageViewIds[17]);
        altNumberImg2 = (ImageView)findViewById(imageViewIds[18]);
        altNumberImg3 = (ImageView)findViewById(imageViewIds[19]);
        altNumberImg4 = (ImageView)findViewById(imageViewIds[20]);
    }

    // Sets up specific navigation bar action for the left button of the top bar
    @Override
    protected void setTopBarLeftButtonAction() {
        super.setTopBarLeftButtonAction();
        ImageView imageView = (ImageView)findViewById(R.id.direction_section_view_back_arrow_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // LocationHelperDelegate implementations

    @Override
    public void locationHelperGotCoordinate(double latitude, double longitude, double altitude){
        // Split coordinates into degrees and minutes
        int[] lat = convertAngleToDegreeAndMinute(latitude);
        // Altitude goes through the same split, so its fractional part becomes a "minute" value;
        // only alt[0] is drawn, while alt[1] only feeds the sign test.
        int[] lon = convertAngleToDegreeAndMinute(longitude);
        int[] alt = convertAngleToDegreeAndMinute(altitude);

        // Both parts are checked because truncation toward zero can leave the degrees at 0 for a
        // small negative value. For example, -0.5 gives degrees 0 and minutes -30, and the minus
        // image must still appear. The absolute values are drawn, and the minus image carries the
        // sign.
        if (lat[0] < 0 || lat[1] < 0){
            latMinusImg.setVisibility(View.VISIBLE);
            String lat0Str = "" + Math.abs(lat[0]);
            String lat1Str = "" + Math.abs(lat[1]);
            setDirectionLat(lat, lat0Str, lat1Str);
        }
        else{
            latMinusImg.setVisibility(View.GONE);
            String lat0Str = "" + (lat[0]);
            String lat1Str = "" + (lat[1]);
            setDirectionLat(lat, lat0Str, lat1Str);
        }

        if (lon[0] < 0 || lon[1] < 0){
            lonMinusImg.setVisibility(View.VISIBLE);
            String lon0Str = "" + Math.abs(lon[0]);
            String lon1Str = "" + Math.abs(lon[1]);
            setDirectionLon(lon, lon0Str, lon1Str);
        }
        else{
            lonMinusImg.setVisibility(View.GONE);
            String lon0Str = "" + lon[0];
            String lon1Str = "" + lon[1];
            setDirectionLon(lon, lon0Str, lon1Str);
        }

        // The test is inverted compared with lat and lon, but it selects the same cases: the minus
        // image is hidden only when both parts are non-negative.
        if (alt[0] >= 0 && alt[1] >= 0){
            altMinusImg.setVisibility(View.GONE);
            String alt0Str = "" + alt[0];
            setDirectionAlt(alt, alt0Str);
        }
        else{
            altMinusImg.setVisibility(View.VISIBLE);
            String alt0Str = "" + Math.abs(alt[0]);
            setDirectionAlt(alt, alt0Str);
        }
    }

    /**
     * Picks a layout from the number of digits in the absolute degree string and hides the unused
     * leading slots; the units slot, latNumberImg3, is never hidden. For example, "33" hides slot
     * 1 and sets slots 2 and 3 to 3 and 3, while "151" fills all three slots.
     */
    private void setDirectionLat(int[] lat, String lat0Str, String lat1Str){
        if (lat0Str.length() == 0){
            latNumberImg1.setVisibility(View.GONE);
            latNumberImg2.setVisibility(View.GONE);
            latNumberImg3.setImageResource(numbers[0]);
        }
        else if (lat0Str.length() == 1){
            latNumberImg1.setVisibility(View.GONE);
            latNumberImg2.setVisibility(View.GONE);
            latNumberImg3.setImageResource(numbers[Math.abs(lat[0])]);
        }
        else if (lat0Str.length() == 2){
            // Digits are parsed one character at a time with substring, so the string must contain
            // only digits; the callers pass absolute values, which have no leading minus.
            latNumberImg1.setVisibility(View.GONE);
            latNumberImg2.setVisibility(View.VISIBLE);
            int lat0_1 = Integer.valueOf(lat0Str.substring(0,1));
            int lat0_2 = Integer.valueOf(lat0Str.substring(1));
            latNumberImg2.setImageResource(numbers[lat0_1]);
            latNumberImg3.setImageResource(numbers[lat0_2]);
        }
        else{
            // This branch covers three-digit degrees, which latitude (at most 90) does not reach;
            // longitude up to 180 uses the same layout in setDirectionLon.
            latNumberImg1.setVisibility(View.VISIBLE);
            latNumberImg2.setVisibility(View.VISIBLE);
            int lat0_1 = Integer.valueOf(lat0Str.substring(0,1));
            int lat0_2 = Integer.valueOf(lat0Str.substring(1,2));
            int lat0_3 = Integer.valueOf(lat0Str.substring(2));
            latNumberImg1.setImageResource(numbers[lat0_1]);
            latNumberImg2.setImageResource(numbers[lat0_2]);
            latNumberImg3.setImageResource(numbers[lat0_3]);
        }
        // Minutes are always shown with two digits
        if (lat1Str.startsWith("-")){
            lat1Str = lat1Str.substring(1);
        }
        // Single-digit minutes are padded with a leading zero, so 5 becomes "05" and the slots
        // show 0 and 5.
        if (lat1Str.length() < 2){
            lat1Str = "0" + lat1Str;
        }
        int lat1_1 = Integer.valueOf(lat1Str.substring(0,1));
        int lat1_2 = Integer.valueOf(lat1Str.substring(1));
        latNumberImg4.setImageResource(numbers[lat1_1]);
        latNumberImg5.setImageResource(numbers[lat1_2]);
    }

    /**
     * Uses the same layout logic as setDirectionLat for the longitude slots: degrees from 0 to 180
     * need up to three digits, and minutes are padded to two.
     */
    private void setDirectionLon(int[] lon, String lon0Str, String lon1Str){
        if (lon0Str.length() == 0){
            lonNumberImg1.setVisibility(View.GONE);
            lonNumberImg2.setVisibility(View.GONE);
            lonNumberImg3.setImageResource(numbers[0]);
        }
        else if (lon0Str.length() == 1){
            lonNumberImg1.setVisibility(View.GONE);
            lonNumberImg2.setVisibility(View.GONE);
            lonNumberImg3.setImageResource(numbers[Math.abs(lon[0])]);
        }
        else if (lon0Str.length() == 2){
            lonNumberImg1.setVisibility(View.GONE);
            lonNumberImg2.setVisibility(View.VISIBLE);
            int lon0_1 = Integer.valueOf(lon0Str.substring(0,1));
            int lon0_2 = Integer.valueOf(lon0Str.substring(1));
            lonNumberImg2.setImageResource(numbers[lon0_1]);
            lonNumberImg3.setImageResource(numbers[lon0_2]);
        }
        else{
            lonNumberImg1.setVisibility(View.VISIBLE);
            lonNumberImg2.setVisibility(View.VISIBLE);
            int lon0_1 = Integer.valueOf(lon0Str.substring(0,1));
            int lon0_2 = Integer.valueOf(lon0Str.substring(1,2));
            int lon0_3 = Integer.valueOf(lon0Str.substring(2));
            lonNumberImg1.setImageResource(numbers[lon0_1]);
            lonNumberImg2.setImageResource(numbers[lon0_2]);
            lonNumberImg3.setImageResource(numbers[lon0_3]);
        }
        // Minutes are always shown with two digits
        if (lon1Str.startsWith("-")){
            lon1Str = lon1Str.substring(1);
        }
        if (lon1Str.length() < 2){
            lon1Str = "0" + lon1Str;
        }
        int lon1_1 = Integer.valueOf(lon1Str.substring(0,1));
        int lon1_2 = Integer.valueOf(lon1Str.substring(1));
        lonNumberImg4.setImageResource(numbers[lon1_1]);
        lonNumberImg5.setImageResource(numbers[lon1_2]);
    }

    /**
     * Altitude is shown as whole units only, using up to four slots with unused leading slots
     * hidden. For example, 845 hides slot 1 and shows 8, 4 and 5 in slots 2 to 4, while 12 shows
     * only slots 3 and 4.
     */
    private void setDirectionAlt(int[] alt, String alt0Str){
        if (alt0Str.length() == 0){
            altNumberImg1.setVisibility(View.GONE);
            altNumberImg2.setVisibility(View.GONE);
            altNumberImg3.setVisibility(View.GONE);
            altNumberImg4.setImageResource(numbers[0]);
        }
        else if (alt0Str.length() == 1){
            altNumberImg1.setVisibility(View.GONE);
            altNumberImg2.setVisibility(View.GONE);
            altNumberImg3.setVisibility(View.GONE);
            altNumberImg4.setImageResource(numbers[Math.abs(alt[0])]);
        }
        else if (alt0Str.length() == 2){
            int alt0_1 = Integer.valueOf(alt0Str.substring(0,1));
            int alt0_2 = Integer.valueOf(alt0Str.substring(1));
            altNumberImg1.setVisibility(View.GONE);
            altNumberImg2.setVisibility(View.GONE);
            altNumberImg3.setVisibility(View.VISIBLE);
            altNumberImg3.setImageResource(numbers[alt0_1]);
            altNumberImg4.setImageResource(numbers[alt0_2]);
        }
        else{
            // Four digits or more reach the inner else branch, which reads the first three
            // characters separately and takes every remaining character as the last digit.
            if (alt0Str.length() == 3){
                int alt0_1 = Integer.valueOf(alt0Str.substring(0,1));
                int alt0_2 = Integer.valueOf(alt0Str.substring(1,2));
                int alt0_3 = Integer.valueOf(alt0Str.substring(2,3));
                altNumberImg1.setVisibility(View.GONE);
                altNumberImg2.setVisibility(View.VISIBLE);
                altNumberImg3.setVisibility(View.VISIBLE);
                altNumberImg2.setImageResource(numbers[alt0_1]);
                altNumberImg3.setImageResource(numbers[alt0_2]);
                altNumberImg4.setImageResource(numbers[alt0_3]);
            }
            else{
                int alt0_1 = Integer.valueOf(alt0Str.substring(0,1));
                int alt0_2 = Integer.valueOf(alt0Str.substring(1,2));
                int alt0_3 = Integer.valueOf(alt0Str.substring(2,3));
                int alt0_4 = Integer.valueOf(alt0Str.substring(3));
                altNumberImg1.setVisibility(View.VISIBLE);
                altNumberImg2.setVisibility(View.VISIBLE);
                altNumberImg3.setVisibility(View.VISIBLE);
                altNumberImg1.setImageResource(numbers[alt0_1]);
                altNumberImg2.setImageResource(numbers[alt0_2]);
                altNumberImg3.setImageResource(numbers[alt0_3]);
                altNumberImg4.setImageResource(numbers[alt0_4]);
            }
        }
    }

    /**
     * Address results are not used on this screen.
     */
    @Override
    public void locationHelperGotAddressInfo(JSONObject json){}

    @Override
    public void locationHelperGotHeading(double heading){
        // The heading arrives in radians and is turned into degrees in [0, 360) before it is used
        // for rotation or the aim check.
        double angle = convertAngleToDegree(heading);

        // Rotate the compass face against the heading
        if (compassFrontContainerLayout != null){
            // The face turns by the negative heading, so as the device turns clockwise the dial
            // turns back. A heading of 90 degrees rotates the face by -90 degrees.
            compassFrontContainerLayout.setRotation(- (float)angle);
        }

        // Check aim status
        if (aimedQiblaImageView != null && aimedQiblaTriangle != null && aimedTopTriangle != null && aimedInnerTriangle != null){
            // The aim check runs only once all four fade targets are bound, since checkAim calls
            // setAlpha on each of them.
            checkAim(angle);
        }
    }

    @Override
    public void locationHelperGotMeccaDirection(double direction){
        Log.v("Mecca Angle", String.valueOf(direction));

        // The bearing is stored before the UI runnable is posted, so heading updates use the new
        // value even before the rotation is drawn.
        meccaAngle = convertAngleToDegree(direction);

        // The view updates are posted with runOnUiThread, so this callback can arrive on any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (compassInnerTriangleContainerLayout != null){
                    compassInnerTriangleContainerLayout.setRotation((float)meccaAngle);
                }

                if (calibrationMaskImageView != null){
                    float mAngle = 0;
                    // Moves the calibration mask to the end of the quadrant holding the bearing:
                    // [0,90) gives 90, [90,180) gives 180, [180,270) gives 270, and [270,360)
                    // keeps 0. For example, a bearing of 45 rotates the mask to 90.
                    if (meccaAngle >= 0 && meccaAngle < 90){
                        mAngle = 90;
                    }
                    else if (meccaAngle >= 90 && meccaAngle < 180){
                        mAngle = 180;
                    }
                    else if (meccaAngle >= 180 && meccaAngle < 270){
                        mAngle = 270;
                    }
                    calibrationMaskImageView.setRotation(mAngle);
                }
            }
        });
    }

    // Private methods

    private int[] convertAngleToDegreeAndMinute(double angle){
        // The int cast truncates toward zero, so the degrees and minutes share the sign of the
        // input. For example, 12.5 gives {12, 30}, -33.87 gives {-33, -52}, and the seconds are
        // dropped.
        int d = (int)angle;
        double rd = (( angle - (double)((int)angle) ) * 60);
        int m = (int)rd;

        return new int[] {d,m};
    }

    // Converts radians to degrees in the range [0, 360)
    private double convertAngleToDegree(double direction){
        double twoPI = 2*Math.PI;
        double convertedDirection = direction;
        double angle = 0;
        if(convertedDirection < 0){
            convertedDirection += twoPI;
        }
        // A negative input gets one full turn added first, so the modulo result is non-negative.
        // For example, -π/2 becomes 3π/2, which gives 270, and 7π reduces to π, which gives 180.
        angle = (convertedDirection % twoPI) / twoPI * 360;
        return angle;
    }

    // Check if direction aimed the mecca
    private void checkAim(double angle){
        // Both angles are normalized again so the difference is taken within the same 0 to 360
        // range before it is folded.
        double dist = Math.abs( normalizeAngle(meccaAngle) - normalizeAngle(angle) );
        // Folds the difference to the shorter way around the circle. For example, a bearing of 350
        // and a heading of 5 give a raw difference of 345, which becomes 15.
        if (dist > 180){
            dist = 360 - dist;
        }
        float a = 0;

        // Between aimed and startAim the opacity rises linearly as the distance shrinks. For
        // example, a distance of 15 gives t = (15 - 10) / 10 = 0.5, so the alpha is 0.5; a
        // distance of 20 gives 0.
        if (dist <= startAim && dist > aimed){
            float t = (float)( (dist - aimed) / Math.abs(startAim - aimed) );
            a = 1 - t;
        }
        else if(dist < aimed){
            a = 1;
        }

        // All four aim images share one alpha, so they fade in and out together.
        aimedQiblaImageView.setAlpha(a);
        aimedQiblaTriangle.setAlpha(a);
        aimedTopTriangle.setAlpha(a);
        aimedInnerTriangle.setAlpha(a);
    }

    // Angle normalization
    private double normalizeAngle(double angle){
        // One added 360 is enough for values down to -360, and the modulo then keeps the result in
        // [0, 360).
        double a = angle;
        if (a < 0){
            a += 360;
        }
        a = a % 360;
        return a;
    }

    // Check if a location has been stored
    // If no, offer to open the app's details page in the phone settings
    @SuppressWarnings("ConstantConditions")
    private void checkLocationPermission(){
        // A missing or empty stored location is taken to mean the location permission is missing.
        Double[] coords = UserSettingsManager.getLatestLocation(this);
        if(coords == null || coords.length == 0){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // setCancelable(false) means back or an outside tap cannot close the dialog, so one of
            // the two buttons has to be chosen.
            dialogBuilder.setMessage(R.string.location_permission_message).setCancelable(false)
                    .setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // Opens the system details page for this app's own package, where the
                            // user can grant the permission; the dialog is then cancelled.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    }


}
