package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for KProgressHUD (com.kaopiz:kprogresshud, not served): a dialog in the middle of the
 * screen holding a custom view and a label. A custom view that is Determinate gets the maximum
 * and the progress.
 */
public class KProgressHUD {
    private final Context context;
    private Dialog dialog;
    private View customView;
    private String label;
    private boolean cancellable = true;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setCustomView(View view) {
        customView = view;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        if (customView instanceof Determinate) {
            ((Determinate) customView).setMax(maxProgress);
        }
        return this;
    }

    public void setProgress(int progress) {
        if (customView instanceof Determinate) {
            ((Determinate) customView).setProgress(progress);
        }
    }

    public KProgressHUD show() {
        if (dialog == null) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(48, 48, 48, 48);
            box.setBackgroundColor(0xCC000000);
            // With no custom view set, this stub draws no spinner, only the label if one is set;
            // KProgressHUD's create() gives the HUD a spinning indeterminate view by default.
            if (customView != null) {
                box.addView(customView);
            }
            if (label != null) {
                TextView text = new TextView(context);
                text.setText(label);
                text.setTextColor(Color.WHITE);
                text.setPadding(0, 24, 0, 0);
                box.addView(text);
            }
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(box);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(cancellable);
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
