package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ open SDK's Tencent class (not served): the app only tells it that
 * the user has agreed to the privacy terms.
 */
public class Tencent {

    public static void setIsPermissionGranted(boolean granted) {
    }
}
