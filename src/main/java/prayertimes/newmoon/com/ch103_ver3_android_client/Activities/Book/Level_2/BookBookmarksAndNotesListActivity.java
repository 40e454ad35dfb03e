package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Date;
import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_3.BookEditANoteActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageBookmarkHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageNoteHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateComponents;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.DateHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/**
 * Lists the book's bookmarks or notes, sortable by date or by chapter and section. A tapped
 * bookmark's page number is sent back to the caller, and a tapped note opens its editor.
 */
public class BookBookmarksAndNotesListActivity extends BasicLogicActivity
{

    // ---------- Static

    private enum Order_Type
    {
        /**
         * Only this value makes the load methods sort by chapter and section. Any other value
         * sorts by date.
         */
        By_Chapter_And_Section,
        By_Date,
    }



    // ---------- Instance objects

    // ------ Layout

    // Main layout
    private SegmentedGroup segmentedGroup;

    private RadioButton bookmarksRadioButton;
    private RadioButton notesRadioButton;

    /**
     * Registered for a context menu in onCreate; tapOrder opens that menu.
     */
    private Button orderButton;

    private ListView listView;


    // ------ Other objects

    private String currentType_Bookmarks = "bookmarks";
    /**
     * Compared with the "type" intent extra. Any other extra value selects the notes radio button.
     */
    private String currentType_Notes = "notes";

    // A helper instances
    private BookPageBookmarkHelper bookmarkHelper;
    private BookPageNoteHelper noteHelper;

    // A adapter object for the list view
    private SimpleAdapter adapter;

    // The data for the list view
    private List<Map<String, Object>> dataArray;

    // The current type: bookmarks / notes
    private String currentType;

    // Order type
    private Order_Type orderType = Order_Type.By_Date;


    // Request codes
    // When a note is edited
    private int requestCode_EditNote = 1;


    // Menu result code
    // When a bookmark deleted
    private int menuResultCode_Bookmark_Delete = 90;





    /**
     * Picks the starting type from the intent, creates the helpers, loads the first list with the
     * current order, and registers the order button for its menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Super
        super.onCreate(savedInstanceState);


        // Activity name
        activityName = "Quran_Bookmark_And_Note_Page";





        // ------ Intent

        // Get the current intent
        Intent intent = getIntent();

        // If the intent contains the 'type' as a string
        if (intent.hasExtra("type")) {

            // Save the type
            currentType = intent.getStringExtra("type");

            // Check the type
            if (currentType.equals(currentType_Bookmarks)) segmentedGroup.check(R.id.book_bookmarks_and_notes_bookmark_radio_button);
            else segmentedGroup.check(R.id.book_bookmarks_and_notes_note_radio_button);
        }

        // Else
        else {

            // Bookmarks
            currentType = currentType_Bookmarks;
            // With no "type" extra, the screen opens on bookmarks.
            segmentedGroup.check(R.id.book_bookmarks_and_notes_bookmark_radio_button);
        }





        // ------ Prepare helpers

        // Bookmark helper
        bookmarkHelper = new BookPageBookmarkHelper(this);

        // Note helper
        noteHelper = new BookPageNoteHelper(this);





        // ------ Data for the list view

        // Bookmarks or notes?
        if (currentType.equals(currentType_Bookmarks)) loadBookmarks(orderType == Order_Type.By_Chapter_And_Section);

        else loadNotes(orderType == Order_Type.By_Chapter_And_Section);





        // ------ Context menu

        // For the order button
        registerForContextMenu(orderButton);
    }




    // Layouts
    @Override
    public void connectLayouts () {

        // Set the content view
        setContentView(R.layout.book_bookmarks_and_notes_list);


        // Segmented group
        segmentedGroup = findViewById(R.id.book_bookmarks_and_notes_segment_control);


        // Radio button
        bookmarksRadioButton = findViewById(R.id.book_bookmarks_and_notes_bookmark_radio_button);
        notesRadioButton = findViewById(R.id.book_bookmarks_and_notes_note_radio_button);


        // Order button
        orderButton = findViewById(R.id.book_bookmarks_and_notes_order_button);


        // List view
        listView = findViewById(R.id.book_bookmarks_and_notes_list_view);
    }



    // Actions
    @Override
    public void bindActions () { }




    /**
     * The list menu depends on the current type, so only the delete item that matches the shown
     * data can reach onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View activeView, ContextMenu.ContextMenuInfo aMenuInfo) {

        // Super
        super.onCreateContextMenu(menu, activeView, aMenuInfo);




        // ---------- List view

        if (activeView.getId() == R.id.book_bookmarks_and_notes_list_view) {

            // Menu inflater
            MenuInflater menuInflater = getMenuInflater();


            // Bookmarks?
            if (currentType.equals(currentType_Bookmarks)) menuInflater.inflate(R.menu.book_bookmark_delete_context_menu, menu);

            // Notes
            else menuInflater.inflate(R.menu.book_note_delete_context_menu, menu);
        }






        // ---------- Order button

        else if (activeView.getId() == R.id.book_bookmarks_and_notes_order_button) {

            // Menu inflater
            MenuInflater menuInflater = getMenuInflater();
            // The order menu gives the two choices handled in onContextItemSelected.
            menuInflater.inflate(R.menu.book_bookmark_and_note_order_context_menu, menu);

        }
    }






    @Override
    public boolean onContextItemSelected(MenuItem item) {





        // ---------- Delete bookmark

        if (item.getItemId() == R.id.book_bookmark_delete_context_menu_delete) {

            // Get the position of the selected item (the index)
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The position indexes dataArray directly, since the adapter is built on that same
            // list. Removing from dataArray and then notifying keeps the rows and the data
            // aligned.
            int position = info.position;

            // Get the page number
            int pageNumber = (int) dataArray.get(position).get("page_number");

            // Remove it
            bookmarkHelper.removeBookmark(pageNumber);

            // Remove it from the list
            dataArray.remove(position);

            // Reload the list
            adapter.notifyDataSetChanged();


            // Send the bookmark-delete result code with the page number back
            // So the pager view controller will know the bookmark has been removed
            Intent intent = new Intent();
            intent.putExtra("page_number", pageNumber);
            // Result code 90 rather than RESULT_OK tells the caller that a bookmark was removed,
            // not that a page was picked. Each delete overwrites the result, so only the last
            // deleted page number reaches the caller.
            setResult(menuResultCode_Bookmark_Delete, intent);


            // Ok
            return true;
        }





        // Delete note

        if (item.getItemId() == R.id.book_note_delete_context_menu_delete) {

            // Get the position of the selected item (the index)
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Same position-to-dataArray mapping as the bookmark delete.
            int position = info.position;

            // Get the chapter number and section number
            Map<String, Object> map = dataArray.get(position);
            // A note is identified by its chapter and section pair, so both are needed to remove
            // it.
            int chapterNumber = (int) map.get("chapter_number");
            int sectionNumber = (int) map.get("section_number");

            // Remove it
            noteHelper.removeNote(chapterNumber, sectionNumber);

            // Remove it from the list
            dataArray.remove(position);

            // Reload the list
            adapter.notifyDataSetChanged();


            // Ok
            return true;
        }





        // ---------- Order - by chapter number and section number

        if (item.getItemId() == R.id.book_bookmark_and_note_menu_order_by_chapter_number_and_section_number) {

            // Save the order type
            orderType = Order_Type.By_Chapter_And_Section;

            // Reload the list
            if (currentType.equals(currentType_Bookmarks)) loadBookmarks(orderType == Order_Type.By_Chapter_And_Section);
            else loadNotes(orderType == Order_Type.By_Chapter_And_Section);


            // Ok
            return true;
        }




        // ---------- Order - by date

        if (item.getItemId() == R.id.book_bookmark_and_note_menu_order_by_date) {

            // Save the order type
            orderType = Order_Type.By_Date;

            // Reload the list
            if (currentType.equals(currentType_Bookmarks)) loadBookmarks(orderType == Order_Type.By_Chapter_And_Section);
            else loadNotes(orderType == Order_Type.By_Chapter_And_Section);


            // Ok
            return true;
        }

        // Items not handled above go to the default handling.
        return super.onContextItemSelected(item);
    }





    /**
     * Only a RESULT_OK from the note editor triggers a reload, so a cancelled edit leaves the list
     * as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Super
        super.onActivityResult(requestCode, resultCode, data);



        // Edit note
        if (requestCode == requestCode_EditNote && resultCode == RESULT_OK) {

            // Reload the notes
            loadNotes(orderType == Order_Type.By_Chapter_And_Section);
        }
    }





    // ----- Flow

    public void tapBack (View view) { onBackPressed(); }



    // ---------- Items

    public void tapBookmarks (View view) {

        // Save
        currentType = currentType_Bookmarks;

        // Reload the bookmarks
        loadBookmarks(orderType == Order_Type.By_Chapter_And_Section);
    }



    /**
     * Switching type rebuilds the adapter and click listener for notes but keeps the chosen order.
     */
    public void tapNotes (View view) {

        // Save
        currentType = currentType_Notes;

        // Reload the notes
        loadNotes(orderType == Order_Type.By_Chapter_And_Section);
    }





    // ---------- Order

    public void tapOrder (View view) { openContextMenu(view); }








    // ---------- Load bookmarks

    // @chapterNumberAndSectionNumberOrder
    //      If it's 'true', the bookmarks are ordered by chapter and section, else by date
    private void loadBookmarks (boolean chapterNumberAndSectionNumberOrder) {

        // Data
        dataArray = bookmarkHelper.getBookmarks(chapterNumberAndSectionNumberOrder);


        // The adapter
        adapter = new SimpleAdapter(this, dataArray, R.layout.book_bookmark_item, new String[] {}, new int[] {}) {


            // The adapter is built with empty from/to arrays, so SimpleAdapter binds nothing
            // itself, and every label is filled here from the row's map in dataArray.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Get the view
                View view = super.getView(position, convertView, parent);


                // Get the map
                Map<String, Object> map = dataArray.get(position);


                // Get the data
                DateComponents dateComponents = DateHelper.getDateComponents((Date) map.get("date"), false);
                // Zero-padded year-month-day, for example month 3 and day 7 become "-03-07".
                String dateString = String.format("%04d-%02d-%02d", dateComponents.year, dateComponents.month, dateComponents.day);
                String pageNumber = String.valueOf(map.get("page_number"));
                String brief = (String) map.get("brief");


                // Text views
                TextView dateLabel = view.findViewById(R.id.book_bookmark_item_date_label);
                TextView pageNumberLabel = view.findViewById(R.id.book_bookmark_item_page_number_label);
                TextView briefLabel = view.findViewById(R.id.book_bookmark_item_brief_label);


                // Assign
                dateLabel.setText(dateString);
                // The page number is turned into a String first, because TextView.setText(int)
                // would treat an int as a string resource id rather than as text.
                pageNumberLabel.setText(pageNumber);
                briefLabel.setText(brief);

                return view;
            }
        };


        // Assign
        listView.setAdapter(adapter);


        // Click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Each load replaces this listener, and it only acts while the current type is
            // bookmarks.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Bookmarks?
                if (currentType.equals(currentType_Bookmarks)) {

                    // Get the page number
                    int pageNumber = (int) dataArray.get(position).get("page_number");


                    // Send the page number back as the result
                    Intent intent = new Intent();
                    intent.putExtra("page_number", pageNumber);
                    // RESULT_OK with "page_number" tells the caller to open that page. This
                    // activity then finishes.
                    setResult(RESULT_OK, intent);


                    // Done
                    finish();
                }
            }
        });





        // ------ Context menu

        // For list view
        registerForContextMenu(listView);
    }








    // ---------- Load notes

    // @chapterNumberAndSectionNumberOrder
    //      If it's 'true', the notes are ordered by chapter and section, else by date
    private void loadNotes (boolean chapterNumberAndSectionNumberOrder) {

        // Data
        dataArray = noteHelper.getNotes(chapterNumberAndSectionNumberOrder);


        // The adapter
        adapter = new SimpleAdapter(this, dataArray, R.layout.book_note_item, new String[] {}, new int[] {}) {


            // The adapter is built with empty from/to arrays, so SimpleAdapter binds nothing
            // itself, and every label is filled here from the note's map in dataArray.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Get the view
                View view = super.getView(position, convertView, parent);


                // Get the map
                Map<String, Object> map = dataArray.get(position);


                // Get the data
                DateComponents dateComponents = DateHelper.getDateComponents((Date) map.get("date"), false);
                // Zero-padded year-month-day, for example month 3 and day 7 become "-03-07".
                String dateString = String.format("%04d-%02d-%02d", dateComponents.year, dateComponents.month, dateComponents.day);
                int chapterNumber = (int) map.get("chapter_number");
                int sectionNumber = (int) map.get("section_number");
                String notesText = (String) map.get("note");


                // Text views
                TextView dateLabel = view.findViewById(R.id.book_note_item_date_label);
                TextView chapterAndSectionNumberLabel = view.findViewById(R.id.book_note_item_chapter_and_section_number_label);
                TextView noteLabel = view.findViewById(R.id.book_note_item_note_label);


                // Assign
                dateLabel.setText(dateString);
                // The section is padded to three digits, for example chapter 2 and section 5 show
                // as "2:005".
                chapterAndSectionNumberLabel.setText(String.format("%d:%03d", chapterNumber, sectionNumber));
                noteLabel.setText(notesText);

                return view;
            }
        };


        // Assign
        listView.setAdapter(adapter);


        // Click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Each load replaces this listener, and it only acts while the current type is notes.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Notes?
                if (currentType.equals(currentType_Notes)) {

                    // Get the map
                    Map<String, Object> map = dataArray.get(position);

                    // Chapter number and section number
                    int chapterNumber = (int) map.get("chapter_number");
                    int sectionNumber = (int) map.get("section_number");


                    // Call the edit view controller
                    Intent intent = new Intent(BookBookmarksAndNotesListActivity.this, BookEditANoteActivity.class);
                    intent.putExtra("chapter_number", chapterNumber);
                    intent.putExtra("section_number", sectionNumber);
                    // This uses requestCode_EditNote so that onActivityResult knows to reload the
                    // notes after a successful edit.
                    startActivityForResult(intent, requestCode_EditNote);
                }
            }
        });





        // ------ Context menu

        // For list view
        registerForContextMenu(listView);
    }










}
