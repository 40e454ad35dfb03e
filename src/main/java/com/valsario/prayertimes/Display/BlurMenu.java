/*
 * Full-screen menu that inflates main_menu into itself and exposes its close button and six
 * navigation buttons as public fields for callers to attach listeners to. Only the one-argument
 * constructor calls setupMenu. With the XML constructors, every button field stays null until
 * setupMenu is called.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.R;

public class BlurMenu extends RelativeLayout{

    public ImageButton closeButton;
    public ImageButton timeButton;
    public ImageButton directionButton;
    public ImageButton mosqueButton;
    public ImageButton quranButton;
    public ImageButton calendarButton;
    public ImageButton settingsButton;

    private Context menuContext;

    public BlurMenu(Context context) {
        super(context);
        menuContext = context;
        setupMenu();
    }

    public BlurMenu(Context context, AttributeSet attrs, int fieldEnabledResID){
        super(context, attrs, fieldEnabledResID);
        menuContext = context;
    }

    public BlurMenu(Context context, AttributeSet attrs){
        super(context, attrs);
        menuContext = context;
    }

    /**
     * Calling this twice inflates the layout a second time, and the lookups then return the first
     * matching views.
     */
    public void setupMenu() {

        inflate(getContext(), R.layout.main_menu, this);

        timeButton = (ImageButton)findViewById(R.id.menu_button_time);
        directionButton = (ImageButton)findViewById(R.id.menu_button_direction);
        mosqueButton = (ImageButton)findViewById(R.id.menu_button_mosque);
        quranButton = (ImageButton)findViewById(R.id.menu_button_quran);
        calendarButton = (ImageButton)findViewById(R.id.menu_button_calendar);
        settingsButton = (ImageButton)findViewById(R.id.menu_button_settings);
        closeButton = (ImageButton)findViewById(R.id.menu_close_button);


    }

}
