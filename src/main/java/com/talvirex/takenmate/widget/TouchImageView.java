package com.talvirex.takenmate.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view and lets the user pinch or double-tap to zoom and
 * drag the zoomed image. Drags at the image's edge are left to the parent, so a pager still pages.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix imageMatrix = new Matrix();

    private float currentScale = 1f;
    private final PointF lastTouch = new PointF();
    private boolean dragging;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (currentScale > MIN_SCALE) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE / currentScale, e.getX(), e.getY());
                }
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return handleTouch(event);
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private boolean isZoomed() {
        return currentScale > MIN_SCALE;
    }

    /**
     * Back to the image fitted and centred in the view.
     */
    private void resetZoom() {
        if (imageMatrix == null) {
            return;
        }
        currentScale = 1f;
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            imageMatrix.reset();
            setImageMatrix(imageMatrix);
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        float fitScale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
        imageMatrix.reset();
        imageMatrix.setScale(fitScale, fitScale);
        imageMatrix.postTranslate((viewWidth - drawableWidth * fitScale) / 2f + getPaddingLeft(),
                (viewHeight - drawableHeight * fitScale) / 2f + getPaddingTop());
        setImageMatrix(imageMatrix);
    }

    private boolean handleTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                dragging = true;
                if (isZoomed() && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastTouch.x;
                    float dy = event.getY() - lastTouch.y;
                    boolean moved = dragBy(dx, dy);
                    if (!moved && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newScale = currentScale * factor;
        if (newScale > MAX_SCALE) {
            factor = MAX_SCALE / currentScale;
            newScale = MAX_SCALE;
        } else if (newScale < MIN_SCALE) {
            factor = MIN_SCALE / currentScale;
            newScale = MIN_SCALE;
        }
        currentScale = newScale;
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        setImageMatrix(imageMatrix);
    }

    /**
     * false when the image is already at its edge in the drag direction.
     */
    private boolean dragBy(float dx, float dy) {
        RectF before = getImageRect();
        if (before == null) {
            return false;
        }
        imageMatrix.postTranslate(dx, dy);
        keepInBounds();
        setImageMatrix(imageMatrix);
        RectF after = getImageRect();
        return after != null && (Math.abs(after.left - before.left) > 0.5f || Math.abs(after.top - before.top) > 0.5f);
    }

    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and stops it from leaving a
     * gap at an edge where it is larger.
     */
    private void keepInBounds() {
        RectF rect = getImageRect();
        if (rect == null) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }
}
