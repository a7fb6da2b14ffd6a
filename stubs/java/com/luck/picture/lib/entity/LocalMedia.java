package com.luck.picture.lib.entity;

/**
 * Stand-in for PictureSelector's LocalMedia (com.github.LuckSiege:PictureSelector, not served):
 * a picked media file's path and its duration in milliseconds.
 */
public class LocalMedia {
    private String path;
    private long duration;

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
