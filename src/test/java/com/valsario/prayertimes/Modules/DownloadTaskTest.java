/*
 * Checks DownloadTask against a local HttpServer whose single handler answers every path with the
 * same small body: status 200 only for /md5_cn.txt, 404 for anything else. download() starts the
 * task, blocks on get() for its result, then idles the main looper so a completion callback posted
 * there can run. A success must leave the body in a file directly under the cache directory. A 404
 * or a refused connection must not call the listener.
 */
package com.valsario.prayertimes.Modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTaskTest {

    private final Context c = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private String finished;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is sent with the 404 too, so the task must decide by the status, not by
            // whether bytes arrived.
            byte[] body = "1_abc|2_def".getBytes(StandardCharsets.UTF_8);
            int status = exchange.getRequestURI().getPath().equals("/md5_cn.txt") ? 200 : 404;
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void download(String url) throws Exception {
        DownloadTask task = new DownloadTask(c);
        task.completionListener = new DownloadListener() {
            @Override
            public void downloadFinished(String path) {
                finished = path;
            }
        };
        task.execute(url);
        // get() blocks until the background part has finished; the listener only runs once idle()
        // drains the main looper.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hasTheFileInTheCacheOnSuccessAndCallsNothingOnFailure() throws Exception {
        download(base + "/md5_cn.txt");
        File file = new File(finished);
        assertArrayEquals("1_abc|2_def".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
        assertEquals(c.getCacheDir(), file.getParentFile());

        // Reset so the path from the first download cannot satisfy the null checks that follow.
        finished = null;
        download(base + "/missing.txt");
        assertNull(finished);
        // Port 1 on the loopback address is expected to refuse the connection, covering a failure
        // that has no response at all.
        download("http://127.0.0.1:1/unreachable");
        assertNull(finished);
    }
}
