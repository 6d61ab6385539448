/*
 * Image view that fits its drawable to the view, then lets the user pinch between 1x and 4x of
 * that fit, double-tap to toggle 2x, and drag while zoomed. All changes go through the shared
 * matrix. fixTranslation then shifts the image so no empty margin shows on a side where it is
 * larger than the view, and centers it where it is smaller. The hold flag decides whether the
 * parent may intercept touches: touch down sets it when zoomed, any pinch sets it, and a drag
 * clamped at a horizontal edge clears it when canForward is on.
 */
package com.elveria.im.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大/还原、放大后拖动的图片。放大时滑动留给图片；
 * setCanForward(true) 时拖到图片边缘后滑动交给外层 ViewPager 翻页。
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom relative to the fitted size, not to the drawable's pixels; fit resets it to 1.
     */
    private float scale = 1f;
    private boolean canForward;
    private boolean hold;

    public ZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running scale to 1 through 4, e.g. scale 3 with a gesture factor of 2
                // gives target 4 and a matrix factor of 4/3.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoom(target / scale, detector.getFocusX(), detector.getFocusY());
                hold = true;
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                // Only a horizontal pull-back counts; with canForward on, the rest of the gesture
                // may go to the parent for paging.
                if (fixTranslation() && canForward) {
                    hold = false;
                }
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fit returns to fit; at fit the image doubles around the tap
                // point.
                if (scale > 1f) {
                    fit();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setCanForward(boolean canForward) {
        this.canForward = canForward;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new image starts fitted at scale 1.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on resize because the fit depends on the view's size.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A drag that starts zoomed keeps the parent from taking it; at fit the parent may
            // take it unless a pinch sets hold.
            hold = scale > 1f;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(hold);
        }
        // Always consumes the event so both detectors see the whole gesture.
        return true;
    }

    private void zoom(float factor, float x, float y) {
        scale *= factor;
        matrix.postScale(factor, factor, x, y);
        fixTranslation();
        setImageMatrix(matrix);
    }

    /** 按视图大小居中显示整张图 */
    private void fit() {
        Drawable d = getDrawable();
        matrix.reset();
        scale = 1f;
        // Without a drawable, a laid-out width or an intrinsic size, the matrix stays at identity.
        if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    /** 图片不留空边（比视图小则居中）；返回横向是否被拉回 */
    private boolean fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            // No drawable counts as clamped, so with canForward the parent may take the drag.
            return true;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // Correction along one axis from the image's mapped edges on it.
        float dx = delta(r.left, r.right, getWidth());
        matrix.postTranslate(dx, delta(r.top, r.bottom, getHeight()));
        return dx != 0;
    }

    private static float delta(float min, float max, float size) {
        // The image fits on this axis, so it is centered: view size 100 with edges at 10 and 60
        // gives (100 - 60 - 10) / 2 = 15, moving them to 25 and 75.
        if (max - min <= size) {
            return (size - max - min) / 2;
        }
        // A gap at the start is closed, e.g. edges at 20 and 220 in a view of 100 shift by -20.
        if (min > 0) {
            return -min;
        }
        // A gap at the end is closed by moving the image so its far edge meets the view's edge.
        if (max < size) {
            return size - max;
        }
        return 0;
    }
}
