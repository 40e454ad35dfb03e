/*
 * Wraps one calendar month in a fragment: create packs the year and month into the fragment's
 * arguments, and onCreateView reads them back to build a CalendarMonthView set to that month.
 */
package com.valsario.prayertimes.Display;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CalendarMonthFragment extends Fragment {

    public static String Calendar_Month_Fragment_Year = "calendar_year";
    public static String Calendar_Month_Fragment_Month = "calendar_month";

    /**
     * Keeping the values in arguments rather than fields lets the framework restore them when it
     * recreates the fragment.
     */
    public static CalendarMonthFragment create(int year, int month){
        CalendarMonthFragment fragment = new CalendarMonthFragment();

        Bundle args = new Bundle();
        args.putInt(CalendarMonthFragment.Calendar_Month_Fragment_Year, year);
        args.putInt(CalendarMonthFragment.Calendar_Month_Fragment_Month, month);

        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CalendarMonthView calendarMonthView = new CalendarMonthView(this.getContext());

        // Expects the arguments that create sets.
        Bundle args = this.getArguments();
        int year = args.getInt(CalendarMonthFragment.Calendar_Month_Fragment_Year);
        int month = args.getInt(CalendarMonthFragment.Calendar_Month_Fragment_Month);

        calendarMonthView.setMonth(year, month);

        return calendarMonthView;
    }
}
