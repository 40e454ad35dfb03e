/*
 * Runs the first-launch preparation and checks what it leaves on disk: the databases folder, the
 * word audio folder and verse audio copied from assets into per-reciter folders. The callback flag
 * is read right after the call. So the copy must finish and call back before prepareExtractDB
 * returns.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PrepareEverythingTest {

    @Test
    public void seedAudioLandsInEachReciterFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous callback can set a value the test then reads.
        final boolean[] done = {false};
        new PrepareEverything().prepareExtractDB(context, new PrepareEverything.Callback() {
            public void copyDBComplete() {
                done[0] = true;
            }
        });
        assertTrue(done[0]);
        assertTrue(new File(UserConfigurations.DatabasesFolder(context)).isDirectory());
        assertTrue(new File(UserConfigurations.WordAudioFolder(context)).isDirectory());
        // Size of the packaged asset, compared with the copied file's length to show the whole
        // file arrived.
        long assetSize = context.getAssets().open("audio/reciter_005__001001.mp3").available();
        // The asset reciter_005__001001.mp3 ends up as 001001.mp3 inside folder reciter_005, split
        // at the double underscore.
        File verse = new File(UserConfigurations.SectionAudioFolder(context), "reciter_005/001001.mp3");
        assertEquals(assetSize, verse.length());
        assertTrue(new File(UserConfigurations.SectionAudioFolder(context), "reciter_001/audhubillah.mp3").isFile());
        // a missing asset gives a file that is not there, never null
        assertFalse(BundleAccessFileHelper.getFileInAccessFolder(context, "audio", "none.mp3").exists());
    }
}
