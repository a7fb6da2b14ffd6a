/*
 * Shows a plain one-button dialog telling the user that camera or storage access was refused and
 * that it can be allowed in the phone's settings or by reinstalling.
 */
package com.sybelia.model_lib.tools;

import android.app.AlertDialog;
import android.content.Context;

/** Tells the user that a permission was refused and where to grant it. */
public class PermissionPopUtil {

    public static void showCameraPermissionDialog(Context context) {
        show(context, "“智学E站教师”想访问您的相机",
                "您可以在手机设置里修改权限允许“智学E站教师”调用相机权限或重新安装");
    }

    public static void showStoragePermissionDialog(Context context) {
        show(context, "“智学E站教师”想访问您的存储",
                "您可以在手机设置里修改权限允许“智学E站教师”调用存储权限或重新安装");
    }

    /**
     * The dialog needs a context that can host a window, such as an Activity; the null listener
     * means OK just closes it.
     */
    private static void show(Context context, String title, String content) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", null)
                .show();
    }
}
