package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * Stand-in for BottomNavigationViewEx (com.github.ittianyu:BottomNavigationViewEx, not served):
 * a material BottomNavigationView with the switches the app calls, mapped onto the settings
 * material 1.0.0 offers itself.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Without animation the selected item neither grows its label nor slides. */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /** Off: every item shows its label (no shifting mode). */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        return this;
    }

    /** Off: the selected item keeps its place. */
    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    /** Label text size in sp, for the small and the large label of every item. */
    public BottomNavigationViewEx setTextSize(float sp) {
        setLabelSize(this, sp);
        return this;
    }

    private static void setLabelSize(View view, float sp) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(sp);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setLabelSize(group.getChildAt(i), sp);
            }
        }
    }
}
