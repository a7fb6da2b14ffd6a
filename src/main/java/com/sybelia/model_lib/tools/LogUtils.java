/*
 * Writes debug-level log lines under one fixed tag; String.valueOf turns a null message into the
 * text "null".
 */
package com.sybelia.model_lib.tools;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "teacher_ai";

    public static void showLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
