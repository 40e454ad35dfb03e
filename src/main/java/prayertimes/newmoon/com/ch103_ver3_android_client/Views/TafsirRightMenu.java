/*
 * Slide-in side panel that inflates its own layout, measures the screen width once and wires six
 * tappable views to handlers. showAnimation slides the panel in from the right edge. Every handler
 * first runs hideAnimation, which slides the panel back off-screen and, when that animation ends,
 * parks it at x equal to the screen width and tells the delegate the menu closed. The note,
 * bookmark, version and font-size handlers also forward their tap to the delegate at once, so the
 * delegate hears the action before the close.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class TafsirRightMenu extends RelativeLayout {

    private ImageButton closeButton;
    private Button bigCloseButton;
    private RelativeLayout noteButton;
    private RelativeLayout bookmarkButton;
    private RelativeLayout versionButton;
    private RelativeLayout fontSizeButton;

    /**
     * Screen width in pixels, read once in initView and used both as the slide distance and as the
     * parked off-screen x position.
     */
    private float screenWidth;

    public TafsirRightMenu(Context context) {
        super(context);
        initView(context);
    }

    public TafsirRightMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TafsirRightMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TafsirRightMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Every constructor calls this, so the view must be built with an Activity context; the cast
     * below throws ClassCastException for any other Context.
     */
    public void initView(Context context) {

        inflate(context, R.layout.tafsir_right_menu, this);

        Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;


        // If the inflated layout lacks one of these ids, findViewById gives null and the
        // setOnClickListener call below would throw.
        closeButton = findViewById(R.id.tafsir_right_menu_close_button);
        bigCloseButton = findViewById(R.id.tafsir_right_menu_big_close_button);
        noteButton =  findViewById(R.id.tafsir_right_menu_note_button);
        bookmarkButton =  findViewById(R.id.tafsir_right_menu_bookmark_button);
        versionButton = findViewById(R.id.tafsir_right_menu_version_button);
        fontSizeButton =  findViewById(R.id.tafsir_right_menu_font_size_button);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tapClose(view);
            }
        });

        bigCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tapClose(view);
            }
        });


        noteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tapNotes(view);
            }
        });

        bookmarkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tapBookmarks(view);
            }
        });

        versionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tapVersions(view);
            }
        });

        fontSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popFontSizeSelectLayout(view);
            }
        });

    }

    /**
     * Sends no action to the delegate, though the delegate still gets tafsirRightMenuClose once
     * the hide animation ends.
     */
    public void tapClose(View v) {
        hideAnimation();
    }

    public void tapNotes(View v) {
        hideAnimation();
        if (delegate != null) {
            delegate.tafsirRightMenuTapNotes();
        }
    }

    public void tapBookmarks(View v) {
        hideAnimation();
        if (delegate != null) {
            delegate.tafsirRightMenuTapBookmarks();
        }
    }

    public void tapVersions(View v) {
        hideAnimation();
        if (delegate != null) {
            delegate.tafsirRightMenuTapVersions();
        }
    }

    public void popFontSizeSelectLayout(View v) {
        hideAnimation();
        if (delegate != null) {
            delegate.popFontSizeSelectLayout();
        }
    }

    public void showAnimation() {
        //new animation
        TranslateAnimation animation =  new TranslateAnimation(screenWidth,0,0,0);
        // The panel starts one screen width to the right and slides to its place over 300 ms; on a
        // 1080-pixel-wide screen it moves from offset 1080 to 0.
        animation.setDuration(300);
        animation.setFillEnabled(true);
        // A hidden panel is parked at x equal to the screen width, so it is moved back to 0 first;
        // otherwise the offset would add to that and it would slide in from twice the width.
        setX(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setX(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        this.startAnimation(animation);
    }

    public void hideAnimation() {
        //new animation
        TranslateAnimation animation =  new TranslateAnimation(0,screenWidth,0,0);
        // The panel slides from its current place to one screen width to the right.
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The translation only changes where the panel is drawn, so x is set here to keep
                // it off-screen after the animation.
                setX(screenWidth);
                if (delegate != null) {
                    delegate.tafsirRightMenuClose();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        this.startAnimation(animation);
    }

    /**
     * Receiver of the menu's tap and close events; it may be null, and each call checks it first.
     */
    public TafsirRightMenuDelegate delegate;
}
