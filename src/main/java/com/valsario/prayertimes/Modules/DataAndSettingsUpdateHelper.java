package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the local database in step with the installed app version.
 */
public class DataAndSettingsUpdateHelper {

    /**
     * Copies the bundled database if the app version is newer than the last updated one
     * and the database file does not exist yet.
     * @param context Get a context in the parameter.
     */
    public static void updateLocalDatabase(Context context) {

        /*get the bundle version*/
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;

            int  uVerCode = UserSettingsManager.getUpdatedVersionCode(context);
            System.out.println("bundle version: " + versionCode + "   update version: " + uVerCode);
            // The check runs once per new version code, because the code is saved afterwards.
            if (versionCode > uVerCode) {
                String dbName = "TimeAndBeaconDatabase.sqlite3";
                File databaseFile = context.getDatabasePath(dbName);
                // An existing database file is kept as is. Only a missing file is copied from the
                // bundle.
                if (!databaseFile.exists()) {
                    try {
                        SQLiteHelper.copyDatabase(context,dbName, databaseFile);
                    } catch (IOException mIOException) {
                        // Rethrown unchecked, so the caller fails. The version code is not saved,
                        // so the copy is tried again next time.
                        throw new RuntimeException("Error creating source database", mIOException);
                    }
                }
                UserSettingsManager.saveUpdatedVersionCode(context,versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
