/*
 * Hosts the life page, where a segmented control switches one container between a mosque page and
 * a dictionary page. connectLayouts finds the views and puts a mosque page into
 * R.id.replace_fragment. bindActions then wires the two radio buttons to showFragment, which in
 * one transaction hides whichever pages exist and adds or shows the chosen one, so each page is
 * built once and keeps its state while hidden. The mosqueFragment field is shared by
 * connectLayouts, showFragment and hideFragment, while dictionaryFragment is only created on first
 * use. The mosque tab makes the search button visible and the dictionary tab hides it; a tap on it
 * is forwarded to a MosqueSearchDelegate.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.LevelOneFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.FragmentPagerAdapter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.MosqueSearchDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class LifeFragment extends LevelOneFragment {

    private ViewPager viewPager;
    private RadioButton tabDictRadio;
    private RadioButton tabMosqueRadio;
    private SegmentedGroup segmentedGroup;
    private ImageButton mainBtn;
    private ImageButton mosqueSearchIb;
    /**
     * Set in onCreateView to a fresh MosqueFragment that this class never adds to a transaction;
     * this works because MosqueFragment.search uses only the activity passed to it.
     */
    private MosqueSearchDelegate mosqueSearchDelegate;
    /**
     * Created in connectLayouts and reused by showFragment, which shows this instance when it is
     * non-null instead of adding another one.
     */
    private MosqueFragment mosqueFragment;
    /**
     * Null until the dictionary tab is first chosen; hideFragment skips it while it is null.
     */
    private DictionaryFragment dictionaryFragment;

    /**
     * Page indexes for showFragment, matching the order in which setupViewPager adds pages:
     * dictionary at position 0, mosque at 1.
     */
    private static final int FRAGMENT_DICTIONARY = 0;
    private static final int FRAGMENT_MOSQUE = 1;

    public LifeFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass call comes first; overallView, returned below, is an inherited field that
        // this class never assigns.
        super.onCreateView(inflater, container, savedInstanceState);
        activityName = "Life_Page";
        this.mosqueSearchDelegate = new MosqueFragment();
        return overallView;
    }


    /**
     * Pager adapter backed by a list in insertion order: getItem(i) returns the i-th added
     * fragment and getCount returns the list size, so a position outside 0..size-1 makes getItem
     * throw IndexOutOfBoundsException.
     */
    private static class MyAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        private void addFragment(Fragment newFragment) {
            this.mFragments.add(newFragment);
        }


        @Override
        public Fragment getItem(int position) {
            return this.mFragments.get(position);
        }

        @Override
        public int getCount() {
            return this.mFragments.size();
        }

    }

    /**
     * Adds the dictionary page before the mosque page so pager positions line up with
     * FRAGMENT_DICTIONARY (0) and FRAGMENT_MOSQUE (1).
     */
    private void setupViewPager(ViewPager viewPager) {
        MyAdapter adapter = new MyAdapter(getFragmentManager());
        adapter.addFragment(new DictionaryFragment());
        adapter.addFragment(new MosqueFragment());
        viewPager.setAdapter(adapter);
    }


    @Override
    public void connectLayouts() {
        super.connectLayouts();
        this.viewPager = (ViewPager) this.overallView.findViewById(R.id.level_one_fragment_life_viewPager);
        this.mainBtn = (ImageButton) this.overallView.findViewById(R.id.level_one_fragment_life_main_menu_button);
        this.segmentedGroup = (SegmentedGroup)this.overallView.findViewById(R.id.mosque_and_dict_segment_control);
        this.tabDictRadio = (RadioButton)this.overallView.findViewById(R.id.mosque_and_dict_dict_radio_button);
        this.tabMosqueRadio = (RadioButton)this.overallView.findViewById(R.id.mosque_and_dict_mosque_radio_button);
        this.mosqueSearchIb = (ImageButton)this.overallView.findViewById(R.id.mosque_search_ib);

        // Opens on the mosque page, built with the same "type" argument as in showFragment, and
        // kept in mosqueFragment so that showFragment hides and shows this same page.
        Fragment fragment = this.mosqueFragment = new MosqueFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type","mosque");
        fragment.setArguments(bundle);
        // closeDrawer is posted on the calling thread's looper to run 150 ms later instead of
        // being called directly, so it runs only after this method has returned.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                closeDrawer();
            }
        }, 150);

        FragmentManager fragmentM=getFragmentManager();
        FragmentTransaction transaction=fragmentM.beginTransaction();
        // replace removes any fragment already in the container before adding the mosque page, and
        // commit schedules the change rather than applying it at once.
        transaction.replace(R.id.replace_fragment,fragment);
        transaction.commit();

    }

    @Override
    public void bindActions() {
        super.bindActions();
        this.mainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        // Each tab listener checks its segment explicitly and sets the search button's visibility
        // before switching pages, since search belongs only to the mosque page.
        this.tabMosqueRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LifeFragment.this.mosqueSearchIb.setVisibility(View.VISIBLE);
                LifeFragment.this.segmentedGroup.check(R.id.mosque_and_dict_mosque_radio_button);
                LifeFragment.this.showFragment(FRAGMENT_MOSQUE);
            }
        });

        this.tabDictRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LifeFragment.this.mosqueSearchIb.setVisibility(View.GONE);
                LifeFragment.this.segmentedGroup.check(R.id.mosque_and_dict_dict_radio_button);
                LifeFragment.this.showFragment(FRAGMENT_DICTIONARY);
            }
        });


        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The current activity is passed in because the delegate instance is never added to the
        // fragment manager here and has no activity of its own.
        this.mosqueSearchIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mosqueSearchDelegate != null) {
                    mosqueSearchDelegate.search(getActivity());
                }
            }
        });
    }

    /**
     * Everything happens in one transaction: hideFragment hides each existing page, then the
     * chosen page is either added on first use (with a "type" argument and a tag) or shown again.
     * Example: with only the mosque page present, FRAGMENT_DICTIONARY hides the mosque page and
     * adds a new dictionary page; a later FRAGMENT_MOSQUE hides both and shows the existing mosque
     * page. Any other value reaches default, which behaves like FRAGMENT_MOSQUE.
     */
    private void showFragment(int f) {

        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        hideFragment(transaction);
        switch (f) {
            case FRAGMENT_DICTIONARY:
                if (dictionaryFragment == null) {
                    dictionaryFragment = new DictionaryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type","dictionary");
                    dictionaryFragment.setArguments(bundle);
                    // Same delayed closeDrawer as in connectLayouts, scheduled only when the page
                    // is first created.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            closeDrawer();

                        }
                    }, 150);
                    transaction.add(R.id.replace_fragment,dictionaryFragment,"dictionary");
                } else {
                    transaction.show(dictionaryFragment);
                }
                break;
            case FRAGMENT_MOSQUE:
                if (this.mosqueFragment == null) {
                    this.mosqueFragment = new MosqueFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type","mosque");
                    this.mosqueFragment.setArguments(bundle);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            closeDrawer();

                        }
                    }, 150);
                    transaction.add(R.id.replace_fragment,this.mosqueFragment,"mosque");

                } else {
                    transaction.show(this.mosqueFragment);
                }
                break;
            default:
                if (this.mosqueFragment == null) {
                    this.mosqueFragment = new MosqueFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type","mosque");
                    this.mosqueFragment.setArguments(bundle);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            closeDrawer();

                        }
                    }, 150);
                    transaction.add(R.id.replace_fragment,this.mosqueFragment,"mosque");

                } else {
                    transaction.show(this.mosqueFragment);
                }
                break;
        }

        transaction.commit();

    }

    /**
     * The null checks are needed because dictionaryFragment is created lazily. Hiding keeps both
     * fragments and their views in the manager, so showFragment can show them again without
     * rebuilding them.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (dictionaryFragment != null) {
            transaction.hide(dictionaryFragment);
        }
        if (mosqueFragment != null) {
            transaction.hide(mosqueFragment);
        }

    }
}
