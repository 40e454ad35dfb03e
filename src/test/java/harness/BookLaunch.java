package harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrepareEverything;

// local only (not committed): LaunchApp with the asset databases in place and an optional SQL seed
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookLaunch {
    @Test
    public void launch() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        new PrepareEverything().prepareExtractDB(c, () -> {});
        String seed = System.getProperty("seed", "");
        if (!seed.isEmpty()) {
            android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(c.getDatabasePath("UserData.db").getPath(), null, 0);
            for (String s : seed.split(";;")) db.execSQL(s);
            db.close();
        }
        String prefs = System.getProperty("prefs", "");
        if (!prefs.isEmpty()) for (String kv : prefs.split(";")) android.preference.PreferenceManager.getDefaultSharedPreferences(c).edit().putString(kv.split("=")[0], kv.split("=")[1]).commit();
        new LaunchApp().launch();
    }
}
