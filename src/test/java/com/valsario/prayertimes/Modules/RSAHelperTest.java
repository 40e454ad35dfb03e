/*
 * Checks RSAHelper.verify, using the key from RSAHelper.getPublicKey, against a test audio
 * resource and its detached Base64 signature, both read from the /rsa classpath folder.
 */
package com.valsario.prayertimes.Modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The fixture was signed (SHA256withRSA, Base64) with the private half of the audio server's key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RSAHelperTest {

    private byte[] read(String name) throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/rsa/" + name)) {
            // Reads the whole resource into memory; the stream is closed by the try block even if
            // reading fails.
            return in.readAllBytes();
        }
    }

    @Test
    public void acceptsTheServersSignatureAndRefusesATamperedFile() throws Exception {
        byte[] audio = read("verse.mp3");
        // The .sign file holds Base64 text, which is decoded to the raw signature bytes before
        // verifying.
        byte[] sign = Base64.decode(new String(read("verse.mp3.sign"), StandardCharsets.UTF_8), Base64.DEFAULT);
        PublicKey key = RSAHelper.getPublicKey();

        assertTrue(RSAHelper.verify(key, audio, sign));

        // Flipping the lowest bit of one byte must be enough to make verification fail.
        audio[5] ^= 1;
        assertFalse(RSAHelper.verify(key, audio, sign));
    }

    @Test
    public void refusesAGarbledSignature() throws Exception {
        // A three-byte signature of the wrong length must make verify return false rather than
        // throw.
        assertFalse(RSAHelper.verify(RSAHelper.getPublicKey(), read("verse.mp3"), new byte[]{1, 2, 3}));
    }
}
