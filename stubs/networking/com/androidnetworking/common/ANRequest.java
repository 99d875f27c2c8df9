/*
 * Stand-in for Fast Android Networking's request (see AndroidNetworking in this folder). It POSTs
 * the JSON body with its headers on a background thread and answers on the main looper.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ANRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger PENDING = new AtomicInteger();

    private final String url;
    private final JSONObject body;
    private final Map<String, String> headers;

    ANRequest(PostRequestBuilder builder) {
        this.url = builder.url;
        this.body = builder.body;
        this.headers = builder.headers;
    }

    /** Requests whose reply is not yet posted to the main looper (for tests). */
    public static int pending() {
        // No such counter exists in the library; here it drops after the reply is posted, before
        // the listener has run.
        return PENDING.get();
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        PENDING.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                ANError error = null;
                try {
                    reply = new JSONObject(execute());
                } catch (ANError e) {
                    error = e;
                } catch (Exception e) {
                    error = new ANError(String.valueOf(e), e);
                }
                final JSONObject response = reply;
                final ANError failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onResponse(response);
                        } else {
                            listener.onError(failure);
                        }
                    }
                });
                PENDING.decrementAndGet();
            }
        });
    }

    private String execute() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write((body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
        }
        connection.disconnect();
        if (code >= 400) {
            // The library's error keeps the HTTP code and body in fields of their own; this stub
            // puts both into the message only.
            throw new ANError("HTTP " + code + ": " + text.toString("UTF-8"), null);
        }
        return text.toString("UTF-8");
    }

    public static class PostRequestBuilder {
        private final String url;
        private JSONObject body;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            this.body = jsonObject;
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * The tag is ignored in this stub, while the library keeps it so requests can be cancelled
         * by tag.
         */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Priority is ignored here, whereas the library uses it to order waiting requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
