package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Puts the asset databases where the app reads them, as PrepareEverything does at start. */
public class TafsirTestData {
    public static void copyDatabases(Context context) {
        for (String name : new String[] {"Ch103.db", "UserData.db"}) {
            File target = context.getDatabasePath(name);
            target.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open("databases/" + name)) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }
}
