/*
 * Shows one chapter of the Quran as a list of sections, and lets the reader browse chapters,
 * bookmark, share, open notes for, and play audio of a section. onCreate reads the chapter, builds
 * the helpers and the intro audio player, then calls setupActivity. setupActivity loads the rows
 * from SQLite, wires the per-row operation buttons, the list and scroll listeners, the hide/show
 * bar animations, the bottom browse bar callbacks and the wrapping chapter catalog. Every chapter
 * change (previous, next, catalog pick) replaces dataArray, updates chapterNumber, chapterName and
 * sectionCount, and then notifies the adapter. The row adapter reads dataArray on each call, so
 * replacing the list is enough for the change to show. Callbacks from the audio player view move
 * the list and colour the row being played.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelThreeActivities.QuranNotesActivity;
import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.Activities.ShareActivities.ShareTextImageActivity;
import com.valsario.prayertimes.Display.BottomBrowseLayoutListener;
import com.valsario.prayertimes.Display.BottomBrowseRelativeLayout;
import com.valsario.prayertimes.Display.Elements.QuranSectionAudioPlayerViewDelegate;
import com.valsario.prayertimes.Display.QuranSectionAudioPlayerView;
import com.valsario.prayertimes.Modules.CompletionHandler;
import com.valsario.prayertimes.Modules.ObjectsAnimationListener;
import com.valsario.prayertimes.Modules.ObjectsRunnable;
import com.valsario.prayertimes.Modules.QuranNotesChecker;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.Modules.TrackDataHelper;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the audio player view's delegate and the touch listener for the section list, so onTouch
 * drives hiding and showing the top and bottom bars.
 */
public class QuranSectionActivity extends FunctionLogicActivity implements QuranSectionAudioPlayerViewDelegate, View.OnTouchListener {

    /**
     * One-based chapter number, changed in place by the previous, next and catalog handlers. It is
     * boxed, so comparisons such as != 1 unbox it.
     */
    Integer chapterNumber;
    private String chapterName;

    /**
     * Saved bookmarks, read again in onResume and after every bookmark toggle. Each key is a
     * chapter number as a string and each value is a section number.
     */
    JSONObject bookmarkObject;

    private ListView sectionList;
    private TextView titleTextView;
    private ImageView backImageView;
    private RelativeLayout bottomOverallLayout;
    private View notClickView;

    /**
     * The operation panel opened last, so the item click handler can slide it out when another row
     * is tapped.
     */
    private RelativeLayout currentOperationLayout;

    /**
     * Row count of the current chapter, including the prepended row, passed to the player view so
     * it knows how many tracks there are.
     */
    private int sectionCount;

    /**
     * Row indices from the player callbacks, stored in fields because they are read later inside
     * posted runnables.
     */
    private int currentPlayingIndex;
    private int currentFinishIndex;

    private SQLiteHelper sHelper;
    private QuranNotesChecker notesChecker;

    /**
     * The two flags are true only once the bars are fully hidden or fully shown. Neither is true
     * while an animation runs, so a swipe in the middle of an animation does not start another
     * one.
     */
    private boolean topLayoutIsCompleteHint = false;
    private boolean topLayoutIsCompleteDisplay = true;
    private boolean animationPlaying = false;

    /**
     * Text sizes in sp for the row labels. onResume replaces them with saved values, onPause saves
     * them, and the font buttons change them in steps of 2.
     */
    private int titleTextSize = 40;
    private int subtitleTextSize = 20;

    private TranslateAnimation translateAnimHint;
    private TranslateAnimation translateAnimDisPlay;
    private TranslateAnimation seekBarAnimHint;
    private TranslateAnimation seekBarAnimDisplay;

    private BottomBrowseRelativeLayout bottomBrowseRL;

    private MediaPlayer audhubillahPlayer;

    private ArrayList<HashMap<String, String>> dataArray;

    private Typeface titleTypeface;
    private View.OnClickListener closeListener;
    private View.OnClickListener playListener;
    private View.OnClickListener bookmarkListener;
    private View.OnClickListener shareListener;
    private View.OnClickListener notesListener;

    private QuranSectionAudioPlayerView playView;

    private RelativeLayout scrollMenuLayout;
    private ListView scrollMenuListView;
    private TextView titleTVChaterNum;

    /**
     * Sizes for the chapter catalog rows. The row at midVisibleItemIndex is drawn taller and
     * larger, and normalItemHalfHeight is the cut-off used when snapping a row into place.
     */
    private int normalItemHeightDip = 40;
    private int midItemHeightDip = 80;
    private int normalItemTextSize = 15;
    private int midItemTextSize = 25;
    private int normalItemLeftPaddingDip = 60;
    private int midItemLeftPaddingDip = 55;
    private int normalItemHalfHeight = 20;

    /**
     * Child index, counted from the top visible row, that is styled as the selected middle row of
     * the catalog.
     */
    private int midVisibleItemIndex = 2;

    /**
     * Chapter names in chapter order. Its size is the last chapter number and the number of
     * entries the catalog repeats through.
     */
    ArrayList<String> scrollMenuDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quran_section_activity);

        Intent intent = getIntent();
        int cNum = intent.getIntExtra("chapter_number", 0);
        // The extra is zero-based, so a missing extra (default 0) opens chapter 1.
        chapterNumber = cNum + 1;

        chapterName = intent.getStringExtra("chapter_name");

        sHelper = new SQLiteHelper(this);
        notesChecker = new QuranNotesChecker(this);
        // Runs when the online notes check finishes. It records the chapter as updated, so later
        // notes taps for that chapter open notes straight away, and it opens the notes screen on
        // the UI thread.
        notesChecker.completionHandler = new CompletionHandler() {
            @Override
            public void taskComplete(Object[] objects) {
                final Integer cNum = (Integer) objects[0];
                final Integer sNum = (Integer) objects[1];

                UserSettingsManager.saveQuranNoteUpdate(QuranSectionActivity.this, cNum);

                runOnUiThread(new ObjectsRunnable(new Object[]{sNum}) {
                    @Override
                    public void run() {
                        showNotes(((Integer) objects[0]));
                    }
                });
            }
        };

        // Plays the short intro clip for chapter 1 before section audio. Playback starts from the
        // prepared listener, and the completion listener passes control to the section player.
        audhubillahPlayer = new MediaPlayer();
        audhubillahPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // When the intro ends, the list is unlocked and the section player starts at row 0 of the
        // chapter.
        audhubillahPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notClickView.setVisibility(View.GONE);
                notClickView.setClickable(false);
                showPlayView();
                playView.setChapterAndCount(chapterNumber, sectionCount);
                playView.playCurrentIndex(0);
            }
        });

        // setupActivity needs sHelper and notesChecker to exist, so it is called after they are
        // built.
        setupActivity();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("section", "resume");
        // Bookmarks are reloaded on every resume, so changes made on other screens show up in the
        // bookmark icons.
        loadBookmark();
        String fontSize = UserSettingsManager.getFontTextSize(this);
        // The saved value has the form "title=subtitle". For example, "40=20" gives a title size
        // of 40 and a subtitle size of 20.
        String[] fontSizeArray = fontSize.split("=");
        titleTextSize = Integer.valueOf(fontSizeArray[0]);
        subtitleTextSize = Integer.valueOf(fontSizeArray[1]);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping and resetting lets playAudhubillah reuse the same player on the next play, and
        // the blocking view is hidden so the list is not left locked.
        if (audhubillahPlayer != null) {
            try {
                audhubillahPlayer.stop();
                audhubillahPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notClickView.setVisibility(View.GONE);
        notClickView.setClickable(false);
        UserSettingsManager.saveFontTextSize(this, titleTextSize, subtitleTextSize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only here and set to null, so onPause skips it if it runs later.
        if (audhubillahPlayer != null) {
            audhubillahPlayer.release();
            audhubillahPlayer = null;
        }
    }

    @Override
    protected void setupActivity(){
        super.setupActivity();

        if (chapterNumber != null) {
            if (chapterNumber != null) {
                titleTVChaterNum.setText("第" + chapterNumber + "章");
            }
            if (chapterName != null) {
                titleTextView.setText(chapterName);
            }
            titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/PDMS_Saleem_QuranFont_shipped.ttf");

            // get the section info
            sHelper.openDB();
            // For every chapter except 1 and 9, the getTesmiSection row is placed at index 0. Row
            // N then stands for section N. In chapters 1 and 9, row N stands for section N + 1.
            // The share, bookmark, notes and bookmark-icon code all rely on this offset.
            dataArray = sHelper.getSection(chapterNumber, 0);
            if (chapterNumber.intValue() != 1 && chapterNumber.intValue() != 9) {
                HashMap<String, String> info = sHelper.getTesmiSection();
                dataArray.add(0, info);
            }

            scrollMenuDataList = sHelper.getAllName_cnFromChapters();
            sHelper.closeDB();

            // sectionCount counts the prepended row too. For example, a chapter with 7 sections
            // plus the prepended row gives 8.
            sectionCount = dataArray.size();

            // Each row button carries its row index as its tag, and its parent is the row's
            // operation panel. The listeners below use both.
            closeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer positionPressed = (Integer) v.getTag();
                    Log.v("operation", "close " + positionPressed);

                    RelativeLayout operationLayout = (RelativeLayout) v.getParent();
                    showOperationPanel(false, operationLayout, positionPressed);
                    // Marks that no panel is open, so the next row tap does not try to slide this
                    // one out again.
                    lastCellOperationViewHide = true;
                }
            };

            shareListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer positionPressed = (Integer) v.getTag();
                    Log.v("operation", "share " + positionPressed);

                    RelativeLayout operationLayout = (RelativeLayout) v.getParent();
                    showOperationPanel(false, operationLayout, positionPressed);
                    lastCellOperationViewHide = true;

                    int cNum;
                    int sNum;

                    // Maps the row to the chapter and section to share. In chapter 2, row 0 (the
                    // prepended row) shares chapter 1, section 1, and row 5 shares section 5. In
                    // chapter 9, row 5 shares section 6.
                    if ((chapterNumber != 1) && (chapterNumber != 9)) {
                        if (positionPressed == 0)
                        {
                            cNum = 1;
                            sNum = 1;
                        }
                        else
                        {
                            cNum = chapterNumber;
                            sNum = positionPressed;
                        }
                    } else
                        {
                        cNum = chapterNumber;
                        sNum = positionPressed + 1;
                        }

                    Intent shareIntent = new Intent(QuranSectionActivity.this, ShareTextImageActivity.class);
                    shareIntent.putExtra("chapter", cNum);
                    shareIntent.putExtra("section", sNum);
                    System.out.println("--------------------------chapter: " +cNum + "   section:" + String.valueOf(sNum) );
                    startActivity(shareIntent);
                }
            };

            bookmarkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer positionPressed = (Integer) v.getTag();
                    Log.v("operation", "bookmark " + positionPressed);

                    RelativeLayout operationLayout = (RelativeLayout) v.getParent();

                    // Turns the row into the section number stored in bookmarks. In chapter 1, row
                    // 0 is section 1. In chapter 3, row 4 is section 4.
                    int sNum;
                    if((chapterNumber == 1) || (chapterNumber == 9)) {
                        sNum = positionPressed+1;
                    }
                    else {
                        sNum = positionPressed;
                    }
                    setBookmark(sNum, operationLayout);

                }
            };

            notesListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer positionPressed = (Integer) v.getTag();
                    Log.v("operation", "notes " + positionPressed);

                    RelativeLayout operationLayout = (RelativeLayout) v.getParent();

                    showOperationPanel(false, operationLayout, positionPressed);
                    lastCellOperationViewHide = true;

                    int sNum;
                    if((chapterNumber == 1) || (chapterNumber == 9)) {
                        sNum = positionPressed + 1;
                    }
                    else {
                        sNum = positionPressed;
                    }

                    // If the notes for this chapter were already checked, or there is no network,
                    // notes open right away. Otherwise notesChecker checks online first and its
                    // completion handler opens the notes.
                    ArrayList<Integer> qNoteUpdateArr = UserSettingsManager.getCheckQuranNoteUpdate(QuranSectionActivity.this);
                    System.out.println("qNoteUpdateArr: " + qNoteUpdateArr);

                    if(qNoteUpdateArr.contains(chapterNumber)) {
                        System.out.println("qNoteUpdateArr contains");
                        if((chapterNumber == 1) || (chapterNumber == 9)) {
                            showNotes(positionPressed + 1);
                        }
                        else {
                            showNotes(positionPressed);
                        }
                    }
                    else {
                        System.out.println("qNoteUpdateArr not contains");

                        ConnectivityManager connManager  = (ConnectivityManager) QuranSectionActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                            System.out.println("-------------------quranSection00");
                            notesChecker.checkNotes(chapterNumber, sNum);
                        }
                        else {
                            if((chapterNumber == 1) || (chapterNumber == 9)) {
                                showNotes(positionPressed + 1);
                            }
                            else {
                                showNotes(positionPressed);
                            }
                        }
                    }
                }
            };

            playListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer positionPressed = (Integer) v.getTag();
                    Log.v("operation", "play " + positionPressed);

                    RelativeLayout operationLayout = (RelativeLayout) v.getParent();
                    showOperationPanel(false, operationLayout, positionPressed);

                    // Only row 0 of chapter 1 plays the intro clip first. The full-screen blocking
                    // view stops taps until the intro's completion listener hides it and starts
                    // the section player.
                    if ((chapterNumber == 1) && (positionPressed == 0)) {
                        playAudhubillah();
                        notClickView.setVisibility(View.VISIBLE);
                        notClickView.setClickable(true);
                    } else {
                        showPlayView();
                        playView.setChapterAndCount(chapterNumber, sectionCount);
                        // The row index is passed as the track index, so it includes the prepended
                        // row in chapters other than 1 and 9.
                        playView.playCurrentIndex(positionPressed);
                    }
                }
            };

            new SimpleAdapter(this, dataArray, R.layout.quran_section_cell, new String[]{"text", "text_local", "section_number"}, new int[]{R.id.quran_section_cell_title_label, R.id.quran_section_cell_subtitle_label, R.id.quran_section_cell_section_number_label}) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);

                    Button opCloseBtn = (Button) v.findViewById(R.id.quran_section_cell_operation_close_button);
                    opCloseBtn.setTag(position);
                    opCloseBtn.setOnClickListener(closeListener);

                    ImageButton opShareBtn = (ImageButton) v.findViewById(R.id.quran_section_cell_operation_share_button);
                    opShareBtn.setTag(position);
                    opShareBtn.setOnClickListener(shareListener);

                    ImageButton opBookmarkBtn = (ImageButton) v.findViewById(R.id.quran_section_cell_operation_bookmark_button);
                    opBookmarkBtn.setTag(position);
                    opBookmarkBtn.setOnClickListener(bookmarkListener);

                    ImageButton opNotesBtn = (ImageButton) v.findViewById(R.id.quran_section_cell_operation_notes_button);
                    opNotesBtn.setTag(position);
                    opNotesBtn.setOnClickListener(notesListener);

                    ImageButton opPlayBtn = (ImageButton) v.findViewById(R.id.quran_section_cell_operation_play_button);
                    opPlayBtn.setTag(position);
                    opPlayBtn.setOnClickListener(playListener);

                    TextView titleTV = (TextView) v.findViewById(R.id.quran_section_cell_title_label);
                    titleTV.setTypeface(titleTypeface);
                    titleTV.setTextSize(40);

                    return v;
                }
            };

            // The adapter reads dataArray on every call, not a list captured when it was made, so
            // the chapter handlers can replace the list and then call notifyDataSetChanged.
            BaseAdapter bAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return dataArray.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                // Row 0 uses its own layout, so it has its own view type. This keeps a recycled
                // row 0 view from being used for other rows, and the reverse.
                @Override
                public int getItemViewType(int position) {
                    if(position==0) {
                        return 0;
                    }
                    else {
                        return 1;
                    }
                }

                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v;

                    if (convertView == null) {
                        if(position==0){
                            v = View.inflate(QuranSectionActivity.this, R.layout.quran_section_cell_position_0, null);
                        }
                        else {
                            v = View.inflate(QuranSectionActivity.this, R.layout.quran_section_cell, null);
                        }
                    }
                    else {
                        // Row 0 is always inflated fresh, even when a view is offered for reuse.
                        // Other rows reuse the offered view.
                        if(position==0){
                            v = View.inflate(QuranSectionActivity.this, R.layout.quran_section_cell_position_0, null);
                        }
                        else {
                            v = convertView;
                        }
                    }

                    TextView titleLabel = (TextView) v.findViewById(R.id.quran_section_cell_title_label);
                    TextView subtitleLabel = (TextView) v.findViewById(R.id.quran_section_cell_subtitle_label);
                    TextView numberLabel = (TextView) v.findViewById(R.id.quran_section_cell_section_number_label);

                    HashMap<String, String> map = dataArray.get(position);
                    titleLabel.setText(map.get("text"));
                    subtitleLabel.setText(map.get("text_local"));
                    numberLabel.setText(map.get("section_number"));

                    // Tags are set again on every bind because recycled views move between rows,
                    // and the listeners rely on the tag for the row index.
                    Button opCloseBtn = (Button) v.findViewById(R.id.quran_section_cell_operation_close_button);
                    opCloseBtn.setTag(position);
                    opCloseBtn.setOnClickListener(closeListener);

                    ImageButton opShareBtn = (ImageButton) v.findViewById(R.id.quran_section_cell_operation_share_button);
                    opShareBtn.setTag(position);
                    opShareBtn.setOnClickListener(shareListener);

                    ImageButton opBookmarkBtn = (ImageButton) v.findViewById(R.id.quran_section_cell_operation_bookmark_button);
                    opBookmarkBtn.setTag(position);
                    opBookmarkBtn.setOnClickListener(bookmarkListener);

                    ImageButton opNotesBtn = (ImageButton) v.findViewById(R.id.quran_section_cell_operation_notes_button);
                    opNotesBtn.setTag(position);
                    opNotesBtn.setOnClickListener(notesListener);

                    ImageButton opPlayBtn = (ImageButton) v.findViewById(R.id.quran_section_cell_operation_play_button);
                    opPlayBtn.setTag(position);
                    opPlayBtn.setOnClickListener(playListener);

                    titleLabel.setTypeface(titleTypeface);
                    // Sizes come from the fields, so a font button followed by
                    // notifyDataSetChanged resizes every visible row.
                    titleLabel.setTextSize(titleTextSize);
                    subtitleLabel.setTextSize(subtitleTextSize);

                    return v;
                }
            };

            sectionList.setAdapter(bAdapter);

            // Tapping a row toggles its operation panel. When a panel is opened, a panel still
            // open on another row is slid out first, so only one panel stays open.
            sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RelativeLayout operationLayout = (RelativeLayout) view.findViewById(R.id.quran_section_cell_operation_layout);
                    Log.v("position 1", "position:"+position+"  current position:"+String.valueOf(currentPosition));
                    if (operationLayout.getVisibility() == View.INVISIBLE) {
                        if (currentPosition == null) {
                            Log.v("position 2", "position:"+position+"  current position:"+String.valueOf(currentPosition));
                            showOperationPanel(true, operationLayout, position);
                            lastCellOperationViewHide = false;
                        } else {
                            Log.v("position 3", "position:"+position+"  current position:"+String.valueOf(currentPosition));
                            // currentPosition is only cleared by the scroll handler.
                            // lastCellOperationViewHide stops a panel that was already closed from
                            // being animated out again.
                            if (position != currentPosition && !lastCellOperationViewHide) {
                                Log.v("position 4", "position:"+position+"  current position:"+String.valueOf(currentPosition));
                                showOperationPanel(false, currentOperationLayout, position);
                            }
                            showOperationPanel(true, operationLayout, position);
                            lastCellOperationViewHide = false;
                        }
                    } else {
                        Log.v("position 5", "position:"+position+"  current position:"+String.valueOf(currentPosition));
                        showOperationPanel(false, operationLayout, position);
                        lastCellOperationViewHide = true;
                    }
                }
            });

            sectionList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // When the user starts dragging the list, any open panel is slid out. The row
                    // view is looked up by position because the stored layout may have been
                    // recycled.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        Log.v("current position", String.valueOf(currentPosition));
                        if (currentPosition != null) {
                            Log.v("position 6", "current position:" + String.valueOf(currentPosition));
                            RelativeLayout l = (RelativeLayout) getViewByPosition(currentPosition, sectionList);
                            if (l != null) {
                                Log.v("position 7", "current position:" + String.valueOf(currentPosition));
                                RelativeLayout o = (RelativeLayout) l.findViewById(R.id.quran_section_cell_operation_layout);

                                showOperationPanel(false, o, currentPosition);
                                currentPosition = null;
                            }
                        }
                    }
                    else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                        // When scrolling stops, the first visible row is stored as the return
                        // point for the back-to-beginning button.
                        theBackClickedPositon = sectionList.getFirstVisiblePosition();
                    }
                }

               @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                   // Reaching the top of the list shows the bars again if they are fully hidden.
                   if (firstVisibleItem == 0 && !animationPlaying && topLayoutIsCompleteHint) {
                       topBarLayout.startAnimation(translateAnimDisPlay);

                       bottomOverallLayout.setVisibility(View.VISIBLE);
                       bottomBrowseRL.bottomRelativeLayout.startAnimation(seekBarAnimDisplay);
                   }
                   // Progress is the share of scrollable rows passed. For example, with 50 rows,
                   // 10 visible and row 20 first, 20 / 40 * 100 gives 50.
                   int pro=(int)((float)firstVisibleItem/(totalItemCount-visibleItemCount)*100);
                   bottomBrowseRL.seekBar.setProgress(pro);
                }
           });

            sectionList.setOnTouchListener(this);

            // Slides the top bar up by 62 dp and keeps it there, because fill-after is set. When
            // it ends, both bars are set to GONE and the back arrow stops taking clicks.
            translateAnimHint = new TranslateAnimation(0, 0, 0, -dp2px(62));
            translateAnimHint.setDuration(500);
            translateAnimHint.setFillAfter(true);
            translateAnimHint.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationPlaying = true;
                    topLayoutIsCompleteDisplay = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topBarLayout.setVisibility(View.GONE);
                    bottomOverallLayout.setVisibility(View.GONE);

                    topBarLayout.setClickable(false);
                    backImageView.setClickable(false);

                    topLayoutIsCompleteHint = true;
                    animationPlaying = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Moves the bottom bar down by its own height, which is why the values are relative to
            // the view itself.
            seekBarAnimHint=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1f);
            seekBarAnimHint.setDuration(500);
            seekBarAnimHint.setFillAfter(true);

            // Reverses the hide animation: the top bar returns from 62 dp above, and the bars
            // become visible and clickable again at the end. It also hides the browse bar's top
            // info layout when it starts.
            translateAnimDisPlay = new TranslateAnimation(0, 0, -dp2px(62), 0);
            translateAnimDisPlay.setDuration(500);
            translateAnimDisPlay.setFillAfter(true);
            translateAnimDisPlay.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationPlaying = true;
                    topLayoutIsCompleteHint = false;
                    if(bottomBrowseRL.topRelativeLayout.getVisibility()== View.VISIBLE){
                        bottomBrowseRL.topRelativeLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topBarLayout.setVisibility(View.VISIBLE);
                    bottomOverallLayout.setVisibility(View.VISIBLE);

                    topBarLayout.setClickable(true);
                    backImageView.setClickable(true);

                    animationPlaying = false;
                    topLayoutIsCompleteDisplay = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            seekBarAnimDisplay=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0);
            seekBarAnimDisplay.setDuration(500);
            seekBarAnimDisplay.setFillAfter(true);
            // Callbacks from the bottom browse bar. Each chapter change here runs the same steps
            // as setupActivity: load the rows, prepend the extra row, update the titles, then
            // notify the adapter.
            bottomBrowseRL.listener=new BottomBrowseLayoutListener() {
                @Override
                public void theBackToBeginningButtonClicked() {
                    // Jumps to the row stored when scrolling last stopped. Progress is rounded to
                    // the nearest whole number; for example, row 10 of 40 gives 25.5, which
                    // becomes 25.
                    sectionList.setSelection(theBackClickedPositon);
                    int pro = (int)(((float)theBackClickedPositon/(float)dataArray.size())*100+0.5);
                    bottomBrowseRL.seekBar.setProgress(pro);
                    // The label below reads row position + 1. Stepping back 3 from the last row
                    // keeps that index inside dataArray.
                    if(theBackClickedPositon>=dataArray.size()-1){
                        theBackClickedPositon=theBackClickedPositon-3;
                    }
                    bottomBrowseRL.progressContentInfo.setText("第"+dataArray.get(theBackClickedPositon+1).get("section_number")+"节: "+dataArray.get(theBackClickedPositon+1).get("text_local"));
                }

                @Override
                public void theQuranCollectButtonClicked() {
                }

                @Override
                public void theLastButtonClicked() {
                    // Goes to the previous chapter unless the current one is chapter 1. The return
                    // point is reset, because row positions from the old chapter do not apply.
                    if(chapterNumber!=1){
                        sHelper.openDB();
                        dataArray.clear();
                        chapterNumber=chapterNumber-1;
                        theBackClickedPositon=0;
                        dataArray = sHelper.getSection(chapterNumber, 0);
                        if (chapterNumber != 1 && chapterNumber != 9) {
                            HashMap<String, String> info = sHelper.getTesmiSection();
                            dataArray.add(0, info);
                        }
                        chapterName=sHelper.getName_cnFromChapters(chapterNumber);
                        sHelper.closeDB();
                        sectionCount = dataArray.size();
                        titleTextView.setText(chapterName);
                        titleTVChaterNum.setText("第"+String.valueOf(chapterNumber)+"章");
                        ((BaseAdapter)sectionList.getAdapter()).notifyDataSetChanged();
                        sectionList.setSelection(0);
                    }
                }

                @Override
                public void theNextButtonClicked() {
                    // Goes to the next chapter unless the current one is the last. The last
                    // chapter number is taken as the number of names in scrollMenuDataList.
                    if(chapterNumber!=scrollMenuDataList.size()){
                        sHelper.openDB();
                        dataArray.clear();
                        System.out.println("-----chapterNumber---" + String.valueOf(chapterNumber));
                        chapterNumber=chapterNumber+1;
                        theBackClickedPositon=0;
                        dataArray = sHelper.getSection(chapterNumber, 0);
                        System.out.println("-----chapterNumber---" + String.valueOf(chapterNumber));
                        if (chapterNumber != 1 && chapterNumber != 9) {
                            HashMap<String, String> info = sHelper.getTesmiSection();
                            dataArray.add(0, info);
                        }
                        chapterName=sHelper.getName_cnFromChapters(chapterNumber);
                        sHelper.closeDB();
                        sectionCount = dataArray.size();
                        titleTextView.setText(chapterName);
                        titleTVChaterNum.setText("第"+String.valueOf(chapterNumber)+"章");
                        ((BaseAdapter)sectionList.getAdapter()).notifyDataSetChanged();
                        sectionList.setSelection(0);
                    }
                }

                @Override
                public void theQuranCatalogButtonClicked() {
                    scrollMenuLayout.setVisibility(View.VISIBLE);
                    // Centres the current chapter in the wrapping catalog. The base 1073741823
                    // minus its remainder mod n is a multiple of n, so that position shows chapter
                    // 1. Adding chapterNumber - 3 makes the top row show chapter c - 2, which puts
                    // chapter c on child 2, the middle row. With n = 10 and c = 1, the top row
                    // shows chapter 9 and the middle row shows chapter 1.
                    scrollMenuListView.setSelection(1073741823-(1073741823%scrollMenuDataList.size())+chapterNumber-2-1);
                }

                @Override
                public void theFontChangeBigButtonClicked() {
                    // The subtitle size moves in steps of 2 and stays between 12 and 28. For
                    // example, starting at 20, four taps bring it to 28, and further taps do
                    // nothing.
                    if(subtitleTextSize<=26){
                        titleTextSize=titleTextSize+2;
                        subtitleTextSize=subtitleTextSize+2;
                        ((BaseAdapter)sectionList.getAdapter()).notifyDataSetChanged();
                    }
                }

                @Override
                public void theFontChangeSmallButtonClicked() {
                    if(subtitleTextSize>=14){
                        titleTextSize=titleTextSize-2;
                        subtitleTextSize=subtitleTextSize-2;
                        ((BaseAdapter)sectionList.getAdapter()).notifyDataSetChanged();
                    }
                }

                @Override
                public void onStartTrackingTouch() {
                    // While the seek bar is dragged, the info line stays visible. Releasing it
                    // schedules runnable to hide the line after 2 s and store the first visible
                    // row.
                    handler.removeCallbacks(runnable);
                    bottomBrowseRL.topRelativeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch() {
                    handler.postDelayed(runnable, 2000);
                }

                @Override
                public void onProgressChanged(int progress,boolean fromUser) {
                    if (fromUser){
                        // Maps progress to a row, stepping back 3 rows near the end. For example,
                        // with 40 rows at 95, the row is 38, then 35, and the info line shows row
                        // 36.
                        int posi=(int)(dataArray.size()*(progress/100f));
                        if(posi>=dataArray.size()-3){
                            posi=Math.max(0, posi-3);
                        }
                        sectionList.setSelection(posi);
                        bottomBrowseRL.progressContentInfo.setText("第"+dataArray.get(posi+1).get("section_number")+"节: "+dataArray.get(posi+1).get("text_local"));
                    }
                }
            };

            // Reports Integer.MAX_VALUE rows and repeats the chapter names using position mod n,
            // so the catalog can be scrolled in either direction from its middle.
            scrollMenuListView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return Integer.MAX_VALUE;
                }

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
                    TextView textView;
                    if(convertView==null){
                        textView = new TextView(QuranSectionActivity.this);
                        textView.setHeight(dp2px(normalItemHeightDip));
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(normalItemTextSize);
                        textView.setPadding(dp2px(normalItemLeftPaddingDip),0,0,0);
                        convertView = textView;
                    }
                    else{
                        textView = (TextView)convertView;
                    }
                    // The label is the chapter number, two spaces, then the name. The idle scroll
                    // handler splits on those two spaces to read both back.
                    textView.setText((position%scrollMenuDataList.size())+1+"  "+scrollMenuDataList.get(position%scrollMenuDataList.size()));
                    return textView;
                }
            });
            scrollMenuListView.setSelection(1073741823-(1073741823%scrollMenuDataList.size())+chapterNumber-2-1);
            scrollMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // When scrolling stops, the catalog snaps to a whole row. If the first row
                    // still shows at least half its 40 dp height, it is kept at the top; otherwise
                    // the next row moves to the top. The middle row then names the chosen chapter.
                    if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                        int positionID = scrollMenuListView.getFirstVisiblePosition();
                        TextView listItem=(TextView)scrollMenuListView.getChildAt(0);
                        int y=(listItem.getBottom());
                        TextView midText;
                        if(y>=dp2px(normalItemHalfHeight)){
                            scrollMenuListView.setSelection(positionID);
                            midText=(TextView)scrollMenuListView.getChildAt(2);
                        }
                        else {
                            scrollMenuListView.setSelection(positionID+1);
                            midText=(TextView)scrollMenuListView.getChildAt(3);
                        }
                        // The chapter changes only while the menu is shown. The chapter name is
                        // taken from the label text, not from the database as the previous and
                        // next buttons do.
                        if(scrollMenuLayout.getVisibility()==View.VISIBLE){
                            String[] theMidDataContent = ((String)midText.getText()).split("  ");
                            System.out.println("-------------theMidDataContent-" + theMidDataContent[0] + "-----" + theMidDataContent[1]);
                            sHelper.openDB();
                            dataArray.clear();
                            chapterNumber = Integer.valueOf(theMidDataContent[0].trim());
                            theBackClickedPositon = 0;
                            dataArray = sHelper.getSection(chapterNumber, 0);
                            if (chapterNumber != 1 && chapterNumber != 9) {
                                HashMap<String, String> info = sHelper.getTesmiSection();
                                dataArray.add(0, info);
                            }
                            chapterName = theMidDataContent[1].trim();
                            sHelper.closeDB();
                            sectionCount = dataArray.size();
                            titleTextView.setText(chapterName);
                            titleTVChaterNum.setText("第" + String.valueOf(chapterNumber) + "章");
                            ((BaseAdapter) sectionList.getAdapter()).notifyDataSetChanged();
                            sectionList.setSelection(0);
                        }
                    }
                    else if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                        // When a drag starts, the first seven children go back to the normal text
                        // size before onScroll enlarges the new middle row.
                        for(int i=6;i>=0;i--){
                            TextView listItem = (TextView)scrollMenuListView.getChildAt(i);
                            if(listItem!=null){
                                listItem.setTextSize(normalItemTextSize);
                            }
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // On every scroll step, child 2 is made tall and large and all other visible
                    // children are set back to normal, because recycled TextViews keep the last
                    // style applied to them.
                    if(visibleItemCount!=0){
                        TextView listItem = (TextView)scrollMenuListView.getChildAt(midVisibleItemIndex);
                        listItem.setHeight(dp2px(midItemHeightDip));
                        listItem.setTextSize(midItemTextSize);
                        listItem.setPadding(dp2px(midItemLeftPaddingDip), 0, 0, 0);
                        for(int i=visibleItemCount;i>=0;i--){
                            TextView other = (TextView)scrollMenuListView.getChildAt(i);
                            if(other!=null&&i!=midVisibleItemIndex){
                                other.setHeight(dp2px(normalItemHeightDip));
                                other.setTextSize(normalItemTextSize);
                                other.setPadding(dp2px(normalItemLeftPaddingDip),0,0,0);
                            }
                        }
                    }
                }
            });
        }
    }

    private float startY;
    /**
     * True when no operation panel is open or the last one was closed. The item click handler
     * reads it to decide whether another row's panel must be slid out first.
     */
    private boolean lastCellOperationViewHide = true;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float y=event.getY();
        int event_action = event.getAction();
        switch(event_action){
            case MotionEvent.ACTION_DOWN:
                startY=y;
                // Any touch on the list closes the chapter catalog menu.
                if(scrollMenuLayout.getVisibility()==View.VISIBLE){
                    scrollMenuLayout.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(startY>y){
                    // Dragging up hides the bars, but only when they are fully shown and no
                    // animation is running.
                    if(animationPlaying==false&&topLayoutIsCompleteDisplay==true&&startY-y>=dp2px(62)){
                        topBarLayout.startAnimation(translateAnimHint);
                        bottomBrowseRL.bottomRelativeLayout.startAnimation(seekBarAnimHint);
                        startY=y;
                    }
                }
                else{
                    if(animationPlaying==false&&topLayoutIsCompleteHint==true&&y-startY>dp2px(62)){
                        topBarLayout.startAnimation(translateAnimDisPlay);
                        bottomOverallLayout.setVisibility(View.VISIBLE);
                        bottomBrowseRL.bottomRelativeLayout.startAnimation(seekBarAnimDisplay);
                        startY=y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(startY<y){
                }
            default:
                break;
        }
        return false;
    }

    @Override
    protected void connectOutlets() {
        overallLayout = (RelativeLayout)findViewById(R.id.quran_section_view_overall_layout);

        topBarLayout = (RelativeLayout)findViewById(R.id.quran_section_top_layout);
        backImageView = (ImageView)findViewById(R.id.quran_section_view_back_arrow_image_view);

        titleTVChaterNum=(TextView)findViewById(R.id.quran_section_view_title_chapterNumber);
        titleTextView = (TextView)findViewById(R.id.quran_section_view_title);

        sectionList = (ListView)findViewById(R.id.quran_section_list);
        notClickView = findViewById(R.id.quran_section_view);

        scrollMenuLayout=(RelativeLayout)findViewById(R.id.quran_section_bottom_scroll_menu_layout);
        scrollMenuListView=(ListView)findViewById(R.id.quran_section_bottom_scroll_menu_list_view);

        bottomOverallLayout = (RelativeLayout)findViewById(R.id.quran_section_bottom_layout);
        bottomBrowseRL=new BottomBrowseRelativeLayout(this);
        bottomOverallLayout.addView(bottomBrowseRL.getView());
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
        super.onBackPressed();
    }

    @Override
    protected void trackData() {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("chapter", String.valueOf(chapterNumber));
        TrackDataHelper.trackEvent(this, "Read_Quran_Sections", null, info);
    }

    /**
     * Stores the layout and row as the open panel, refreshes the bookmark icon, then slides the
     * panel in from the right edge, or out to it, across the full screen width over 300 ms.
     */
    private void showOperationPanel(Boolean show, RelativeLayout operationLayout, Integer position) {
        currentOperationLayout = operationLayout;
        currentPosition = position;

        runOnUiThread(new ObjectsRunnable(new Object[]{show, operationLayout}) {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = QuranSectionActivity.this.getResources().getDisplayMetrics();
                int listWid = displayMetrics.widthPixels;

                Boolean s = (Boolean) objects[0];
                RelativeLayout l = (RelativeLayout) objects[1];

                // add book mark image
                ImageButton bmBtn = (ImageButton) l.findViewById(R.id.quran_section_cell_operation_bookmark_button);
                // If bookmarks were never loaded, the icon is left as it is.
                if (bookmarkObject != null) {
                    Integer sNum;
                    int bmImgID = R.drawable.quran_bookmark_normal;
                    // Bookmarks hold one section per chapter, keyed by the chapter number as a
                    // string. The stored value is compared with the row's section number, the
                    // value the bookmark button stores (row + 1 in chapters 1 and 9).
                    if (!bookmarkObject.isNull(String.valueOf(chapterNumber))) {
                        try {
                            String v = bookmarkObject.getString(String.valueOf(chapterNumber));
                            sNum = Integer.valueOf(v);
                            // Example: in chapter 9 with "4" stored, row 3 gives 3 + 1 = 4, so the
                            // selected icon is shown. In chapter 2 with "4" stored, only row 4
                            // matches.
                            if (sNum == currentPosition + ((chapterNumber == 1) || (chapterNumber == 9) ? 1 : 0)) {
                                bmImgID = R.drawable.quran_bookmark_selected;
                            } else {
                                bmImgID = R.drawable.quran_bookmark_normal;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        bmImgID = R.drawable.quran_bookmark_normal;
                    }
                    if (Build.VERSION.SDK_INT < 21) {
                        bmBtn.setImageDrawable(QuranSectionActivity.this.getResources().getDrawable(bmImgID));
                    }
                    else {
                        bmBtn.setImageDrawable(QuranSectionActivity.this.getResources().getDrawable(bmImgID, null));
                    }
                }

                TranslateAnimation ta;
                // When showing, the panel is made visible before sliding in. When hiding, it stays
                // visible until the slide-out ends and is then set to INVISIBLE, which the item
                // click handler checks.
                if (s) {
                    l.setVisibility(View.VISIBLE);
                    ta = new TranslateAnimation(listWid, 0, 0, 0);
                } else {
                    ta = new TranslateAnimation(0, listWid, 0, 0);
                }
                ta.setDuration(300);
                ta.setInterpolator(AnimationUtils.loadInterpolator(QuranSectionActivity.this,
                        android.R.anim.accelerate_decelerate_interpolator));
                ta.setAnimationListener(new ObjectsAnimationListener(objects) {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Boolean s = (Boolean) objects[0];
                        RelativeLayout l = (RelativeLayout) objects[1];
                        if (!s) {
                            l.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                l.startAnimation(ta);
            }
        });
    }

    /**
     * Row index of the panel touched last, or null when none is tracked. The scroll handler clears
     * it after closing the panel.
     */
    Integer currentPosition;

    /**
     * Returns the on-screen row view when the position is visible. Otherwise the adapter builds a
     * new view that is not attached to the list. For example, with row 10 first and 8 children,
     * visible rows are 10 to 17, and position 12 returns child 2.
     */
    private View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Creates the player view only once and adds it over the screen, below the top bar, using the
     * bar's measured height as the top margin. It stays GONE until its show animation runs.
     */
    private void addPlayView()
    {
        if (playView == null) {
            playView = new QuranSectionAudioPlayerView(this);
            playView.audioViewDelegate = this;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, topBarLayout.getMeasuredHeight(), 0, 0);
            playView.setLayoutParams(lp);
            playView.setVisibility(View.GONE);
            overallLayout.addView(playView);
        }
    }

    private void showPlayView()
    {
        addPlayView();
        playView.showAnimation(true);
    }

    /**
     * Gives the row white number text on the selected circle while its track plays, and grey text
     * on the normal circle otherwise. Rows off screen get a detached view, so no visible change
     * happens for them.
     */
    private void setCellOnRead(int idx, boolean read)
    {
        // adjust cell color
        RelativeLayout cell =  (RelativeLayout)getViewByPosition(idx, sectionList);

        ImageView sectionNumberImageView = (ImageView) cell.findViewById(R.id.quran_section_cell_section_number_background_image_view);
        TextView sectionNumberLabel = (TextView) cell.findViewById(R.id.quran_section_cell_section_number_label);

        int imgID;
        String colorStr;
        if (read) {
            imgID = R.drawable.section_cell_section_number_circle_selected;
            colorStr = "#FFFFFFFF";
        } else {
            imgID = R.drawable.section_cell_section_number_circle_normal;
            colorStr = "#FF888888";
        }
        if (Build.VERSION.SDK_INT < 21) {
            sectionNumberImageView.setImageDrawable(getResources().getDrawable(imgID));
        }
        else {
            sectionNumberImageView.setImageDrawable(getResources().getDrawable(imgID, null));
        }
        sectionNumberLabel.setTextColor(Color.parseColor(colorStr));
    }

    /**
     * Opens the notes screen for the current chapter and the given section number, which is
     * already mapped from the row.
     */
    private void showNotes(int section)
    {
        System.out.println(" -------- show notes ");

        Intent notesIntent = new Intent(this, QuranNotesActivity.class);
        notesIntent.putExtra("chapter_number", chapterNumber);
        notesIntent.putExtra("section_number", section);
        notesIntent.putExtra("chapter_name", chapterName);
        System.out.println("!!!    c:" + chapterNumber + "  s:" + section + " c name:" + chapterName);

        startActivity(notesIntent);
    }

    /**
     * Toggles the bookmark. If this section is already stored for the chapter, it is removed.
     * Otherwise it is saved, and the icon shows the new state. A stored value that cannot be read
     * leaves mark false and saves nothing.
     */
    private void setBookmark(int sectionNumber, RelativeLayout operationLayout) {
        Boolean mark=false;
        if (!bookmarkObject.isNull(String.valueOf(chapterNumber))) {
            try {
                String v = bookmarkObject.getString(String.valueOf(chapterNumber));
                Integer s = Integer.valueOf(v);
                if (sectionNumber == s) {
                    mark = false;
                    UserSettingsManager.removeQuranBookmark(this, chapterNumber, sectionNumber);
                }
                else {
                    mark = true;
                    UserSettingsManager.saveQuranBookmark(this, chapterNumber, sectionNumber);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            mark = true;
            UserSettingsManager.saveQuranBookmark(this, chapterNumber, sectionNumber);
        }

        runOnUiThread(new ObjectsRunnable(new Object[]{mark, operationLayout}) {
            @Override
            public void run() {
                Boolean m = (Boolean)objects[0];

                RelativeLayout oL = (RelativeLayout)objects[1];
                ImageButton bmBtn = (ImageButton) oL.findViewById(R.id.quran_section_cell_operation_bookmark_button);

                int imgId;
                if (m) {
                    imgId = R.drawable.quran_bookmark_selected;
                }
                else {
                    imgId = R.drawable.quran_bookmark_normal;
                }
                if (Build.VERSION.SDK_INT < 21) {
                    bmBtn.setImageDrawable(QuranSectionActivity.this.getResources().getDrawable(imgId));
                }
                else {
                    bmBtn.setImageDrawable(QuranSectionActivity.this.getResources().getDrawable(imgId, null));
                }
            }
        });

        // Reloads bookmarks so that showOperationPanel compares against the state just saved.
        loadBookmark();
    }

    private void back()
    {
        if (playView != null) {
            playView.quit();
        }
    }

    private void loadBookmark() {
        bookmarkObject = UserSettingsManager.getQuranBookmark(this);
    }

    private void playAudhubillah()
    {
        // The asset is copied once to the cache directory in 1 KB chunks, so the player can read
        // it from a file descriptor. A failed copy is thrown as a RuntimeException.
        File f = new File(getCacheDir()+"/audhubillah.mp3");
        if (!f.exists()){
            try {
                InputStream is = getAssets().open("audios/audhubillah.mp3");
                byte[] buffer = new byte[1024];

                FileOutputStream fos = new FileOutputStream(f);
                int len;
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        String audioPath = f.getAbsolutePath();

        try {
            FileInputStream fis = new FileInputStream(audioPath);
            // reset lets the same player be used again after an earlier play. prepare runs
            // synchronously, and playback is started by the prepared listener set in onCreate.
            audhubillahPlayer.reset();
            audhubillahPlayer.setDataSource(fis.getFD());

            audhubillahPlayer.prepare();
            fis.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void quranAudioPlayerStartPlayingOneTrack(int index) {
        Log.v("quran audio view", "start:" + index);

        currentPlayingIndex = index;

        sectionList.post(new Runnable() {
                             public void run() {

                                 QuranSectionActivity.this.runOnUiThread(
                                         new Runnable() {
                                             public void run() {
                                                 sectionList.smoothScrollToPositionFromTop(currentPlayingIndex, 10, 200);

                                                 setCellOnRead(currentPlayingIndex, true);
                                             }
                                         });


                             }
                         }
        );

    }

    @Override
    public void quranAudioPlayerIsPlayingOneTrack(int index, int progress, int duration) {
        Log.v("quran audio view", "playing:" +index + " progress:" + progress + " duration:" +duration);

    }

    @Override
    public void quranAudioPlayerDidFinishOneTrack(int index) {
        Log.v("quran audio view", "finished:" +index);

        currentFinishIndex = index;

        sectionList.post(new Runnable() {
                             public void run() {

                                 QuranSectionActivity.this.runOnUiThread(
                                         new Runnable() {
                                             public void run() {
                                                 setCellOnRead(currentFinishIndex, false);
                                             }
                                         });


                             }
                         }
        );
    }

    /**
     * First visible row, stored when scrolling stops or a seek finishes, and used by the
     * back-to-beginning button. It is reset to 0 on every chapter change.
     */
    private int theBackClickedPositon=0;
    private Handler handler=new Handler();
    /**
     * Scheduled 2 s after a seek ends: hides the info line and stores the current first visible
     * row.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            bottomBrowseRL.topRelativeLayout.setVisibility(View.GONE);
            theBackClickedPositon=sectionList.getFirstVisiblePosition();
        }
    };

    /**
     * Rounds dp to the nearest pixel. For example, at density 1.5, 62 dp gives 93 + 0.5, which
     * becomes 93 px.
     */
    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
