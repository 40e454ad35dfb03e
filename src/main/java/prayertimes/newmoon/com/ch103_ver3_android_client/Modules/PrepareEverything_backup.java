/*
 * An older static variant of database and audio preparation that works from files in the bundle
 * access folder instead of APK assets. Mosques.db and Ch103.db are unzipped with a password
 * argument when they are missing, while UserData.db and WorldCities.db are moved into place with
 * renameTo. The caller's callback is handed only to the Ch103.db unzip, so it is reached only when
 * that file was missing. The audio steps match PrepareEverything: five reciter folders, a word
 * audio folder and two seeded clips per reciter.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class PrepareEverything_backup {
    public static void prepareExtractDB(Context context, Handler.Callback callback){

        // The parent of Mosques.db's path is the app's database directory, which is created before
        // anything is extracted into it.
        File databasePath = new File(context.getDatabasePath("Mosques.db").getAbsoluteFile().getParentFile().getAbsolutePath());
        if (!databasePath.exists()) {
            databasePath.mkdirs();
        }
        File dbFile = BundleAccessFileHelper.getFileInAccessFolder(context, "databases", "Mosques.db.zip");
        System.out.println("des file: " + context.getDatabasePath("Mosques.db"));
        if (!context.getDatabasePath("Mosques.db").exists()) {
            // This handler only prints the message; Mosques.db completion is not reported to the
            // caller.
            UnzipHelper.unzipFile(dbFile, databasePath, "MOSQUES_ZIP_PASSWORD", new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    System.out.println("callback: " + msg.obj);
                    return false;
                }
            });
        }
        // if the database file doesn't exist, move it from the bundle
        File destinationFile = new File(context.getDatabasePath("UserData.db").getAbsoluteFile().getAbsolutePath());
        if (!destinationFile.exists()) {
            File userDataFile = BundleAccessFileHelper.getFileInAccessFolder(context, "databases", "UserData.db");
            // renameTo moves the bundled file rather than copying it, and its boolean result is
            // not checked.
            userDataFile.renameTo(destinationFile);
        }

        File worldCitiesDatabaseFile = new File(context.getDatabasePath("WorldCities.db").getAbsoluteFile().getAbsolutePath());
        if (!worldCitiesDatabaseFile.exists()) {
            File worldCitiesDataFile = BundleAccessFileHelper.getFileInAccessFolder(context, "databases", "WorldCities.db");
            worldCitiesDataFile.renameTo(worldCitiesDatabaseFile);
        }

        // if WorldCities.db already exists, move the bundled copy over it
        File sourceWorldCitiesDB = BundleAccessFileHelper.getFileInAccessFolder(context, "databases", "WorldCities.db");
        // The test is on the destination, so once WorldCities.db exists, each call moves any
        // bundled WorldCities.db over it.
        if (context.getDatabasePath("WorldCities.db").exists()) {
            sourceWorldCitiesDB.renameTo(worldCitiesDatabaseFile);
        }

        // The same directory as above, derived here from Ch103.db's path.
        File quranDBDir = new File(context.getDatabasePath("Ch103.db").getAbsoluteFile().getParentFile().getAbsolutePath());
        if (!quranDBDir.exists()) {
            quranDBDir.mkdirs();
        }
        File quranDBZipFile = BundleAccessFileHelper.getFileInAccessFolder(context, "databases", "Ch103.db.zip");
        System.out.println("des file: " + context.getDatabasePath("Ch103.db"));
        if (!context.getDatabasePath("Ch103.db").exists()) {
            UnzipHelper.unzipFile(quranDBZipFile, quranDBDir, "CH103_ZIP_PASSWORD", new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    System.out.println("callback: " + msg.obj);
                    // The only place the caller's callback is invoked; when Ch103.db already
                    // exists, this method never calls it.
                    callback.handleMessage(msg);
                    return false;
                }
            });
        }

        // Audio section ============================================================================>
        File audioDirectory;
        String folderName;
        String audioDirectoryStr = UserConfigurations.SectionAudioFolder(context);
        audioDirectory = new File(audioDirectoryStr);
        // Reciter folders are created only together with a new audio folder.
        if (!audioDirectory.exists()) {
            if (audioDirectory.mkdirs()) {
                System.out.println("create section audio folder ok");
                for (int ii = 0; ii < 5; ii++) {
                    // Formats with the default locale, whereas PrepareEverything passes Locale.US.
                    folderName = "reciter_" + String.format("%03d", ii+1);
                    File singerFolder = new File(audioDirectory, folderName);
                    if (!singerFolder.exists()) {
                        singerFolder.mkdirs();
                    }
                }
            } else {
                System.out.println("create section audio folder failed");
            }
        }

        // Audio Word section =======================================================================>
        File audioWordDirectory;
        String audioWordDirectoryStr = UserConfigurations.WordAudioFolder(context);
        audioWordDirectory = new File(audioWordDirectoryStr);
        if (!audioWordDirectory.exists()) {
            if (audioWordDirectory.mkdirs()) {
                System.out.println("create word audio folder ok");
            } else {
                System.out.println("create word audio folder failed");
            }
        }

        // AignmentAudioFiles
        for (int counter = 0; counter < 5; counter++) {
            folderName = "reciter_" + String.format("%03d", counter+1);
            String fullPath = folderName + "/audhubillah.mp3";
            // Relative paths resolve under the section audio folder; audioDirectory is assigned
            // above even when mkdirs fails.
            File audhubillahFile = new File(audioDirectory, fullPath);

            fullPath = folderName + "/001001.mp3";
            File surah001Ayah001 = new File(audioDirectory, fullPath);

            if (!audhubillahFile.exists()) {
                // Bundled clip names join the reciter folder and the file name with a double
                // underscore.
                File bundleFile = BundleAccessFileHelper.getFileInAccessFolder(context, "audio", String.format("reciter_%03d__audhubillah.mp3", counter+1));
                try {
                    FileUtils.copyFile(bundleFile, audhubillahFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!surah001Ayah001.exists()) {
                File bundleFile = BundleAccessFileHelper.getFileInAccessFolder(context, "audio", String.format("reciter_%03d__001001.mp3", counter+1));
                try {
                    FileUtils.copyFile(bundleFile, surah001Ayah001);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
