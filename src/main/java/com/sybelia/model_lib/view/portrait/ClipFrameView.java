/*
 * setFrame copies the crop square and shape flag and asks for a redraw. Until a non-empty square
 * is set, onDraw draws nothing. Drawing fills an even-odd path made of the whole view plus the
 * square or circle with translucent black, so only the inside of the frame stays clear. It then
 * strokes a 3 px white outline on the frame's edge.
 */
package com.sybelia.model_lib.view.portrait;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything outside the crop square that ClipImageActivity sets, and outlines the square,
 * or the circle inside it for a round portrait.
 */
public class ClipFrameView extends View {
    private final Paint dim = new Paint();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path hole = new Path();
    private final RectF frame = new RectF();
    private boolean circle;

    public ClipFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0x99000000);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(3);
        line.setColor(Color.WHITE);
    }

    public void setFrame(RectF square, boolean circle) {
        // The values are copied, so later changes to the caller's RectF don't move the frame.
        frame.set(square);
        this.circle = circle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame.isEmpty()) {
            return;
        }
        hole.reset();
        // Even-odd fill leaves the area covered by both shapes unfilled, which cuts the hole out
        // of the dim layer.
        hole.setFillType(Path.FillType.EVEN_ODD);
        hole.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (circle) {
            // The circle's radius is half the square's width, so it touches all four sides of the
            // square.
            hole.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2, Path.Direction.CW);
            canvas.drawPath(hole, dim);
            canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2, line);
        } else {
            hole.addRect(frame, Path.Direction.CW);
            canvas.drawPath(hole, dim);
            canvas.drawRect(frame, line);
        }
    }
}
