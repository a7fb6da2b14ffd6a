/*
 * Draws six framed boxes in a row and lays a transparent, cursorless number field over them. Taps
 * and typing go to the field while the boxes show its digits. On each edit, afterTextChanged
 * copies each character into its box and blanks the rest. It then reports the content to the
 * listener, calling onComplete too when six characters are present.
 */
package com.sybelia.model_hn.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six boxes for a six-digit SMS code. Typing goes to one hidden field; every change reports the
 * digits so far through onTextChange, and the sixth digit also through onComplete.
 */
public class VerificationCodeViewNew extends FrameLayout {
    private static final int LENGTH = 6;

    private final EditText input;
    private final TextView[] boxes = new TextView[LENGTH];
    private OnCodeFinishListener listener;

    public VerificationCodeViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp sizes to pixels; at density 3, the 40 dp box height is 120 px.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke((int) density, Color.GRAY);
            frame.setCornerRadius(4 * density);
            box.setBackground(frame);
            // Width 0 with weight 1 gives the six boxes equal shares of the row, less 3 dp of
            // margin on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (40 * density), 1f);
            params.setMargins((int) (3 * density), 0, (int) (3 * density), 0);
            row.addView(box, params);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The LengthFilter caps input at six characters, so the content never outruns the boxes.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setCursorVisible(false);
        input.setBackground(null);
        // Transparent text and no background hide the field, leaving only the boxes' digits
        // visible.
        input.setTextColor(Color.TRANSPARENT);
        // Added after the row so it lies on top and takes the touches that open the keyboard.
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                for (int i = 0; i < LENGTH; i++) {
                    // For example, "123" fills boxes 0 to 2 and blanks 3 to 5; deleting a digit
                    // blanks its box again.
                    boxes[i].setText(i < content.length() ? String.valueOf(content.charAt(i)) : "");
                }
                if (listener != null) {
                    listener.onTextChange(VerificationCodeViewNew.this, content);
                    // Fires on every change that leaves six characters, including after a digit is
                    // deleted and typed again.
                    if (content.length() == LENGTH) {
                        listener.onComplete(VerificationCodeViewNew.this, content);
                    }
                }
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }

    public interface OnCodeFinishListener {
        void onTextChange(android.view.View view, String content);

        void onComplete(android.view.View view, String content);
    }
}
