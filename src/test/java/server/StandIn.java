package server;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;

/**
 * Test helper: makes sure the stand-in server (stubs/server/StandInServer) answers on
 * 127.0.0.1:80 and :443. One line in a test: {@code StandIn.ensureRunning();} (e.g. in a
 * {@code @Before}), or {@code @ClassRule public static StandIn server = new StandIn();}.
 * A server already listening (started by another test or by hand) is used as it is.
 * {@link #stop()} takes it down for a test of the app with its servers unreachable.
 */
public final class StandIn extends ExternalResource {

    public static synchronized void ensureRunning() {
        if (listening(80) && listening(443)) {
            return;
        }
        try {
            // Through the system class loader: one server per JVM whichever Robolectric sandbox
            // asks, and its classes are not instrumented.
            Class.forName("server.StandInServer", true, ClassLoader.getSystemClassLoader()).getMethod("start").invoke(null);
        } catch (ReflectiveOperationException e) {
            if (!listening(80)) {
                throw new IllegalStateException("stand-in server did not start", e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    /**
     * Stops the server this JVM started, so that a test sees the app's servers down; the next
     * ensureRunning() starts it again.
     */
    public static synchronized void stop() {
        try {
            Class.forName("server.StandInServer", true, ClassLoader.getSystemClassLoader()).getMethod("stop").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The folder where the server stores what it receives (tracking events, logs, orders). */
    public static Path store() {
        return Paths.get(System.getProperty("standin.store", Paths.get(System.getProperty("java.io.tmpdir"), "stand-in-server").toString()));
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void before() {
        ensureRunning();
    }
}
