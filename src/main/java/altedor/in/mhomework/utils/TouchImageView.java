/*
 * Feeds every touch to a pinch detector that scales a matrix about the pinch centre, keeping the
 * total zoom, tracked in scale, between 1 and 4.
 */
package altedor.in.mhomework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An image that a pinch zooms in and out (between its own size and four times that). */
public class TouchImageView extends AppCompatImageView {

    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the MATRIX scale type makes the view draw with the matrix set in onScale.
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The step is clamped so scale stays in range: at scale 3, a pinch factor of 2
                // gives min(4, 6) / 3, a step of 4/3 that ends at 4.
                float factor = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
                scale *= factor;
                zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setImageMatrix(zoom);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
