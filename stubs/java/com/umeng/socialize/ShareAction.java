package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK's ShareAction. The real open() shows a board of share targets
 * and hands the content to the app the user picks. This one opens no other app: open() records
 * the share (see {@link #shared()}) as sent to the first target on the board and reports it to
 * the callback as done.
 */
public class ShareAction {
    private static final List<ShareAction> SHARED = new ArrayList<>();

    private Object media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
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
        platform = platforms[0];
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        SHARED.add(this);
        callback.onResult(platform);
    }

    /** What was shared (UMImage or UMWeb). */
    public Object getMedia() {
        return media;
    }

    /** The shares opened so far in this process, oldest first. */
    public static List<ShareAction> shared() {
        return new ArrayList<>(SHARED);
    }
}
