/*
 * Pinch zoom for an ImageView. Every touch goes to a ScaleGestureDetector, whose listener keeps
 * the total zoom within [1, maxZoom] and applies each step to a matrix around the pinch focus. At
 * zoom 1 the view uses FIT_CENTER, and above 1 it uses MATRIX, starting from the fitted drawing.
 */
package com.pelreno.app.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user pinches to zoom, from the fitted picture up to setMaxZoom times it.
 * Back at the fitted size it returns to FIT_CENTER.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * This is the total scale relative to the fitted picture; 1 means fitted.
     */
    private float zoom = 1f;
    private float maxZoom = 3f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step is clamped so that zoom * factor stays within [1, maxZoom]. With zoom 2
                // and maxZoom 3, a detector factor of 2 is cut to 1.5 and a factor of 0.3 is
                // raised to 0.5.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
                zoom *= factor;
                if (zoom <= 1f) {
                    zoom = 1f;
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    if (getScaleType() != ScaleType.MATRIX) {
                        // Zooming starts from the fitted picture as it is drawn now.
                        matrix.set(getImageMatrix());
                        setScaleType(ScaleType.MATRIX);
                    }
                    // Scaling around the focus point keeps the spot under the fingers in place
                    // while the picture grows.
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    /**
     * The new limit applies on the next scale step. A zoom already above a lowered limit is
     * brought down to it on that step, because the factor is then capped below 1.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Every touch is consumed here and super.onTouchEvent is never called, so the ImageView's
        // own click handling does not run.
        return true;
    }
}
