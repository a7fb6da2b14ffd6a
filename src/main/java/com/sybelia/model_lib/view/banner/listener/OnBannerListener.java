package com.sybelia.model_lib.view.banner.listener;

/** Tap on a banner page; position counts from 0 in the list given to Banner.setImages. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
