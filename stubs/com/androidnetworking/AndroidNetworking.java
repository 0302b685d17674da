// Stand-in for Fast Android Networking, which Maven Central does not serve: only the members the app calls.
// It really POSTs the JSON body with HttpURLConnection on a thread of its own and answers on the main looper.
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class AndroidNetworking {

    // Nothing to set up: each request opens its own connection.
    public static void initialize(Context context) {
    }

    public static Request post(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;
        private JSONObject body = new JSONObject();

        Request(String url) {
            this.url = url;
        }

        public Request addJSONObjectBody(JSONObject body) {
            this.body = body;
            return this;
        }

        // One thread a request: the priority changes nothing here.
        public Request setPriority(Priority priority) {
            return this;
        }

        public Request build() {
            return this;
        }

        public void getAsJSONObject(JSONObjectRequestListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                String text;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Any non-2xx answer goes to onError with its body only; unlike the library's
                    // ANError, this one keeps no status code.
                    boolean ok = connection.getResponseCode() / 100 == 2;
                    try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                        text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    if (ok) {
                        JSONObject response = new JSONObject(text);
                        main.post(() -> listener.onResponse(response));
                        return;
                    }
                } catch (Exception e) {
                    text = e.toString();
                }
                ANError error = new ANError(text);
                main.post(() -> listener.onError(error));
            }).start();
        }
    }
}
