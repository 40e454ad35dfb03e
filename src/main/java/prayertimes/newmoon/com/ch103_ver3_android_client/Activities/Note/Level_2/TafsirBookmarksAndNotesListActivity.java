/*
 * Shows the user's saved tafsir bookmarks or notes in one list, switched by a two-button segmented
 * control, and lets a long press delete an entry. Each tapSwitchTo method reloads dataArray from
 * its loader, builds a new SimpleAdapter whose getView fills each row by hand, and sets the
 * row-click action, so dataArray, adapter and isBookmarks describe the mode on screen. Clicking a
 * bookmark returns its page number to the caller with result code 90. Clicking a note opens the
 * note editor for a result, and a RESULT_OK from the editor reloads the notes list.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_2;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_3.TafsirEditANoteActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BundleAccessFileHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateComponents;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirBookmarkSaver;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirBookmarksLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirNoteSaver;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirNotesLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class TafsirBookmarksAndNotesListActivity extends BasicLogicActivity {

    /**
     * Loader and saver pairs for the two modes; here the savers are used only to delete, after
     * which the matching list is reloaded from its loader.
     */
    private TafsirBookmarksLoader bookmarksLoader;
    private TafsirBookmarkSaver bookmarkSaver;
    private TafsirNotesLoader notesLoader;
    private TafsirNoteSaver noteSaver;


    /**
     * Current mode, true for bookmarks and false for notes; it picks the context menu and whether
     * onBackPressed sets a result, and each tapSwitchTo method sets it.
     */
    private boolean isBookmarks = false;
    /**
     * Passed to both loaders to choose the sort order; nothing in this class changes it from
     * false.
     */
    private boolean orderByChapterNumberAndSectionNumber = false;

    /**
     * Request code for the note editor, matched again in onActivityResult.
     */
    private int requestCode_EnterEditANote = 1;
    /**
     * Result code handed back together with a page_number extra when a bookmark is chosen.
     */
    private int resultCode_JumpToBookmark = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityName = "Quran_Tafsir_Bookmark_And_Note_Page";
        bookmarksLoader = new TafsirBookmarksLoader(this);
        bookmarkSaver = new TafsirBookmarkSaver(this);
        notesLoader = new TafsirNotesLoader(this);
        noteSaver = new TafsirNoteSaver(this);

        //the Intent that brought us here.
        Intent intent = getIntent();
        // A missing extra means the screen opens in notes mode.
        isBookmarks = intent.getBooleanExtra("is_bookmarks",false);

        // Checking the matching button and then loading that list directly keeps the control and
        // the data in step at start; listView and segmentedGroup must already be set by
        // connectLayouts at this point.
        if(isBookmarks){
            segmentedGroup.check(R.id.tafsir_bookmarks_and_notes_list_bookmark_radio_button);
            tapSwitchToBookmarks(null);
        }else {
            segmentedGroup.check(R.id.tafsir_bookmarks_and_notes_list_note_radio_button);
            tapSwitchToNotes(null);
        }

        // make long press take effect in the list.
        registerForContextMenu(listView);

    }

    @Override
    public void connectLayouts(){

        // Binds the layout and the two views the rest of the class reads; the tap handlers and the
        // context menu use listView, so this must run before them.
        setContentView(R.layout.tafsir_bookmarks_and_notes_list);
        listView = (ListView) findViewById(R.id.tafsir_bookmarks_and_notes_list_list_view);

        segmentedGroup = (SegmentedGroup) findViewById(R.id.tafsir_bookmarks_and_notes_list_segment_control);

    }

    @Override
    public void onBackPressed() {
        // In bookmark mode no result is set here, so a result code 90 set by a bookmark click just
        // before calling this method is kept rather than overwritten with RESULT_OK.
        if(!isBookmarks){
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    // context menu to delete a bookmark or a note.
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the list gets a menu, and which menu is inflated follows the current mode, so
        // onContextItemSelected can tell a bookmark delete from a note delete by item id.
        if (v.getId() == R.id.tafsir_bookmarks_and_notes_list_list_view){
            MenuInflater menuInflater = getMenuInflater();
            if(isBookmarks){
                menuInflater.inflate(R.menu.book_bookmark_delete_context_menu, menu);
            }else {
                menuInflater.inflate(R.menu.book_note_delete_context_menu, menu);
            }

        }
    }

    // link the menu to its functions.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.book_bookmark_delete_context_menu_delete) {
            // The menu position indexes dataArray, which matches the rows because the adapter was
            // built on that same list; the map's "id" names the entry for the saver.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = info.position;
            Map<String, Object> aBookmark = dataArray.get(position);
            int id = (int) aBookmark.get("id");
            bookmarkSaver.removeABookmark(id);
            // Rebuilds the adapter from a fresh load so the deleted row disappears and positions
            // line up with dataArray again.
            tapSwitchToBookmarks(null);
            return true;
        }else if(item.getItemId() == R.id.book_note_delete_context_menu_delete){ // if delete a note.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = info.position;
            Map<String, Object> aNote = dataArray.get(position);
            int id = (int) aNote.get("id");
            noteSaver.removeATafsirNote(id);
            tapSwitchToNotes(null);
            return true;
        }else {
            // Any other item falls through to the default handling.
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {	//可以根据多个请求代码来作相应的操作
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the note editor reloads the notes to pick up changes; any other
        // result leaves the list as it is.
        if(requestCode == requestCode_EnterEditANote && resultCode == RESULT_OK){
            tapSwitchToNotes(null);
        }
    }

    public void tapBack(View v){
        onBackPressed();
    }

    public void tapOrderBy(View v){
    }


    /**
     * Switches to bookmark mode: each row shows chapter, section, date and brief text, and the
     * note line is hidden.
     */
    public void tapSwitchToBookmarks(View v){
        isBookmarks = true;
        dataArray = bookmarksLoader.getTafsirBookmarks(orderByChapterNumberAndSectionNumber);

        // Empty from and to arrays make SimpleAdapter bind no fields itself; it only inflates the
        // row layout, and getView below sets every label from the map at that position.
        adapter = new SimpleAdapter(this, dataArray, R.layout.tafsir_bookmarks_and_notes_list_item, new String[] {}, new int[] {}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent){

                View convertView2 = super.getView(position, convertView, parent);
                TextView chapterNameLabel = (TextView) convertView2.findViewById(R.id.tafsir_bookmarks_and_notes_list_item_chapter_name_label);
                TextView sectionNumberLabel = (TextView) convertView2.findViewById(R.id.tafsir_bookmarks_and_notes_list_item_section);
                TextView dateLabel = (TextView) convertView2.findViewById(R.id.tafsir_bookmarks_and_notes_list_item_date_label);
                TextView paragraphLabel = (TextView) convertView2.findViewById(R.id.tafsir_bookmarks_and_notes_list_item_content_label);
                TextView noteLabel = (TextView) convertView2.findViewById(R.id.tafsir_bookmarks_and_notes_list_item_note_label);

                Map<String, Object> aBookmark = dataArray.get(position);

                int chapterNumber = (int) aBookmark.get("chapter_number");
                int sectionNumber = (int) aBookmark.get("section_number");
                String notePostFix = (String)aBookmark.get("note_table_postfix");
                Date date = (Date) aBookmark.get("date");

                String paragraph = (String) aBookmark.get("brief");

                // Chooses the chapter-name file from note_table_postfix: a postfix containing "zh"
                // and "hans" gives "zh", any other "zh" gives "tw", "ar" gives "ar", anything else
                // "en"; for example "zh" leads to the asset jsons/ChapterNamesZH.json.
                String lang = "en";
                if(notePostFix.contains("zh")) {
                    if(notePostFix.contains("hans")){
                        lang = "zh";
                    }else{
                        lang = "tw";
                    }
                }else if(notePostFix.contains("ar")){
                    lang = "ar";
                }
                String fileName = "ChapterNames"+lang.toUpperCase()+".json";
                // The asset is read and parsed again for every row drawn; on a JSONException the
                // stack trace is printed and the chapter label is not set in this call.
                try {
                    String jsonString = BundleAccessFileHelper.loadStringFromAsset(TafsirBookmarksAndNotesListActivity.this, "jsons/"+fileName);
                    JSONArray mJsonArray = new JSONArray(jsonString);
                    // The JSON array counts from zero, so chapter 2 reads element 1 and is shown
                    // as "002 " followed by its name.
                    String chapterName = mJsonArray.getString(chapterNumber - 1);
                    chapterNameLabel.setText(String.format("%03d", chapterNumber)+ " "+chapterName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only lang "zh" gets the 节 suffix, so section 5 reads "005节"; "tw", "ar" and "en"
                // read "section 005".
                if(lang.contains("zh")) {
                    sectionNumberLabel.setText(String.format("%03d", sectionNumber) + "节");
                }else {
                    sectionNumberLabel.setText("section " + String.format("%03d", sectionNumber));
                }

                // The date is shown as the year padded to four digits and the month and day padded
                // to two, joined by hyphens.
                DateComponents dateComponents = DateHelper.getDateComponents(date, false);
                dateLabel.setText(String.format("%04d-%02d-%02d", dateComponents.year, dateComponents.month, dateComponents.day));
                paragraphLabel.setText(paragraph);
                // Bookmarks carry no note text, so the note label is hidden; the notes adapter
                // makes it visible for its own rows.
                noteLabel.setVisibility(View.GONE);

                return convertView2;
            }
        };

        listView.setAdapter(adapter);

        // chose a bookmark and jump to it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Map<String, Object> aBookmark = dataArray.get(position);

                // The chosen bookmark's page_number is the only data returned, and the caller
                // receives it under result code 90.
                int pageNumber = (int) aBookmark.get("page_number");
                Intent intent = new Intent();
                intent.putExtra("page_number", pageNumber);
                setResult(resultCode_JumpToBookmark, intent);
                onBackPressed();

            }
        });

        // Asks the list to redraw from the new adapter, posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Notes-mode counterpart of tapSwitchToBookmarks: rows also show the note text, and a click
     * opens the editor instead of returning a page.
     */
    public void tapSwitchToNotes(View v){
        isBookmarks=false;
        dataArray = notesLoader.getTafsirNotes(orderByChapterNumberAndSectionNumber);

        adapter = new SimpleAdapter(this, dataArray, R.layout.tafsir_bookmarks_and_notes_list_item, new String[] {}, new int[] {}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent){

                View convertView2 = super.getView(position, convertView, parent);
                TextView chapterNameLabel = (TextView) convertView2.findViewById(R.id.tafsir_bookmarks_and_notes_list_item_chapter_name_label);
                TextView sectionNumberLabel = (TextView) convertView2.findViewById(R.id.tafsir_bookmarks_and_notes_list_item_section);
                TextView dateLabel = (TextView) convertView2.findViewById(R.id.tafsir_bookmarks_and_notes_list_item_date_label);
                TextView paragraphLabel = (TextView) convertView2.findViewById(R.id.tafsir_bookmarks_and_notes_list_item_content_label);
                TextView noteLabel = (TextView) convertView2.findViewById(R.id.tafsir_bookmarks_and_notes_list_item_note_label);

                Map<String, Object> aNote = dataArray.get(position);

                int chapterNumber = (int) aNote.get("chapter_number");
                int sectionNumber = (int) aNote.get("section_number");
                String notePostFix = (String)aNote.get("note_table_postfix");
                Date date = (Date) aNote.get("date");
                // Notes carry the full paragraph and the note text, where bookmark rows use the
                // brief field.
                String paragraph = (String) aNote.get("paragraph");
                String noteContent = (String) aNote.get("note");

                // Same language and chapter-name lookup as the bookmark rows; the two copies are
                // separate, so a change to one affects only its own mode.
                String lang = "en";
                if(notePostFix.contains("zh")) {
                    if(notePostFix.contains("hans")){
                        lang = "zh";
                    }else{
                        lang = "tw";
                    }
                }else if(notePostFix.contains("ar")){
                    lang = "ar";
                }
                String fileName = "ChapterNames"+lang.toUpperCase()+".json";
                try {
                    String jsonString = BundleAccessFileHelper.loadStringFromAsset(TafsirBookmarksAndNotesListActivity.this, "jsons/"+fileName);
                    JSONArray mJsonArray = new JSONArray(jsonString);
                    String chapterName = mJsonArray.getString(chapterNumber - 1);
                    chapterNameLabel.setText(String.format("%03d", chapterNumber)+ " "+chapterName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(lang.contains("zh")) {
                    sectionNumberLabel.setText(String.format("%03d", sectionNumber) + "节");
                }else {
                    sectionNumberLabel.setText("section " + String.format("%03d", sectionNumber));
                }


                DateComponents dateComponents = DateHelper.getDateComponents(date, false);
                dateLabel.setText(String.format("%04d-%02d-%02d", dateComponents.year, dateComponents.month, dateComponents.day));

                paragraphLabel.setText(paragraph);
                // Rows in this mode show the note text under the paragraph.
                noteLabel.setVisibility(View.VISIBLE);
                noteLabel.setText(noteContent);

                return convertView2;
            }
        };

        listView.setAdapter(adapter);

        // if chose a note, then jump to edit the note page.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long rowId) {

                Map<String, Object> aNote = dataArray.get(position);

                // The editor takes the paragraph's id as "id" and the note's row id as "note_id",
                // as the tafsir page sends them: here the row id is "id" and the paragraph's id is
                // "note_id". A note_id not above 0 counts as no saved note.
                int id = (int) aNote.get("note_id");
                int noteId = (int) aNote.get("id");
                int chapterNumber = (int) aNote.get("chapter_number");
                int sectionNumber = (int) aNote.get("section_number");
                int sectionId = (int) aNote.get("section_id");
                String paragraph = (String) aNote.get("paragraph");
                int pageNumber = (int) aNote.get("page_number");

                Intent intent = new Intent(TafsirBookmarksAndNotesListActivity.this, TafsirEditANoteActivity.class);
                intent.putExtra("id", id);

                if(noteId > 0){
                    intent.putExtra("note_id", noteId);
                    String content = (String) aNote.get("note");
                    intent.putExtra("note", content);
                }

                intent.putExtra("chapter_number", chapterNumber);
                intent.putExtra("section_number", sectionNumber);
                intent.putExtra("section_id", sectionId);
                intent.putExtra("paragraph", paragraph);
                intent.putExtra("page_number", pageNumber);
                // The editor also gets the row's list position; on its RESULT_OK the whole list is
                // reloaded in onActivityResult instead of being patched at that index.
                intent.putExtra("data_array_index", position);
                startActivityForResult(intent, requestCode_EnterEditANote);

            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * State shared by both modes and replaced on each switch: dataArray holds one map per row and
     * is what click and context-menu positions index.
     */
    private ListView listView;
    private List<Map<String, Object>> dataArray;

    private SegmentedGroup segmentedGroup;

    /**
     * Rebuilt by each tapSwitchTo call, never reused across modes.
     */
    private SimpleAdapter adapter;

}
