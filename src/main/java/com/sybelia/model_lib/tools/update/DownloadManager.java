package com.sybelia.model_lib.tools.update;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file (an update package) with OkHttp into the Download folder under the name the
 * url ends with, reporting progress to a DownLoadObserver on the main thread. A second request
 * for a url that is still downloading is ignored.
 */
public class DownloadManager {
    private static volatile DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private final Map<String, Call> calls = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void download(final String url, final DownLoadObserver observer) {
        synchronized (calls) {
            if (calls.containsKey(url)) {
                return;
            }
        }
        final DownloadInfo info;
        Call call;
        try {
            info = new DownloadInfo(url, targetFile(url));
            call = client.newCall(new Request.Builder().url(url).build());
        } catch (IllegalArgumentException e) {
            observer.onError(e);
            return;
        }
        synchronized (calls) {
            calls.put(url, call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(url);
                main.post(() -> observer.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    info.setTotal(response.body().contentLength());
                    File part = new File(info.getFile().getPath() + ".part");
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            info.setProgress(done);
                            main.post(() -> observer.onNext(info));
                        }
                    }
                    if (info.getTotal() < 0) {
                        info.setTotal(info.getProgress());
                    }
                    if (info.getFile().exists() && !info.getFile().delete() || !part.renameTo(info.getFile())) {
                        throw new IOException("cannot write " + info.getFile());
                    }
                    finish(url);
                    main.post(observer::onComplete);
                } catch (IOException e) {
                    finish(url);
                    main.post(() -> observer.onError(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void finish(String url) {
        synchronized (calls) {
            calls.remove(url);
        }
    }

    private static File targetFile(String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return new File(dir, name.isEmpty() ? "update.apk" : name);
    }
}
