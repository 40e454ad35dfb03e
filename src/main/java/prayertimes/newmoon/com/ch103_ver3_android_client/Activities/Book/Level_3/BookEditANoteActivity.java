/*
 * Lets the user write or edit a note for one chapter and section, both passed in the launching
 * intent. onCreate reads the two numbers, builds the note helper and fills the screen through
 * loadNote, which writes into the views bound in connectLayouts, so those must be bound first.
 * Leaving by the back key or the back button saves the text, or deletes the note when only
 * whitespace remains, then reports RESULT_OK to the caller.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageNoteHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class BookEditANoteActivity extends BasicLogicActivity {

    private BookPageNoteHelper noteHelper;
    private int chapterNumber;
    private int sectionNumber;

    private TextView chapterAndSectionNumberLabel;
    private TextView briefLabel;
    private EditText noteEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityName = "Quran_Edit_Note_Page";

        Intent intent = getIntent();
        // Missing extras default to 0, and that value goes to the note helper unchanged.
        chapterNumber = intent.getIntExtra("chapter_number", 0);
        sectionNumber = intent.getIntExtra("section_number", 0);

        noteHelper = new BookPageNoteHelper(this);

        loadNote();
    }

    @Override
    public void connectLayouts() {
        setContentView(R.layout.book_edit_a_note);

        chapterAndSectionNumberLabel = (TextView) findViewById(R.id.tafsir_take_a_note_chapter_and_section_number_label);
        briefLabel = (TextView) findViewById(R.id.tafsir_take_a_note_brief_label);
        noteEditText = (EditText) findViewById(R.id.tafsir_take_a_note_note_text_view);
    }

    @Override
    public void onBackPressed() {
        String note = noteEditText.getText().toString();
        // Whitespace-only text counts as empty, so clearing the field removes the stored note
        // instead of saving blanks.
        if(note.trim().length() > 0) {
            noteHelper.saveNote(chapterNumber, sectionNumber, note);
        }
        else {
            noteHelper.removeNote(chapterNumber, sectionNumber);
        }

        // Set before super.onBackPressed finishes the activity, so the caller gets RESULT_OK
        // whether the note was saved or removed.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    public void tapBack(View view) {
        onBackPressed();
    }

    /**
     * Uses an existing note when there is one; otherwise getEmptyNote supplies the brief text, so
     * the header still shows above an empty field. If both return null or an empty map, the views
     * keep their layout defaults.
     */
    private void loadNote() {
        Map<String, Object> dict = noteHelper.getNote(chapterNumber, sectionNumber);
        if(dict != null && dict.size() > 0) {
            // The section is zero-padded to three digits, e.g. chapter 2, section 7 gives "2:007".
            String chapterNumberAndSectionNumber = String.format("%d:%03d", chapterNumber, sectionNumber);
            String brief = (String) dict.get("text");
            String note = (String) dict.get("note");

            chapterAndSectionNumberLabel.setText(chapterNumberAndSectionNumber);
            briefLabel.setText(brief);
            noteEditText.setText(note);
        }
        else {
            dict = noteHelper.getEmptyNote(chapterNumber, sectionNumber);
            if(dict != null && dict.size() > 0) {
                String chapterNumberAndSectionNumber = String.format("%d:%03d", chapterNumber, sectionNumber);
                String brief = (String) dict.get("text");

                chapterAndSectionNumberLabel.setText(chapterNumberAndSectionNumber);
                briefLabel.setText(brief);
                noteEditText.setText("");
            }
        }
    }
}
