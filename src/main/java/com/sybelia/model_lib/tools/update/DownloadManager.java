/*
 * Downloads one file, such as an update package, into the shared Download folder. download builds
 * the target DownloadInfo, enqueues the request on a client of its own, copies the body in 8 KB
 * chunks while counting bytes, and posts each step to the main thread. The observer gets onNext
 * per chunk and then onComplete, or onError on any failure.
 */
package com.sybelia.model_lib.tools.update;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file (an update package) with OkHttp into the Download folder under the name the
 * url ends with, reporting progress to a DownLoadObserver on the main thread.
 */
public class DownloadManager {
    private static DownloadManager instance;

    /**
     * A plain client with OkHttp's default timeouts and no token header, separate from
     * OkHttpManager's.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(String url, final DownLoadObserver observer) {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // The file takes the text after the last slash, e.g. .../app/teacher.apk is saved as
        // teacher.apk, replacing any file of that name.
        final DownloadInfo info = new DownloadInfo(new File(dir, url.substring(url.lastIndexOf('/') + 1)));
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> observer.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(info.getFile())) {
                    // A non-2xx status goes to onError through the same catch as a failed read.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, which leaves the total
                    // unknown.
                    info.setTotal(response.body().contentLength());
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        info.setProgress(info.getProgress() + read);
                        // The same DownloadInfo object is posted after every chunk, so when the
                        // main thread runs the observer the progress may already be further along.
                        main.post(() -> observer.onNext(info));
                    }
                    main.post(observer::onComplete);
                } catch (IOException e) {
                    main.post(() -> observer.onError(e));
                }
            }
        });
    }
}
