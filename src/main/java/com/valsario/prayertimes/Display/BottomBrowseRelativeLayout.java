/*
 * Inflates the bottom browse bar and relays its seek bar and buttons to one
 * BottomBrowseLayoutListener. The constructor only stores the Activity. getView builds the views,
 * binds the public fields and wires the handlers, so those fields are null until getView is
 * called. Button clicks reach the listener only when it is set. Seek-bar events call it directly,
 * so listener must be set before the user touches the bar.
 */
package com.valsario.prayertimes.Display;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsario.prayertimes.R;

public class BottomBrowseRelativeLayout implements View.OnClickListener{

    private Activity  activity;
    private View view;
    private ImageView backToBeginning;
    private ImageView lastSection;
    private ImageView nextSection;
    private ImageView quranCatalog;
    private ImageView quranCollect;

    private ImageView fontChangeBig;
    private ImageView fontChangeSmall;
    public TextView progressContentInfo;
    public SeekBar seekBar;

    public RelativeLayout bottomRelativeLayout;
    public RelativeLayout topRelativeLayout;


    public BottomBrowseLayoutListener listener;

    public BottomBrowseRelativeLayout(Context context) {
        // The cast means callers must pass an Activity context.
        this.activity = (Activity)context;
    }


    /**
     * Each call inflates a fresh view and rebinds every field, so handlers on views from an
     * earlier call stay attached to those old views.
     */
    public View getView() {

        view = View.inflate(activity, R.layout.bottom_browse_relative_layout, null);

        progressContentInfo = (TextView)view.findViewById(R.id.content_info);

        bottomRelativeLayout = (RelativeLayout)view.findViewById(R.id.bottom_relative_layout);
        topRelativeLayout = (RelativeLayout)view.findViewById(R.id.top_relative_layout);
        // Starts hidden; callers show it through the public field.
        topRelativeLayout.setVisibility(View.INVISIBLE);

        backToBeginning = (ImageView)view.findViewById(R.id.back_to_the_beginning);
        lastSection = (ImageView)view.findViewById(R.id.left_last_section_button);
        nextSection = (ImageView)view.findViewById(R.id.right_next_section_button);
        quranCatalog = (ImageView)view.findViewById(R.id.quran_catalog);
        fontChangeBig = (ImageView)view.findViewById(R.id.font_change_big);
        fontChangeSmall = (ImageView)view.findViewById(R.id.font_change_small);

        backToBeginning.setOnClickListener(this);
        lastSection.setOnClickListener(this);
        nextSection.setOnClickListener(this);
        quranCatalog.setOnClickListener(this);
        fontChangeBig.setOnClickListener(this);
        fontChangeSmall.setOnClickListener(this);


        seekBar = (SeekBar)view.findViewById(R.id.bottom_browser_seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // No null check here, unlike onClick, so a drag with no listener throws
                // NullPointerException.
                listener.onProgressChanged(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch();
            }
        });

        return  view;
    }


    @Override
    public void onClick(View v) {

        // The view id picks the callback; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.left_last_section_button:
                if (listener!=null) {
                    listener.theLastButtonClicked();
                }
                break;
            case R.id.right_next_section_button:
                if (listener!=null) {
                    listener.theNextButtonClicked();
                }
                break;
            case R.id.quran_catalog:
                if (listener!=null) {
                    listener.theQuranCatalogButtonClicked();
                }
                break;
            case R.id.font_change_big:
                if (listener!=null) {
                    listener.theFontChangeBigButtonClicked();
                }
                break;
            case R.id.font_change_small:
                if (listener!=null) {
                    listener.theFontChangeSmallButtonClicked();
                }
                break;
            case R.id.back_to_the_beginning:
                if (listener!=null) {
                    listener.theBackToBeginningButtonClicked();
                }
                break;
        }

    }
}
