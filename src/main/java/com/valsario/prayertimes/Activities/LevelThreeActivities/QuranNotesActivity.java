/*
 * Displays the notes for one chapter and section as a scrolling list, with bookmark and font-size
 * controls. onCreate reads the chapter number, section number and chapter name from the launching
 * intent before calling setupActivity. setupActivity uses them to check the saved bookmark and,
 * through getNotes, to load the note rows from SQLite. The list adapter reads the shared fontSize
 * field each time it renders a row, so the font buttons only change that field, save it and ask
 * the adapter to redraw. The bookmark button flips markThisNote, then writes or removes the stored
 * bookmark and refreshes the button image.
 */
package com.valsario.prayertimes.Activities.LevelThreeActivities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.Modules.TrackDataHelper;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuranNotesActivity extends FunctionLogicActivity {
    private ImageView imageView;
    private TextView titleTextView, titleSextionView;
    private ImageButton shareButton, bookmarkButton, shrinkFontButton, enlargeFontButton;
    /**
     * True when the stored bookmark for this chapter points at this section; it selects the
     * bookmark image and is inverted on each press.
     */
    private boolean markThisNote;
    private SQLiteHelper sHelper;
    private int chapterNumber, sectionNumber;
    private boolean showChapterInfo = false;
    private String chapterName;
    private ListView notesList;
    private ArrayList<HashMap<String, String>> notes;
    /**
     * fontSize is replaced by the saved setting in setupActivity, and the buttons then move it in
     * steps of 2 between minFontSize and maxFontSize.
     */
    private int minFontSize = 13, fontSize = 17, maxFontSize = 31;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quran_notes_activity);

        // A missing extra defaults to 0; a section of 0 also makes getNotes append the
        // chapter-level entry.
        chapterNumber = getIntent().getIntExtra("chapter_number", 0);
        sectionNumber = getIntent().getIntExtra("section_number", 0);

        chapterName = getIntent().getStringExtra("chapter_name");

        System.out.println("c:" + chapterNumber + "  s:" + sectionNumber + " c name:" + chapterName);

        setupActivity();

        // Pads the section to three digits, e.g. 7 becomes 007.
        titleSextionView.setText(String.format("%03d", sectionNumber));
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        fontSize = UserSettingsManager.getQuranNoteFontSize(this);
        JSONObject markObj = UserSettingsManager.getQuranBookmark(this);
        Log.v("bookmark", markObj.toString());
        // The bookmark object is keyed by chapter number as a string and holds one section per
        // chapter, so this note is marked only when that section equals sectionNumber; e.g.
        // {"2":"5"} marks chapter 2 section 5 but not chapter 2 section 6.
        if (markObj.isNull(String.valueOf(chapterNumber))) {
            markThisNote = false;
        } else {
            try {
                String v = markObj.getString(String.valueOf(chapterNumber));

                Integer s = Integer.valueOf(v);
                Log.v("sNum", s + "   " + sectionNumber);
                if (s == sectionNumber) {
                    markThisNote = true;
                } else {
                    markThisNote = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sHelper = new SQLiteHelper(this);

        notes = new ArrayList<>();

        // getNotes must run before the adapter is built, because the adapter is given this same
        // list. When getNotes finds nothing it calls finish, and setup then carries on with an
        // empty list.
        getNotes();

        titleTextView.setText(chapterName);

        //simple adapter
        SimpleAdapter sAdapter = new SimpleAdapter(this, notes, R.layout.quran_notes_cell, new String[]{"t", "c"}, new int[]{R.id.quran_notes_cell_title_label, R.id.quran_notes_cell_subtitle_label}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                HashMap<String, String> note = notes.get(position);

                String t = note.get("t");
                String c = note.get("c");

                // Adds a four-space indent at the start and turns each line break into a blank
                // line followed by the indent, e.g. a\nb becomes "    a\n\n    b".
                String cvtT = "    " + t.replace("\n", "\n\n    ");
                String cvtC = "    " + c.replace("\n", "\n\n    ");

                //indent
                //add extra line
                TextView tTV = (TextView) v.findViewById(R.id.quran_notes_cell_title_label);
                TextView sTV = (TextView) v.findViewById(R.id.quran_notes_cell_subtitle_label);

                tTV.setText(cvtT);
                sTV.setText(cvtC);

                // fontSize is read at render time, so calling notifyDataSetChanged after a font
                // change resizes every visible row.
                tTV.setTextSize(fontSize);
                sTV.setTextSize(fontSize);

                return v;
            }
        };

        notesList.setAdapter(sAdapter);

        updateBookmark();

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookmark(!markThisNote);
            }
        });
        shrinkFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shrinkFont();
            }
        });
        enlargeFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enlargeFont();
            }
        });
    }

    @Override
    protected void connectOutlets() {
        super.connectOutlets();

        titleSextionView = (TextView) findViewById(R.id.quran_notes_view_title_section);
        titleTextView = (TextView) findViewById(R.id.quran_notes_view_title_label);
        imageView = (ImageView) findViewById(R.id.quran_notes_view_back_arrow_image_view);

        notesList = (ListView) findViewById(R.id.quran_notes_list);

        shareButton = (ImageButton) findViewById(R.id.quran_notes_view_bottom_share_button);

        bookmarkButton = (ImageButton) findViewById(R.id.quran_notes_view_bottom_bookmark_button);

        shrinkFontButton = (ImageButton) findViewById(R.id.quran_notes_view_bottom_shrink_font_button);

        enlargeFontButton = (ImageButton) findViewById(R.id.quran_notes_view_bottom_enlarge_font_button);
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


    @Override
    protected void trackData() {
        // Reports which chapter and section was read, both as strings, under the Read_Quran_Note
        // event.
        HashMap<String, String> info = new HashMap<>();
        info.put("chapter", String.valueOf(chapterNumber));
        info.put("section", String.valueOf(sectionNumber));

        TrackDataHelper.trackEvent(this, "Read_Quran_Note", null, info);
    }

    /**
     * Locate note from sqlite
     */
    private void getNotes() {
        sHelper.openDB();
        // Fetches the stored row for this chapter and section. Its content column is parsed below
        // as a JSON array of objects holding t and c strings, and each object becomes one list
        // row.
        HashMap<String, String> notesInfo = sHelper.getSectionNotesWithChapter(chapterNumber, sectionNumber);
        Log.v("numbers", "c:" + chapterNumber + "  s:" + sectionNumber);

        Log.v("info", String.valueOf(notesInfo));

        // A null or empty result closes the database and finishes the activity, because there is
        // nothing to show.
        if (notesInfo != null && notesInfo.keySet().size() != 0) {
            String contentStr = notesInfo.get("content");
            Log.v("content is", contentStr);
            try {
                JSONArray contentJSON = new JSONArray(contentStr);
                for (int i = 0; i < contentJSON.length(); i++) {
                    JSONObject obj = contentJSON.getJSONObject(i);
                    HashMap<String, String> tempInfo = new HashMap<>();
                    String t = obj.getString("t");
                    String c = obj.getString("c");


                    tempInfo.put("t", t);
                    tempInfo.put("c", c);
                    notes.add(tempInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // For chapters 1 and 9, and for section 0, the chapter-level record stored at section
            // 0 is appended after the notes, with its summary as the title and its honorific as
            // the body. This second query runs before closeDB, while the database is still open.
            if (chapterNumber == 1 || chapterNumber == 9 || sectionNumber == 0) {
                showChapterInfo = true;
                HashMap<String, String> chapterInfo = sHelper.getSectionNotesWithChapter(chapterNumber, 0);
                if (chapterInfo.keySet().size() > 0) {
                    HashMap<String, String> c = new HashMap<>();
                    c.put("t", chapterInfo.get("summary"));
                    c.put("c", chapterInfo.get("honorific"));
                    notes.add(c);
                }
            }
            sHelper.closeDB();
        } else {
            sHelper.closeDB();
            finish();
        }


    }


    /**
     * Enlarge font size of content
     */
    private void enlargeFont() {
        Log.v("note button", "enlarge");
        // Steps up by 2 and clamps at maxFontSize, e.g. 29 goes to 31 and 31 stays 31. The new
        // size is saved, so the next note opened starts from it.
        fontSize += 2;
        if (fontSize > maxFontSize) {
            fontSize = maxFontSize;
        }
        UserSettingsManager.saveQuranNoteFontSize(this, fontSize);

        SimpleAdapter simAdapter = (SimpleAdapter) notesList.getAdapter();
        simAdapter.notifyDataSetChanged();
    }

    /**
     * Shrink font size of content
     */
    private void shrinkFont() {
        Log.v("note button", "shrink");
        // Steps down by 2 and clamps at minFontSize, e.g. 15 goes to 13 and 14 also goes to 13.
        fontSize -= 2;
        if (fontSize < minFontSize) {
            fontSize = minFontSize;
        }

        UserSettingsManager.saveQuranNoteFontSize(this, fontSize);

        SimpleAdapter simAdapter = (SimpleAdapter) notesList.getAdapter();
        simAdapter.notifyDataSetChanged();
    }

    /**
     * Toggle the bookmark of this note using the settings manager
     *
     * @param mark requested state, only logged
     */
    private void bookmark(boolean mark) {
        Log.v("note button", String.valueOf(mark));
        // The new state is the inverse of the current field, so each press alternates between
        // saving and removing the bookmark.
        markThisNote = !markThisNote;

        if (markThisNote) {
            UserSettingsManager.saveQuranBookmark(this, chapterNumber, sectionNumber);
        } else {
            UserSettingsManager.removeQuranBookmark(this, chapterNumber, sectionNumber);
        }

        updateBookmark();
    }

    /**
     * Share button action; currently only logs
     */
    private void share() {
        Log.v("note button", "share");

    }

    /**
     * Update the image of the bookmark button
     */
    private void updateBookmark() {
        int bookMarkImgID;
        if (markThisNote) {
            bookMarkImgID = R.drawable.round_bookmark_highlighted;
        } else {
            bookMarkImgID = R.drawable.round_bookmark_normal;
        }

        // Below API 21 only the one-argument getDrawable exists; from 21 the overload that takes a
        // theme is used, here with no theme.
        if (Build.VERSION.SDK_INT < 21) {
            bookmarkButton.setImageDrawable(getResources().getDrawable(bookMarkImgID));
        } else {
            bookmarkButton.setImageDrawable(getResources().getDrawable(bookMarkImgID, null));
        }
    }

}
