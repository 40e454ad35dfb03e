/*
 * Shows five statistics pages in a swipeable pager that opens on the last page. onCreate inflates
 * the layout and then runs setupActivity. setupActivity fills fragmentList with one new instance
 * of each statistics fragment and attaches an inner FragmentPagerAdapter. That adapter reads the
 * list for both its items and its count, so the list must be full before the adapter is attached.
 * connectOutlets binds the pager, and also the overall layout that atSecondFragmentAddDayLayout
 * later adds views to.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.Activities.LogicalActivities.LevelOneLogicActivity;
import com.valsario.prayertimes.Display.StatisticsFifthFragment;
import com.valsario.prayertimes.Display.StatisticsFirstFragment;
import com.valsario.prayertimes.Display.StatisticsFourthFragment;
import com.valsario.prayertimes.Display.StatisticsSecondFragment;
import com.valsario.prayertimes.Display.StatisticsThirdFragment;
import com.valsario.prayertimes.R;

import java.util.ArrayList;

public class StatisticsViewActivity extends LevelOneLogicActivity {
    private ViewPager statisticsViewPager;
    /**
     * Holds the pages in display order, where index 0 is the leftmost page; the adapter serves
     * positions straight from this list.
     */
    private ArrayList<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_view_activity);
        setupActivity();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        fragmentList = new ArrayList<>();

        StatisticsFirstFragment sFF = StatisticsFirstFragment.newInstance();
        StatisticsSecondFragment sSF = StatisticsSecondFragment.newInstance();
        StatisticsThirdFragment sTF = StatisticsThirdFragment.newInstance();
        StatisticsFourthFragment sFoF = StatisticsFourthFragment.newInstance();
        StatisticsFifthFragment sfF = StatisticsFifthFragment.newInstance();

        fragmentList.add(sFF);
        fragmentList.add(sSF);
        fragmentList.add(sTF);
        fragmentList.add(sFoF);
        fragmentList.add(sfF);

        FragmentManager fm = getSupportFragmentManager();
        // statisticsViewPager must already be bound by connectOutlets at this point, or setAdapter
        // is called on null.
        statisticsViewPager.setAdapter(new MyFragmentPagerAdapter(fm));
        // With five pages this selects index 4, so the pager starts on the last fragment and
        // earlier ones are reached by swiping back.
        statisticsViewPager.setCurrentItem(fragmentList.size() - 1);
    }

    @Override
    protected void connectOutlets() {
        overallLayout = (RelativeLayout) findViewById(R.id.statistics_view_overall_layout);

        statisticsViewPager = (ViewPager) findViewById(R.id.statistics_viewpager);
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        super.setTopBarLeftButtonAction();
        ImageView imageView = (ImageView) findViewById(R.id.statistics_section_view_back_arrow_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * FragmentPagerAdapter asks getItem for a position only when the fragment manager holds no
     * fragment for it yet, and this returns the prebuilt instance rather than creating one.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Adds the given layout as a child of overallLayout, the root bound in connectOutlets, rather
     * than inside any pager page.
     */
    public void atSecondFragmentAddDayLayout(RelativeLayout rl) {
        overallLayout.addView(rl);
    }


}
