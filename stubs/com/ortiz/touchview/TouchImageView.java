// Stand-in for TouchImageView (zoomable image view): pinch or double tap zooms 1x..3x, a drag pans, via the image matrix.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private final Matrix matriz = new Matrix();
    private float escala = 1f;
    private final ScaleGestureDetector pellizco;
    private final GestureDetector toques;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        pellizco = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoom(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        toques = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Jumps at once to 2x, or back to 1x; the library animates and by default goes to
                // its maximum zoom.
                zoom(escala > 1f ? 1f / escala : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Pans only when zoomed, with no bound on how far, and no fling follows the drag.
                if (escala > 1f) {
                    matriz.postTranslate(-dx, -dy);
                    setImageMatrix(matriz);
                }
                return true;
            }
        });
    }

    public float getCurrentZoom() {
        return escala;
    }

    private void zoom(float factor, float x, float y) {
        // Clamped hard to 1x to 3x; the library lets a pinch overshoot a little, then springs
        // back.
        float nueva = Math.max(1f, Math.min(3f, escala * factor));
        if (nueva == 1f) {
            ajusta();
            return;
        }
        matriz.postScale(nueva / escala, nueva / escala, x, y);
        escala = nueva;
        setImageMatrix(matriz);
    }

    /** Back to 1x: the image fitted and centred in the view. */
    private void ajusta() {
        if (matriz == null) return; // still in ImageView's constructor
        escala = 1f;
        Drawable d = getDrawable();
        matriz.reset();
        if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
            matriz.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matriz);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ajusta();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ajusta();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pellizco.onTouchEvent(event);
        toques.onTouchEvent(event);
        getParent().requestDisallowInterceptTouchEvent(escala > 1f);
        return true;
    }
}
