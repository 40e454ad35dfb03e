/*
 * Checks, under Robolectric, that TrackUsecase.uploadUsecase sends a usage log to the local server
 * that StandIn manages, and deletes the file once it has been sent. When the server is stopped,
 * the file stays. The helper saves credentials and writes a one-line JSON log holding a marker.
 * The test then polls until the file is gone or its tries run out, and looks for the marker in the
 * server's usecase_logs.jsonl. The @After starts the server again, so the stop in
 * serverDownKeepsTheRecords does not carry over into later tests.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The usage-log upload of an earlier day, through the app server's login challenge. */
@RunWith(RobolectricTestRunner.class)
public class UsecaseLogUploadTest {

    @After
    public void serverBackUp() {
        StandIn.ensureRunning();
    }

    /** A tester's account and a log of an earlier day, which uploadUsecase sends. */
    private File logOfAnEarlierDay(Activity activity, String marker) throws Exception {
        UserSettings.saveUsername(activity, "ch103-tester");
        UserSettings.savePassword(activity, "prayer-log-2019");
        File dir = new File(activity.getFilesDir(), "usecase_logs");
        dir.mkdirs();
        File log = new File(dir, "usecase_2019-5-6.txt");
        Files.write(log.toPath(), ("{\"title\":\"Prayer_Offset\",\"marker\":\"" + marker + "\"}\n").getBytes(StandardCharsets.UTF_8));
        return log;
    }

    private static void waitUntilGone(File log, int tries) throws InterruptedException {
        // Each try runs the main looper's pending tasks, so that work posted there can finish,
        // then sleeps 25 ms: 800 tries allow about 20 s and 200 about 5 s.
        for (int i = 0; i < tries && log.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void uploadLogsInAndRemovesTheSentRecords() throws Exception {
        StandIn.ensureRunning();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A marker made from nanoTime tells this run's line apart from lines that earlier runs
        // left in the same store file.
        String marker = "upload" + System.nanoTime();
        File log = logOfAnEarlierDay(activity, marker);

        TrackUsecase.getShareInstance(activity).uploadUsecase();
        waitUntilGone(log, 800);

        assertFalse(log.exists());
        assertTrue(new String(Files.readAllBytes(StandIn.store().resolve("usecase_logs.jsonl")), StandardCharsets.UTF_8).contains(marker));
    }

    @Test
    public void serverDownKeepsTheRecords() throws Exception {
        StandIn.stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File log = logOfAnEarlierDay(activity, "kept");

        TrackUsecase.getShareInstance(activity).uploadUsecase();
        // The file is expected to stay, so a shorter wait is enough to show it was not removed.
        waitUntilGone(log, 200);

        assertTrue(log.exists());
    }
}
