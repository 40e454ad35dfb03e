/*
 * Shows a calendar as a pager with one page per month counted from January 1970, plus a full-size
 * day view and a way to share a screenshot. onCreate sets the layout and then calls setupActivity.
 * setupActivity reads today's date and creates and attaches the hidden day view once. It then
 * wires the share button, installs the month adapter and jumps to the page for the current month.
 * connectOutlets must already have set overallLayout, shareButton and monthViewPager by then. Both
 * share paths save a screenshot with PassImageHelper and then open ShareImageActivity.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.Activities.LogicalActivities.LevelOneLogicActivity;
import com.valsario.prayertimes.Activities.ShareActivities.ShareImageActivity;
import com.valsario.prayertimes.Display.CalendarDayView;
import com.valsario.prayertimes.Display.CalendarMonthFragment;
import com.valsario.prayertimes.Modules.DateHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PassImageHelper;
import com.valsario.prayertimes.R;

import java.util.Calendar;

public class CalendarViewActivity extends LevelOneLogicActivity {

    private int currentYear;
    private int currentMonth;
    private int currentPageIndex = 1;

    private ViewPager monthViewPager;

    private CalendarDayView dayView;

    private ImageButton shareButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_view_activity);
        this.activityNumber = 5;
        setupActivity();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        setCurrentDate();


        // The day view is only created when none exists, so calling setupActivity again does not
        // add a second one to overallLayout.
        if (dayView == null) {
            dayView = new CalendarDayView(this);
            // The day view runs this when it asks to share, the same way as the top share button
            // below.
            dayView.shareRunnable = new Runnable() {
                @Override
                public void run() {
                    Bitmap screenshotBitmap = screenshot();
                    PassImageHelper.saveInstantScreenshot(CalendarViewActivity.this, screenshotBitmap);

                    //move to sharing activity
                    Intent shareIntent = new Intent(CalendarViewActivity.this, ShareImageActivity.class);
                    startActivity(shareIntent);
                }
            };

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            dayView.setLayoutParams(lp);
            // It fills the whole layout but starts invisible, so the month pager shows first.
            dayView.setVisibility(View.INVISIBLE);
            overallLayout.addView(dayView);
        }

        // shareButton must be set by connectOutlets before this point, or this line fails.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap screenshotBitmap = screenshot();
                PassImageHelper.saveInstantScreenshot(CalendarViewActivity.this, screenshotBitmap);

                //move to sharing activity
                Intent shareIntent = new Intent(CalendarViewActivity.this, ShareImageActivity.class);
                startActivity(shareIntent);
            }
        });


        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        FragmentPagerAdapter fAdapter = new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                int fromYear = 1970;
                int toYear = 2070;

                // Each page is one month, so the page index divided by 12 is the number of years
                // since 1970. For example, position 665 gives m = 55, so the year is 2025.
                int m = position / 12;
                System.out.println("~~~~~~~~~~~~ m:" + m + "    position:" + position);


                int cYear = fromYear + m;
                // Keeps the year within 1970 to 2070 whatever position the pager asks for.
                if(cYear > toYear){
                    cYear = toYear;
                }else if(cYear < 1970){
                    cYear = 1970;
                }

                // The remainder is a zero-based month, like Calendar.MONTH. For example, 665 % 12
                // = 5, which is June.
                int cMonth = position % 12;

                System.out.println("~~~~~~~~~~~~ y:" + cYear + "      m:" + cMonth);

                CalendarMonthFragment cmf = CalendarMonthFragment.create(cYear, cMonth);

                return cmf;
            }

            @Override
            public int getCount() {
                // 1200 pages cover 100 years of 12 months from January 1970.
                return 1200;
            }
        };
        monthViewPager.setAdapter(fAdapter);
        // Opens on today's month by using the same page mapping as getItem.
        monthViewPager.setCurrentItem(getMonthNumberForNow());
    }

    /**
     * connect all the outlets
     */
    @Override
    protected void connectOutlets() {

        overallLayout = (RelativeLayout) findViewById(R.id.calendar_view_overall_layout);
        shareButton = (ImageButton) findViewById(R.id.calendar_view_share_button);
        monthViewPager = (ViewPager) findViewById(R.id.calendar_view_view_pager);

    }

    /**
     * get the current date from system clock
     */
    private void setCurrentDate() {
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH);
        //set calendar day for now
        setMonth(currentYear, currentMonth);

    }

    private void setMonth(int year, int month) {
        int[] nM = DateHelper.getNextMonthNumbers(year, month);
        DateHelper.getNextMonthNumbers(nM[0], nM[1]);
    }

    /**
     * This is the inverse of getItem: (year - 1970) * 12 + zero-based month. For example, June
     * 2025 gives 55 * 12 + 5 = 665.
     */
    private int getMonthNumberForNow(){
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);

        int diff = (y - 1970) * 12;
        diff += m;
        return diff;
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        super.setTopBarLeftButtonAction();
        // The back arrow closes this activity.
        ImageView calendar_prayer_alarm_back_button = (ImageView) findViewById(R.id.calendar_section_view_back_arrow_image_view);
        calendar_prayer_alarm_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
