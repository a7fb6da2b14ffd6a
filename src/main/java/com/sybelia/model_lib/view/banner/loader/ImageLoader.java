package com.sybelia.model_lib.view.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one banner picture (path is an entry of Banner.setImages) into the page's ImageView. */
public abstract class ImageLoader {

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
