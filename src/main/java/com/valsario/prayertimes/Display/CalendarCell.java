/*
 * Calendar day cell: a horizontal-or-vertical LinearLayout that inflates calendar_cell and holds
 * three text labels for its top, middle and bottom lines. Only the one-argument constructor
 * inflates the layout. Cells built from XML stay empty, and their label fields remain null.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsario.prayertimes.R;

public class CalendarCell extends LinearLayout{

    private TextView topLabel;
    private TextView middleLabel;
    private TextView bottomLabel;

    public CalendarCell(Context context) {
        super(context);
        setupCell();
    }

    public CalendarCell(Context context, AttributeSet attrs, int fieldEnabledResID){
        super(context, attrs, fieldEnabledResID);
    }

    public CalendarCell(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    private void setupCell() {

        inflate(getContext(), R.layout.calendar_cell, this);

        topLabel = (TextView)findViewById(R.id.calendar_cell_top_label);
        middleLabel = (TextView)findViewById(R.id.calendar_cell_middle_label);
        bottomLabel = (TextView)findViewById(R.id.calendar_cell_bottom_label);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the same way as LinearLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }



}
