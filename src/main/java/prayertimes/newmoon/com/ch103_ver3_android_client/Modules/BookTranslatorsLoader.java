/*
 * Reads every row of the main database's translation_languages table, in rowid order, into one map
 * per row with the keys table_postfix, country_code, translation_name and author. Each call opens
 * the database read-only and closes it again. Null columns come back as empty strings, so callers
 * can use the values without null checks.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The section translations of the main database's translation_languages table, in table order
 * (the list screen gives the second-to-last row its own Quran version).
 */
public class BookTranslatorsLoader {
    private Context context;

    public BookTranslatorsLoader(Context context) {
        this.context = context;
    }

    public List<Map<String, Object>> getTranslators() {
        List<Map<String, Object>> translators = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(context), null, SQLiteDatabase.OPEN_READONLY);
        // rowid order keeps the table order, which the list screen relies on for its
        // second-to-last row.
        Cursor cursor = db.rawQuery("SELECT table_postfix, country_code, translation_name, author FROM translation_languages ORDER BY rowid", null);
        while (cursor.moveToNext()) {
            Map<String, Object> row = new HashMap<>();
            row.put("table_postfix", text(cursor, 0));
            row.put("country_code", text(cursor, 1));
            row.put("translation_name", text(cursor, 2));
            row.put("author", text(cursor, 3));
            translators.add(row);
        }
        cursor.close();
        db.close();
        return translators;
    }

    private static String text(Cursor cursor, int column) {
        String value = cursor.getString(column);
        return value == null ? "" : value;
    }
}
