/*
 * Shows the dialog_loading_new layout as a dialog in the theme the caller passes. Its content is
 * set in onCreate, so it is inflated when the dialog is first created.
 */
package com.sybelia.model_hn.activity.camera;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.sybelia.model_hn.R;

/**
 * 加载中弹窗，由调用方 show / dismiss。
 */
public class LoadingNew_view extends Dialog {

    public LoadingNew_view(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_new);
    }
}
