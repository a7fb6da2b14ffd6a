/*
 * Draws a background ring and a progress arc that starts at the top. The arc sweeps progress/max
 * of a full turn. The setters only store their value and redraw.
 */
package com.sybelia.model_hn.activity.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条：灰色底环，红色进度弧从12点方向顺时针走
 */
public class DonutProgress extends View {

    private int max = 100;
    private int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 8 dp converted to pixels.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // Insetting the oval by half the stroke keeps the ring from being clipped at the view
        // edges.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.parseColor("#66FFFFFF"));
        canvas.drawArc(oval, 0, 360, false, paint);
        if (max > 0) {
            paint.setColor(Color.parseColor("#FF3B30"));
            // For example, 25 of 100 sweeps 90 degrees, and progress above max draws a full
            // circle; the max > 0 check avoids dividing by zero.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
        }
    }
}
