package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the cities of WorldCities.db (copied from the assets by PrepareEverything). Each row is a
 * map with type "city_info" and iso2, province, city, district (String), lat, lng (Double). The
 * full list is sorted by pinyin and headed, per first letter, by a row of type "letter_title"
 * whose "letter" holds that letter.
 */
public class CityLoader {

    private static final String COLUMNS = "iso2, province, city, district, pinyin, lat, lng";

    private Context context;

    public CityLoader(Context context) {
        this.context = context;
    }

    public List<Map<String, Object>> getCities() {
        List<Map<String, Object>> cities = query("SELECT " + COLUMNS + " FROM cities ORDER BY pinyin", null);
        List<Map<String, Object>> result = new ArrayList<>();
        String letter = null;
        for (Map<String, Object> city : cities) {
            String first = ((String) city.get("pinyin")).substring(0, 1).toUpperCase();
            if (!first.equals(letter)) {
                letter = first;
                Map<String, Object> title = new HashMap<>();
                title.put("type", "letter_title");
                title.put("letter", letter);
                result.add(title);
            }
            result.add(city);
        }
        return result;
    }

    /**
     * Cities whose name, province or pinyin contains the keyword; null when none does.
     */
    public List<Map<String, Object>> getCities(String keyword) {
        String like = "%" + keyword.trim() + "%";
        List<Map<String, Object>> cities = query("SELECT " + COLUMNS + " FROM cities WHERE district LIKE ? OR city LIKE ? OR province LIKE ? OR country LIKE ? OR pinyin LIKE ? ORDER BY pinyin",
                new String[]{like, like, like, like, like});
        return cities.isEmpty() ? null : cities;
    }

    private List<Map<String, Object>> query(String sql, String[] args) {
        List<Map<String, Object>> cities = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("WorldCities.db").getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Map<String, Object> city = new HashMap<>();
            city.put("type", "city_info");
            city.put("iso2", cursor.getString(0));
            city.put("province", cursor.getString(1));
            city.put("city", cursor.getString(2));
            city.put("district", cursor.getString(3));
            city.put("pinyin", cursor.getString(4));
            city.put("lat", cursor.getDouble(5));
            city.put("lng", cursor.getDouble(6));
            cities.add(city);
        }
        cursor.close();
        db.close();
        return cities;
    }
}
