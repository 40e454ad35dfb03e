package com.valsario.prayertimes.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoonPhaseTest {
    @Test
    public void litShareFollowsTheAlmanacsNewAndFullMoons() {
        MoonPhase moon = new MoonPhase();
        // Full moon 2024-04-23 23:49 UT, new moon 2024-04-08 18:21 UT.
        assertTrue(Math.abs(moon.getPhase(2024, 4, 23, 23, 49)) > 98);
        assertTrue(Math.abs(moon.getPhase(2024, 4, 8, 18, 21)) < 2);
        // Waxing (first quarter 2024-04-15 19:13 UT) is positive, waning (last quarter 2024-05-01 11:27 UT) negative.
        assertEquals(50, moon.getPhase(2024, 4, 15, 19, 13), 5);
        assertEquals(-50, moon.getPhase(2024, 5, 1, 11, 27), 5);
    }
}
