/*
 * ImageView that clips its drawing to a rounded rectangle or, with the oval attribute, to an
 * ellipse filling the view. Radius and shape are read once from XML attributes in the constructor
 * and cannot change afterwards.
 */
package com.elveria.im.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elveria.im.R;

/**
 * 圆角（或圆形，sriv_oval）图片；圆角半径 sriv_corner_radius，默认 5dp。
 */
public class SelectableRoundedImageView extends ImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float radius;
    private final boolean oval;

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableRoundedImageView);
        // Defaults to 5dp in pixels, e.g. 15 px at density 3; the same radius is used on both
        // axes.
        radius = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_corner_radius,
                5 * getResources().getDisplayMetrics().density);
        oval = a.getBoolean(R.styleable.SelectableRoundedImageView_sriv_oval, false);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so the clip follows size changes.
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        if (oval) {
            path.addOval(rect, Path.Direction.CW);
        } else {
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        // save and restore keep the clip from affecting anything drawn on this canvas after the
        // image.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
