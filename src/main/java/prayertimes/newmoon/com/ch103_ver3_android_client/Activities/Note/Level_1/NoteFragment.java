/*
 * Shows one page of tafsir text at a time in a list, and lets the reader move between pages and
 * act on single rows. Every page change, whether from the next and previous buttons, the
 * table-of-content menu, search results or bookmark results, first sets currentPageNumber and then
 * calls loadPage. loadPage replaces dataArray and builds a new adapter. A long press on a content
 * row can open the note editor, save a bookmark, or render the row's text into a hidden scroll
 * view, save it as an image and pass the file path to a share screen. Text size is shared by the
 * font-size radio group, which reloads the page, and by a two-finger pinch on the list, which
 * steps the size and pushes it to the current adapter.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.LevelOneFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_2.SearchActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_2.TafsirBookmarksAndNotesListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_2.TafsirVersionListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_3.TafsirEditANoteActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.ShareImageActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.AdjustTafsirFontSizeDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageInfoLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirAdapter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirBookmarkSaver;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirPageLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.BookTableOfContentMenu;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.BookTableOfContentMenuDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.TafsirRightMenu;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.TafsirRightMenuDelegate;

public class NoteFragment extends LevelOneFragment implements TafsirRightMenuDelegate,
        BookTableOfContentMenuDelegate {

    private ImageButton mainMenuButton, moreButton;
    private RelativeLayout chapterButton;
    private TextView chapterSelectButton, emptyView, shareText, shareTextS1ectionNum;
    private Button nextButton, previousButton, cancleSelectFontSizeButton;
    private ImageButton searchButton;
    private ListView listView;
    private RadioGroup fontSizeSelectRg;
    private ScrollView shareScrollView;

    private TafsirRightMenu rightMenu;
    private BookTableOfContentMenu tableOfContentMenu;
    private LinearLayout selectFontSizeLL;
    /**
     * Rows of the current page, one map per row, replaced as a whole by each loadPage. The "type"
     * key tells "title" rows from "content" rows. Content rows are read for id, chapter_number,
     * section_number, section_id, paragraph and text, and may carry note_id, note and
     * has_bookmark.
     */
    private List<Map<String, Object>> dataArray;
    private TafsirPageLoader pageLoader;
    private TafsirBookmarkSaver bookmarkSaver;
    private BookPageInfoLoader pageInfoLoader;
    private TafsirAdapter adapter;

    /**
     * Page shown now, starting at 1. The next and previous buttons keep it between 1 and 604.
     * Search, bookmark and table-of-content results set it straight from their own lookups.
     */
    private int currentPageNumber = 1;

    /**
     * Request codes tell onActivityResult which child screen has returned, so they must stay
     * distinct from each other. The value 90 below is compared against the result code, not the
     * request code.
     */
    private int requestCode_EnterBookmarksAndNotes = 1;
    private int requestCode_EnterVersion = 2;
    private int requestCode_EnterEditANote = 3;
    private int resultCode_JumpToBookmark = 90;
    private int requestCode_jumpToSearchActivity = 100;

    /**
     * Distance in pixels that the font-size panel slides when it is shown or hidden.
     */
    private int screenHeight;

    /**
     * Created together with the fragment and used only to delay the share capture, so the posted
     * runnable runs on the thread that built the fragment.
     */
    private Handler handler = new Handler();

    @Override
    protected String checkFragmentType(String fragmentType) {
        // With no fragment type given, the fragment treats itself as the "tafsir" type.
        if(fragmentType == null) {
            return "tafsir";
        }
        return fragmentType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activityName = "Quran_Note_Page";
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        pageLoader = new TafsirPageLoader(getActivity());
        bookmarkSaver = new TafsirBookmarkSaver(getActivity());
        pageInfoLoader = new BookPageInfoLoader(getActivity());
        // Uses the field's current value, so the first creation shows page 1.
        loadPage(currentPageNumber);
        // Registering the list is what makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The table of content is synced only once scrolling stops, using the first
                // visible row, rather than on every onScroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    updateTableOfContent(listView.getFirstVisiblePosition());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {}
        });
        return overallView;
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    public void onResume() {
        super.onResume();
    }

    @Override
    public void connectLayouts() {
        super.connectLayouts();

        mainMenuButton = overallView.findViewById(R.id.level_one_fragment_note_main_menu_button);
        moreButton = overallView.findViewById(R.id.level_one_fragment_note_more_button);
        listView = overallView.findViewById(R.id.level_one_fragment_note_list_view);
        chapterButton = overallView.findViewById(R.id.level_one_fragment_note_chapter_button_container);
        chapterSelectButton = overallView.findViewById(R.id.level_one_fragment_note_content_select_button);
        nextButton = overallView.findViewById(R.id.level_one_fragment_note_next_button);
        previousButton = overallView.findViewById(R.id.level_one_fragment_note_previous_button);
        searchButton = overallView.findViewById(R.id.level_one_fragment_note_search_btn);
        // Puts pinch-to-resize handling on the list. The listener returns false, so normal list
        // scrolling and long presses still work.
        setTouchListener(listView);
        emptyView = overallView.findViewById(R.id.emptyView);

        selectFontSizeLL = overallView.findViewById(R.id.note_font_size_select_ll);
        fontSizeSelectRg = overallView.findViewById(R.id.note_font_size_select_rg);
        cancleSelectFontSizeButton = overallView.findViewById(R.id.note_font_size_cancle);
        shareText = overallView.findViewById(R.id.note_share_text);
        shareTextS1ectionNum = overallView.findViewById(R.id.note_share_text_section_number);
        shareScrollView = overallView.findViewById(R.id.scrollView);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen width in pixels. It is used to place the right menu just past the right edge.
        int width = size.x;

        rightMenu = new TafsirRightMenu(getActivity());
        rightMenu.delegate = NoteFragment.this;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.setMargins(0, 0, 0, 0);
        rightMenu.setLayoutParams(params);
        // The right menu fills the screen but starts at x = screen width, fully off-screen to the
        // right, until tapMore calls its showAnimation.
        rightMenu.setX((float)width);
        overallView.addView(rightMenu);

        tableOfContentMenu = new BookTableOfContentMenu(getActivity());
        tableOfContentMenu.tableOfContentDelegate = NoteFragment.this;
        params = new RelativeLayout.LayoutParams(-1, -1);
        params.setMargins(0, 0, 0, 0);

        tableOfContentMenu.setLayoutParams(params);
        // The table-of-content menu starts at y = screen height, just below the bottom edge, until
        // tapShowTableOfContent slides it in.
        tableOfContentMenu.setY(size.y);
        overallView.addView(tableOfContentMenu);
    }
    public void showAnimation(LinearLayout selectChapterSectionLayout){
        // Slides the panel from a full screen height below its place up to its layout position in
        // 251 ms. setFillAfter keeps it at the end position afterwards.
        TranslateAnimation anim = new TranslateAnimation(0,0,screenHeight,0);
        anim.setFillAfter(true);
        anim.setDuration(251);
        selectChapterSectionLayout.startAnimation(anim);
    }
    public void hideAnimation(LinearLayout selectChapterSectionLayout){
        // Opposite slide, from the layout position down by a screen height, with no fill-after.
        TranslateAnimation anim = new TranslateAnimation(0,0,0,screenHeight);
        anim.setDuration(251);
        selectChapterSectionLayout.startAnimation(anim);
    }

    public void bindActions() {
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapMore(v);
            }
        });

        chapterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapShowTableOfContent(v);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapNext(v);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapPrevious(v);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(v);
            }
        });

        fontSizeSelectRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each of the three checks either selects its own button or resets it to black, so
                // only the checked size stays highlighted. Selecting a size sets textSize, closes
                // the panel and its backdrop, and reloads the page, because loadPage passes
                // textSize to the new adapter. For example, checking the middle button gives 24.
                if(R.id.note_font_size_small == checkedId)
                {
                    textSize = 17;
                    RadioButton smallRb = group.findViewById(R.id.note_font_size_small);
                    smallRb.setTextColor(getResources().getColor(R.color.test_color_3));
                    emptyView.setVisibility(View.GONE);
                    selectFontSizeLL.setVisibility(View.GONE);
                    hideAnimation(selectFontSizeLL);
                    loadPage(currentPageNumber);
                }else{
                    ((RadioButton)group.findViewById(R.id.note_font_size_small)).setTextColor(getResources().getColor(R.color.black_1));
                }

                if(R.id.note_font_size_middle == checkedId)
                {
                    textSize = 24;
                    ((RadioButton)group.findViewById(R.id.note_font_size_middle)).setTextColor(getResources().getColor(R.color.test_color_3));
                    emptyView.setVisibility(View.GONE);
                    selectFontSizeLL.setVisibility(View.GONE);
                    hideAnimation(selectFontSizeLL);
                    loadPage(currentPageNumber);
                }else{
                    ((RadioButton)group.findViewById(R.id.note_font_size_middle)).setTextColor(getResources().getColor(R.color.black_1));
                }

                if(R.id.note_font_size_big == checkedId)
                {
                    textSize = 31;
                    ((RadioButton)group.findViewById(R.id.note_font_size_big)).setTextColor(getResources().getColor(R.color.test_color_3));
                    emptyView.setVisibility(View.GONE);
                    selectFontSizeLL.setVisibility(View.GONE);
                    hideAnimation(selectFontSizeLL);
                    loadPage(currentPageNumber);
                }else{
                    ((RadioButton)group.findViewById(R.id.note_font_size_big)).setTextColor(getResources().getColor(R.color.black_1));
                }
            }
        });

        cancleSelectFontSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the panel without touching textSize.
                emptyView.setVisibility(View.GONE);
                selectFontSizeLL.setVisibility(View.GONE);
                hideAnimation(selectFontSizeLL);
            }
        });

        // emptyView works as a backdrop behind the panel; tapping it closes the panel the same way
        // cancel does.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                selectFontSizeLL.setVisibility(View.GONE);
                hideAnimation(selectFontSizeLL);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 從書籤與筆記頁回來的 requestCode
        // 如果 resultCode 為 RESULT_OK，就重新刷新頁面。 如果 resultCode 是 90 則跳轉到書籤的頁面。
        if (requestCode == requestCode_EnterBookmarksAndNotes) {
            if (resultCode == Activity.RESULT_OK) {
                loadPage(currentPageNumber);
            } else if (resultCode == resultCode_JumpToBookmark) {
                // A missing page_number extra falls back to page 1.
                currentPageNumber = data.getIntExtra("page_number", 1);
                loadPage(currentPageNumber);
            }
        }

        // 從選擇版本頁回來的 requestCode
        // resultCode 必須為 RESULT_OK 並重新刷新頁面
        else if (requestCode == requestCode_EnterVersion) {
            if (resultCode == Activity.RESULT_OK) {
                loadPage(currentPageNumber);
            }
        }

        // 從編輯筆記頁回來的 requestCode
        // 重新刷新頁面，該行才帶上筆記的 note_id 和 note；data_array_index 指定要顯示哪一行。
        else if (requestCode == requestCode_EnterEditANote) {
            if (resultCode == Activity.RESULT_OK) {
                // The page is reloaded, so the row gets its note's note_id and text and the next
                // edit changes that note instead of adding a second one. The edited row stays in
                // view; a missing extra falls back to row 0.
                loadPage(currentPageNumber);
                listView.setSelection(data.getIntExtra("data_array_index", 0));
            }
        }
        else if(requestCode == requestCode_jumpToSearchActivity)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // Search returns a chapter and section, not a page. Both default to 1, and
                // pageInfoLoader turns them into the page to load.
                int cNum = data.getIntExtra("cNum", 1);
                int sNum = data.getIntExtra("sNum", 1);
                currentPageNumber = pageInfoLoader.getPageNumber(cNum, sNum);
                loadPage(currentPageNumber);
            }
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo data) {
        super.onCreateContextMenu(menu, view, data);
        // Only the tafsir list gets this menu; other views fall back to whatever the superclass
        // adds.
        if (view.getId() == R.id.level_one_fragment_note_list_view) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.tafsir_context_menu, menu);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tafsir_context_menu_note) {
            // The list position indexes dataArray directly, because the adapter is built from that
            // same list.
            int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;

            // 對目錄做特別的適配。
            if ("content".equals(dataArray.get(index).get("type"))) {
                Map<String, Object> data = dataArray.get(index);
                int id = (Integer)data.get("id");
                // A note_id of 0 stands for "no note yet". note_id and note go into the intent
                // only when it is positive, so without them the editor receives no existing note.
                int noteId = 0;
                if (data.containsKey("note_id")) {
                    noteId = (Integer)data.get("note_id");
                }
                int chapterNumber = (Integer)data.get("chapter_number");
                int sectionNumber = (Integer)data.get("section_number");
                int sectionId = (Integer)data.get("section_id");
                String paragraph = (String)data.get("paragraph");

                Intent intent = new Intent(getActivity(), TafsirEditANoteActivity.class);
                intent.putExtra("id", id);
                if (noteId > 0) {
                    intent.putExtra("note_id", noteId);
                    intent.putExtra("note", (String)data.get("note"));
                }
                intent.putExtra("chapter_number", chapterNumber);
                intent.putExtra("section_number", sectionNumber);
                intent.putExtra("section_id", sectionId);
                intent.putExtra("paragraph", paragraph);
                intent.putExtra("page_number", currentPageNumber);
                // Returned by the editor so onActivityResult can scroll back to the edited row.
                intent.putExtra("data_array_index", index);
                startActivityForResult(intent, requestCode_EnterEditANote);

                return true;
            }
        } else if (item.getItemId() == R.id.tafsir_context_menu_bookmark) {
            int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
            if ("content".equals(dataArray.get(index).get("type"))) {
                Map<String, Object> data = dataArray.get(index);
                int id = (Integer)data.get("id");
                // The bookmark is stored by page and row id. Setting has_bookmark in the row map
                // lets the adapter show the mark at once, without reloading the page.
                bookmarkSaver.saveBookmark(currentPageNumber, id);

                data.put("has_bookmark", true);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                return true;
            }
        } else if(item.getItemId() == R.id.tafsir_context_menu_share){
            int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
            if ("content".equals(dataArray.get(index).get("type"))) {
                Map<String, Object> data = dataArray.get(index);
                String type = (String)data.get("type");
                final int chapterId = (Integer)data.get("chapter_number");
                final int sectionId = (Integer)data.get("section_number");

                // Repeats the check just made above for content rows, so for any row that reaches
                // this point it never returns false.
                if(!type.equals("content")){
                    return false;
                }
                // The row's text goes into the hidden share layout, and the section-number label
                // is hidden so the image shows only the text.
                String text = (String) data.get("text");
                shareText.setText(text);
                shareTextS1ectionNum.setVisibility(View.GONE);
                final Intent it = new Intent(getActivity(), ShareImageActivity.class);

                // The 200 ms delay lets the scroll view measure and lay out the new text before it
                // is drawn into a bitmap. If saving fails, the runnable returns without opening
                // the share screen.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = getBitmapByView(shareScrollView);
                        File imageFile = null;
                        try {
                            imageFile = saveBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        it.putExtra("type","Share_Quran_Tafsir");
                        // Chapter and section joined by a comma, for example chapter 2 section 255
                        // gives "2,255".
                        it.putExtra("value", chapterId + "," + sectionId);
                        it.putExtra("image_file_path",imageFile.getAbsolutePath());
                        startActivity(it);
                    }
                },200);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    public Bitmap getBitmapByView(ScrollView sv) {
        int h = 0;
        Bitmap bitmap;
        // The bitmap height is the sum of the children's heights, so it covers the whole content
        // and not just the visible part. Each child gets a white background so the captured text
        // sits on solid white.
        for (int i = 0; i < sv.getChildCount(); i++) {
            h += sv.getChildAt(i).getHeight();
            sv.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(sv.getWidth(), h, Bitmap.Config.RGB_565);
        sv.draw(new Canvas(bitmap));
        return bitmap;
    }

    private File saveBitmap(Bitmap bm) throws IOException {
        // The name has minute resolution, so two shares in the same minute map to the same file.
        // Deleting an existing file first makes the newer image replace the older one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US);
        // The image goes into the app's own external cache directory.
        File imageFile = new File(getActivity().getExternalCacheDir().getAbsolutePath() + "/" + sdf.format(new Date()) + ".jpg");
        if (imageFile.exists()) {
            imageFile.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // compress returns false when encoding fails; that case is turned into an IOException
            // so the caller skips the share screen.
            if (bm.compress(Bitmap.CompressFormat.PNG, 40, fos)) {
                fos.flush();
                fos.close();
            } else {
                throw new IOException("Bitmap compression failed");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on both paths. On success the stream is already closed, and closing a
            // FileOutputStream again does nothing.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // An IOException is thrown when writing fails, so the returned path points to a
        // complete file.
        return imageFile;
    }

    /* Button Action - More */
    public void tapMore(View view) {
        // Slides in the right menu, which calls back into the tafsirRightMenu methods below.
        rightMenu.showAnimation();
    }

    /* Button Action - Show Table Of Content */
    public void tapShowTableOfContent(View view) {
        tableOfContentMenu.showAnimation();
    }

    /* Button Action - Next */
    public void tapNext(View view) {
        // At the last page the button does nothing. notifyDataSetChanged is posted to the UI
        // thread after loadPage has already set a new adapter.
        if (currentPageNumber < 604) {
            currentPageNumber++;
            loadPage(currentPageNumber);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /* Button Action - Previous */
    public void tapPrevious(View view) {
        // At page 1 the button does nothing, mirroring the upper bound in tapNext.
        if (currentPageNumber > 1) {
            currentPageNumber--;
            loadPage(currentPageNumber);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void startSearch(View view)
    {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // The "search" extra tells the search screen to search tafsir. Its result comes back under
        // requestCode_jumpToSearchActivity.
        intent.putExtra("search", "tafsir");
        startActivityForResult(intent, requestCode_jumpToSearchActivity);
    }

    /* Tool Functions */
    private void loadPage(int pageNumber) {
        // A fresh adapter is built for every page and also becomes the zoom delegate, so later
        // pinches resize the page now shown. Passing textSize keeps the chosen size across page
        // changes.
        dataArray = pageLoader.getTafsirOfAPage(pageNumber);

        adapter = new TafsirAdapter(getActivity(), dataArray, textSize);
        delegate = adapter;
        listView.setAdapter(adapter);
        updateChapterName(pageNumber);
    }

    private void updateChapterName(int pageNumber) {
        // ObjectsRunnable carries the page number in objects[0] into the runnable, which runs on
        // the UI thread.
        getActivity().runOnUiThread(new ObjectsRunnable(new Object[]{ Integer.valueOf(pageNumber)}) {
            public void run() {
                int page = ((Integer)this.objects[0]).intValue();
                Map<String, Object> dataMap = pageInfoLoader.getChapterNames(page);

                // The title shows the first chapter name found for the page. If the loader returns
                // nothing, the previous title stays.
                if (dataMap != null && dataMap.size() > 0) {
                    List<String> chapterNamesList = (List<String>)dataMap.get("chapter_names");
                    if (chapterNamesList != null && chapterNamesList.size() > 0) {
                        String chapterName = chapterNamesList.get(0);
                        chapterSelectButton.setText(chapterName);
                    }
                }
            }
        });
    }

    /* 隨著每一行滑動，目錄也做出更替。 */
    private void updateTableOfContent(int position) {
        // Called with the first visible position when scrolling stops, so it always refers to a
        // row of the current dataArray.
        Map<String, Object> Data = dataArray.get(position);

        /* Because of top rows could be titles. However, we do not jump to titles. So we jump to the next row. */
        String type = (String)Data.get("type");
        // For example, if row 0 is a title and row 1 is content in chapter 2, section 5, the menu
        // is set to chapter 2, section 5.
        if (type.equals("title")) {
            Data = dataArray.get(position + 1);
        }

        int chapterNumber = ((Integer)Data.get("chapter_number")).intValue();
        int sectionNumber = ((Integer)Data.get("section_number")).intValue();

        tableOfContentMenu.setChapterNumberAndSectionNumber(chapterNumber, sectionNumber);
    }

    /******************** Delegates - Right Menu ***********************/
    public void tafsirRightMenuTapNotes() {
        Intent intent = new Intent(getActivity(), TafsirBookmarksAndNotesListActivity.class);
        // Notes and bookmarks open the same list screen, told apart by is_bookmarks. Both use one
        // request code, so either return is handled by the same branch of onActivityResult.
        intent.putExtra("is_bookmarks", false);
        startActivityForResult(intent, requestCode_EnterBookmarksAndNotes);
    }
    public void tafsirRightMenuTapBookmarks() {
        Intent intent = new Intent(getActivity(), TafsirBookmarksAndNotesListActivity.class);
        intent.putExtra("is_bookmarks", true);
        startActivityForResult(intent, requestCode_EnterBookmarksAndNotes);
    }
    public void tafsirRightMenuTapVersions() {
        Intent intent = new Intent(getActivity(), TafsirVersionListActivity.class);
        startActivityForResult(intent, requestCode_EnterVersion);
    }
    /**
     * Closing the right menu needs no action from this fragment.
     */
    public void tafsirRightMenuClose() {
    }

    public void popFontSizeSelectLayout(){
        // Shows the backdrop and the font-size panel, and slides the panel up from the bottom. The
        // radio group, the cancel button or a tap on the backdrop closes it again.
        emptyView.setVisibility(View.VISIBLE);
        selectFontSizeLL.setVisibility(View.VISIBLE);
        showAnimation(selectFontSizeLL);
    }
    /******************** Delegates - Book Table of Content **********************/
    public void bookTableOfContentMenuDidSelect(int chapterNumber, int sectionNumber) {
        // A section number of 0 is treated as section 1. For example, choosing (3, 0) loads the
        // page of chapter 3, section 1.
        if (sectionNumber == 0) {
            sectionNumber = 1;
        }
        currentPageNumber = pageLoader.getPageNumber(chapterNumber, sectionNumber);
        loadPage(currentPageNumber);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

// ZOOM PART

    private static final int NONE = 0;
    /**
     * Touch modes for the list. DRAG marks one finger down, ZOOM marks two fingers that started
     * more than 10 px apart.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Distance in pixels between the first two fingers at the moment the second finger touched
     * down.
     */
    float oldDist;
    private int mode = NONE;

    private void setTouchListener(View view){
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking removes the pointer index bits, so a second finger arrives as
                // ACTION_POINTER_DOWN whichever index it has.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        mode = DRAG;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        // Fingers 10 px or less apart never enter ZOOM mode, so their lift does
                        // not resize the text.
                        if (oldDist > 10) {
                            mode = ZOOM;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Resizing happens when the first finger lifts. Spreading the fingers
                        // calls zoomOut, which grows the text, and pinching calls zoomIn, which
                        // shrinks it. Because mode drops to NONE at that point, the later
                        // ACTION_UP, when only one pointer is left, never calls spacing, which
                        // reads pointer 1.
                        if(mode == ZOOM){
                            float newDist = spacing(event);
                            if (newDist > oldDist) {
                                zoomOut();
                            }
                            if (newDist < oldDist) {
                                zoomIn();
                            }
                        }
                        mode = NONE;
                        break;
                }
                // Returning false passes the event on, so the list still scrolls and opens its
                // context menu.
                return false;
            }
            /**
             * 计算两点之间的距离
             */
            private float spacing(MotionEvent event) {
                // Euclidean distance between pointers 0 and 1 of the event.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }
        });
    }

    public static final float MAX_TEXT_SIZE = 35f;
    public static final float MIN_TEXT_SIZE = 13f;
    /**
     * Step added or removed per pinch. For example, 17 shrinks to 13.5, and the next pinch would
     * give 10, which is clamped to 13. Growing from 31 gives 34.5, and the next step would give
     * 38, which is clamped to 35.
     */
    float scale = 3.5f;

    /**
     * Set to the current adapter by each loadPage. It receives every pinch size change.
     */
    AdjustTafsirFontSizeDelegate delegate;
    /**
     * Starts at 17, the same as the "small" radio choice. The radio group sets it to 17, 24 or 31,
     * and pinches then step from that value.
     */
    public float textSize = 17;

    /**
     * 缩小字体，不低于最小值
     */
    public void zoomIn() {
        textSize= textSize - scale;
        if (textSize < MIN_TEXT_SIZE){
            textSize = MIN_TEXT_SIZE;
        }
        // The size is pushed to the adapter, then the list redraws its rows with it. This relies
        // on loadPage having already run so that delegate and adapter are set.
        delegate.fontSize(textSize);
        adapter.notifyDataSetChanged();
    }
    /**
     * 放大字体，不超过最大值
     */
    public void zoomOut() {
        textSize= textSize + scale;
        if (textSize > MAX_TEXT_SIZE){
            textSize = MAX_TEXT_SIZE;
        }
        // Same order as in zoomIn: hand the new size to the adapter, then redraw the rows.
        delegate.fontSize(textSize);
        adapter.notifyDataSetChanged();
    }
}
