package com.sybelia.model_lib.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.model.GlideUrl;

public class Util {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    /** The Android release of the device, e.g. "14". */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device's name as sent with a login record. */
    public static String getDeviceISN() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** versionName of the app. */
    public static String getAppVersion(Context context) {
        return packageInfo(context).versionName;
    }

    public static String getVersionName() {
        return getAppVersion(PreferencesManager.getContext());
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        return packageInfo(PreferencesManager.getContext()).versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the address in the device's browser. */
    public static void goWeb(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void hideKeyBoard(View view, Activity activity) {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** True for a second click within 500 ms of the last accepted one. */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (Math.abs(time - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /** Status bar colour from a colour resource. */
    public static void setBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** Lays the content out beneath the status bar. */
    public static void setFullScreenLayout(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /** The Glide model for an image address; null (placeholder shown) when there is none. */
    public static GlideUrl buildGlideUrl(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        return new GlideUrl(url);
    }
}
