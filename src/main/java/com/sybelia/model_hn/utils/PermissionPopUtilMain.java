/*
 * Shows small centered dialogs about a missing permission or the network, each built the same way:
 * an AlertDialog with the MyDialog style is created and shown, its window content is replaced by
 * an inflated layout, and the layout's ok view dismisses it. Four methods fill the shared
 * pop_permission layout's title and content with fixed text, while the network one shows
 * dialog_net as it stands. Each call builds a new dialog and keeps no reference to it. Only the
 * camera "ask" variant does more on ok: it posts the string "get_c" on the default EventBus.
 */
package com.sybelia.model_hn.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sybelia.model_lib.R;

import org.greenrobot.eventbus.EventBus;

public class PermissionPopUtilMain {
    /**
     * Tells the user that storage access is not granted and points them to system settings or a
     * reinstall; ok only dismisses and posts nothing.
     */
    public static void showStoragePermissionDialog(Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).setCancelable(true).create();
        // show() comes first because AlertDialog installs its own layout when it is first shown,
        // so setContentView on the window before this would be replaced.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        View view = View.inflate(context, R.layout.pop_permission, null);
        // Replaces everything AlertDialog put in the window; the ids below are looked up in this
        // inflated view, so pop_permission must hold tv_title, tv_content and ok as TextViews or
        // the casts fail.
        window.setContentView(view);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_title.setText("“智学E站教师”想访问您的存储");
        tv_content.setText("您可以在手机设置里修改权限允许“智学E站教师”调用存储权限或重新安装");
        TextView ok = (TextView) view.findViewById(R.id.ok);
        // Only ok closes the dialog through code; setCancelable(true) also lets the back key close
        // it without this listener running.
        ok.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      dialog.dismiss();
                                  }
                              }
        );
    }

    /**
     * The same dialog as the storage one with camera text; ok only dismisses.
     */
    public static void showCameraPermissionDialog(Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).setCancelable(true).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        View view = View.inflate(context, R.layout.pop_permission, null);
        window.setContentView(view);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_title.setText("“智学E站教师”想访问您的相机");
        tv_content.setText("您可以在手机设置里修改权限允许“智学E站教师”调用相机权限或重新安装");
        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      dialog.dismiss();
                                  }
                              }
        );
    }

    /**
     * Explains why the camera and storage are needed before asking for them; unlike the other
     * camera dialog, ok here also posts an event.
     */
    public static void showCameraPermissionDialog_ask(Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).setCancelable(true).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        View view = View.inflate(context, R.layout.pop_permission, null);
        window.setContentView(view);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_title.setText("“智学E站教师”想访问您的相机");
        tv_content.setText("修改头像/扫一扫需要使用到您的相机权限和本地存储权限。如不允许将会影响相关功能。");
        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      dialog.dismiss();
                                      // Posted after dismiss and only from ok, so closing with
                                      // back posts nothing; post is not sticky, so only a String
                                      // subscriber registered at that moment receives "get_c".
                                      EventBus.getDefault().post("get_c");
                                  }
                              }
        );
    }

    /**
     * Microphone version of the same dialog; ok only dismisses.
     */
    public static void showMICPermissionDialog(Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).setCancelable(true).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        View view = View.inflate(context, R.layout.pop_permission, null);
        window.setContentView(view);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_title.setText("“智学E站教师”想访问您的麦克风");
        tv_content.setText("您可以在手机设置里修改权限允许“智学E站教师”调用麦克风权限或重新安装");
        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      dialog.dismiss();
                                  }
                              }
        );
    }

    /**
     * Sets no text, so the message is whatever dialog_net holds; that layout needs only an ok
     * TextView.
     */
    public static void showNetDialog(Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyDialog).setCancelable(true).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        View view = View.inflate(context, R.layout.dialog_net, null);
        window.setContentView(view);

        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      dialog.dismiss();
                                  }
                              }
        );
    }
}
