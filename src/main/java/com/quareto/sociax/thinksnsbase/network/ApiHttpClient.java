/*
 * Performs blocking HTTP calls against a URL and wraps them in two asynchronous forms. execute
 * does the raw request and reads the whole body, success or error, into a Response. request runs
 * it on a new daemon thread and posts a string result to the listener. send runs it the same way
 * but reports start, success or failure, and finish through a loopj handler. A non-2xx answer
 * becomes the "msg" field of the body's JSON, or the load_fail text with the status code.
 */
package com.quareto.sociax.thinksnsbase.network;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quareto.sociax.thinksnsbase.R;
import com.quareto.sociax.thinksnsbase.base.BaseApplication;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP to the app server with HttpURLConnection. Requests run on a background thread; results
 * reach the listener on the main thread.
 */
public class ApiHttpClient {

    /**
     * Used for both connect and read, in milliseconds, so each phase of a request can block for up
     * to about 15 s.
     */
    private static final int TIMEOUT = 15000;

    /** 请求结果: onSuccess(String body), onError(String message) */
    public interface HttpResponseListener {
        void onSuccess(Object result);

        void onError(Object errorMsg);
    }

    /** 一次响应 */
    public static class Response {
        public final int code;
        /**
         * As built by execute this is never null: an answer with no stream gives an empty array.
         */
        public final byte[] body;

        Response(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        /**
         * Only 200 to 299 count as success, so request and send treat 1xx and 3xx codes as errors
         * too.
         */
        public boolean isOk() {
            return code >= 200 && code < 300;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** 同步请求 (not on the main thread); IOException when the server can't be reached */
    public static Response execute(String method, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            // For status 400 and above HttpURLConnection throws from getInputStream, so the error
            // stream is read instead; it may be null when there is no body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                // Reads in 8 KB chunks until the end of the stream, so the whole body is held in
                // memory.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            return new Response(code, out.toByteArray());
        } finally {
            // disconnect runs even when getResponseCode throws, releasing the connection.
            conn.disconnect();
        }
    }

    /** 异步请求: body on success; on failure the server's "msg", or load_fail when unreachable */
    public static void request(final String method, final String url, final HttpResponseListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    // An IOException from an unreachable host or a timeout becomes the load_fail
                    // text; a server that answers with a non-2xx code gets errorMessage instead.
                    Response response = execute(method, url);
                    if (response.isOk()) {
                        // The return skips the error post below, so onError is not also delivered
                        // after a success.
                        postMain(listener, true, response.text());
                        return;
                    }
                    error = errorMessage(response);
                } catch (IOException e) {
                    error = loadFail();
                }
                postMain(listener, false, error);
            }
        });
    }

    /** 异步请求, answered through loopj's handler (its own send methods: they reach its looper) */
    public static void send(final String method, final String url, final AsyncHttpResponseHandler handler) {
        // A null handler could receive nothing, so no thread is started.
        if (handler == null) {
            return;
        }
        background(new Runnable() {
            @Override
            public void run() {
                // Start is sent before the request and finish after success or failure, so the
                // handler sees start, then one outcome, then finish.
                handler.sendStartMessage();
                try {
                    Response response = execute(method, url);
                    if (response.isOk()) {
                        // execute does not keep the response headers, so an empty header array is
                        // passed.
                        handler.sendSuccessMessage(response.code, new Header[0], response.body);
                    } else {
                        // The failure carries the status, the raw body and an IOException whose
                        // message is the server's msg or load_fail(code).
                        handler.sendFailureMessage(response.code, new Header[0], response.body,
                                new IOException(errorMessage(response)));
                    }
                } catch (IOException e) {
                    // Status 0 and a null body mark that no response arrived at all.
                    handler.sendFailureMessage(0, new Header[0], null, e);
                }
                handler.sendFinishMessage();
            }
        });
    }

    /** 连接失败时的提示 */
    public static String loadFail() {
        // The text comes from string resources, so BaseApplication's context must already be
        // available.
        return BaseApplication.getAppContext().getString(R.string.load_fail);
    }

    private static String errorMessage(Response response) {
        try {
            // Example: a 403 with body {"msg":"no access"} yields "no access"; a non-JSON body or
            // a missing msg key falls into the catch and gives load_fail followed by "(403)".
            return new JSONObject(response.text()).getString("msg");
        } catch (Exception e) {
            return loadFail() + "(" + response.code + ")";
        }
    }

    private static void background(Runnable task) {
        // Each call gets a new thread, with no pool or limit; making it a daemon means pending
        // requests do not keep the JVM alive.
        Thread thread = new Thread(task, "ApiHttpClient");
        thread.setDaemon(true);
        thread.start();
    }

    private static void postMain(final HttpResponseListener listener, final boolean ok, final String data) {
        // A Handler on the main looper makes the callback run on the UI thread whichever thread
        // posts it; listener is called without a null check, so callers must pass one.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onSuccess(data);
                } else {
                    listener.onError(data);
                }
            }
        });
    }
}
