// Stand-in for org.opencv.android.OpenCVLoader (the OpenCV Android SDK, whose natives are Android-only).
// On the JVM host it loads the native library that org.openpnp:opencv ships for this machine
// (Linux x86_64 or ARMv8) into the class loader that holds org.opencv.core.
package org.opencv.android;

public class OpenCVLoader {

    /** Loads the OpenCV native library; false when it can't be loaded on this machine. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
