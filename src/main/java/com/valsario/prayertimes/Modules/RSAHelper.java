package com.valsario.prayertimes.Modules;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signatures of downloaded verse audio: SHA256withRSA over the whole file, made by the
 * audio server with the private half of this key.
 */
public class RSAHelper {

    /**
     * The public key, X.509 DER in Base64.
     */
    public static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmdBciG9IDzNPypPLB/75Z18oj6UlaAXzVBijAOxOCWiy+N96BpxcpL5wiB7w93d7UxtXeO355qBCOma8L7spASEO7s+iqNmXEfy7DeQEwHossq2FbDauKy+8JmtbrYEpDjwNwBvOLysLMlfTTbbKonVZhZ61tlQipmHU91yN4scSfT3ttnQMKeNbp7NlbJwptgqNlkN+da8u/LXIFzuY/MBklBBRiJNegXbjISjgNXx5glBq8CJ4ehctT1+g1bpxiHc2eYrHphXwb1rienJIBTgoQDvRPkRUcofXJmvQmcLk1PuKlFqdnxuuUtv7hmvvBv0D2SMj+AVpfgPPsbrEjQIDAQAB";

    public static PublicKey getPublicKey() {
        try {
            byte[] der = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only when signature is a valid signature of data under key.
     */
    public static boolean verify(PublicKey key, byte[] data, byte[] signature) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(key);
            s.update(data);
            return s.verify(signature);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
