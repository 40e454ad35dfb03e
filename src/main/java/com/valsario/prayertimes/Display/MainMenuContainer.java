/*
 * Builds a full-screen overlay made of a blurred backdrop image and a BlurMenu that slides in from
 * below the screen. setupMenu adds the image first and the menu second, so the menu draws on top;
 * it parks the menu one screen height below view and wires the buttons. showAnimation fades the
 * backdrop and slides the menu at the same time. On closing, the slide's end listener turns off
 * clicks and runs menuCloseRunnable, which can read jumpToActivityNumber to see which feature was
 * chosen (1 to 6) or 0 for none. setBGImage supplies the bitmap that is blurred into the backdrop.
 */
package com.valsario.prayertimes.Display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.R;

public class MainMenuContainer extends RelativeLayout
{
    /**
     * Passed to ScriptIntrinsicBlur.setRadius, which accepts radii above 0 and up to 25.
     */
    private float BLUR_RADIUS = 12f;
    public BlurMenu mainMenu;
    public ImageView blurImageView;
    /**
     * Start and end alpha of the backdrop fade; endTransparency is kept as a field because the
     * fade's end listener reads it to fix the final alpha.
     */
    private float startTransparency = 0f;
    private float endTransparency = 0f;
    /**
     * newTop is the slide's vertical offset, while endTop and endBottom are the margins applied
     * once the slide ends.
     */
    private int newTop = 0;
    private int endTop = 0;
    private int endBottom = 0;
    /**
     * Mirrors the last argument given to showAnimation; the slide's end listener reads it to
     * decide whether a close has to be finished.
     */
    private Boolean interactable = true;

    public int jumpToActivityNumber = 0; //0 when no feature was picked, 1 to 6 for features

    /**
     * Run after a close slide ends, once clicks are off; may be left null.
     */
    public Runnable menuCloseRunnable;

    public MainMenuContainer(Context context)
    {
        super(context);
        setupMenu();
    }

    public MainMenuContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupMenu();
    }

    public MainMenuContainer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupMenu();
    }

    public void setupMenu()
    {
        // Guard so that calling setupMenu again does not add a second backdrop and menu.
        if(blurImageView == null)
        {
            blurImageView = new ImageView(getContext());
            blurImageView.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imgLp.setMargins(0, 0, 0, 0);
            blurImageView.setLayoutParams(imgLp);
            addView(blurImageView);

            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            mainMenu = new BlurMenu(getContext());
            RelativeLayout.LayoutParams mLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A top margin of the screen height and an equal negative bottom margin keep the menu
            // full height but shifted just below the screen, e.g. 1920 px gives margins 1920 and
            // -1920.
            mLp.setMargins(0, displayMetrics.heightPixels, 0, -displayMetrics.heightPixels);
            mainMenu.setLayoutParams(mLp);
            addView(mainMenu);

            // Each feature button stores its number (1 to 6) and then closes the menu.
            mainMenu.timeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setFeatureButtonClicked(1);
                }
            });
            mainMenu.directionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setFeatureButtonClicked(2);
                }
            });
            mainMenu.mosqueButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setFeatureButtonClicked(3);
                }
            });
            mainMenu.quranButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setFeatureButtonClicked(4);
                }
            });
            mainMenu.calendarButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setFeatureButtonClicked(5);
                }
            });
            mainMenu.settingsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    setFeatureButtonClicked(6);
                }
            });
            // Closes without setting a number, so jumpToActivityNumber keeps the 0 it was reset to
            // when the menu opened. The cast requires the context to be an Activity.
            mainMenu.closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((Activity)getContext()).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showAnimation(false);
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the selected image on one button only; other buttons are not reset, and values outside
     * 1 to 6 change nothing.
     */
    public void setButtonSelected(int activityNumber)
    {
        if(activityNumber == 1)
        {
            mainMenu.timeButton.setImageResource(R.drawable.menu_button_time_selected);
        }
        else if(activityNumber == 2)
        {
            mainMenu.directionButton.setImageResource(R.drawable.menu_button_direction_selected);
        }
        else if(activityNumber == 3)
        {
            mainMenu.mosqueButton.setImageResource(R.drawable.menu_button_mosque_selected);
        }
        else if(activityNumber == 4)
        {
            mainMenu.quranButton.setImageResource(R.drawable.menu_button_quran_selected);
        }
        else if(activityNumber == 5)
        {
            mainMenu.calendarButton.setImageResource(R.drawable.menu_button_calendar_selected);
        }
        else if(activityNumber == 6)
        {
            mainMenu.settingsButton.setImageResource(R.drawable.menu_button_settings_selected);
        }
    }

    /**
     * Blurs on RenderScript: an output bitmap is made from the input, both are wrapped in
     * allocations, the intrinsic writes the blur into the output allocation, and the result is
     * copied back. U8_4 expects four bytes per pixel. Each RenderScript object is destroyed before
     * the result is shown.
     */
    public void setBGImage(Bitmap inputBitmap)
    {
        RenderScript rs = RenderScript.create(getContext().getApplicationContext());
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        Drawable drawable =  new BitmapDrawable(getResources(), outputBitmap);
        blurImageView.setImageDrawable(drawable);
    }

    /**
     * When opening, the view alpha is set back to 1 first, because a previous close left it at 0
     * and the fade animation is combined with that alpha. When closing, clicks are switched off
     * only after the slide ends.
     */
    public void showAnimation(Boolean show)
    {
        interactable = show;
        if(interactable)
        {
            canBeInteracted(interactable);
            blurImageView.setAlpha(1.0f);
        }
        backgroundAnimation(show);
        moveAnimation(show);
    }

    private void backgroundAnimation(Boolean show)
    {
        blurImageView.setVisibility(View.VISIBLE);
        // Opening fades 0 to 1 and closing fades 1 to 0.
        startTransparency = (show)?0.0f:1.0f;
        endTransparency = (!show)?0.0f:1.0f;
        AlphaAnimation aa = new AlphaAnimation(startTransparency, endTransparency);
        aa.setDuration(300);
        aa.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Without fill-after, the view returns to its own alpha once the animation ends,
                // so that alpha is set to the end value.
                if(blurImageView != null)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        blurImageView.setAlpha(endTransparency);
                    }
                    else
                    {
                        // The int overload takes 0 to 255, e.g. 1.0f becomes 255.
                        blurImageView.setAlpha((int) (endTransparency * 255.0f));
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        blurImageView.startAnimation(aa);
    }

    private void moveAnimation(Boolean show)
    {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Opening slides up by one screen height, from the parked spot to the top; closing slides
        // down by the same amount. The margins below then make the final place permanent, e.g. for
        // 1920 px, opening ends with margins 0 and 0.
        if(show)
        {
            newTop = -displayMetrics.heightPixels;
            endTop = 0;
            endBottom = 0;
            // Clears any earlier choice, so a later close without a pick reports 0.
            jumpToActivityNumber = 0;
        }
        else
        {
            newTop = displayMetrics.heightPixels;
            endTop = displayMetrics.heightPixels;
            endBottom = -displayMetrics.heightPixels;
        }
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, newTop);
        ta.setDuration(300);
        ta.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator));
        ta.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                LayoutParams lp = new LayoutParams(mainMenu.getLayoutParams());
                lp.setMargins(0, endTop, 0, endBottom);
                // Clearing the translation before applying the new margins keeps the offset from
                // being added on top of the new position.
                mainMenu.clearAnimation();
                mainMenu.setLayoutParams(lp);
                // Only a close turns off clicks and notifies the caller.
                if (!interactable)
                {
                    canBeInteracted(interactable);
                    if (menuCloseRunnable != null)
                    {
                        menuCloseRunnable.run();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        mainMenu.startAnimation(ta);
    }

    /**
     * A clickable container takes touches, so while the menu is shown they do not reach views
     * underneath.
     */
    private void canBeInteracted(Boolean ok)
    {
        setClickable(ok);
    }

    /**
     * The number is stored before closing so that menuCloseRunnable can read it.
     */
    private void setFeatureButtonClicked(int num)
    {
        jumpToActivityNumber = num;
        showAnimation(false);
    }


}
