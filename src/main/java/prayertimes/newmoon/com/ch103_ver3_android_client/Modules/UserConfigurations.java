package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;

/**
 * Fixed settings of the app: WeChat share texts and ids, the order server, and where the
 * databases and audio files live.
 */
public class UserConfigurations {

    public static String WeiXinID() {
        return "wx0000000000000103";
    }

    public static String WeiXinShareThisAppTitle() {
        return "一零三章";
    }

    public static String WeiXinShareThisAppContent() {
        return "礼拜时间、古兰经、经注与斋月时刻，尽在一零三章。";
    }

    public static String WeiXinShareThisAppURL() {
        return "http://android.myapp.com/myapp/detail.htm?apkName=com.valsario.prayertimes";
    }

    /** Base URL of the order server; the callers append "juan/...". */
    public static String WeixinOrderUrl() {
        return "https://www.app-server.example/";
    }

    /** The folder PrepareEverything copies the asset databases into (getDatabasePath's parent). */
    public static String DatabasesFolder(Context context) {
        return context.getDatabasePath("Ch103.db").getParent();
    }

    public static String MainDatabasePath(Context context) {
        return context.getDatabasePath("Ch103.db").getAbsolutePath();
    }

    public static String UserDatabasePath(Context context) {
        return context.getDatabasePath("UserData.db").getAbsolutePath();
    }

    public static String MosqueDatabasePath(Context context) {
        return context.getDatabasePath("Mosques.db").getAbsolutePath();
    }

    /** Holds one reciter_NNN folder per reciter. */
    public static String SectionAudioFolder(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/audio/sections";
    }

    public static String WordAudioFolder(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/audio/words";
    }
}
