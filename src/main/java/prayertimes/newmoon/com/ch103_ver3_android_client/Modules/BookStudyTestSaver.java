/*
 * Turns one quiz's per-word results into a correct rate and upserts it into the studies row keyed
 * by chapter and section. saveBookTestResult computes the rate, reads the stored best rate, keeps
 * the larger, then updates or inserts, opening and closing the database within the call.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps one row of the user database's studies table per verse: the correct rate of the latest
 * word quiz (0..1), the best rate so far and the date.
 */
public class BookStudyTestSaver {
    private Context context;

    public BookStudyTestSaver(Context context) {
        this.context = context;
    }

    /**
     * results holds "correct", "incorrect" or "not_done" for each word of the verse.
     */
    public void saveBookTestResult(int chapterNumber, int sectionNumber, ArrayList<String> results) {
        // Null or empty results write nothing, which also keeps the division below from dividing
        // by zero.
        if (results == null || results.size() == 0) return;
        int correct = 0;
        for (String result : results) {
            if ("correct".equals(result)) correct++;
        }
        // Only "correct" counts, so "incorrect" and "not_done" both lower the rate, e.g. 3 correct
        // of 4 words gives 0.75.
        double lastRate = correct * 1.0 / results.size();
        String date = DateHelper.convertDateToGregorianStringyyyyMMddTHHmmssZZZZZ(new Date());
        String[] key = new String[]{String.valueOf(chapterNumber), String.valueOf(sectionNumber)};

        SQLiteDatabase db = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(context), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = db.rawQuery("SELECT best_correct_rate FROM studies WHERE chapter_number = ? AND section_number = ?", key);
        boolean exists = cursor.moveToFirst();
        // A stored best of 0.8 with a new 0.75 keeps 0.8; on a first attempt the best equals the
        // last rate.
        double bestRate = exists ? Math.max(cursor.getDouble(0), lastRate) : lastRate;
        cursor.close();
        if (exists) {
            db.execSQL("UPDATE studies SET date = ?, last_correct_rate = ?, best_correct_rate = ? WHERE chapter_number = ? AND section_number = ?",
                    new Object[]{date, lastRate, bestRate, chapterNumber, sectionNumber});
        } else {
            db.execSQL("INSERT INTO studies (chapter_number, section_number, date, last_correct_rate, best_correct_rate) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{chapterNumber, sectionNumber, date, lastRate, bestRate});
        }
        db.close();
    }
}
