/*
 * An audio player console inflated from a layout, with previous, play/pause, next,
 * back-to-playing-item, speed and close buttons, a title and a progress bar. Each button click is
 * forwarded to the delegate. Play/pause and speed first update their own icon and state. The panel
 * slides: showAnimation moves it up by its own height and then pins it with setY above the screen
 * bottom less the status bar. hide and hideAnimation park it below the screen and make it
 * transparent. All of these placements use the screen height read once in initView.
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

public class BookPlayConsoleView extends RelativeLayout {

    private ProgressPercentageView progressBar;
    private ImageButton previousButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    private TextView titleLabel;
    private ImageButton backToPlayItemButton;
    private ImageButton speedButton;
    private ImageButton closeButton;

    /**
     * Only setSpeed assigns this, and it produces just "1", "1/2" or "1/4".
     */
    private String currentSpeed = "1";
    public String currentPlayingAudioName;

    /**
     * Only tapPlayORPause flips this flag; setShowAsPlay, setShowAsPause and clear change the icon
     * alone.
     */
    public boolean isPlaying = false;
    /**
     * Set true only when the show animation ends, and set false by hide or when the hide animation
     * ends.
     */
    public boolean isShow = false;

    public BookPlayConsoleViewDelegate delegate;
    private int screenHeight;
    private int statusBarHeight;

    public BookPlayConsoleView(Context context) {
        super(context);
        this.initView(context);
    }

    public BookPlayConsoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public BookPlayConsoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    public BookPlayConsoleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root adds the layout's children to this view, so the findViewById
        // calls below can find them; it must come first.
        this.inflate(context, R.layout.book_play_console, this);

        // The context must be an Activity or this cast throws. Screen size is read once here and
        // never refreshed. The status bar height is read again when the bar has slid in.
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        Rect frame = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        // The status bar height is taken as the gap between the visible frame top and the content
        // view top.
        statusBarHeight = Math.abs(frame.top - window.findViewById(Window.ID_ANDROID_CONTENT).getTop());

        // Each id must exist in book_play_console with the matching widget type, or the cast fails
        // or a later listener call meets null.
        progressBar = (ProgressPercentageView) this.findViewById(R.id.book_play_console_progress_bar);
        previousButton = (ImageButton) this.findViewById(R.id.book_play_console_previous_button);
        playButton = (ImageButton) this.findViewById(R.id.book_play_console_play_button);
        nextButton = (ImageButton) this.findViewById(R.id.book_play_console_next_button);
        titleLabel = (TextView) this.findViewById(R.id.book_play_console_title_label);
        backToPlayItemButton = (ImageButton) this.findViewById(R.id.book_play_console_back_to_play_item_button);
        speedButton = (ImageButton) this.findViewById(R.id.book_play_console_speed_button);
        closeButton = (ImageButton) this.findViewById(R.id.book_play_console_close_button);

        previousButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                tapPrevious(view);
            }
        });

        playButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                tapPlayORPause(view);
            }
        });

        nextButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                tapNext(view);
            }
        });

        backToPlayItemButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                tapBackToPlayingItem(view);
            }
        });

        speedButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                tapSwitchSpeed(view);
            }
        });

        closeButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                tapClose(view);
            }
        });
    }

    public void tapPrevious(View clickedView) {
        if (this.delegate != null) this.delegate.bookPlayConsoleDidTapPrevious();
    }

    public void tapPlayORPause(View clickedView) {
        // The flag is flipped before the delegate call, so the delegate already sees the new
        // isPlaying.
        this.isPlaying = !this.isPlaying;
        if (this.isPlaying) {
            this.playButton.setImageResource(R.drawable.player_console_pause);
        }
        else {
            this.playButton.setImageResource(R.drawable.player_console_play);
        }
        if (this.delegate != null) this.delegate.bookPlayConsoleDidTapPlayOrPause();
    }

    public void tapNext(View clickedView) {
        if (this.delegate != null) this.delegate.bookPlayConsoleDidTapNext();
    }

    public void tapBackToPlayingItem(View clickedView) {
        if (this.delegate != null) this.delegate.bookPlayConsoleDidTapBackToPlayingItem();
    }

    public void tapSwitchSpeed(View clickedView) {
        if (this.currentSpeed == null) return;

        // Speed cycles 1 → 1/2 → 1/4 → 1, and the delegate receives the new value: a tap at "1/2"
        // sends "1/4".
        if (this.currentSpeed.equals("1")) {
            this.setSpeed("1/2");
        }
        else if (this.currentSpeed.equals("1/2")) {
            this.setSpeed("1/4");
        }
        else if (this.currentSpeed.equals("1/4")) {
            this.setSpeed("1");
        }
        if (this.delegate != null) this.delegate.bookPlayConsoleDidTapSwitchSpeed(this.currentSpeed);
    }

    public void tapClose(View clickedView) {
        // The delegate hears of the tap at once, but bookPlayConsoleDidHide comes only when the
        // slide-out ends.
        if (this.delegate != null) this.delegate.bookPlayConsoleDidTapClose();
        hideAnimation();
    }

    public void hide() {
        this.isShow = false;
        // Placed 20 px past the screen bottom and made transparent, with no animation and no
        // delegate callback.
        setY(screenHeight + 20);
        setAlpha(0);
    }

    public void showAnimation() {
        System.out.println(this.getHeight());
        setAlpha(1);
        // The TranslateAnimation only shifts the drawing by minus its height. onAnimationEnd then
        // moves the real position with setY.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, - this.getHeight());
        animation.setDuration(300);//设置动画持续时间
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShow = true;

                Rect frame = new Rect();
                // Requires an Activity context, as in initView.
                Window window = ((Activity) getContext()).getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(frame);
                statusBarHeight = Math.abs(frame.top - window.findViewById(Window.ID_ANDROID_CONTENT).getTop());

                // The bottom edge lands at the screen height less the status bar: screen 1920, bar
                // 63, height 300 gives y 1557.
                setY(screenHeight - statusBarHeight - getHeight());
                if (delegate != null) delegate.bookPlayConsoleDidShow();
            }
        });
        this.startAnimation(animation);
    }

    public void hideAnimation() {
        // Slides down by its own height over 300 ms. At the end it is parked off-screen and
        // transparent, as in hide, before the delegate is told.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, this.getHeight());
        animation.setDuration(300);//设置动画持续时间
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShow = false;

                setY(screenHeight + 20);
                setAlpha(0);

                if (delegate != null) delegate.bookPlayConsoleDidHide();
            }
        });
        this.startAnimation(animation);
    }

    public void setAudioTitle(String audioTitle) {
        this.titleLabel.setText(audioTitle);
    }

    public void setProgress(float percent) {
        // The value is passed straight to ProgressPercentageView; no range is checked here.
        this.progressBar.setPercent(percent);
    }

    public void setSpeed(String speedStr) {
        // Any string other than "1" or "1/2" becomes "1/4". A null speedStr throws on equals.
        if (speedStr.equals("1")) {
            this.currentSpeed = "1";
            this.speedButton.setImageResource(R.drawable.player_console_normal_speed);
        }
        else if (speedStr.equals("1/2")) {
            this.currentSpeed = "1/2";
            this.speedButton.setImageResource(R.drawable.player_console_half_speed);
        }
        else {
            this.currentSpeed = "1/4";
            this.speedButton.setImageResource(R.drawable.player_console_quater_speed);
        }
    }

    public void setShowAsPlay() {
        this.playButton.setImageResource(R.drawable.player_console_play);
    }

    public void setShowAsPause() {
        this.playButton.setImageResource(R.drawable.player_console_pause);
    }

    public void clear() {
        // Resets the icon to pause and the speed to 1 without changing isPlaying or notifying the
        // delegate.
        this.playButton.setImageResource(R.drawable.player_console_pause);
        this.setSpeed("1");
    }

    private int dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 12 dp at density 2.75 gives 33 + 0.5, truncated to 33.
        return (int) (dp * scale + 0.5f);
    }
}
