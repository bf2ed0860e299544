package com.myandroid.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view by the distance one finger travels, and scales it by the change in the
 * distance between two fingers.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private float mPrevX, mPrevY, mPrevSpan;
    private boolean mDragging;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                mPrevSpan = span(view, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left may not be the one the drag followed, so the drag starts anew.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(view, event);
                    if (mPrevSpan > 0) {
                        float scale = view.getScaleX() * span / mPrevSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    mPrevSpan = span;
                } else if (mDragging) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - mPrevX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - mPrevY);
                }
                break;
        }
        if (event.getPointerCount() == 1) {
            mPrevX = event.getRawX();
            mPrevY = event.getRawY();
            mDragging = true;
        }
        return true;
    }

    /** The fingers' distance in the parent's units: the event's points are in the scaled view's. */
    private static float span(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
    }
}
