/*
 * Finds an IPv4 address of the device by walking every network interface and each of its addresses
 * in turn.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class LocalIpAddressHelper {

    /** The device's first non-loopback IPv4 address, or "127.0.0.1" when it has none. */
    public static String getLocalIpAddress() {
        try {
            // The first match in enumeration order wins, so with several active networks the
            // result depends on that order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped even when they are the only non-loopback ones,
                    // which ends in the fallback.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
