/*
 * Lets the user pinch-zoom and drag the image through a single Matrix applied with setImageMatrix.
 * resetMatrix stores the fit scale in baseScale, which bounds zooming to 1 to 5 times that scale.
 * Every scale or pan is followed by keepInside. Touch is handled here only in MATRIX scale type
 * with a drawable; otherwise the default handling applies.
 */
package com.sybelia.model_hn;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可双指缩放、单指拖动的图片控件。缩放和拖动只在 ScaleType.MATRIX 下生效；
 * resetMatrix() 把图片按 FIT_CENTER 的方式居中放进控件，之后再切到 MATRIX 时画面不跳。
 */
public class ScaleMoveImageViewer2 extends AppCompatImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Fit scale set by resetMatrix; it is 1 before resetMatrix runs or when sizes are unknown.
     */
    private float baseScale = 1f;
    private float lastX, lastY;
    /**
     * Finger count of the previous event; a change resets the pan start point.
     */
    private int activePointers;

    public ScaleMoveImageViewer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // The requested scale is clamped and turned back into a factor. For example, with
                // base 0.5, current 2.4 and factor 1.1, the target is 2.5 (the cap), so the
                // applied factor is about 1.04.
                float target = Math.max(baseScale * MIN_SCALE, Math.min(current * factor, baseScale * MAX_SCALE));
                factor = target / current;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * 重置为居中适配（FIT_CENTER 的矩阵）。
     */
    public void resetMatrix() {
        matrix.reset();
        Drawable d = getDrawable();
        // The usable area excludes padding, and the checks below avoid dividing by an unmeasured
        // view or an empty drawable.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            // The smaller ratio fits the whole image; for example, a 2000x1000 image in a
            // 1000x1000 area gets 0.5 and is shifted down 250 to centre it.
            baseScale = Math.min(vw / (float) dw, vh / (float) dh);
            matrix.postScale(baseScale, baseScale);
            matrix.postTranslate((vw - dw * baseScale) / 2f, (vh - dh * baseScale) / 2f);
        } else {
            baseScale = 1f;
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first, so a pinch can start while the pan handling below
        // runs.
        scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != activePointers) {
            // 手指数变了，重新取起点，避免跳动
            activePointers = count;
            lastX = x;
            lastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch, but the start point still follows the
                // fingers, so the image does not jump when the pinch ends.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    keepInside();
                    setImageMatrix(matrix);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointers = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reading only the X scale is enough because the matrix is only ever scaled uniformly and
        // translated.
        return values[Matrix.MSCALE_X];
    }

    /**
     * 图片比控件小时居中，比控件大时不留空边。
     */
    private void keepInside() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        int vw = getWidth();
        int vh = getHeight();
        float dx = 0, dy = 0;
        if (r.width() <= vw) {
            dx = (vw - r.width()) / 2f - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < vw) {
            dx = vw - r.right;
        }
        if (r.height() <= vh) {
            dy = (vh - r.height()) / 2f - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < vh) {
            dy = vh - r.bottom;
        }
        matrix.postTranslate(dx, dy);
    }
}
