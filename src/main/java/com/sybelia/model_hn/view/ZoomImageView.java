/*
 * Lets the user pinch-zoom and drag the image in an ImageView by keeping one Matrix and applying
 * it with setImageMatrix. Touch events go first to a ScaleGestureDetector, whose ScaleListener
 * scales the matrix about the pinch focus and then calls limitScaleAndTranslation to pull the
 * scale back into 1 to 5 and the translation back into bounds. One-finger moves pan the matrix
 * directly, but only while no pinch is in progress. matrix and scaleFactor are state shared by
 * both paths, and resetScale puts both back to their start values.
 */
package com.sybelia.model_hn.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {
    private static final float MIN_SCALE = 1.0f;  // 最小缩放比例
    private static final float MAX_SCALE = 5.0f;  // 最大缩放比例

    private Matrix matrix = new Matrix();  // 矩阵，用于实现图片的缩放和移动
    /**
     * Running product of the scale steps applied in onScale, kept between MIN_SCALE and MAX_SCALE;
     * it must agree with the matrix's MSCALE_X, since onScale divides by it to find the next step.
     */
    private float scaleFactor = 1.0f;  // 缩放因子
    private PointF lastTouch = new PointF();  // 用于记录触摸事件的上一个点
    private ScaleGestureDetector scaleDetector;
    /**
     * Reused buffer for Matrix.getValues, read with indices such as Matrix.MSCALE_X and MTRANS_X,
     * so no array is made per event.
     */
    private float[] matrixValues = new float[9];
    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed before the switch so that isInProgress() below already reflects this event.
        scaleDetector.onTouchEvent(event);  // 将触摸事件传递给缩放手势检测器

        PointF currentTouch = new PointF(event.getX(), event.getY());  // 当前触摸点的位置

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // From the first touch on, the drawable is drawn through matrix, which starts as
                // identity; with any other scale type, setImageMatrix would not change what is
                // drawn.
                setScaleType(ScaleType.MATRIX);
                lastTouch.set(currentTouch);  // 记录触摸事件的起始点
                break;
            case MotionEvent.ACTION_MOVE:
                // Pinch and drag are kept apart, so the focus-based scaling is not mixed with a
                // pan.
                if (!scaleDetector.isInProgress()) {
                    // 图片移动的偏移值
                    float dx = currentTouch.x - lastTouch.x;
                    float dy = currentTouch.y - lastTouch.y;

                    // 限制图片的移动范围
                    matrix.getValues(matrixValues);
                    float currentTranslateX = matrixValues[Matrix.MTRANS_X];
                    float currentTranslateY = matrixValues[Matrix.MTRANS_Y];
                    // The bound uses the view size, not the drawable size. The image is anchored at
                    // the top left, so the translation runs from -maxTranslate (its far edge on the
                    // view's) to 0. For a 1000 px wide view at scale 2: imageWidth 2000,
                    // maxTranslateX 1000. At scale 1 the bound is 0, so no panning happens.
                    float imageWidth = matrixValues[Matrix.MSCALE_X] * getWidth();
                    float imageHeight = matrixValues[Matrix.MSCALE_Y] * getHeight();
                    float maxTranslateX = imageWidth - getWidth();
                    float maxTranslateY = imageHeight - getHeight();

                    // Each axis moves only if the whole step stays within [-maxTranslate, 0], and
                    // a step that would overshoot is dropped rather than clamped. With translation
                    // -950, maxTranslateX 1000 and dx -80 the target is -1030, so x stays at -950.
                    if (currentTranslateX + dx <= 0 && currentTranslateX + dx >= -maxTranslateX) {
                        matrix.postTranslate(dx, 0);
                    }
                    if (currentTranslateY + dy <= 0 && currentTranslateY + dy >= -maxTranslateY) {
                        matrix.postTranslate(0, dy);
                    }

                    setImageMatrix(matrix);
                }
                // Updated even during a pinch, so the first move after it is measured from the
                // latest point and the image does not jump.
                lastTouch.set(currentTouch);  // 更新上一个触摸点的位置
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays becomes the one read by getX and getY, so the pan goes on
                // from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.set(event.getX(stays), event.getY(stays));
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        // Consuming every event, DOWN included, keeps the later MOVE, POINTER_UP and UP events
        // coming to this view.
        return true;
    }

    /**
     * Brings the matrix back to a scale of 1 to 5 and a translation within [-maxTranslate, 0] on
     * each axis; it changes only matrix and scaleFactor, so the caller must call setImageMatrix.
     */
    private void limitScaleAndTranslation() {
        matrix.getValues(matrixValues);

        float currentScale = matrixValues[Matrix.MSCALE_X];
        float currentTranslateX = matrixValues[Matrix.MTRANS_X];
        float currentTranslateY = matrixValues[Matrix.MTRANS_Y];

        // 限制缩放范围
        if (currentScale < MIN_SCALE) {
            float deltaScale = MIN_SCALE / currentScale;
            // Scales back about the view center; a current scale of 0.8 gives a delta of 1.25,
            // which lands on exactly 1.
            matrix.postScale(deltaScale, deltaScale, getWidth() / 2, getHeight() / 2);
            scaleFactor = MIN_SCALE;
        } else if (currentScale > MAX_SCALE) {
            float deltaScale = MAX_SCALE / currentScale;
            matrix.postScale(deltaScale, deltaScale, getWidth() / 2, getHeight() / 2);
            scaleFactor = MAX_SCALE;
        }

        // 限制移动范围
        matrix.getValues(matrixValues);
        currentTranslateX = matrixValues[Matrix.MTRANS_X];
        currentTranslateY = matrixValues[Matrix.MTRANS_Y];

        float imageWidth = matrixValues[Matrix.MSCALE_X] * getWidth();
        float imageHeight = matrixValues[Matrix.MSCALE_Y] * getHeight();
        float maxTranslateX = imageWidth - getWidth();
        float maxTranslateY = imageHeight - getHeight();

        if (currentTranslateX > 0) {
            // For example, a translation of 120 gives a delta of -120, the image's left edge back
            // on the view's.
            float deltaTranslate = -currentTranslateX;
            matrix.postTranslate(deltaTranslate, 0);
        } else if (currentTranslateX < -maxTranslateX) {
            // Pulls the far edge back onto the view's: a translation of -1200 with maxTranslateX
            // 1000 gives a delta of 200 and ends at -1000.
            float deltaTranslate = -maxTranslateX - currentTranslateX;
            matrix.postTranslate(deltaTranslate, 0);
        }

        if (currentTranslateY > 0) {
            float deltaTranslate = -currentTranslateY;
            matrix.postTranslate(0, deltaTranslate);
        } else if (currentTranslateY < -maxTranslateY) {
            float deltaTranslate = -maxTranslateY - currentTranslateY;
            matrix.postTranslate(0, deltaTranslate);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: scaleFactor 4.5 and a detector step of 1.2 give 5.4, which is clamped to 5.
            float newScale = Math.max(MIN_SCALE, Math.min(scaleFactor * detector.getScaleFactor(), MAX_SCALE));  // 限制缩放范围
            // Continuing the example, the matrix is scaled by 5 / 4.5, about 1.11; at a bound the
            // step is 1 and the matrix keeps its scale.
            float deltaScale = newScale / scaleFactor;
            scaleFactor = newScale;

            matrix.postScale(deltaScale, deltaScale, detector.getFocusX(), detector.getFocusY());
            limitScaleAndTranslation();  // 限制缩放和移动范围

            setImageMatrix(matrix);  // 更新图片的矩阵
            // Returning true makes the detector measure its next factor from this event, which is
            // why getScaleFactor() is used as a relative step.
            return true;
        }
    }
    /**
     * Resets matrix and scaleFactor together, so the next onScale starts from 1; the scale type is
     * left as it is.
     */
    public void resetScale() {
        matrix.reset();
        scaleFactor = 1.0f;
        setImageMatrix(matrix);
        invalidate();
    }
}
