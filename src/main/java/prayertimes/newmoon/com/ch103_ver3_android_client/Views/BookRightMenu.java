/*
 * A right-side slide-in menu that inflates its layout, wires eight tap targets to handlers, and
 * forwards each tap to an optional BookRightMenuDelegate right after starting the hide slide. The
 * screen width is read once at construction from the hosting Activity's display. It serves both as
 * the off-screen X position and as the slide distance. showAnimation slides the view in from the
 * right edge to X 0 over 500 ms, and hideAnimation slides it out over 300 ms and parks it at X
 * equal to the screen width. With menuDelegate left null, taps still hide the menu but notify no
 * one.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class BookRightMenu extends RelativeLayout {
    private Button bigCloseButton; // 大的关闭按钮
    /**
     * Receiver of menu actions, assigned directly by the host; each tap handler checks it for null
     * before calling.
     */
    public BookRightMenuDelegate menuDelegate;
    // 上分组
    private RelativeLayout bookmarksButton; // 书签按钮
    private TextView bookmarkTv;
    private ImageView bookmarkIv;
    private RelativeLayout notesButton; // 笔记按钮
    private TextView noteTv;
    private ImageView noteIv;
    private Button studiesButton; // 学习按钮
    // 中分组
    private RelativeLayout translatorsButton; // 译者按钮
    private TextView translatorTv;
    private ImageView translatorIv;
    private RelativeLayout recitersButton; // 朗诵者按钮
    private TextView reciterTv;
    private ImageView reciterIv;
    // 下分组
    private RelativeLayout compareModeButton; // 比较模式按钮
    private RelativeLayout studyModeButton; // 学习模式按钮

    /**
     * Display width in pixels, captured once in initView; later rotation or resizing is not picked
     * up, so both slides keep using the width from construction.
     */
    private float screenWidth; // 屏幕宽

    /**
     * Every constructor defers to initView, so inflation, lookups and listeners are set up whether
     * the view is built in code or from XML.
     */
    public BookRightMenu(Context context) {
        super(context);
        initView(context);
    }

    public BookRightMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookRightMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public BookRightMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflating book_right_menu into this layout must come first, because every findViewById below
     * searches the inflated children; a missing id yields null, and the setOnClickListener call on
     * it would throw.
     */
    public void initView(Context context) {
        inflate(context, R.layout.book_right_menu, this);
        // 初始化
        bigCloseButton = findViewById(R.id.book_right_menu_big_close_button);

        bookmarksButton = findViewById(R.id.book_right_menu_bookmark_button);
        notesButton = findViewById(R.id.book_right_menu_note_button);
        studiesButton = findViewById(R.id.book_right_menu_study_button);

        translatorsButton = findViewById(R.id.book_right_menu_translator_button);
        recitersButton = findViewById(R.id.book_right_menu_reciter_button);

        compareModeButton = findViewById(R.id.book_right_menu_compare_mode_button);
        studyModeButton = findViewById(R.id.book_right_menu_study_mode_button);
        // 绑定事件
        bigCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {tapClose(view);}
        });
        bookmarksButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {tapBookmarks(view);}
        });
        notesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {tapNotes(view);}
        });
        studiesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {tapStudies(view);}
        });
        translatorsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {tapTranslators(view);}
        });
        recitersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {tapReciters(view);}
        });
        compareModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {tabCompareMode(view);}
        });
        studyModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {tabStudyMode(view);}
        });
        // 获取屏幕宽度
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Only the width is kept; on a 1080-pixel-wide display screenWidth becomes 1080, which is
        // the X at which the menu sits fully off screen to the right.
        screenWidth = size.x;
    }

    // 事件区

    public void tapClose(View view) {
        // The hide slide is started before the delegate is called, so whatever the delegate does
        // runs while the menu is still animating out.
        hideAnimation();
        if (menuDelegate != null) menuDelegate.bookRightMenuClose();
    }

    public void tapBookmarks(View view) {
        hideAnimation();
        if (menuDelegate != null) menuDelegate.bookRightMenuTapBookmarks();
    }

    public void tapNotes(View view) {
        hideAnimation();
        if (menuDelegate != null) menuDelegate.bookRightMenuTapNotes();
    }

    public void tapStudies(View view) {
        hideAnimation();
        if (menuDelegate != null) menuDelegate.bookRightMenuTapStudies();
    }

    public void tapTranslators(View view) {
        hideAnimation();
        if (menuDelegate != null) menuDelegate.bookRightMenuTapTranslators();
    }

    public void tapReciters(View view) {
        hideAnimation();
        if (menuDelegate != null) menuDelegate.bookRightMenuTapReciters();
    }

    public void tabCompareMode(View view) {
        hideAnimation();
        if (menuDelegate != null) menuDelegate.bookRightMenuTabCompareMode();
    }

    public void tabStudyMode(View view) {
        hideAnimation();
        if (menuDelegate != null) menuDelegate.bookRightMenuTabStudyMode();
    }

    // 显示隐藏

    public void showAnimation() {
        // A TranslateAnimation offset is relative to the view's current position, so going from
        // screenWidth to 0 draws the view one screen width to the right at first and ends it at
        // its real place.
        TranslateAnimation animation = new TranslateAnimation(screenWidth, 0, 0, 0);
        animation.setDuration(500);
        animation.setFillEnabled(true);

        // X must be 0 before the slide starts; if it were still screenWidth from a previous hide,
        // the slide would run from two widths away and end off screen.
        this.setX(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {setX(0);}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        startAnimation(animation);
    }

    public void hideAnimation() {
        // Slides from the current place one screen width to the right in 300 ms, shorter than the
        // 500 ms show.
        TranslateAnimation animation = new TranslateAnimation(0, screenWidth, 0, 0);
        animation.setDuration(300);
        animation.setFillEnabled(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            // When the animation ends its transform is dropped, so X is moved to screenWidth to
            // keep the menu off screen instead of snapping back into view.
            @Override
            public void onAnimationEnd(Animation animation) {setX(screenWidth);}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        startAnimation(animation);
    }

}
