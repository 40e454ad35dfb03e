/*
 * A bottom-docked audio console that inflates its layout, tracks its own play/pause, speed and
 * visibility state, and reports user actions to an optional BookPlayConsoleViewDelegate. Positions
 * come from the display height minus the status bar height, both measured once at construction.
 * Hidden puts the top edge on that line, and shown raises it by the view's own height. Both slides
 * move by getHeight(), so they depend on the view having been laid out, and they update isShow and
 * notify the delegate only when the slide ends. setSpeed is the single place that stores the speed
 * and swaps its icon.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class BookSimplePlayConsoleView extends RelativeLayout {
    /**
     * Optional; every notification below checks it for null first.
     */
    public BookPlayConsoleViewDelegate delegate;
    /**
     * Both in pixels and read once in initView; their difference is the Y used for the hidden
     * position.
     */
    private int screenHeight, statusBarHeight; // 应用实际高度, 状态栏高度
    private ImageButton playButton, speedButton, closeButton;
    private ProgressPercentageView progressBar;
    private TextView titleLabel;
    /**
     * Flipped only by tapPlayOrPause; setShowAsPlay, setShowAsPause and clear change the icon
     * without touching this flag.
     */
    public boolean isPlaying = false;
    /**
     * Becomes true only when the show slide ends, and false in hide or when the hide slide ends,
     * so it keeps its old value while a slide is running.
     */
    public boolean isShow = false;
    /**
     * Holds one of "1", "1/2" or "1/4", starting at normal speed.
     */
    private String currentSpeed="1";

    /**
     * Every constructor defers to initView, whether the console is built in code or from XML.
     */
    public BookSimplePlayConsoleView(Context context) {
        super(context);
        initView(context);
    }

    public BookSimplePlayConsoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookSimplePlayConsoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BookSimplePlayConsoleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.book_simple_player_console, this);
        // 获取屏幕的高
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenHeight = point.y;
        // Measured here so the hidden and shown Y positions can subtract it.
        statusBarHeight = getStatusBarHeight();
        // 初始化
        progressBar = (ProgressPercentageView) findViewById(R.id.book_simple_player_console_progress_bar);
        playButton = (ImageButton) findViewById(R.id.book_simple_player_console_play_button);
        titleLabel = (TextView) findViewById(R.id.book_simple_player_console_title_label);
        speedButton = (ImageButton) findViewById(R.id.book_simple_player_console_speed_button);
        closeButton = (ImageButton) findViewById(R.id.book_simple_player_console_close_button);
        // 绑定事件
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tapPlayOrPause(view);
            }
        });
        speedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {tapSwitchSpeed(view);}
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {tapClose(view);}
        });
    }

    // 事件区

    // 播放或暂停
    public void tapPlayOrPause(View view) {
        // The flag flips first and the icon follows it, so while playing the button shows pause.
        // The delegate is not passed the new state and can read isPlaying instead.
        isPlaying = !isPlaying;
        if (isPlaying) playButton.setImageResource(R.drawable.player_console_pause);
        else playButton.setImageResource(R.drawable.player_console_play);
        if (delegate != null) delegate.bookPlayConsoleDidTapPlayOrPause();
    }

    // 切换语速
    public void tapSwitchSpeed(View view) {
        // With currentSpeed null the tap does nothing at all, not even notify the delegate.
        if (currentSpeed == null) return;
        // Cycles "1" to "1/2" to "1/4" and back to "1"; any other value stays unchanged but is
        // still sent to the delegate.
        if (currentSpeed.equals("1"))
            setSpeed("1/2");
        else if (currentSpeed.equals("1/2"))
            setSpeed("1/4");
        else if (currentSpeed.equals("1/4"))
            setSpeed("1");
        // The delegate gets the value after the switch, for example "1/2" on the first tap from
        // normal speed.
        if (delegate != null) delegate.bookPlayConsoleDidTapSwitchSpeed(currentSpeed);
    }

    // 点击关闭
    public void tapClose(View view) {
        // The delegate hears of the close before the slide starts, while bookPlayConsoleDidHide
        // comes later, when the slide ends.
        if (delegate != null) delegate.bookPlayConsoleDidTapClose();
        hideAnimation();
    }


    // 显示或隐藏

    // 直接隐藏
    public void hide() {
        isShow = false;
        // Jumps straight to the hidden Y with no animation and no delegate call; for example 1920
        // - 72 puts the top edge at 1848.
        setY(screenHeight - statusBarHeight);
    }

    // 显示动画
    public void showAnimation() {
        // Slides up by the view's own height from its current Y; before layout getHeight() is 0,
        // so nothing visibly moves.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -getHeight());
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                isShow = true;
                // Fixes the shown position: a 200-pixel console gives 1848 - 200 = 1648, so its
                // bottom edge meets the hidden line.
                setY(screenHeight - statusBarHeight - getHeight());
                if (delegate != null) delegate.bookPlayConsoleDidShow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        startAnimation(animation);
    }

    // 隐藏动画
    public void hideAnimation() {
        // The reverse of showAnimation, sliding down by the view's height.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, getHeight());
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                isShow = false;
                // Setting Y after the slide keeps the console below the line once the animation
                // transform is dropped.
                setY(screenHeight - statusBarHeight);
                if (delegate != null) delegate.bookPlayConsoleDidHide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        startAnimation(animation);
    }

    // 设置

    // 设置标题
    public void setAudioTitle(String name) {
        titleLabel.setText(name);
    }

    // 更新进度
    public void setProgress(float progress) {
        progressBar.setPercent(progress);
    }

    // 设置播放速度
    public void setSpeed(String speed) {
        // Any string other than "1" or "1/2" falls to the last branch and becomes "1/4"; a null
        // argument throws at equals.
        if (speed.equals("1")) {
            currentSpeed = "1";
            speedButton.setImageResource(R.drawable.player_console_normal_speed);
        }
        else if (speed.equals("1/2")) {
            currentSpeed = "1/2";
            speedButton.setImageResource(R.drawable.player_console_half_speed);
        }
        else {
            currentSpeed = "1/4";
            speedButton.setImageResource(R.drawable.player_console_quater_speed);
        }
    }

    // 设置为播放图标
    public void setShowAsPlay() {
        playButton.setImageResource(R.drawable.player_console_play);
    }

    // 设置为暂停图标
    public void setShowAsPause() {
        playButton.setImageResource(R.drawable.player_console_pause);
    }

    // 恢复为默认状态(速度默认)
    public void clear() {
        // Resets only the icon and speed to pause and normal; isPlaying and isShow keep their
        // values.
        playButton.setImageResource(R.drawable.player_console_pause);
        setSpeed("1");
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, so the height stays 0 and positions use the full display height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
