/*
 * Builds the dialog's content in code: a vertical, centred box with 40 px padding on translucent
 * black (0xCC alpha), with an indeterminate ProgressBar above white text. The theme comes from the
 * caller. Touches outside the dialog don't dismiss it.
 */
package com.sybelia.model_lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Small "加载中..." dialog with a spinner, shown while a request runs. */
public class Loading_view extends Dialog {

    public Loading_view(Context context, int theme) {
        super(context, theme);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(40, 40, 40, 40);
        box.setBackgroundColor(0xCC000000);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        box.addView(text);
        setContentView(box);
        setCanceledOnTouchOutside(false);
    }
}
