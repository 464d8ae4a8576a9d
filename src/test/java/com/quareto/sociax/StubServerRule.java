package com.quareto.sociax;

import android.os.Looper;

import com.quareto.sociax.thinksnsbase.network.AppSettings;

import org.junit.rules.ExternalResource;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in (stubs/server, fresh state from its data.json) in-process on a free
 * port, points the server_url setting at it, and stops it after the test.
 * Use in a Robolectric test: {@code @Rule public StubServerRule server = new StubServerRule();}
 */
public class StubServerRule extends ExternalResource {

    private StubServer server;
    private int port;

    @Override
    protected void before() throws Throwable {
        server = new StubServer();
        port = server.start(0);
        AppSettings.putSetting(AppSettings.KEY_SERVER_URL, getUrl());
    }

    @Override
    protected void after() {
        stop();
    }

    /** Stops the server now (the URL setting stays: requests then fail to connect). */
    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** http://127.0.0.1:port/ */
    public String getUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** A server giving every request this status and body, server_url pointed at it (stop it after). */
    public static HttpServer answering(int code, String body) throws IOException {
        HttpServer only = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        only.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        only.start();
        AppSettings.putSetting(AppSettings.KEY_SERVER_URL, "http://127.0.0.1:" + only.getAddress().getPort() + "/");
        return only;
    }

    /** Runs the main looper until done is true; fails after 10 s. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the server stand-in in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A RequestCallback that keeps its answer; await() waits for it. */
    public static class Result implements AppSettings.RequestCallback {
        public Object data;
        public Object error;
        public boolean done;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            answered();
        }

        @Override
        public void onError(Object errorMsg) {
            this.error = errorMsg;
            answered();
        }

        private void answered() {
            done = true;
        }

        /** waits, then gives onSuccess's data (fails if onError came) */
        @SuppressWarnings("unchecked")
        public <T> T await() {
            waitUntil(() -> done);
            if (error != null) {
                fail("onError: " + error);
            }
            return (T) data;
        }

        /** waits, then gives onError's message (fails if onSuccess came) */
        public String awaitError() {
            waitUntil(() -> done);
            if (error == null) {
                fail("onSuccess: " + data);
            }
            return (String) error;
        }
    }
}
