/*
 * Checks how ConnectionHelper reports the outcome of a POST through its completionListener. An
 * HttpServer on a free loopback port is started before each test and stopped after it. Only /empty
 * is registered, answering 200 with no body, so any other path gets the server's 404. post() sends
 * the request, attaches the listener, then pumps the main looper until exactly one result has
 * arrived.
 */
package com.valsario.prayertimes.Modules;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHelperTest {
    private HttpServer server;
    private String base;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/empty", exchange -> {
            // A length of -1 tells HttpServer that the response has no body at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Object post(String path, JSONObject body) throws Exception {
        results.clear();
        ConnectionHelper helper = new ConnectionHelper();
        helper.postRequest(base + path, body);
        // set after the call, as the callers do: the answer comes on the main thread
        helper.completionListener = new ConnectionHelperListener() {
            public void connectionGotData(JSONObject jObject) {
                // Fails the test if the data callback runs on any thread other than the main one.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                results.add(jObject);
            }

            public void connectionGotError(int responseCode) {
                results.add(responseCode);
            }
        };
        // Waits at most 500 × 10 ms = 5 s; exactly one callback must have arrived, so neither
        // silence nor two reports pass.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void postReportsAnEmptyReplyOrAnErrorStatus() throws Exception {
        // a reply with data: the donation test's orders; accepted with nothing returned: the callers resend on 30500
        assertEquals(30500, post("/empty", new JSONObject()));
        // An unregistered path gets 404, and that status itself must reach connectionGotError.
        assertEquals(404, post("/missing", new JSONObject()));
    }
}
