/*
 * A donation dialog that inflates its layout, marks one of six preset amount buttons as selected
 * and reports the chosen amount to the delegate on confirm. A typed amount takes precedence over
 * the preset. showAnimation and hideAnimation slide the view by one screen height and then fix its
 * position with setY, so the two calls alternate between an on-screen and an off-screen state.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class DonateAlertView extends LinearLayout {

    public DonateAlertViewDelegate delegate;

    private Button bigCloseButton;
    private Button moneyButton0;
    private Button moneyButton1;
    private Button moneyButton2;
    private Button moneyButton3;
    private Button moneyButton4;
    private Button moneyButton5;
    private EditText editText;
    private Button confirmButton;

    /**
     * Preset amount sent when no usable amount is typed; it starts at 1000 to match moneyButton0,
     * which is selected at start-up.
     */
    private int selectedMoney;
    /**
     * Distance the view slides, and the Y position where hideAnimation leaves it off-screen.
     */
    private float screenHeight;

    public DonateAlertView(Context context) {
        super(context);
        initialViews(context);
    }

    public DonateAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialViews(context);
    }

    private void initialViews(Context context) {
        // Inflating first is required, because every findViewById below looks inside the inflated
        // layout.
        inflate(context, R.layout.donate_buy_alert_layout, this);

        this.selectedMoney = 1000;

        // The context must be an Activity to read the display size.
        Display display = ((Activity) this.getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenHeight = size.y;

        this.bigCloseButton = (Button) this.findViewById(R.id.donate_alert_big_close_button);

        this.moneyButton0 = (Button) this.findViewById(R.id.donate_amount_button_0);
        this.moneyButton1 = (Button) this.findViewById(R.id.donate_amount_button_1);
        this.moneyButton2 = (Button) this.findViewById(R.id.donate_amount_button_2);
        this.moneyButton3 = (Button) this.findViewById(R.id.donate_amount_button_3);
        this.moneyButton4 = (Button) this.findViewById(R.id.donate_amount_button_4);
        this.moneyButton5 = (Button) this.findViewById(R.id.donate_amount_button_5);

        this.editText = (EditText) this.findViewById(R.id.donate_alert_money_edit_text);

        this.confirmButton = (Button) this.findViewById(R.id.donate_confirm_buy_button);

        // init
        this.selectView(this.moneyButton0);

        // Handlers
        this.bigCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide
                DonateAlertView.this.hideAnimation();
            }
        });

        // Each preset button stores its fixed amount and becomes the only selected button; the
        // amounts rise from 1000 to 100000.
        this.moneyButton0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DonateAlertView.this.selectedMoney = 1000;
                DonateAlertView.this.selectView((Button) v);
            }
        });

        this.moneyButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DonateAlertView.this.selectedMoney = 5000;
                DonateAlertView.this.selectView((Button) v);
            }
        });

        this.moneyButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DonateAlertView.this.selectedMoney = 10000;
                DonateAlertView.this.selectView((Button) v);
            }
        });

        this.moneyButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DonateAlertView.this.selectedMoney = 20000;
                DonateAlertView.this.selectView((Button) v);
            }
        });

        this.moneyButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DonateAlertView.this.selectedMoney = 50000;
                DonateAlertView.this.selectView((Button) v);
            }
        });

        this.moneyButton5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DonateAlertView.this.selectedMoney = 100000;
                DonateAlertView.this.selectView((Button) v);
            }
        });

        this.confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a delegate the tap does nothing.
                if (DonateAlertView.this.delegate != null) {
                    String moneyString = DonateAlertView.this.editText.getText().toString();

                    Log.i("a", String.valueOf(moneyString.length()));

                    if (moneyString != null && moneyString.length() > 0) {
                        // Typed text is multiplied by 100 and truncated, so "12.5" becomes 1250.
                        // Preset amounts are passed unscaled.
                        // A malformed amount such as "." is refused: no order is started.
                        float money;
                        try {
                            money = Float.parseFloat(moneyString) * 100;
                        } catch (NumberFormatException e) {
                            return;
                        }
                        int money100 = (int) money;
                        // A typed amount that truncates to zero or below falls back to the preset.
                        // For example, "0.004" gives 0.4, which truncates to 0, and "-3" gives
                        // -300.
                        if (money100 >= 0.01) {
                            DonateAlertView.this.delegate.donateAlertViewDidTapBuyWithMoney(money100);
                        } else {
                            DonateAlertView.this.delegate.donateAlertViewDidTapBuyWithMoney(DonateAlertView.this.selectedMoney);
                        }
                    } else {
                        DonateAlertView.this.delegate.donateAlertViewDidTapBuyWithMoney(DonateAlertView.this.selectedMoney);
                    }
                }
            }
        });
    }

    /**
     * Deselects all six buttons before selecting the given one, so only one shows as chosen.
     */
    private void selectView(Button button) {
        this.moneyButton0.setSelected(false);
        this.moneyButton1.setSelected(false);
        this.moneyButton2.setSelected(false);
        this.moneyButton3.setSelected(false);
        this.moneyButton4.setSelected(false);
        this.moneyButton5.setSelected(false);

        button.setSelected(true);
    }

    /**
     * Expects the view to rest at Y = screenHeight, where hideAnimation leaves it. The animation
     * only moves the drawing, so setY(0) on completion makes the new position real, and only then
     * does the dimmed modal background appear.
     */
    public void showAnimation() {
        TranslateAnimation translation = new TranslateAnimation(0, 0, 0, -this.screenHeight); // fromXDelta, toXDelta, fromYDelta, toYDelta
        translation.setDuration(300);
        translation.setFillEnabled(true);
        translation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DonateAlertView.this.setY(0);
                DonateAlertView.this.setBackgroundColor(getResources().getColor(R.color.modal_background_color));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(translation);
    }

    public void hideAnimation() {
        // The dim background is removed before sliding so it does not travel down with the panel.
        this.setBackgroundColor(getResources().getColor(R.color.transparent));

        TranslateAnimation translation = new TranslateAnimation(0, 0, 0, this.screenHeight); // fromXDelta, toXDelta, fromYDelta, toYDelta
        translation.setDuration(300);
        translation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Parks the view one screen height down, ready for the next showAnimation.
                // Clearing focus takes the cursor out of the amount field.
                DonateAlertView.this.setY(DonateAlertView.this.screenHeight);

                DonateAlertView.this.editText.clearFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.startAnimation(translation);
    }
}
