/*
 * Keeps the pages as plain objects in images and builds a fresh PagerAdapter on each start(), so
 * the setters change the pages only once start() runs. Paging is driven by the turn Runnable
 * posted on the view's own queue. Each run moves forward one page, wrapping to 0 after the last,
 * and reposts itself with the current delay. start() and onDetachedFromWindow remove any pending
 * turn first, so repeated starts leave just one pending. Pages are ImageViews filled by the given
 * ImageLoader, and taps go to the listener with the page index.
 */
package com.sybelia.model_lib.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sybelia.model_lib.view.banner.listener.OnBannerListener;
import com.sybelia.model_lib.view.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture carousel: a ViewPager of the given images that turns to the next page every delay
 * while auto play is on, and reports taps with the page's position. Style 0 draws no
 * indicator, which is the only style the app uses.
 */
public class Banner extends FrameLayout {
    private final ViewPager viewPager;
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    /**
     * Milliseconds between turns, passed to postDelayed; a later setDelayTime applies from the
     * next repost.
     */
    private int delayTime = 2000;
    private boolean autoPlay = true;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 image the turn doesn't repost, and auto play resumes only on the next
            // start(). With 3 images on page 2: (2 + 1) % 3 = 0, so it wraps to the first.
            if (images.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /**
     * The caller's list is copied, and null just empties it; the pager sees the change only after
     * start().
     */
    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
        return this;
    }

    public Banner setIndicatorGravity(int indicatorGravity) {
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the pages from the images and starts turning them. Call again after new images. */
    public Banner start() {
        viewPager.setAdapter(new BannerAdapter());
        // Removing before posting keeps a second start() from running two loops at once.
        removeCallbacks(turn);
        if (autoPlay) {
            postDelayed(turn, delayTime);
        }
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop when the view leaves the window; reattaching doesn't restart it, only
        // start() does.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its ImageView, as returned by instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // imageLoader must be set before start(), because every page built calls it.
            imageLoader.displayImage(getContext(), images.get(position), imageView);
            // position is captured per page, and listener is read at tap time, so a listener set
            // later still gets each page's own index.
            imageView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.OnBannerClick(position);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
