/*
 * Checks that compareLoginHmacMD5 accepts a Base64 HMAC-MD5 digest only when the key matches, and
 * that getBase64String produces that same digest from message and key.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CompareLoginHmacMD5StringTest {

    @Test
    public void challengeIsCheckedAndAnsweredWithTheHmacOfThePassword() {
        // RFC 2104 test vector: HMAC-MD5("Jefe", "what do ya want for nothing?") = 750c783e...
        String r = "dQx4PmqwtQPqqG4xCl23OA==";
        assertTrue(CompareLoginHmacMD5String.compareLoginHmacMD5("what do ya want for nothing?", r, "Jefe"));
        // Changing only the case of one letter in the key is enough to fail the check.
        assertFalse(CompareLoginHmacMD5String.compareLoginHmacMD5("what do ya want for nothing?", r, "jefe"));
        // trim() lets the comparison ignore any whitespace around the encoded digest.
        assertEquals(r, CompareLoginHmacMD5String.getBase64String("what do ya want for nothing?", "Jefe").trim());
    }
}
