package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login challenge of the app server. The server proves it knows the password by sending a
 * challenge c with r = Base64(HmacMD5(password, c)); the app answers challenge_2 with
 * Base64(HmacMD5(password, challenge_2)).
 */
public class CompareLoginHmacMD5String {

    public static boolean compareLoginHmacMD5(String c, String r, String password) {
        String expected = getBase64String(c, password);
        return expected != null && r != null && expected.trim().equals(r.trim());
    }

    public static String getBase64String(String challenge, String password) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            byte[] digest = mac.doFinal(challenge.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
