/*
 * Scales the shown image with a pinch, folding each scale step into one matrix that is then
 * applied as the image matrix.
 */
package code.Merchant;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms its image with a two-finger pinch.
 */
public class TouchImageView extends ImageView {
    Matrix matrix = new Matrix();
    ScaleGestureDetector detector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only under the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // postScale compounds with earlier steps about the pinch focus, so two steps of
                // 1.1 give 1.21 overall; there is no lower or upper limit.
                matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true on the first ACTION_DOWN keeps the later events of the gesture coming,
        // including the second finger that starts a pinch.
        return true;
    }
}
