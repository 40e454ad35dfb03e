/*
 * A slide-up menu for choosing a chapter and a section on two wheel pickers. The single-argument
 * constructor builds everything. Chapter labels come from a JSON asset whose file name includes
 * the "chapter" entry from UserSettings, and each label gets a three-digit number prefix.
 * Per-chapter section counts come from the chapters table of the main database. Picking a chapter
 * rebuilds the section list and resets the section to 1. Done reports the 1-based pair to the
 * delegate and hides the menu, while the cancel and big buttons only hide it.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BundleAccessFileHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class BookTableOfContentMenu extends RelativeLayout {

    /**
     * Notified only from tapDone; when it is null, Done just hides the menu.
     */
    public BookTableOfContentMenuDelegate tableOfContentDelegate;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child gets exactly the bounds this view received, so children overlap instead of
        // following RelativeLayout's own placement rules.
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            child.layout(l, t, r, b);
        }
    }

    private Button bigButton;
    private Button cancelButton;
    private Button doneButton;
    private WheelPicker chapterPicker;
    private WheelPicker sectionPicker;
    /**
     * Slide distance for both animations, taken from the display height in initView.
     */
    private float screenHeight;

    /**
     * Entries look like "001" followed by the name, one per JSON array element, in array order.
     */
    private List<String> chapterNames;
    private List<String> sectionNumbers;
    /**
     * Index i holds the section count of chapter i + 1, because the query orders rows by
     * chapter_number.
     */
    private List<Integer> sectionCounts;
    /**
     * Both selections are 1-based, while picker positions are 0-based.
     */
    private int selectedChapterNumber = 1;
    private int selectedSectionNumber = 1;

    /**
     * The only constructor that inflates the layout and loads data; the context must be an
     * Activity because initView casts it.
     */
    public BookTableOfContentMenu(Context context){
        super(context);

        initView(context);
    }

    public BookTableOfContentMenu(Context context, AttributeSet attr){
        super(context,attr);
    }

    public BookTableOfContentMenu (Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,defStyleAttr);
    }

    public BookTableOfContentMenu (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context context) {
        inflate(context,R.layout.book_table_of_content_menu,this);


        this.bigButton = (Button)this.findViewById(R.id.book_table_of_content_menu_big_button);
        this.cancelButton = (Button)this.findViewById(R.id.book_table_of_content_menu_cancel_button);
        this.doneButton = (Button)this.findViewById(R.id.book_table_of_content_menu_done_button);
        this.chapterPicker = (WheelPicker)this.findViewById(R.id.book_table_of_content_menu_chapter_picker);
        this.sectionPicker = (WheelPicker)this.findViewById(R.id.book_table_of_content_menu_section_picker);

        Display display = ((Activity)this.getContext()).getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        this.screenHeight = screenSize.y;

        this.chapterNames = new ArrayList<>();
        this.sectionCounts = new ArrayList<>();
        this.sectionNumbers = new ArrayList<>();

        // load data
        String fileName = "ChapterNames" + UserSettings.getSuitableChapterAndSectionTranslationPostfixName(context).get("chapter").toUpperCase() + ".json";
        // Stays null if the JSON does not parse; the chapter list is then empty but setup
        // continues.
        JSONArray chapterNameJSONArray = null;
        try {
            String jsonString = BundleAccessFileHelper.loadStringFromAsset(context,"jsons/" + fileName);
            chapterNameJSONArray = new JSONArray(jsonString);
        }catch (JSONException e){
            e.printStackTrace();
        }
        if(chapterNameJSONArray != null){
            for( int index = 0; index< chapterNameJSONArray.length(); index++){
                try {
                    String chapterName = chapterNameJSONArray.getString(index);
                    // Index 0 becomes "001" and index 11 becomes "012"; the name is appended with
                    // no separator.
                    String chapterNumberString = String.format("%03d", index + 1);
                    this.chapterNames.add(chapterNumberString + chapterName);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        
        // The database is open only for this one query and is closed straight after, so db is not
        // usable outside this block.
        this.openDB();
        String fetchChapterQueryString = "SELECT section_count FROM chapters ORDER BY chapter_number";
        Cursor c = this.db.rawQuery(fetchChapterQueryString,null);
        while(c.moveToNext()) {
            // get count
            this.sectionCounts.add(c.getInt(c.getColumnIndex("section_count")));
        }
        if (c != null) {
            c.close();
        }
        this.closeDB();

        // The chapter list is filled once here; sections are filled by updateSectionNumbers.
        this.chapterPicker.setData(this.chapterNames);

        this.chapterPicker.setSelectedItemPosition(0);
        this.chapterPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                // Position 0 maps to chapter 1. Rebuilding the sections also resets
                // selectedSectionNumber to 1.
                selectedChapterNumber = i + 1;
                updateSectionNumbers(selectedChapterNumber);
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });

        this.sectionPicker.setSelectedItemPosition(0);
        this.sectionPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                selectedSectionNumber = i + 1;
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });

        // Fills the section picker for chapter 1, matching the default chapter position 0.
        this.updateSectionNumbers(1);

        // The big button behaves exactly like cancel: the menu hides and the delegate is not
        // called.
        this.bigButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCancel(v);
            }
        });

        this.cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapCancel(v);
            }
        });

        this.doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapDone(v);
            }
        });
    }

    public void tapCancel(View v){
        this.hideAnimation();
    }

    /**
     * Reports whatever the pickers last selected, then slides the menu away.
     */
    public void tapDone(View v){
        // callback and update
        if(BookTableOfContentMenu.this.tableOfContentDelegate != null) {
            BookTableOfContentMenu.this.tableOfContentDelegate.bookTableOfContentMenuDidSelect(
                    this.selectedChapterNumber, this.selectedSectionNumber
            );
        }

        this.hideAnimation();
    }

    /**
     * updateSectionNumbers queues its own UI runnable, which resets the section to 1 and position
     * 0. The runnable below is queued after it, so it runs later and restores the requested
     * section. For example, (2, 7) first builds chapter 2's sections and resets them to 1, then
     * moves the pickers to positions 1 and 6 and sets the section back to 7.
     */
    public void setChapterNumberAndSectionNumber(int chapterNumber, int sectionNumber){
        this.selectedChapterNumber = chapterNumber;
        this.selectedSectionNumber = sectionNumber;

        this.updateSectionNumbers(this.selectedChapterNumber);

        ((Activity)this.getContext()).runOnUiThread(new ObjectsRunnable(new Object[]{chapterNumber,sectionNumber}){
            @Override
            public void run() {
                int chapterNumber = (Integer)objects[0];
                int sectionNumber = (Integer)objects[1];

                if(BookTableOfContentMenu.this.chapterPicker != null) {
                    BookTableOfContentMenu.this.chapterPicker.setSelectedItemPosition(chapterNumber - 1);
                }

                if(BookTableOfContentMenu.this.sectionPicker != null) {
                    BookTableOfContentMenu.this.sectionPicker.setSelectedItemPosition(sectionNumber - 1);
                    BookTableOfContentMenu.this.selectedSectionNumber = sectionNumber;
                }
            }
        });
    }



    /**
     * Translates upward by one screen height over 300 ms, then pins Y at 0. This assumes the view
     * is parked one screen height down, where hideAnimation leaves it.
     */
    public void showAnimation(){
        TranslateAnimation nightShiftAnimation = new TranslateAnimation(0,0,0,-screenHeight);
        nightShiftAnimation.setDuration(300);
        nightShiftAnimation.setFillEnabled(true);
        nightShiftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Makes the on-screen position stick once the animation ends.
                setY(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.startAnimation(nightShiftAnimation);
    }

    /**
     * Mirror of showAnimation: slides down one screen height, then sets Y to screenHeight so the
     * view stays off screen.
     */
    public void hideAnimation() {
        TranslateAnimation tableOfContentAnimation = new TranslateAnimation(0,0,0,screenHeight);
        tableOfContentAnimation.setDuration(300);

        tableOfContentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setY(screenHeight);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.startAnimation(tableOfContentAnimation);
    }

    /**
     * Builds zero-padded labels "001" through the chapter's count, then pushes them to the picker
     * on the UI thread and selects section 1.
     */
    private void updateSectionNumbers(int selectedChapterNumber) {
        this.sectionNumbers.clear();
        // For a chapter outside 1..114 the list is cleared, but the method returns before the
        // picker is updated.
        if(selectedChapterNumber <= 0 || selectedChapterNumber > 114) return;
        // Requires sectionCounts to hold a row for this chapter; otherwise get throws.
        int sectionCount = this.sectionCounts.get(selectedChapterNumber - 1);
        for(int index = 0; index < sectionCount; index++) {
            int sectionNumber = index + 1;
            String sectionNumberString = String.format("%03d", sectionNumber);
            this.sectionNumbers.add(sectionNumberString);
        }

        if(this.sectionPicker != null) {
            ((Activity) this.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sectionPicker.setData(sectionNumbers);
                    selectedSectionNumber = 1;
                    sectionPicker.setSelectedItemPosition(0);
                }
            });
        }
    }


    /**
     * Valid only between openDB and closeDB.
     */
    private SQLiteDatabase db;

    public void openDB() {
        // Opens the path from UserConfigurations in read-write mode.
        this.db = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(this.getContext()), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Runs one statement on the open db; an SQLiteException is logged and swallowed, so callers
     * get no failure signal.
     */
    public void exeQSL(String qsl) {
        try{
            this.db.execSQL(qsl);
        }catch (SQLiteException error){
            Log.d("exe sql error", String.valueOf(error));
        }
    }

    public void closeDB(){
        this.db.close();
    }

}
