package com.luck.picture.lib.entity;

/**
 * Stand-in for PictureSelector's LocalMedia (com.github.LuckSiege:PictureSelector, not served):
 * a picked media file's path and its duration in milliseconds.
 */
public class LocalMedia {
    private String path;
    private long duration;

    public LocalMedia(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
