/*
 * Helps screens drop the soft keyboard when a touch lands outside the focused text field:
 * isShouldHideKeyboard decides from the view's bounds, hideKeyboard hides the keyboard of a window
 * token.
 */
package com.sybelia.model_lib.tools;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
    /** True when the focused view is an input and the touch falls outside it. */
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Views that are not an EditText never ask for the keyboard to be hidden.
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = {0, 0};
        // Bounds are taken in window coordinates, so the event's x and y are compared as if they
        // were in that same window space.
        v.getLocationInWindow(location);
        int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
        // The bounds are strict: with left 100 and width 200, x = 150 is inside, while x = 100 or
        // 300 counts as outside and hides the keyboard.
        return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
    }

    public static void hideKeyboard(Context context, IBinder token) {
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED in place.
        im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
