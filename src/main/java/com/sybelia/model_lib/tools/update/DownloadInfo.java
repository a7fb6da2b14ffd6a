package com.sybelia.model_lib.tools.update;

import java.io.File;

/** State of one download: bytes so far, total bytes (-1 while unknown) and the target file. */
public class DownloadInfo {
    private final File file;
    private long total = -1;
    private long progress;

    DownloadInfo(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public long getTotal() {
        return total;
    }

    void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    void setProgress(long progress) {
        this.progress = progress;
    }
}
