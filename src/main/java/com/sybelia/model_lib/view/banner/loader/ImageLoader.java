package com.sybelia.model_lib.view.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one banner picture (path is an entry of Banner.setImages) into the page's ImageView. */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
