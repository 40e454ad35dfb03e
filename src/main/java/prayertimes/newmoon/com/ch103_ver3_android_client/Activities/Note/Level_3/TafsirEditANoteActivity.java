/*
 * Lets the user write, change or clear the note on one tafsir paragraph and reports the outcome to
 * the calling screen. onCreate reads the chapter, section, page, ids and any existing note from
 * the launching intent. tapBack then runs saveNote, which picks insert, update or remove through
 * TafsirNoteSaver depending on whether a note id arrived and whether the text is blank, and sets
 * the result before the screen closes.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TafsirNoteSaver;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/**
 * Edits one tafsir note. On leaving, it hands back data_array_index and show_note_icon; the caller
 * reloads its page and keeps that row in view.
 */
public class TafsirEditANoteActivity extends BasicLogicActivity     {

    private TextView chapterNumberAndSectionNumberLabel;
    private TextView briefLabel;
    private EditText noteEditText;

    private int id = 0;
    /**
     * Stays 0 unless the launching intent carries note_id; saveNote treats any value above 0 as an
     * existing note to update or remove.
     */
    private int noteID = 0;
    private int chapterNumber = 0;
    private int sectionNumber = 0;
    private int sectionID = 0;
    private int pageNumber = 0;
    private int dataArrayIndex = 0;

    private TafsirNoteSaver noteSaver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activityName = "Quran_Tafsir_Edit_Note_Page";

        noteSaver = new TafsirNoteSaver(this);

        Intent intent = getIntent();
        this.chapterNumber = intent.getIntExtra("chapter_number", 0);
        this.sectionNumber = intent.getIntExtra("section_number", 0);
        this.sectionID = intent.getIntExtra("section_id", 0);
        this.pageNumber = intent.getIntExtra("page_number", 0);
        this.id = intent.getIntExtra("id", 0);
        this.dataArrayIndex = intent.getIntExtra("data_array_index", 0);
        // Relies on connectLayouts having assigned the label during super.onCreate. The section is
        // zero-padded to three digits, so chapter 2, section 5 shows as 2:005.
        this.chapterNumberAndSectionNumberLabel.setText(String.format("%d:%03d", chapterNumber, sectionNumber));
        String theBrief = intent.getStringExtra("paragraph");
        this.briefLabel.setText(theBrief);


        if (intent.hasExtra("note_id")) {       // If there is a note.

            this.noteID = intent.getIntExtra("note_id", 0);
            String note = intent.getStringExtra("note");
            this.noteEditText.setText(note);
        }   else {
            // With the field empty and noteID still 0, saveNote stores nothing unless the user
            // types text.
            this.noteEditText.setText("");
        }


    }

    @Override
    public void connectLayouts()    {

        this.setContentView(R.layout.tafsir_edit_a_note);
        this.chapterNumberAndSectionNumberLabel = (TextView) findViewById(R.id.tafsir_take_a_note_chapter_and_section_number_label);
        this.briefLabel = (TextView) findViewById(R.id.tafsir_take_a_note_brief_label);
        this.noteEditText = (EditText) findViewById(R.id.tafsir_take_a_note_note_text_view);

    }

    public void tapBack(View v) {
        // Saving first puts the result on the activity before onBackPressed finishes it, so the
        // caller receives data_array_index and show_note_icon.
        this.saveNote();
        this.onBackPressed();

    }

    private void saveNote() {

        String text = noteEditText.getText().toString();

        // Start to save
        Intent data = new Intent();
        // Sent on every path so the caller can find the row whatever happened to the note.
        data.putExtra("data_array_index", this.dataArrayIndex);
        if (this.noteID > 0) {      // Update note.
            // Whitespace-only text counts as blank: "  " trims to length 0, so the existing note
            // is removed rather than saved as spaces.
            if (text == null || text.trim().length() == 0) {        // Delete

                // Remove and update are keyed by noteID (note_notes.id); id is the paragraph's id.
                noteSaver.removeATafsirNote(this.noteID);
                data.putExtra("show_note_icon", false);
            }   else                                                // Update
            {
                noteSaver.updateATafsirNote(this.noteID, text);
                data.putExtra("show_note_icon", true);
            }
        }   else {      // No note yet.

            // If note does not exist.
            if (text == null || text.trim().length() == 0) {

                // Nothing was stored before and nothing is stored now; only the hidden-icon flag
                // goes back.
                data.putExtra("show_note_icon", false);
            }   else {      // Save

                noteSaver.insertATafsirNote(this.chapterNumber, this.sectionNumber, this.sectionID, this.pageNumber, text, this.id);
                data.putExtra("show_note_icon", true);
            }

        }
        // RESULT_OK is returned for insert, update, delete and no-op alike; show_note_icon is what
        // tells the caller whether a note now exists.
        this.setResult(RESULT_OK, data);

    }

}
