package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK's ShareAction. The real open() shows a board of share targets
 * and hands the content to the app the user picks. This one opens no other app: open() records
 * the share (see {@link #shared()}) as sent to the first target on the board and reports it to
 * the callback as done.
 */
public class ShareAction {
    private static final List<ShareAction> SHARED = new ArrayList<>();

    private final Activity activity;
    private Object media;
    private List<SHARE_MEDIA> displayList = Collections.emptyList();
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = Arrays.asList(platforms);
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        platform = displayList.isEmpty() ? SHARE_MEDIA.WEIXIN : displayList.get(0);
        synchronized (SHARED) {
            SHARED.add(this);
        }
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }

    /** What was shared (UMImage or UMWeb). */
    public Object getMedia() {
        return media;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public List<SHARE_MEDIA> getDisplayList() {
        return displayList;
    }

    /** The shares opened so far in this process, oldest first. */
    public static List<ShareAction> shared() {
        synchronized (SHARED) {
            return new ArrayList<>(SHARED);
        }
    }
}
