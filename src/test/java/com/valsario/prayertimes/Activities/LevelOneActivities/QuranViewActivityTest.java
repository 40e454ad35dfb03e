/*
 * Tests the Quran chapter list: its 114 rows, what a row shows, and the intent a tap sends to the
 * section screen. They also check each row's bookmark icon and the notes screen its click opens,
 * and the seek bar that shows an overlay and scrolls the list. The bookmark is saved before the
 * activity is built, because the adapter reads it when setup fills the list.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LevelThreeActivities.QuranNotesActivity;
import com.valsario.prayertimes.Activities.LevelTwoActivities.QuranSectionActivity;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuranViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A missing id gives null, and the getText call then throws NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheChaptersAndOpensOne() {
        QuranViewActivity a = Robolectric.buildActivity(QuranViewActivity.class).setup().get();
        ListView list = a.findViewById(R.id.quran_view_chapter_list);
        assertEquals(114, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2", text(row, R.id.quran_chapter_cell_chapter_number_label));
        assertEquals("黄牛", text(row, R.id.quran_chapter_cell_chapter_subtitle_label));
        assertEquals("البقرة", text(row, R.id.quran_chapter_cell_chapter_title_label));
        assertEquals("286", text(row, R.id.quran_chapter_cell_section_count_label));

        // The click is on position 1, whose label read 2, yet the chapter_number extra checked
        // below is 1. The extra carries the zero-based position, not the shown number, and the -1
        // default keeps a missing extra from passing.
        list.performItemClick(row, 1, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(QuranSectionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("chapter_number", -1));
        assertEquals("黄牛", open.getStringExtra("chapter_name"));
    }

    @Test
    public void theBookmarkMarkOpensTheNotesOfTheBookmarkedVerse() {
        UserSettingsManager.saveQuranBookmark(app, 1, 2);
        QuranViewActivity a = Robolectric.buildActivity(QuranViewActivity.class).setup().get();
        ListView list = a.findViewById(R.id.quran_view_chapter_list);
        ImageButton mark = list.getAdapter().getView(0, null, list).findViewById(R.id.quran_chapter_cell_bookmark_button);
        // Drawables are compared by the resource id they were created from. Row 0 shows the
        // checked mark for the saved chapter 1, and row 1 the unchecked one.
        assertEquals(R.drawable.bookmark_check, shadowOf(mark.getDrawable()).getCreatedFromResId());
        ImageButton none = list.getAdapter().getView(1, null, list).findViewById(R.id.quran_chapter_cell_bookmark_button);
        assertEquals(R.drawable.bookmark_uncheck, shadowOf(none.getDrawable()).getCreatedFromResId());

        mark.performClick();
        // The notes intent carries the saved chapter and verse, 1 and 2, unchanged; the 0 defaults
        // make a missing extra fail.
        Intent notes = shadowOf(a).getNextStartedActivity();
        assertEquals(QuranNotesActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals(1, notes.getIntExtra("chapter_number", 0));
        assertEquals(2, notes.getIntExtra("section_number", 0));
    }

    @Test
    public void theQuickJumpBarScrollsToThePartDragged() {
        QuranViewActivity a = Robolectric.buildActivity(QuranViewActivity.class).setup().get();
        SeekBar bar = a.findViewById(R.id.quran_view_activity_seek_bar);
        // The listener is taken from the shadow and called by hand, acting out a drag without any
        // touch events.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        assertEquals(View.VISIBLE, a.findViewById(R.id.quran_view_activity_indicate_layout).getVisibility());
        // Progress 50 is expected to bring row 57, which is chapter 58, to the top.
        l.onProgressChanged(bar, 50, true);
        ListView list = a.findViewById(R.id.quran_view_chapter_list);
        // Idling runs any scroll the listener posted before the positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        // row 57 (chapter 58) sits at the top, under the bar
        int first = list.getFirstVisiblePosition();
        // Rows whose top lies above the list's top padding are skipped, so row ends on the first
        // fully shown row.
        int row = first;
        while (list.getChildAt(row - first).getTop() < list.getPaddingTop()) row++;
        assertEquals(57, row);
        // and the overlay names that chapter
        TextView label = a.findViewById(R.id.quran_view_activity_indicate_content_info);
        assertTrue(label.getText().toString().startsWith("第58章: "));
    }
}
