/*
 * A ViewPager page that shows a three-column grid of menu buttons. The caller fills imageIcons and
 * iconNames with resource ids and sets fragmentIndex and mmfDelegate before the view is created.
 * The adapter inflates one button per entry. A tap passes the page index and position to the
 * delegate, then swaps the tapped icon for its pressed image from iconPressIcons on page 0 or
 * iconPressIconsTwo on page 1.
 */
package com.valsario.prayertimes.Display;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Modules.MainMenuFragmentDelegate;
import com.valsario.prayertimes.R;

public class MainMenuFragment extends Fragment
{
    private GridView menuGridView;
    public int fragmentIndex = 0;
    public MainMenuFragmentDelegate mmfDelegate;

    /**
     * Parallel arrays; the count comes from iconNames, so imageIcons must be at least as long.
     */
    public int[] imageIcons = new int[]{};
    public int[] iconNames = new int[]{};
    private ImageView mImageView;
    public TextView mTextView;
    private LayoutInflater mInflater;
    private int buttonHeight;
    float wid;

    /**
     * Indexed by grid position on page 0, so that page can hold at most six items before a tap
     * goes out of bounds.
     */
    public int[] iconPressIcons = new int[]
    {
            R.drawable.main_interface_view_button_time_press, R.drawable.main_interface_view_button_direction_press, R.drawable.main_interface_view_button_mosque_press, R.drawable.main_interface_view_button_quran_press, R.drawable.main_interface_view_button_calendar_press, R.drawable.main_interface_view_button_statistics_press
    };
    public int[] iconPressIconsTwo = new int[]
    {
            R.drawable.main_interface_view_button_settings_press, R.drawable.main_interface_view_button_ramadan_press
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        wid = displayMetrics.widthPixels;
        float hei = displayMetrics.heightPixels;
        System.out.println("hei =   " + hei);

        MyGirdViewAdapter adapter = new MyGirdViewAdapter();
        menuGridView = new GridView(getActivity());
        // The grid is a pager page, so it takes ViewPager layout params.
        android.support.v4.view.ViewPager.LayoutParams vlp = new android.support.v4.view.ViewPager.LayoutParams();
        menuGridView.setLayoutParams(vlp);
        menuGridView.setGravity(Gravity.CENTER);
        menuGridView.setNumColumns(3);
        menuGridView.setVerticalSpacing(40);
        menuGridView.setHorizontalSpacing(0);
        // A transparent selector hides the default highlight; pressed feedback comes from swapping
        // the image.
        menuGridView.setSelector(new ColorDrawable(0));
        menuGridView.setAdapter(adapter);
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Without a delegate a tap does nothing, not even the image swap.
                if (mmfDelegate != null)
                {
                    mmfDelegate.mainMenuFragmentDidSelectItem(fragmentIndex, position);
                    mImageView = ((ImageView) view.findViewById(R.id.main_menu_button_image_view));
                    // Any other page index leaves the image as it is.
                    if (fragmentIndex == 0)
                    {
                        mImageView.setImageResource(iconPressIcons[position]);
                    }
                    else if (fragmentIndex == 1)
                    {
                        mImageView.setImageResource(iconPressIconsTwo[position]);
                    }
                }

            }
        });
        return menuGridView;
    }

    class MyGirdViewAdapter extends BaseAdapter
    {
        public MyGirdViewAdapter()
        {
            // The inflater is stored on the fragment; the adapter is built in onCreateView, so a
            // context is available.
            mInflater = LayoutInflater.from(getContext());
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public int getCount()
        {
            return iconNames.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new view is inflated on every call and convertView is ignored.
            View buttonView = mInflater.inflate(R.layout.main_menu_button, null);
            RelativeLayout rl = (RelativeLayout) buttonView.findViewById(R.id.imageButton_layout);
            // Measuring with 0 (unspecified) gives the layout's natural height, which is recorded
            // in buttonHeight.
            rl.measure(0, 0);
            buttonHeight = rl.getMeasuredHeight();
            // A minimum width of a third of the screen fills the three columns, e.g. 1080 px gives
            // 360 per cell.
            rl.setMinimumWidth((int) wid / 3);

            mImageView = (ImageView) buttonView.findViewById(R.id.main_menu_button_image_view);
            mTextView = (TextView) buttonView.findViewById(R.id.main_menu_button_title_label);
            mImageView.setImageResource(imageIcons[position]);
            mTextView.setText(getResources().getString(iconNames[position]));

            return buttonView;
        }
    }
}
