/*
 * Keeps its own matrix so the drawable first fits the view, centred. A pinch then zooms around the
 * fingers and a one-finger drag pans. getZoom measures against fitScale, the scale of that fitted
 * state, so 1 means fitted, and pinches are clamped to between 1 and 4 of it. After each zoom or
 * pan, keepInView centres the image on any axis where it is smaller than the view and closes any
 * gap at an edge otherwise. A new drawable or view size resets the matrix to the fitted state.
 */
package peldemex.my.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that fits its image in the centre and lets the user pinch to zoom (1x-4x) and drag.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private Matrix matrix;
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private float fitScale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                // Example: at zoom 3.5, a scale factor of 1.5 would give 5.25, which is clamped to
                // 4, so the matrix is scaled by 4/3.5, about 1.14.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the super constructor too, before the matrix exists.
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            // With two fingers down, lifting finger 0 moves tracking to finger 1, and lifting any
            // other finger moves it to finger 0.
            case MotionEvent.ACTION_POINTER_UP:
                // Carry on dragging from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch in progress. lastX and lastY are still
                // updated, so a pan after a pinch does not jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    private float getZoom() {
        matrix.getValues(values);
        // Reads only the x scale, as fitting and zooming always scale x and y equally.
        return values[Matrix.MSCALE_X] / fitScale;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // Waits until there is both a drawable with a real size and a laid-out view; onSizeChanged
        // calls this again once layout gives a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.getValues(values);
        fitScale = values[Matrix.MSCALE_X];
        setImageMatrix(matrix);
    }

    /**
     * Centres the image along an axis where it is smaller than the view, else leaves no empty edge.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            // rect now holds the image's on-screen bounds, and offset works out the shift for each
            // axis.
            matrix.postTranslate(offset(rect.left, rect.right, getWidth()),
                    offset(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    /**
     * Example for a 300-wide view: a 200-wide image at 50 gets (300-200)/2-50 = 0; a 600-wide
     * image starting at 20 gets -20; a 600-wide image ending at 250 gets 50.
     */
    private static float offset(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
