/*
 * Shows a menu over a blurred copy of an image passed in the starting intent's bitmap_image extra,
 * with options to share the app, adjust prayer times or pick a city. Each time the window gains
 * focus, the blurred layer fades in and then the menu content fades in. Back runs the reverse
 * fades before the real back step. The city and adjustment screens are started for a result, and
 * when either returns RESULT_OK this screen also reports RESULT_OK and finishes, so its caller can
 * refresh. Every back press also sets RESULT_OK.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_3.AdjustPrayerTimeActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.ShareAppActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class PrayerAdjustmentActivity extends BasicLogicActivity {

    private Button shareThisAppButton;
    private Button adjustTimeButton;
    private Button selectCityButton;

    private ImageView shareIcon;
    private ImageView adjustIcon;
    private ImageView cityIcon;

    private ImageView clearBackgroundImageView;
    private ImageView blurBackgroundImageView;
    private RelativeLayout containerLayout;
    private TextView   appNameLabel;

    private LinearLayout selectCityLayout;

    /**
     * Request codes 5 and 6 set in the constructor; onActivityResult tells the two child screens
     * apart by them.
     */
    private int requestCode_SelectACity;
    private int resuestCode_AdjustPrayerTime;



    public PrayerAdjustmentActivity() {
        super();
        requestCode_SelectACity = 5;
        resuestCode_AdjustPrayerTime = 6;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        byte[] byteArray = getIntent().getByteArrayExtra("bitmap_image");
        // decodeByteArray returns null for bytes it cannot decode, and the background is then left
        // unset.
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        if (bitmap != null) {
            setBackgroundImage(bitmap);
        }

        String cityName = UserSettings.getLatestCityName(PrayerAdjustmentActivity.this);

        if (cityName != null) {
            // The button label gets the current city name appended in brackets when a city has
            // been saved.
            selectCityButton.setText(getResources().getString(R.string.select_a_city) + "(当前:" + cityName + ")");
        } else {
            selectCityButton.setText(R.string.select_a_city);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs again whenever focus comes back, for example after returning from a child
        // screen, so the fade-in replays.
        if (hasFocus) {
            showAnimation();
        }
    }

    @Override
    public void connectLayouts() {
        setContentView(R.layout.prayer_times_blur_menu);

        this.appNameLabel = (TextView)findViewById(R.id.prayer_times_blur_menu_app_name_label);

        shareIcon  = (ImageView) findViewById(R.id.prayer_times_blur_menu_share_this_app_icon_image_view);
        adjustIcon = (ImageView) findViewById(R.id.prayer_times_blur_menu_adjust_time_icon_image_view);
        cityIcon   = (ImageView) findViewById(R.id.prayer_times_blur_menu_select_city_icon_image_view);

        shareThisAppButton = (Button) findViewById(R.id.prayer_times_blur_menu_share_this_app_button);
        adjustTimeButton   = (Button) findViewById(R.id.prayer_times_blur_menu_adjust_time_button);
        selectCityButton   = (Button) findViewById(R.id.prayer_times_blur_menu_select_city_button);

        blurBackgroundImageView  = (ImageView)findViewById(R.id.prayer_times_blur_menu_blur_image_view);
        clearBackgroundImageView = (ImageView)findViewById(R.id.prayer_times_blur_menu_clear_image_view);
        containerLayout = (RelativeLayout) findViewById(R.id.prayer_times_blur_menu_content_view);


        selectCityLayout = (LinearLayout) findViewById(R.id.prayer_times_blur_menu_button_3);

    }

    @Override
    public void onBackPressed() {
        // The menu content fades out over 300 ms, then the blurred layer fades out over another
        // 300 ms, and only after both does the real back step run, about 600 ms in all.
        AlphaAnimation alphaAnimation3 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation3.setDuration(300);
        alphaAnimation3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The alpha is pinned to 0 when the fade ends, because the animation alone does
                // not keep the view hidden afterwards.
                containerLayout.setAlpha(0.0f);

                AlphaAnimation alphaAnimation4 = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation4.setDuration(300);
                alphaAnimation4.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blurBackgroundImageView.setAlpha(0.0f);
                        PrayerAdjustmentActivity.super.onBackPressed();
                        // Zero resources turn off the system exit transition, so it does not play
                        // over the fade that just ran.
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blurBackgroundImageView.startAnimation(alphaAnimation4);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        containerLayout.startAnimation(alphaAnimation3);

        // This is set at once, before the fades end, so it is already in place when
        // super.onBackPressed finishes the activity.
        setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a city is chosen, the label is refreshed from the saved name and this screen
        // closes with RESULT_OK, passing the change up to its caller.
        if ((requestCode == this.requestCode_SelectACity) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);


            String cityName = UserSettings.getLatestCityName(PrayerAdjustmentActivity.this);

            if (cityName != null) {
                selectCityButton.setText(getResources().getString(R.string.select_a_city) + "(" + getString(R.string.current) + ":" + cityName + ")");
            } else {
                selectCityButton.setText(R.string.select_a_city);
            }

            finish();
        }
        if ((requestCode == this.resuestCode_AdjustPrayerTime) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }
    }


    //-------------------------------- 交互
    public void tapAdjustTime(View view) {
        startActivityForResult(new Intent(this, AdjustPrayerTimeActivity.class), this.resuestCode_AdjustPrayerTime);
    }

    public void tapShareThisApp(View view) {
        startActivity(new Intent(this, ShareAppActivity.class));
        // The menu closes as soon as the share screen opens, so going back from sharing skips this
        // menu.
        finish();
    }

    public void tapSelectACity(View view) {
        startActivityForResult(new Intent(this, CityListActivity.class), this.requestCode_SelectACity);
    }

    public void tapClose(View view) {
        onBackPressed();
    }

    //------------------------------- 非交互
    public void setBackgroundImage(Bitmap bitmap) {


        // An unblurred mutable copy is used for the clear image view, while the original bitmap is
        // read as the blur input.
        Bitmap clearBitmap = bitmap.copy(bitmap.getConfig(), true);
        this.clearBackgroundImageView.setImageBitmap(clearBitmap);

        RenderScript rs = RenderScript.create(this.getApplicationContext());

        // Create another bitmap that will hold the results of the filter.
        Bitmap blurredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        // Create the Intrinsic Script that will do the Gaussian blur to the bitmap.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Create the in/out Allocations with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, blurredBitmap);

        // Set the radius of the blur
        theIntrinsic.setRadius(12f);

        // Perform the Renderscript
        theIntrinsic.setInput(allIn);
        theIntrinsic.forEach(allOut);

        // Copy the final bitmap created by the out Allocation to blurredBitmap
        allOut.copyTo(blurredBitmap);
        // The allocations, the script and the RenderScript context are released once the result is
        // copied out, since a new context is created on every call.
        allIn.destroy();
        allOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurredBitmap);
        blurBackgroundImageView.setImageDrawable(bitmapDrawable);
    }

    public void showAnimation() {
        // The fade is posted to the view's queue, so it runs on the UI thread after the view is
        // attached.
        blurBackgroundImageView.post(new Runnable() {
            @Override
            public void run() {
                // The blurred layer fades in from transparent over 500 ms. When that ends, the
                // menu content fades in over 300 ms.
                blurBackgroundImageView.setAlpha(1.0f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(false);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // With fillAfter false, the views go back to their own alpha when the
                        // animations end, so alpha is set to 1 to keep them visible.
                        blurBackgroundImageView.setAlpha(1.0f);
                        containerLayout.setAlpha(1.0f);
                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation2.setDuration(300);
                        alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                containerLayout.setAlpha(1.0f);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        containerLayout.startAnimation(alphaAnimation2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blurBackgroundImageView.startAnimation(alphaAnimation);
            }
        });

    }


    /**
     * Removes the city selection row from the menu's layout.
     */
    public void hideSelectCity() {
        selectCityLayout.setVisibility(View.GONE);
    }

}
