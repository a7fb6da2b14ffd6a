/*
 * Draws a fixed-size 100×20 dp white bar: a rounded outline inset by 2 dp, and inside it a filled
 * rounded bar whose length is progress/max of the inner width. KProgressHUD drives it through the
 * two Determinate setters. Each setter stores its value and calls invalidate, so onDraw repaints
 * with the new ratio. max starts at 100 and progress at 0, so the bar stays empty until
 * setProgress is called.
 */
package com.sybelia.model_lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.kaopiz.kprogresshud.Determinate;

/** Horizontal progress bar for a KProgressHUD: an outlined track filled up to the progress. */
public class BarView extends View implements Determinate {
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Display density is read once in the constructor and scales the stroke, the measured size and
     * the insets; at density 2 the stroke is 4 px.
     */
    private final float density;
    private int max = 100;
    private int progress;

    public BarView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2 * density);
        outline.setColor(Color.WHITE);
        fill.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored: the view always asks for 100×20 dp, e.g. 300×60
        // px at density 3.
        setMeasuredDimension((int) (100 * density), (int) (20 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the rectangle's edge, so a 2 dp inset keeps the whole 2 dp
        // outline inside the view.
        float inset = 2 * density;
        float radius = getHeight() / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawRoundRect(bounds, radius, radius, outline);
        // The fill starts 4 dp in, leaving a gap between fill and outline.
        float inner = 2 * inset;
        // The cast makes the division run in float so progress/max isn't truncated to 0. At
        // density 1, width 100, progress 50, max 100: (100 − 8) × 50 / 100 = 46, so the fill runs
        // from x 4 to 50.
        float width = (getWidth() - 2 * inner) * progress / (float) max;
        bounds.set(inner, inner, inner + width, getHeight() - inner);
        canvas.drawRoundRect(bounds, radius, radius, fill);
    }

    @Override
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
