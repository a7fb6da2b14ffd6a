/*
 * Draws a dimmed mask and a dashed, corner-marked crop rectangle over the view, and lets touch
 * move or resize that rectangle. setCropRect seeds the rectangle. onTouchEvent decides on
 * ACTION_DOWN which edges are grabbed, and moveBy applies each ACTION_MOVE delta according to
 * those flags. getCropRect hands out a copy, so callers cannot change the live rectangle.
 */
package com.sybelia.model_hn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪框：盖在图片上的一个可拖动、可拉伸的虚线框，坐标是本 View 的坐标（与下面的 ImageView 相同）。
 * 按住框内拖动整个框，按住四角或四边拉伸；框不出本 View，宽高不小于 MIN_SIZE。
 */
public class CropOverlayView extends View {
    private static final float MIN_SIZE = 60;
    /**
     * Half-width of the band around an edge that counts as grabbing it; with left at 100, a touch
     * with x strictly between 60 and 140 grabs the left edge.
     */
    private static final float TOUCH_RANGE = 40;

    private final RectF cropRect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // 按下时抓住的是哪几条边；四条都抓住表示拖动整个框
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x88000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{18, 10}, 0));
        cornerPaint.setColor(0xFF2F80ED);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(8);
    }

    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public void setCropRect(RectF rect) {
        cropRect.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // These four rectangles tile the area outside the crop box. Full-width strips cover above
        // and below it, and left and right pieces span only the box height, so no area is darkened
        // twice.
        canvas.drawRect(0, 0, w, cropRect.top, maskPaint);
        canvas.drawRect(0, cropRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, w, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect, borderPaint);
        // Each corner gets two 30-pixel strokes along its edges, drawn with the thicker corner
        // paint.
        float cornerLength = 30;
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.left + cornerLength, cropRect.top, cornerPaint);
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.left, cropRect.top + cornerLength, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.top, cropRect.right - cornerLength, cropRect.top, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.top, cropRect.right, cropRect.top + cornerLength, cornerPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.left + cornerLength, cropRect.bottom, cornerPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.left, cropRect.bottom - cornerLength, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.bottom, cropRect.right - cornerLength, cropRect.bottom, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.bottom, cropRect.right, cropRect.bottom - cornerLength, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // inY and inX limit edge grabs to the box's span widened by TOUCH_RANGE, so a
                // touch far out along an edge's extended line grabs nothing.
                boolean inY = y > cropRect.top - TOUCH_RANGE && y < cropRect.bottom + TOUCH_RANGE;
                boolean inX = x > cropRect.left - TOUCH_RANGE && x < cropRect.right + TOUCH_RANGE;
                dragLeft = inY && Math.abs(x - cropRect.left) < TOUCH_RANGE;
                // The right edge is tried only if the left missed, so on a box narrower than 80
                // with both edges in range, left wins; top beats bottom the same way.
                dragRight = inY && !dragLeft && Math.abs(x - cropRect.right) < TOUCH_RANGE;
                dragTop = inX && Math.abs(y - cropRect.top) < TOUCH_RANGE;
                dragBottom = inX && !dragTop && Math.abs(y - cropRect.bottom) < TOUCH_RANGE;
                if (!dragLeft && !dragRight && !dragTop && !dragBottom) {
                    // A touch outside both the bands and the box returns false, so the down is not
                    // consumed and the following moves are not delivered here.
                    if (!cropRect.contains(x, y)) {
                        return false;
                    }
                    dragLeft = dragTop = dragRight = dragBottom = true;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBy(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            // Up, cancel and other actions are consumed without change; the drag flags stay until
            // the next down resets them.
            default:
                return true;
        }
    }

    private void moveBy(float dx, float dy) {
        int w = getWidth();
        int h = getHeight();
        if (dragLeft && dragTop && dragRight && dragBottom) {
            // 整体移动，不出边界
            dx = Math.max(-cropRect.left, Math.min(dx, w - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, h - cropRect.bottom));
            cropRect.offset(dx, dy);
            return;
        }
        if (dragLeft) {
            // The left edge stays between 0 and right - MIN_SIZE, so with right at 300 it cannot
            // pass 240. A corner grab sets one horizontal and one vertical flag, so two of these
            // branches apply.
            cropRect.left = Math.max(0, Math.min(cropRect.left + dx, cropRect.right - MIN_SIZE));
        }
        if (dragRight) {
            cropRect.right = Math.min(w, Math.max(cropRect.right + dx, cropRect.left + MIN_SIZE));
        }
        if (dragTop) {
            cropRect.top = Math.max(0, Math.min(cropRect.top + dy, cropRect.bottom - MIN_SIZE));
        }
        if (dragBottom) {
            cropRect.bottom = Math.min(h, Math.max(cropRect.bottom + dy, cropRect.top + MIN_SIZE));
        }
    }
}
