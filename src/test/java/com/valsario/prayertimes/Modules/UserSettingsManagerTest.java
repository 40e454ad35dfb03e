/*
 * Checks how UserSettingsManager stores per-prayer maps, Quran bookmarks and a list of notes to
 * check. A per-prayer save takes a partial map and merges it into the stored seven entries. These
 * come back as a LinkedHashMap in fixed prayer order, with prayers never set at their defaults.
 * Bookmarks come back as a JSON object keyed by chapter, with one verse per chapter, and the note
 * list drops repeats.
 */
package com.valsario.prayertimes.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserSettingsManagerTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void perPrayerSavesMergeOneEntryIntoAllSeven() {
        HashMap<String, Integer> one = new HashMap<>();
        one.put("asr", 5);
        UserSettingsManager.savePrayTimeAdjustMinuteDelta(c, one);
        one.put("asr", -3);
        one.put("isha", 7);
        // Saving asr -3 over the earlier 5 replaces it and adds isha; the fajr-only save that
        // follows keeps both.
        UserSettingsManager.savePrayTimeAdjustMinuteDelta(c, one);
        one.clear();
        one.put("fajr", 2);
        UserSettingsManager.savePrayTimeAdjustMinuteDelta(c, one);

        LinkedHashMap<String, Integer> delta = UserSettingsManager.getPrayTimeAdjustMinuteDelta(c);
        assertEquals(Arrays.asList("fajr", "sunrise", "dhuhr", "asr", "sunset", "maghrib", "isha"), new ArrayList<>(delta.keySet()));
        // Read in the key order above: fajr 2, asr -3, isha 7, every other prayer 0.
        assertEquals(Arrays.asList(2, 0, 0, -3, 0, 0, 7), new ArrayList<>(delta.values()));

        one.clear();
        one.put("fajr", 0);
        UserSettingsManager.savePrayTimeAlarmActivation(c, one);
        LinkedHashMap<String, Integer> on = UserSettingsManager.getPrayTimeAlarmActivation(c);
        // After switching fajr off, sunrise also reads 0 while dhuhr through isha read 1, so the
        // default switch differs per prayer.
        assertEquals(Arrays.asList(0, 0, 1, 1, 1, 1, 1), new ArrayList<>(on.values()));
        // No reminder delta was ever saved, yet sunset reads 0 rather than null, so an entry never
        // set comes back as 0.
        assertEquals(0, (int) UserSettingsManager.getPrayTimeAlarmAdjustMinuteDelta(c).get("sunset"));
    }

    @Test
    public void oneBookmarkPerChapterAndTheCheckedNotesList() throws Exception {
        UserSettingsManager.saveQuranBookmark(c, 2, 5);
        // A second bookmark in chapter 2 replaces verse 5 and is stored as the string "7".
        UserSettingsManager.saveQuranBookmark(c, 2, 7);
        UserSettingsManager.saveQuranBookmark(c, 3, 1);
        JSONObject marks = UserSettingsManager.getQuranBookmark(c);
        assertEquals("7", marks.getString("2"));
        // Removing chapter 2's bookmark drops its key entirely and leaves chapter 3's in place.
        UserSettingsManager.removeQuranBookmark(c, 2, 7);
        assertFalse(UserSettingsManager.getQuranBookmark(c).has("2"));
        assertTrue(UserSettingsManager.getQuranBookmark(c).has("3"));

        UserSettingsManager.saveQuranNoteUpdate(c, 4);
        // A repeated note id is kept only once, and the list keeps the order of the first saves.
        UserSettingsManager.saveQuranNoteUpdate(c, 4);
        UserSettingsManager.saveQuranNoteUpdate(c, 9);
        assertEquals(Arrays.asList(4, 9), UserSettingsManager.getCheckQuranNoteUpdate(c));
        UserSettingsManager.cleanQuranNoteUpdate(c);
        assertTrue(UserSettingsManager.getCheckQuranNoteUpdate(c).isEmpty());
    }
}
