/*
 * Shows eight help pages in a swipeable pager with a row of eight indicator dots. connectOutlets
 * inflates every page up front into mList and hands the list to MyPagerAdapter, which adds and
 * removes those same view instances as pages come and go. A page-change listener calls selectView,
 * which greys every dot through initImageView and then blackens the dot for the current page. The
 * call with 0 at the end of setup marks the first page before any swipe.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsHelpActivity extends FunctionLogicActivity {

    private ViewPager mViewPager;
    private ImageView imageView, mImageView;
    private List<View> mList;
    /**
     * Indicator dot ids in page order; entry i is the dot for page i, so the array length must
     * stay equal to the number of pages in mList.
     */
    private int[] imageIds = { R.id.img1, R.id.img2, R.id.img3, R.id.img4,R.id.img5,R.id.img6,R.id.img7,R.id.img8};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_view_help);
        // SetUpActivity has a capitalised name and so does not override setupActivity; it only
        // forwards to the base setupActivity.
        SetUpActivity();
    }


    protected void SetUpActivity() {
        super.setupActivity();
    }


    @Override
    protected void connectOutlets() {
        overallLayout = (RelativeLayout) findViewById(R.id.settings_help_overall_layout);
        imageView = (ImageView) findViewById(R.id.settings_help_back_arrow_image_view);
        mViewPager = (ViewPager)findViewById(R.id.settings_view_help_viewPager);

        getLayoutInflater();
        // this = activity
        LayoutInflater mInflater = LayoutInflater.from(this);
        View view1 = mInflater.inflate(R.layout.settings_view_help_item,null);
        View view2 = mInflater.inflate(R.layout.settings_view_help_item1,null);
        View view3 = mInflater.inflate(R.layout.settings_view_help_item2,null);
        View view4 = mInflater.inflate(R.layout.settings_view_help_item3,null);
        View view5 = mInflater.inflate(R.layout.settings_view_help_item4,null);
        View view6 = mInflater.inflate(R.layout.settings_view_help_item5,null);
        View view7 = mInflater.inflate(R.layout.settings_view_help_item6,null);
        View view8 = mInflater.inflate(R.layout.settings_view_help_item7,null);


        mList = new ArrayList<View>();
        mList.add(view1);
        mList.add(view2);
        mList.add(view3);
        mList.add(view4);
        mList.add(view5);
        mList.add(view6);
        mList.add(view7);
        mList.add(view8);

        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs each time a new page becomes current and moves the black dot to it.
                selectView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Marks the dot for page 0, the page shown first, without waiting for a swipe.
        selectView(0);
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so a key matches a view
            // only when both are the same object.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same view from mList is removed so that it has no parent when the pager later
            // re-adds it, since a view can be attached to only one parent at a time.
            container.removeView(mList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the pre-inflated page and returns that view as the page key.
            container.addView(mList.get(position));
            return mList.get(position);
        }

    }

    private void selectView(int t) {
        // Every dot is reset to gray first, so at most one dot is black afterwards; moving from
        // page 2 to page 5 greys dot 2 and blackens dot 5, and a position outside 0 to 7 matches
        // no case and leaves all dots gray.
        initImageView();
        switch (t) {
            case 0:
                mImageView = (ImageView) findViewById(imageIds[0]);
                mImageView.setImageResource(R.drawable.settings_help_viewpager_black);
                break;

            case 1:
                mImageView = (ImageView) findViewById(imageIds[1]);
                mImageView.setImageResource(R.drawable.settings_help_viewpager_black);
                break;

            case 2:
                mImageView = (ImageView) findViewById(imageIds[2]);
                mImageView.setImageResource(R.drawable.settings_help_viewpager_black);
                break;

            case 3:
                mImageView = (ImageView) findViewById(imageIds[3]);
                mImageView.setImageResource(R.drawable.settings_help_viewpager_black);
                break;

            case 4:
                mImageView = (ImageView) findViewById(imageIds[4]);
                mImageView.setImageResource(R.drawable.settings_help_viewpager_black);
                break;
            case 5:
                mImageView = (ImageView) findViewById(imageIds[5]);
                mImageView.setImageResource(R.drawable.settings_help_viewpager_black);
                break;
            case 6:
                mImageView = (ImageView) findViewById(imageIds[6]);
                mImageView.setImageResource(R.drawable.settings_help_viewpager_black);
                break;
            case 7:
                mImageView = (ImageView) findViewById(imageIds[7]);
                mImageView.setImageResource(R.drawable.settings_help_viewpager_black);
                break;
        }
    }

    public void initImageView() {
        for (int i = 0; i < imageIds.length; i++) {
            // Looks up each dot by id in the activity layout and sets it to the gray image; this
            // reuses the mImageView field as a scratch variable.
            mImageView = (ImageView) findViewById(imageIds[i]);
            mImageView.setImageResource(R.drawable.settings_help_viewpager_gray);
        }
    }
}
