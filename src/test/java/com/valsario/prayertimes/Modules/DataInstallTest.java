/*
 * Checks the files FileCopier installs into the app's files directory, the bundled SQLite database
 * that DataAndSettingsUpdateHelper puts in place, and SQLiteHelper's queries and prayer-time
 * storage. The copy test writes a marker into audios/index.txt. It then uses the stored updated
 * version code to decide whether a second copy must leave the marker or overwrite it. Each
 * database test opens the helper with openDB before its queries and ends with closeDB.
 */
package com.valsario.prayertimes.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launch screen's data install and the bundled database that the earlier version's SQL reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataInstallTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void filesAreCopiedOnceAndAgainOnlyForANewerVersion() throws Exception {
        FileCopier.copyFiles(c);
        File index = new File(c.getFilesDir(), "audios/index.txt");
        // A fresh copy leaves an empty JSON object in the index, index_ver.txt next to it, and a
        // notes checksum list whose text starts with 1_.
        assertEquals("{}", read(index));
        assertTrue(new File(c.getFilesDir(), "audios/index_ver.txt").exists());
        assertTrue(read(new File(c.getFilesDir(), "notes/md5_cn.txt")).startsWith("1_"));

        // A marker that a repeated copy would replace with {}.
        Files.write(index.toPath(), "{\"1-1\":{}}".getBytes(StandardCharsets.UTF_8));
        int versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        // With the stored code equal to the installed versionCode, copyFiles must leave the files
        // alone; one less, as below, counts as an update and copies them again.
        UserSettingsManager.saveUpdatedVersionCode(c, versionCode);
        FileCopier.copyFiles(c);
        assertEquals("{\"1-1\":{}}", read(index));

        UserSettingsManager.saveUpdatedVersionCode(c, versionCode - 1);
        FileCopier.copyFiles(c);
        assertEquals("{}", read(index));
    }

    @Test
    public void bundledDatabaseAnswersTheQuranMosqueAndGuideQueries() throws Exception {
        DataAndSettingsUpdateHelper.updateLocalDatabase(c);
        SQLiteHelper db = new SQLiteHelper(c);
        db.openDB();

        // getChapters(0) must return 114 rows, and getChapters(1) a list whose first row has 开端章
        // as name_local.
        assertEquals(114, db.getChapters(0).size());
        assertEquals("开端章", db.getChapters(1).get(0).get("name_local"));
        // getSection(1, 0) must give seven rows numbered as zero-padded three-digit strings, and
        // its first text must equal the row from getTesmiSection.
        ArrayList<HashMap<String, String>> fatiha = db.getSection(1, 0);
        assertEquals(7, fatiha.size());
        assertEquals("007", fatiha.get(6).get("section_number"));
        assertEquals(fatiha.get(0).get("text"), db.getTesmiSection().get("text"));
        assertEquals("一切赞颂，全归真主", db.getSectionNotesWithChapter(1, 2).get("title"));

        // from Niujie: the mosques within 10 km, nearest first
        ArrayList<HashMap<String, String>> near = db.getMosquesNearby(10, 39.8845, 116.3636);
        assertEquals("牛街礼拜寺", near.get(0).get("name"));
        // At least four mosques within the radius but fewer than getAllMosques(null) returns, so
        // the distance filter must actually drop some.
        assertTrue(near.size() >= 4 && near.size() < db.getAllMosques(null).size());

        // The guide JSON must hold a pray_descriptions array whose first entry has an image
        // object.
        assertNotNull(db.getJsonFromPrayTips().getJSONArray("pray_descriptions").getJSONObject(0).getJSONObject("image"));
        db.closeDB();
    }

    @Test
    public void aPrayerStartIsStoredAndItsDurationMergedLater() {
        SQLiteHelper db = new SQLiteHelper(c);
        db.openDB();
        // A fixed instant that is a whole second, so text formatted without milliseconds converts
        // back to exactly the same Date.
        Date start = new Date(1700000000000L);
        // Formatted with a numeric zone offset such as +0800, the form in which the start is
        // stored and later parsed by getPrayClickedTime.
        String startStr = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(start);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(start);
        HashMap<String, Object> info = new HashMap<>();
        info.put("year", cal.get(java.util.Calendar.YEAR));
        // Calendar months start at 0, so 1 is added to key the row by the 1-based month.
        info.put("month", cal.get(java.util.Calendar.MONTH) + 1);
        info.put("day", cal.get(java.util.Calendar.DAY_OF_MONTH));
        info.put("timezone", "+0800");
        info.put("latitude", 39.9);
        info.put("longitude", 116.4);
        info.put("altitude", 44.0);
        info.put("asr_start", startStr);
        db.savePrayTime(info);
        // The second save for the same day carries only the duration; since the start must still
        // be found afterwards, the test expects savePrayTime to merge into the day's row.
        info.remove("asr_start");
        info.put("asr_duration", 600);
        db.savePrayTime(info);

        assertEquals(start, db.getPrayClickedTime(start, "asr"));
        HashMap<String, String> day = db.getCurrentDataPrayTime((Integer) info.get("year"), (Integer) info.get("month"), (Integer) info.get("day"));
        // Values come back as strings, so the stored duration 600 reads as "600".
        assertEquals("600", day.get("asr_duration"));
        db.closeDB();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
