/*
 * Lets the user zoom a Fresco drawee with a pinch and move it with a one-finger drag. Every touch
 * reaches a ScaleGestureDetector first, and its callbacks scale the view about the pinch focus
 * within fixed bounds. The touch handler then turns successive raw screen positions into
 * translation deltas. Scale and translation are plain view properties, so both build up over
 * gestures and last until the view is gone.
 */
package com.hd.factory.sp.car;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee view that zooms with a pinch and pans with a drag.
 */
public class PhotoDraweeView extends SimpleDraweeView implements OnScaleDragGestureListener {
    /**
     * Bounds for every pinch step; the minimum of 1 keeps the picture from shrinking below its
     * laid-out size.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 3.0f;

    ScaleGestureDetector mScaleDetector;
    /**
     * Raw position of the previous event, stored after every event so that the next move yields a
     * delta.
     */
    float mLastX, mLastY;
    /**
     * True while a lone finger drags; a two-finger move clears it, so the first one-finger move
     * after a pinch only records its position instead of jumping.
     */
    boolean mDragging = false;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PhotoDraweeView.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                PhotoDraweeView.this.onScaleEnd();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, so a pinch is tracked even though the same moves also
        // pass through the switch below.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                //only one finger drags; a pinch does not move the picture
                if (event.getPointerCount() == 1 && mDragging) {
                    // Example: previous raw 100,100 and this move at 130,150 give onDrag(30, 50).
                    onDrag(event.getRawX() - mLastX, event.getRawY() - mLastY);
                }
                mDragging = event.getPointerCount() == 1;
                break;
            default:
                break;
        }
        //screen coordinates, as the view's own move with it
        mLastX = event.getRawX();
        mLastY = event.getRawY();
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Scale compounds and is clamped: 1.5 times a factor of 2.5 is 3.75, cut to 3, while 1.0
        // times 0.8 is raised to 1; only scaleX is read because both axes are always set together.
        float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScaleX() * scaleFactor));
        // The pivot follows the focus so the point between the fingers stays put while scaling.
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onScaleEnd() {
        Debug.v("photo scale:" + getScaleX());
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Translation accumulates across drags and is not limited to keep the picture on screen.
        setTranslationX(getTranslationX() + dx);
        setTranslationY(getTranslationY() + dy);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }
}
