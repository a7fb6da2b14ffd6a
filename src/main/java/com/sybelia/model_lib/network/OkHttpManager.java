/*
 * Wraps one shared OkHttp client for the app's GET and form POST calls. Both methods build a
 * request and pass it to send, which adds the stored token, logs it, calls the callback's start
 * and enqueues it. OkHttp answers on its own threads; send turns each answer into
 * LoadCallBack.success or error, which move to the main thread.
 */
package com.sybelia.model_lib.network;

import android.content.Context;

import com.sybelia.model_lib.tools.LogUtils;
import com.sybelia.model_lib.tools.PreferencesManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP client: GET, and form-encoded POST, each carrying the login token (header
 * tbkt-token from the "tbkt_token" preference). Answers reach the LoadCallBack on the main thread.
 */
public class OkHttpManager {
    /**
     * Created lazily by getInstance and kept for the life of the process, so every request shares
     * one client and its connection pool.
     */
    private static OkHttpManager instance;
    private final OkHttpClient client;

    /**
     * Connect fails after 15 s and reads or writes after 30 s of silence; a timeout arrives as
     * onFailure, i.e. error code -1.
     */
    private OkHttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    public void getRequest(Context context, String url, LoadCallBack<String> callBack) {
        send(new Request.Builder().url(url).get(), callBack);
    }

    /**
     * Entries whose value is null are left out; the others are sent as String.valueOf text, e.g. 5
     * becomes "5" and true becomes "true".
     */
    public void postRequest(Context context, String url, LoadCallBack<String> callBack, Map<String, ?> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        send(new Request.Builder().url(url).post(form.build()), callBack);
    }

    private void send(Request.Builder builder, final LoadCallBack<String> callBack) {
        // "0" is what sign-out stores in place of a token.
        String token = PreferencesManager.getInstance().getString("tbkt_token", "0");
        if (!"0".equals(token)) {
            builder.header("tbkt-token", token);
        }
        Request request = builder.build();
        // Only the method and URL are logged, never the form body or the token header.
        LogUtils.showLog(request.method() + " " + request.url());
        // start runs before enqueue, so the dialog is shown (or posted) before any answer can
        // arrive and dismiss it.
        callBack.start();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks that no HTTP answer came at all (no network, timeout, cancel).
                callBack.error(call, -1, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read here, on OkHttp's thread, because the response is
                    // closed in finally before the main thread uses the text.
                    String body = response.body() != null ? response.body().string() : "";
                    // isSuccessful means a status of 200 to 299; e.g. a 404 goes to error(call,
                    // 404, IOException("HTTP 404")) with its body dropped.
                    if (response.isSuccessful()) {
                        callBack.success(call, response, body);
                    } else {
                        callBack.error(call, response.code(), new IOException("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    // Reading the body can fail after the status arrived; the status code is then
                    // passed along with that IOException.
                    callBack.error(call, response.code(), e);
                } finally {
                    // Closing in finally returns the connection to the pool on every path,
                    // including errors.
                    response.close();
                }
            }
        });
    }
}
