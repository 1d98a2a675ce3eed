package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for TouchImageView (com.ortiz.touchview), which is not served. The app's image viewer
 * inflates it from XML and gives it a bitmap with {@link #setImageBitmap}; what it adds to an
 * ImageView is pinch-to-zoom: a pinch scales the picture around the fingers, between its fitted
 * size and four times that.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (zoom <= 1.001f) {
                    // Back at the fitted size: drop the shift the pinches left.
                    zoom = 1f;
                    zoomMatrix.reset();
                }
                applyZoom();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only pinches are handled here. A drag does not pan and a double tap does not zoom,
        // unlike TouchImageView, which does both.
        scaleDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Draws the drawable fitted and centred in the view, then scaled by the current zoom.
     */
    private void applyZoom() {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = getDrawable().getIntrinsicWidth();
        float dh = getDrawable().getIntrinsicHeight();
        float fit = Math.min(getWidth() / dw, getHeight() / dh);
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
        matrix.postConcat(zoomMatrix);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
