/*
 * Drives the launcher activity under Robolectric, opening pages with the Drawer helpers and
 * checking what each page shows or starts. Before each test the StandIn server is made to run and
 * the application context is kept in app. Activities the code starts are read back one at a time
 * with next(), and work on the app's own background threads is awaited with waitFor, which mixes
 * real sleeps with main-looper idling. One test stops the server, so it must restore it before the
 * next test runs.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static prayertimes.newmoon.com.ch103_ver3_android_client.Drawer.*;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2.BookBookmarksAndNotesListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2.BookParagraphActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_2.SearchActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1.PlaceMosquesDescriptionActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeChatHost;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.AlarmReceiver;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.SplashView;
import server.StandIn;

/**
 * The launcher's jobs: start, the Quran, tafsir and life pages (the other pages' tests open them
 * through the drawer too, with Drawer), WeChat mini program, back, update check, splash ad, push,
 * notification tap.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;

    @Before
    public void serverUp() {
        // The update offer and splash ad tests read their answers from this server, so it has to
        // be answering at the start of each test.
        StandIn.ensureRunning();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent next() {
        // Each call takes the next started activity off the shadow application's queue, so two
        // calls in a row return two different starts, and null once none is left.
        return shadowOf((android.app.Application) app).getNextStartedActivity();
    }

    /** Lets the app's background threads work (real time) while the main looper runs. */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most 100 rounds of 50 ms, so the wait gives up after about five seconds; the
        // final check is returned either way, so callers must assert on it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    @Test
    public void startShowsToolbarDrawerAndThePrayerTimesPage() {
        MainActivity a = start();
        assertNotNull(a.getSupportActionBar());
        assertTrue(a.findViewById(R.id.toolbar).isShown());
        assertEquals(9, ((ListView) a.findViewById(R.id.main_menu_items_list)).getAdapter().getCount());
        Fragment page = a.getFragmentManager().findFragmentByTag("prayer_time");
        assertTrue(page.isVisible());
        assertSame(a.findViewById(R.id.flContent), page.getView().getParent());
    }

    @Test
    public void quranPageShowsItsVersesAndATappedVerseOpensIt() {
        MainActivity a = start();
        Fragment page = open(a, 1, "quran");
        WebView web = page.getView().findViewById(R.id.book_web_view);
        // The loaded HTML must carry the link for verse 1:1, the first verse of the first page.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("bookreader.example/1:1"));
        // Calling the client directly acts as a tap on the link of verse 1:2; the verse number
        // after the colon must reach BookParagraphActivity as section_number 2.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.bookreader.example/1:2");
        Intent verse = next();
        assertEquals(BookParagraphActivity.class.getName(), verse.getComponent().getClassName());
        assertEquals(2, verse.getIntExtra("section_number", 0));
    }

    @Test
    public void aLaterPageFoundBySearchIsBookmarkedWithItsFirstVerse() {
        MainActivity a = start();
        View page = open(a, 1, "quran").getView();
        page.findViewById(R.id.book_search_button).performClick();
        // Replays what the search screen returns for chapter 36 verse 1; the reader must move to
        // the page holding it, 440, as the end of the label shows.
        shadowOf(a).receiveResult(next(), Activity.RESULT_OK, new Intent().putExtra("cNum", 36).putExtra("sNum", 1));
        assertTrue(((TextView) page.findViewById(R.id.book_page_info_label)).getText().toString().endsWith(" 440"));
        page.findViewById(R.id.book_bookmark_button).performClick();
        page.findViewById(R.id.book_right_menu_bookmark_button).performClick();
        // The list is built from the very intent the bookmark click started, so it opens as the
        // app would open it.
        Activity list = Robolectric.buildActivity(BookBookmarksAndNotesListActivity.class, next()).setup().get();
        // the brief is the translation of the page's first verse, 35:45
        assertTrue(shows(list.getWindow().getDecorView(), "And if Allah were to impose blame on the people for what they have earned, "
                + "He would not leave upon the earth any creature. But He defers them for a specified term. And when their time comes, "
                + "then indeed Allah has ever been, of His servants, Seeing"));
    }

    @Test
    public void tafsirPageListsItsNotesAndSearches() {
        MainActivity a = start();
        Fragment page = open(a, 2, "tafsir");
        assertTrue(((ListView) page.getView().findViewById(R.id.level_one_fragment_note_list_view)).getAdapter().getCount() > 0);
        page.getView().findViewById(R.id.level_one_fragment_note_search_btn).performClick();
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void halaLaunchesTheWeChatMiniProgram() throws Exception {
        WeChatHost.install();
        // The list is static and shared by every provider instance, so entries from an earlier
        // test are cleared before this one counts queries.
        MiniProgramHost.queries.clear();
        // Registered under the authority the SDK queries, so the SDK's request lands in
        // MiniProgramHost.query and gets recorded.
        Robolectric.setupContentProvider(MiniProgramHost.class, "com.tencent.mm.sdk.comm.provider");
        MainActivity a = start();
        a.openDrawer();
        assertTrue(isOpen(a));
        ListView menu = a.findViewById(R.id.main_menu_items_list);
        // Row 3 is tapped by hand rather than through Drawer.open because it shows no page of its
        // own; the prayer time page must stay visible afterwards.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        idle(200);
        // The recorded URI plus arguments must name the launch call and the mini program id; the
        // whole list is the failure message, so a mismatch shows what was asked.
        assertTrue(MiniProgramHost.queries.toString(), MiniProgramHost.queries.stream()
                .anyMatch(q -> q.contains("launchWXMiniprogram") && q.contains("YOUR_MINI_PROGRAM_ID")));
        assertFalse(isOpen(a));
        assertTrue(a.getFragmentManager().findFragmentByTag("prayer_time").isVisible());
    }

    /** Stands in for WeChat's provider that the SDK asks to open a mini program. */
    public static class MiniProgramHost extends ContentProvider {
        static final List<String> queries = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Records the URI and arguments of each query in call order and answers with no cursor.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            queries.add(uri + " " + Arrays.toString(args));
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void lifePageListsMosquesAndSwitchesToTheDictionary() {
        MainActivity a = start();
        Fragment page = open(a, 5, "life");
        ListView mosques = page.getView().findViewById(R.id.listView);
        assertTrue(mosques.getAdapter().getCount() > 1);
        mosques.performItemClick(mosques.getAdapter().getView(0, null, mosques), 0, 0);
        Intent detail = next();
        assertEquals(PlaceMosquesDescriptionActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getStringExtra("name"));

        page.getView().findViewById(R.id.mosque_and_dict_dict_radio_button).performClick();
        idle(200);
        assertTrue(page.getFragmentManager().findFragmentByTag("dictionary").isVisible());
        assertFalse(page.getFragmentManager().findFragmentByTag("mosque") != null
                && page.getFragmentManager().findFragmentByTag("mosque").isVisible());
    }

    @Test
    public void backClosesTheDrawerThenAsksForASecondPress() {
        MainActivity a = start();
        a.openDrawer();
        assertTrue(isOpen(a));
        a.onBackPressed();
        assertFalse(isOpen(a));
        // The first press only closes the open drawer, so no exit prompt may appear yet.
        assertFalse(ShadowToast.showedToast("再按一次退出程序"));
        a.onBackPressed(); // a second press within 2 s would exit the JVM
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
        // Registers a package named for the downloads provider in the shadow package manager
        // before start, so it is reported as installed when the app queues the download.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        start();
        // The offer comes from a background check against the server, so the dialog is awaited in
        // real time; its version text picks out the offer among any other dialogs shown.
        assertTrue(waitFor(() -> dialogWith("V3.1") != null));
        AlertDialog offer = (AlertDialog) dialogWith("V3.1");
        assertTrue(shows(offer.getWindow().getDecorView(), "一零三章有新版本！"));
        // Accepting the offer must queue exactly one download, whose URI ends with the 3.1 package
        // path.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().endsWith("/app/ch103-3.1.apk"));
    }

    @Test
    public void withTheServerDownNothingIsOffered() throws Exception {
        StandIn.stop();
        // a stand-in server of another test JVM on this machine may still answer for a moment
        assertTrue(waitFor(() -> !listening(443)));
        // The finally block restarts the server even when an assertion fails, so later tests still
        // find it up.
        try {
            start();
            // A real-time pause gives the app's background check time to fail before the dialogs
            // are inspected; idling then runs whatever it posted back.
            Thread.sleep(1500);
            idle(100);
            assertNull(dialogWith("V3.1"));
        } finally {
            StandIn.ensureRunning();
        }
    }

    private static boolean listening(int port) {
        try (java.net.Socket so = new java.net.Socket()) {
            // Connects to the local port with a 300 ms timeout; any failure, whether a refusal or
            // a timeout, counts as not listening.
            so.connect(new java.net.InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void theSplashAdIsCachedAtStart() throws Exception {
        start();
        // Caching happens off the main thread, so the test waits for the image path key in the
        // splash preferences before reading the rest.
        assertTrue(waitFor(() -> app.getSharedPreferences(SplashView.PREFS, 0).contains(SplashView.KEY_IMAGE_PATH)));
        assertEquals("https://www.app-server.example/ramadan/", app.getSharedPreferences(SplashView.PREFS, 0).getString(SplashView.KEY_GOTO_URL, null));
        // The path must point at an existing file with content; a missing file has length zero and
        // fails.
        assertTrue(new File(app.getSharedPreferences(SplashView.PREFS, 0).getString(SplashView.KEY_IMAGE_PATH, "")).length() > 0);
        assertEquals("2019-06-01 08:00:00", UserSettings.getAdvertisingUpdateTime(app));
    }

    @Test
    public void startRegistersForPush() {
        assertEquals("", JPushInterface.getRegistrationID(app));
        start();
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
    }

    @Test
    public void aTappedPrayerNotificationOpensTheLauncher() throws Exception {
        // Delivering the alarm broadcast directly posts the prayer notification, which the test
        // reads back under id 1.
        new AlarmReceiver().onReceive(app, new Intent()
                .putExtra(AlarmReceiver.Notification_Prayer_Name, "fajr")
                .putExtra(AlarmReceiver.Notification_Subtitle, "晨礼"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        // Sending the content intent acts as a tap; it must start MainActivity.
        n.contentIntent.send();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}
