/*
 * Lists the book's chapters from the SQLite database and lets the user open a chapter, open the
 * notes for a bookmarked section, or scrub through the list with a seek bar. setupActivity reads
 * the chapter rows once and builds the adapter, the row listeners and four slide animations.
 * onResume reloads the bookmark JSON and redraws the rows, so the row icons depend on that call.
 * Vertical drags in onTouch slide the top bar and the bottom seek bar out or back in, and shared
 * flags allow only one animation at a time. Dragging the seek bar scrolls the list and shows an
 * indicator, which a delayed Runnable hides again.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelThreeActivities.QuranNotesActivity;
import com.valsario.prayertimes.Activities.LevelTwoActivities.QuranSectionActivity;
import com.valsario.prayertimes.Activities.LogicalActivities.LevelOneLogicActivity;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuranViewActivity extends LevelOneLogicActivity implements View.OnTouchListener{
    private ListView chapterListView;

    private SQLiteHelper sHelper;
    private ArrayList<HashMap<String, String>> dataArray;

    /**
     * Bookmarks keyed by the 1-based chapter number as a string, each value a section number as a
     * string. It is set only by loadBookmark, so getView and the bookmark listener need onResume
     * to have run first.
     */
    private JSONObject bookmarkObject;
    private View.OnClickListener bookmarkListener;
    private View.OnClickListener playListener;

    private Typeface titleTypeface;

    private RelativeLayout topLayout;
    private RelativeLayout.LayoutParams topLayoutLP;

    /**
     * Hide/show state of the top bar. Hint becomes true only when the hide animation ends and
     * Display only when the show animation ends, and each animation's start clears the other flag,
     * so both are false while a slide runs.
     */
    private boolean topLayoutIsCompleteHint = false;
    private boolean topLayoutIsCompleteDisplay = true;
    /**
     * True from an animation's start until its end; every trigger in onTouch and onScroll checks
     * it, so a second slide cannot begin mid-animation.
     */
    private boolean animationPlaying = false;

    /**
     * Y of the touch that the next hide or show distance is measured from; set on ACTION_DOWN and
     * reset each time a drag starts an animation.
     */
    private float startY;
    private float tempX;
    private int differenceY;
    private SeekBar bottomSeekBar;
    private RelativeLayout indicateOverallLayout;
    private RelativeLayout indicateLayout;
    private ImageView indicateBackIV;
    private TextView indicateContentTV;
    private ImageView quran_prayer_alarm_back_button;
    private RelativeLayout seekBarLayout;
    private TranslateAnimation seekBarAnimHint, translateAnimHint;
    private TranslateAnimation translateAnimDisPlay, seekBarAnimDisplay;
    /**
     * Created with the activity on the main thread, so the posted runnable also runs there and may
     * touch views.
     */
    private Handler handler=new Handler();
    /**
     * Row the indicator's back button jumps to: the first visible row, saved when scrolling goes
     * idle and when the indicator is hidden.
     */
    private int theBackClickedPositon=0;
    /**
     * Posted 2 seconds after the user lets go of the seek bar; onStartTrackingTouch removes it, so
     * touching the bar again keeps the indicator up.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            indicateLayout.setVisibility(View.GONE);
            theBackClickedPositon=chapterListView.getFirstVisiblePosition();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quran_view_activity);
        setupActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bookmarks are reread on every resume and the rows redrawn, while the chapter rows
        // themselves are read only once in setupActivity.
        loadBookmark();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        activityNumber = 4;
        activityName = "Quran_Chapters_Page";

        // Loaded once here and applied to every row's title in getView.
        titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/PDMS_Saleem_QuranFont_shipped.ttf");

        sHelper = new SQLiteHelper(this);
        sHelper.openDB();

        dataArray = sHelper.getChapters(0);

        // The database is closed right after the read; dataArray holds the rows for the rest of
        // the activity's life.
        sHelper.closeDB();

        bookmarkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the 0-based row position set in getView, and the bookmark key is that
                // position plus 1, so row 2 looks up key "3".
                Integer positionPressed = (Integer)v.getTag();
                Log.v("bookmark", String.valueOf(positionPressed));

                // Rows without a bookmark do nothing. With a stored value of "7", row 2 opens the
                // notes for chapter 3, section 7.
                if (!bookmarkObject.isNull(String.valueOf(positionPressed + 1))) {

                    try {
                        String sNumStr = bookmarkObject.getString(String.valueOf(positionPressed + 1));

                        Integer sNum = Integer.valueOf(sNumStr);

                        showNotes(positionPressed, sNum);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Play button listener
        playListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer positionPressed = (Integer)v.getTag();

                Log.v("play chapter", String.valueOf(positionPressed));

            }
        };


        SimpleAdapter simpleAdapter = new SimpleAdapter(this,
                dataArray,
                R.layout.quran_view_chapter_cell,
                new String[] {"name", "name_local", "section_count"},
                new int[] {R.id.quran_chapter_cell_chapter_title_label, R.id.quran_chapter_cell_chapter_subtitle_label, R.id.quran_chapter_cell_section_count_label}) {

            @Override public View getView(int position, View convertView, ViewGroup parent)
            {
                View v;

                if (position == 0) {
                    v = View.inflate(QuranViewActivity.this, R.layout.quran_view_chapter_cell_position_0, null);

                    TextView titleLabel = (TextView) v.findViewById(R.id.quran_chapter_cell_chapter_title_label);
                    TextView subtitleLabel = (TextView) v.findViewById(R.id.quran_chapter_cell_chapter_subtitle_label);
                    TextView countLabel = (TextView) v.findViewById(R.id.quran_chapter_cell_section_count_label);

                    HashMap<String, String> map = dataArray.get(0);

                    titleLabel.setText(map.get("name"));
                    subtitleLabel.setText(map.get("name_local"));
                    countLabel.setText(map.get("section_count"));
                } else {

                    v = super.getView(position, convertView, parent);
                }

                ImageButton bookmarkButton = (ImageButton) v.findViewById(R.id.quran_chapter_cell_bookmark_button);

                bookmarkButton.setTag(position);
                bookmarkButton.setOnClickListener(bookmarkListener);

                int imgId;

                if (!bookmarkObject.isNull(String.valueOf(position + 1))) {
                    imgId = R.drawable.bookmark_check;
                } else {
                    imgId = R.drawable.bookmark_uncheck;
                }

                if (Build.VERSION.SDK_INT < 21) {
                    bookmarkButton.setImageDrawable(getResources().getDrawable(imgId));
                } else {
                    bookmarkButton.setImageDrawable(getResources().getDrawable(imgId, null));
                }


                ImageButton playButton = (ImageButton) v.findViewById(R.id.quran_chapter_cell_play_button);
                playButton.setTag(position);
                playButton.setOnClickListener(playListener);


                TextView chapterNumberLabel = (TextView) v.findViewById(R.id.quran_chapter_cell_chapter_number_label);
                chapterNumberLabel.setText(String.valueOf(position + 1));


                TextView titleTV = (TextView) v.findViewById(R.id.quran_chapter_cell_chapter_title_label);
                titleTV.setTypeface(titleTypeface);
                titleTV.setTextSize(40);


                return v;
            }
        };

// Using BaseAdapter to achieve customized dataArray source and interface
        BaseAdapter bAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
//This dataSource is the source from the dataBase
                return dataArray.size();
            }

            // Row 0 gets its own layout. The two view types keep the layouts in separate recycling
            // pools, so a recycled view is handed back only to a row of the same kind.
            @Override
            public int getItemViewType(int position) {
                return (position==0)? 0:1;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            // getItem and getItemId carry no data; the item click listener works from the position
            // and dataArray instead.
            @Override
            public Object getItem(int position) {

                return null;
            }

            @Override
            public long getItemId(int position) {

                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v;
                // Row 0 is inflated fresh every time, even when a recycled view is offered. Other
                // rows reuse convertView when one is given, so every field below is set again to
                // overwrite the previous row's values.
                if (convertView==null){
                    if(position==0) {
                        v = View.inflate(QuranViewActivity.this, R.layout.quran_view_chapter_cell_position_0, null);
                    }else{
                        v = View.inflate(QuranViewActivity.this, R.layout.quran_view_chapter_cell,null);
                    }
                }else{
                    if(position==0){
                        v = View.inflate(QuranViewActivity.this, R.layout.quran_view_chapter_cell_position_0, null);
                    }else{
                        v = convertView;
                    }
                }

                TextView titleLabel = (TextView) v.findViewById(R.id.quran_chapter_cell_chapter_title_label);
                TextView subtitleLabel = (TextView) v.findViewById(R.id.quran_chapter_cell_chapter_subtitle_label);
                TextView countLabel = (TextView) v.findViewById(R.id.quran_chapter_cell_section_count_label);

                // Each row maps to the same index in dataArray, using the keys that the item click
                // listener also reads.
                HashMap<String, String> map = dataArray.get(position);

                titleLabel.setText(map.get("name"));
                subtitleLabel.setText(map.get("name_local"));
                countLabel.setText(map.get("section_count"));

                ImageButton bookmarkButton = (ImageButton) v.findViewById(R.id.quran_chapter_cell_bookmark_button);

                bookmarkButton.setTag(position);
                bookmarkButton.setOnClickListener(bookmarkListener);

                int imgId;

                // The icon shows whether the 1-based chapter number has a bookmark. The else
                // branch matters because a reused view may still carry the previous row's checked
                // icon.
                if (!bookmarkObject.isNull(String.valueOf(position + 1))) {
                    imgId = R.drawable.bookmark_check;
                } else {
                    imgId = R.drawable.bookmark_uncheck;
                }

                // The getDrawable overload that takes a theme exists only from API 21, so older
                // devices use the one-argument form.
                if (Build.VERSION.SDK_INT < 21) {
                    bookmarkButton.setImageDrawable(getResources().getDrawable(imgId));
                } else {
                    bookmarkButton.setImageDrawable(getResources().getDrawable(imgId, null));
                }


                ImageButton playButton = (ImageButton) v.findViewById(R.id.quran_chapter_cell_play_button);
                playButton.setTag(position);
                playButton.setOnClickListener(playListener);


                // The number shown is position + 1, so row 0 reads as chapter 1.
                TextView chapterNumberLabel = (TextView) v.findViewById(R.id.quran_chapter_cell_chapter_number_label);
                chapterNumberLabel.setText(String.valueOf(position + 1));

                titleLabel.setTypeface(titleTypeface);
                titleLabel.setTextSize(40);

                return v;
            }
        };


        // loadBookmark casts the list's adapter to BaseAdapter to refresh the rows, and this
        // adapter satisfies that cast.
        chapterListView.setAdapter(bAdapter);
        chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("click quran cell", String.valueOf(position));

                Intent it = new Intent(QuranViewActivity.this, QuranSectionActivity.class);

                // chapter_number is sent here as the 0-based row index, whereas showNotes sends
                // the 1-based number.
                it.putExtra("chapter_number", position);

                String chapterName = dataArray.get(position).get("name_local");
                it.putExtra("chapter_name", chapterName);

                startActivity(it);
            }
        });
        chapterListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Records the first visible row once the list stops, so the indicator's back
                // button can return here after a seek-bar jump.
                if(scrollState ==SCROLL_STATE_IDLE){
                    theBackClickedPositon=chapterListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling back to the top brings a hidden bar back without any drag gesture.
                if ((firstVisibleItem == 0)
                        && (!animationPlaying)
                        && (topLayoutIsCompleteHint)) {
                    topLayout.startAnimation(translateAnimDisPlay);
                    seekBarLayout.startAnimation(seekBarAnimDisplay);
                }
// this is used to send the seekbar changes according to the scroll distance
                int i=(int)((float)firstVisibleItem/(totalItemCount-visibleItemCount)*100.0f+0.5);
                // Progress is the first visible row as a percentage of the last possible first-row
                // index, rounded. For example, 20 rows with 5 visible and row 3 first gives
                // 3/15*100 + 0.5 = 20.5, cast to 20. When every row fits on screen, the float 0/0
                // is NaN, which casts to 0.
                bottomSeekBar.setProgress(i);

            }
        });
        chapterListView.setOnTouchListener(this);

//The Hint Function
        translateAnimHint = new TranslateAnimation(0, 0, 0, -dp2px(62));
        // Slides the top bar up by 62dp over half a second; setFillAfter holds it at the end
        // position until onAnimationEnd hides it.
        translateAnimHint.setDuration(500);
        translateAnimHint.setFillAfter(true);
        translateAnimHint.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationPlaying = true;
                topLayoutIsCompleteDisplay = false;

                // The seek-bar indicator is hidden as soon as the bar starts to leave.
                if (indicateLayout.getVisibility()==View.VISIBLE){
                    indicateLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                // After the slide, the bar and the indicator container are set to GONE and made
                // unclickable so they stop taking taps. quran_prayer_alarm_back_button must
                // already have been set by setTopBarLeftButtonAction.
                topLayout.setVisibility(View.GONE);
                indicateOverallLayout.setVisibility(View.GONE);
                indicateLayout.setClickable(false);
                topLayout.setClickable(false);
                quran_prayer_alarm_back_button.setClickable(false);

                topLayoutIsCompleteHint = true;
                animationPlaying = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

// The SeekBar Animation
        seekBarAnimHint=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
        // RELATIVE_TO_SELF with Y going from 0 to 1 slides the seek-bar layout down by its own
        // height. It has no listener and relies on the top bar's animation for the flags.
        seekBarAnimHint.setDuration(500);
        seekBarAnimHint.setFillAfter(true);

//The Display Function
        translateAnimDisPlay = new TranslateAnimation(0, 0, -dp2px(62), 0);
        // The reverse slide, from 62dp above back to the resting place; its listener restores
        // visibility and clickability at the end.
        translateAnimDisPlay.setDuration(500);
        translateAnimDisPlay.setFillAfter(true);
        translateAnimDisPlay.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationPlaying = true;
                // Clearing Hint at the start, together with animationPlaying, stops onScroll and
                // onTouch from restarting this slide while it runs.
                topLayoutIsCompleteHint = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                topLayout.setVisibility(View.VISIBLE);
                indicateOverallLayout.setVisibility(View.VISIBLE);
                indicateLayout.setClickable(true);
                topLayout.setClickable(true);
                quran_prayer_alarm_back_button.setClickable(true);
                animationPlaying = false;
                topLayoutIsCompleteDisplay = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


// The SeekBar Animation
        seekBarAnimDisplay=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);
        // Slides the seek bar back up from one own height below its place.
        seekBarAnimDisplay.setDuration(500);
        seekBarAnimDisplay.setFillAfter(true);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float Y = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startY = Y;
                break;
            case MotionEvent.ACTION_MOVE:

                // Moving the finger up (smaller Y) hides the bar, and moving it down shows it. At
                // density 2 the threshold dp2px(62) is 124px: from startY 800, reaching Y 670
                // (130px) hides the bar, and startY becomes 670, so the next toggle needs another
                // 124px from there.
                if (startY > Y) {
                    //hide
                    if ((!animationPlaying)
                            &&(topLayoutIsCompleteDisplay)
                            &&(startY - Y) >=dp2px(62)) {
                        topLayout.startAnimation(translateAnimHint);
                        seekBarLayout.startAnimation(seekBarAnimHint);
                        startY = Y;
                    }
                }else {
                    //display

                    if ((!animationPlaying)
                            && (topLayoutIsCompleteHint) && (Y-startY >dp2px(62))) {
                        topLayout.startAnimation(translateAnimDisPlay);
                        // The indicator container is made visible at once here and again in
                        // onAnimationEnd; the show path in onScroll leaves it to onAnimationEnd.
                        indicateOverallLayout.setVisibility(View.VISIBLE);
                        seekBarLayout.startAnimation(seekBarAnimDisplay);
                        startY = Y;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if(startY<Y){

                }

                break;
        }
        // Returning false lets the ListView still receive every event and scroll normally while
        // these thresholds are tracked.
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void connectOutlets() {

        // This override does not call super.connectOutlets(); overallLayout is not declared in
        // this class and is assigned here.
        overallLayout = (RelativeLayout) findViewById(R.id.quran_view_overall_layout);


        topLayout = (RelativeLayout) findViewById(R.id.quran_view_top_layout);

        chapterListView = (ListView) findViewById(R.id.quran_view_chapter_list);

//Indicate Part
        indicateOverallLayout=(RelativeLayout)findViewById(R.id.quran_indicate_overall_layout);
        indicateLayout=(RelativeLayout)findViewById(R.id.quran_view_activity_indicate_layout);
        indicateBackIV=(ImageView)findViewById(R.id.quran_view_activity_indicate_back_to_the_beginning);
        indicateContentTV=(TextView)findViewById(R.id.quran_view_activity_indicate_content_info);

        // The indicator starts hidden and appears only while the seek bar is being dragged.
        indicateLayout.setVisibility(View.GONE);
        indicateBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps back to the saved row, then sets the seek bar to that row as a percentage
                // of the row count, rounded: row 4 of 10 gives 40.5, stored as 40. This divides by
                // the row count, not by total minus visible as onScroll does.
                chapterListView.setSelection(theBackClickedPositon);
                int pro=(int)((float)theBackClickedPositon/ dataArray.size()*100.0f+0.5);
                bottomSeekBar.setProgress(pro);
                // The clamp runs after the jump, so it changes only the label and the saved row:
                // with 10 rows, a saved 9 becomes 7 and the label shows chapter 8.
                if (theBackClickedPositon>=dataArray.size()-1) {
                    theBackClickedPositon=dataArray.size()-3;
                }
                // The label names the row jumped to, numbered 1-based as that index + 1.
                indicateContentTV.setText("第"+(theBackClickedPositon+1)+"章: "+dataArray.get(theBackClickedPositon).get("name_local"));

            }
        });

// BottemSeekBar Part
        seekBarLayout=(RelativeLayout)findViewById(R.id.quran_view_activity_seek_bar_layout);
        bottomSeekBar=(SeekBar)findViewById(R.id.quran_view_activity_seek_bar);
        bottomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user move the list. setProgress calls from onScroll arrive
                // with fromUser false, so the two listeners do not feed each other.
                if (fromUser){
                    // Example: 10 rows at progress 45 gives row 4. The label then shows row 4 as
                    // chapter 5.
                    float pro=(progress/100.0f);
                    int i=(int)((dataArray.size()*pro));
                    // When the index reaches the last row or the row count, it is set 3 below the
                    // row count so dataArray.get(i) stays inside the list: 10 becomes 7.
                    if (i>=dataArray.size()-1){
                        i=dataArray.size()-3;
                    }
                    chapterListView.setSelection(i);

                    indicateContentTV.setText("第"+(i+1)+"章: "+dataArray.get(i).get("name_local"));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // A pending hide from an earlier release is cancelled so the indicator stays up
                // during this drag.
                handler.removeCallbacks(runnable);
                indicateLayout.setVisibility(View.VISIBLE);
                indicateLayout.setClickable(true);


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


                // Two seconds after release, the runnable hides the indicator and saves the first
                // visible row as the back target.
                handler.postDelayed(runnable,2000);

            }
        });
    }

    private void loadBookmark() {
        // Replaces the whole bookmark object, then redraws the rows so each getView recomputes its
        // icon from it.
        bookmarkObject = UserSettingsManager.getQuranBookmark(this);

        ((BaseAdapter)chapterListView.getAdapter()).notifyDataSetChanged();
    }


    /**
     * chapter is the 0-based row index: it is sent as chapter + 1 and also used directly to read
     * the name from dataArray.
     */
    private void showNotes(int chapter, int section) {
        Intent notesIntent = new Intent(this, QuranNotesActivity.class);

        notesIntent.putExtra("chapter_number", chapter + 1);
        notesIntent.putExtra("section_number", section);
        notesIntent.putExtra("chapter_name", dataArray.get(chapter).get("name_local"));

        startActivity(notesIntent);
    }


    /**
     * Sets the top-left back button to close the activity
     */
    @Override
    protected void setTopBarLeftButtonAction() {
        super.setTopBarLeftButtonAction();
        // This is the only place the field is assigned, and the hide and show animations toggle
        // its clickability.
        quran_prayer_alarm_back_button=(ImageView)findViewById(R.id.quran_section_view_back_arrow_image_view);
        quran_prayer_alarm_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }



    /**
     * Converts dp to px
     */
    public int dp2px(float dpValue){
        float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 62dp at density 3 is 186 + 0.5 = 186.5, cast to 186.
        return (int)(dpValue * scale + 0.5f);
    }

    /**
     * Get the visual Display Height
     */
    public int getScreenHeight(){
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        // Reads the default display's height in pixels through the older Display.getHeight call.
        int height=wm.getDefaultDisplay().getHeight();
        return height;
    }
}
