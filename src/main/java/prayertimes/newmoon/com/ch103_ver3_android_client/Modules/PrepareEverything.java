/*
 * Prepares the app's on-device files by ensuring the databases folder exists and copying four
 * bundled SQLite files from assets/databases into the app's database paths when they are missing.
 * Ch103.db is also copied again when UserSettings reports that no update has been marked, and the
 * update is then marked. Afterwards the method builds the per-reciter audio folders and seeds two
 * bundled clips for each of five reciters. Everything runs on the calling thread, and the callback
 * fires at the end; the private write helper performs the asset copies, while getVersion stands
 * alone.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class PrepareEverything {
    /**
     * Notified once preparation finishes; copy failures are only printed, so it still fires after
     * a failed copy.
     */
    public interface Callback {
        void copyDBComplete();
    }

    public void prepareExtractDB(Context context, Callback completHandler){

        String dbPath = UserConfigurations.DatabasesFolder(context);
        File databasePath = new File(dbPath);
        if (!databasePath.exists()) {
            if (databasePath.mkdirs()) {
                System.out.println(" create databases folder ok");
            } else {
                System.out.println("create databases folder failed");
            }
        }

        File extrFolder;
        // Copy UserData.db into databaseFolder
        String userDatabasePath = context.getDatabasePath("UserData.db").getAbsoluteFile().getAbsolutePath();
        extrFolder = new File(userDatabasePath);
        //Check whether database file exist or not
        if (!extrFolder.exists()) {
            write(context, "UserData.db", userDatabasePath);
            System.out.println("UserData.db 拷贝成功");
        }

        // Copy Mosques.db into databaseFolder
        String mosquesDatabasePath = context.getDatabasePath("Mosques.db").getAbsoluteFile().getAbsolutePath();
        extrFolder = new File(mosquesDatabasePath);
        if (!extrFolder.exists()) {
            write(context, "Mosques.db", mosquesDatabasePath);
            System.out.println("Mosques.db 拷贝成功");
        }

        // Copy WorldCities.db into databaseFolder
        String worldCitiesDatabasePath = context.getDatabasePath("WorldCities.db").getAbsoluteFile().getAbsolutePath();
        extrFolder = new File(worldCitiesDatabasePath);
        if (!extrFolder.exists()) {
            write(context, "WorldCities.db", worldCitiesDatabasePath);
        }

        // Copy Ch103.db into databaseFolder
        String ch103DatabasePath = context.getDatabasePath("Ch103.db").getAbsoluteFile().getAbsolutePath();
        extrFolder = new File(ch103DatabasePath);
        if (!extrFolder.exists()) {
            write(context, "Ch103.db", ch103DatabasePath);
            // Marks the copy, so the else branch below does not copy again while the mark holds.
            UserSettings.markDBUpdate(context);
        } else {
            // An existing Ch103.db is replaced only when no update is marked, which discards its
            // current contents.
            if (!UserSettings.hasUpdateDBInThisVersion(context)) {
                write(context, "Ch103.db", ch103DatabasePath);
                UserSettings.markDBUpdate(context);
            }
        }

        // Creates Audio folders
        String sectionAudioPath = UserConfigurations.SectionAudioFolder(context);
        File audioPath = new File(sectionAudioPath);
        String folderName;
        String fullPath;
        // Reciter subfolders are made only when the audio folder itself is new; on later runs
        // copyFile creates a missing destination folder.
        if (!audioPath.exists()) {
            if (audioPath.mkdirs()) {
                for (int counter = 0; counter < 5; counter++) {
                    // counter 0 to 4 gives reciter_001 to reciter_005; Locale.US keeps the digits
                    // ASCII.
                    folderName = String.format("reciter_%s", String.format(Locale.US, "%03d", counter + 1));
                    File folder = new File(audioPath, folderName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                }
            }
        }

        String wordAudioPath = UserConfigurations.WordAudioFolder(context);
        File wordAudioFolder = new File(wordAudioPath);
        if (!wordAudioFolder.exists()) {
            wordAudioFolder.mkdirs();
        }

        // AignmentAudioFiles
        for (int counter = 0; counter < 5; counter++) {
            folderName = "reciter_" + String.format(Locale.US, "%03d", counter+1);
            fullPath = folderName + "/audhubillah.mp3";
            File audhubillahFile = new File(audioPath, fullPath);

            fullPath = folderName + "/001001.mp3";
            File surah001Ayah001 = new File(audioPath, fullPath);

            if (!audhubillahFile.exists()) {
                // Bundled names flatten the path with a double underscore, e.g.
                // reciter_002__audhubillah.mp3 for reciter_002/audhubillah.mp3.
                File bundleFile = BundleAccessFileHelper.getFileInAccessFolder(context, "audio", String.format(Locale.US, "reciter_%03d__audhubillah.mp3", counter+1));
                try {
                    // A failure is printed and the loop moves on to the next file.
                    FileUtils.copyFile(bundleFile, audhubillahFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!surah001Ayah001.exists()) {
                File bundleFile = BundleAccessFileHelper.getFileInAccessFolder(context, "audio", String.format(Locale.US, "reciter_%03d__001001.mp3", counter+1));
                try {
                    FileUtils.copyFile(bundleFile, surah001Ayah001);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        completHandler.copyDBComplete();
    }

    public int getVersion(Context c) {
        int v = 0;
        try {
            // Returns the installed versionCode, or 0 if the lookup throws.
            v = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Streams the asset databases/name to the file path base in 8 KiB chunks, creating or
     * truncating the target file.
     */
    private static void write(Context c, String name, String base) {
        InputStream fin = null;
        FileOutputStream fout = null;

        try {
            fin = c.getResources().getAssets().open("databases/" + name);
            fout = new FileOutputStream(base);

            byte[] buff = new byte[8 * 1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = fin.read(buff)) > 0) {
                fout.write(buff, 0, len);
            }

            fout.flush();
            fout.close();
            fin.close();
        } catch(IOException e) {
            e.printStackTrace();
            if (fout != null) {
                // Remove the incomplete copy so it is copied again on the next run.
                new File(base).delete();
            }
        }
        finally {
            // Closing again after the success path's closes is harmless; this block covers the
            // exception path.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
