/*
 * Bottom-docked audio console with previous, play/pause, next, back-to-item, speed and close
 * buttons, plus a title and a progress bar. initView inflates the layout, measures the screen and
 * status bar heights, and binds each button to a tap method. Most tap methods only forward to
 * delegate; play/pause and speed first update local state and icons. The console is positioned
 * with setY: hide and hideAnimation park its top edge at screenHeight - statusBarHeight.
 * showAnimation slides it up by its own height, then sets Y so its bottom sits on that line.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class QuranAudioPlayConsoleView extends RelativeLayout {

    private ProgressPercentageView progressBar;
    private ImageButton previousButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    private TextView titleLabel;
    private ImageButton backToPlayItemButton;
    private ImageButton speedButton;
    private ImageButton closeButton;

    /**
     * Both values are measured once in initView and serve as the base for every setY position.
     */
    private int screenHeight;
    private int statusBarHeight;

    /**
     * Holds "1", "1/2" or "1/4"; setSpeed maps any other input to "1/4".
     */
    private String currentSpeed = "1";

    /**
     * Within this class it changes only in tapPlayORPause; setShowAsPlay, setShowAsPause and clear
     * change the icon without touching this flag.
     */
    public boolean isPlaying = false;

    /**
     * Becomes true when the show animation ends, and false in hide and when the hide animation
     * ends.
     */
    public boolean isShow = false;

    public String currentPlayingAudioName;

    /**
     * May be null; every callback site checks it first.
     */
    public BookPlayConsoleViewDelegate delegate;


    public QuranAudioPlayConsoleView(Context context) {
        super(context);

        initView(context);
    }

    public QuranAudioPlayConsoleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initView(context);
    }

    public QuranAudioPlayConsoleView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

        initView(context);
    }

    public QuranAudioPlayConsoleView(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);

        initView(context);
    }

    /**
     * Every constructor calls this, so the context must be an Activity for the cast below to
     * succeed.
     */
    private void initView(Context context) {

        inflate(context, R.layout.quran_audio_play_console_view, this);

        // get screen's height
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        this.screenHeight = screenHeight;

        // get status bar height
        Rect rectangle= new Rect();
        Window window= activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The status bar height is the visible frame's top minus the content view's top, made
        // positive; for example, 72 and 0 give 72.
        int statusBarHeight= rectangle.top;
        int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

        statusBarHeight = Math.abs(statusBarHeight-contentViewTop);

        this.statusBarHeight = statusBarHeight;


        // get views
        progressBar = (ProgressPercentageView)findViewById(R.id.book_play_console_progress_bar);
        previousButton = (ImageButton)findViewById(R.id.book_play_console_previous_button);
        playButton = (ImageButton)findViewById(R.id.book_play_console_play_button);
        nextButton = (ImageButton)findViewById(R.id.book_play_console_next_button);
        titleLabel = (TextView)findViewById(R.id.book_play_console_title_label);
        backToPlayItemButton = (ImageButton)findViewById(R.id.book_play_console_back_to_play_item_button);
        speedButton = (ImageButton)findViewById(R.id.book_play_console_speed_button);
        closeButton = (ImageButton)findViewById(R.id.book_play_console_close_button);

        // add listener to buttons
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapPrevious(v);
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapPlayORPause(v);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapNext(v);
            }
        });
        backToPlayItemButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapBackToPlayingItem(v);
            }
        });
        speedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapSwitchSpeed(v);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapClose(v);
            }
        });

    }

    // tapping button
    public void tapPrevious(View v){
        if (delegate != null) {
            delegate.bookPlayConsoleDidTapPrevious();
        }
    }
    public void tapPlayORPause(View v){
        // The flag flips before the icon is chosen, so the playing state shows the pause icon and
        // the paused state shows the play icon. The delegate is told after the icon changes.
        isPlaying = !isPlaying;
        if (isPlaying) {
            playButton.setImageResource(R.drawable.player_console_pause);
        } else {
            playButton.setImageResource(R.drawable.player_console_play);
        }

        if (delegate != null) {
            delegate.bookPlayConsoleDidTapPlayOrPause();
        }
    }
    public void tapNext(View v){
        if (delegate != null) {
            delegate.bookPlayConsoleDidTapNext();
        }
    }
    public void tapBackToPlayingItem(View v){
        if (delegate != null) {
            delegate.bookPlayConsoleDidTapBackToPlayingItem();
        }
    }
    public void tapSwitchSpeed(View v){
        // Cycles 1 to 1/2 to 1/4 and back to 1; the delegate receives the speed after the switch.
        if (currentSpeed == null) {
            return;
        }
        if (currentSpeed.equals("1")) {
            setSpeed("1/2");
        } else if (currentSpeed.equals("1/2")) {
            setSpeed("1/4");
        } else if (currentSpeed.equals("1/4")) {
            setSpeed("1");
        }
        if (delegate != null) {
            delegate.bookPlayConsoleDidTapSwitchSpeed(currentSpeed);
        }
    }
    public void tapClose(View v){
        if (delegate != null) {
            delegate.bookPlayConsoleDidTapClose();
        }

        // The delegate hears about the close before the slide starts; bookPlayConsoleDidHide
        // follows when the animation ends.
        hideAnimation();
    }

    // move below the screen without animation
    public void hide(){

        isShow = false;

        // Places the top edge at the bottom of the visible area (for example, 1920 - 72 = 1848),
        // so the console is out of view.
        setY(screenHeight - statusBarHeight);

    }

    // animation
    public void showAnimation(){

        System.out.println(getHeight());
        // A TranslateAnimation moves only the drawing, so the real position is committed with setY
        // when the animation ends. If the view has not been laid out yet, getHeight is 0 and
        // nothing moves.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -getHeight()); // from bottom to top
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                isShow = true;

                // The bottom edge lands on the visible area's bottom; for example, a 150 px
                // console gives 1920 - 72 - 150 = 1698.
                setY (screenHeight - statusBarHeight - getHeight());
                if (delegate != null) {
                    delegate.bookPlayConsoleDidShow();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(animation);

    }
    public void hideAnimation(){
        // Slides down by its own height; onAnimationEnd then parks the view at the same Y that
        // hide() uses.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, getHeight()); // from top to bottom
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                isShow = false;

                setY(screenHeight - statusBarHeight);
                if (delegate != null) {
                    delegate.bookPlayConsoleDidHide();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(animation);
    }

    // set view's display method
    public void setAudioTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * Forwards a fraction of the bar width; for example, 0.5 fills half the bar.
     */
    public void setProgress(float percent) {
        progressBar.setPercent(percent);
    }

    public void setSpeed(String speed) {
        // speed must not be null, because equals is called on it.
        if (speed.equals("1")) {
            currentSpeed = "1";
            speedButton.setImageResource(R.drawable.player_console_normal_speed);
        } else if (speed.equals("1/2")) {
            currentSpeed = "1/2";
            speedButton.setImageResource(R.drawable.player_console_half_speed);
        } else {
            currentSpeed = "1/4";
            speedButton.setImageResource(R.drawable.player_console_quater_speed);
        }
    }

    // set play/pause button's display state
    public void setShowAsPlay(){
        playButton.setImageResource(R.drawable.player_console_play);
    }
    public void setShowAsPause(){
        playButton.setImageResource(R.drawable.player_console_pause);
    }


    /**
     * Resets the icon to pause and the speed to 1, without changing isPlaying or notifying the
     * delegate.
     */
    public void clear(){
        playButton.setImageResource(R.drawable.player_console_pause);
        setSpeed("1");
    }

    // helper
    private int dp2px(float dp){
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dp * this.getResources().getDisplayMetrics().density + 0.5f);
    }

}
