package com.sybelia.model_lib.tools.update;

/**
 * Receives a download's progress on the main thread: onNext for every chunk (keeping the latest
 * state in downloadInfo), then onComplete, or onError when it fails.
 */
public abstract class DownLoadObserver {
    protected DownloadInfo downloadInfo;

    public void onNext(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public void onError(Throwable e) {
        e.printStackTrace();
    }

    public abstract void onComplete();
}
