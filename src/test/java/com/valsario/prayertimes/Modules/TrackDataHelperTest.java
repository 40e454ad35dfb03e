/*
 * Starts TimeViewActivity with a saved location and a unique city name, then polls the track.jsonl
 * file in StandIn's store directory until some line holds both the Enter_Page event and that city.
 */
package com.valsario.prayertimes.Modules;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valsario.prayertimes.Activities.LevelOneActivities.TimeViewActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandIn;

/** Opening the time screen sends its page event, which the tracking server (stand-in) stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackDataHelperTest {

    @Test
    public void theTimeScreensPageEventArrivesWithItsCity() throws Exception {
        StandIn.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        UserSettingsManager.saveLatestLocation(app, 39.9, 116.4, 50);
        // System.nanoTime makes the city name unique to this run, so a line left in the file by an
        // earlier run cannot pass the check.
        String city = "Town" + System.nanoTime();
        UserSettingsManager.saveLatestCityName(app, city);
        Robolectric.buildActivity(TimeViewActivity.class).setup();
        Path track = StandIn.store().resolve("track.jsonl");
        boolean arrived = false;
        // Waits at most 120 × 25 ms = 3 s of real time; the file may not exist yet, or may not
        // hold the line, when first read.
        for (int i = 0; i < 120 && !arrived; i++) {
            Thread.sleep(25);
            arrived = Files.exists(track) && Files.readAllLines(track).stream()
                    .anyMatch(l -> l.contains("\"Enter_Page\"") && l.contains(city));
        }
        assertTrue(arrived);
    }
}
