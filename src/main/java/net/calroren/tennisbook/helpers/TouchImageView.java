package net.calroren.tennisbook.helpers;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that can be zoomed with a pinch (1x to 4x) and panned with one finger while zoomed.
 * While zoomed the parent (e.g. a ViewPager) is asked not to take the touches. Taps still reach
 * the click listener.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private float scale = MIN_SCALE;
    private float lastRawX, lastRawY;
    private boolean pinched, resync;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                clampTranslation();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinched = false;
                resync = false;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!resync && scale > MIN_SCALE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    setTranslationX(getTranslationX() + event.getRawX() - lastRawX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastRawY);
                    clampTranslation();
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                resync = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger may be another pointer, so the next move only re-reads it.
                resync = true;
                break;
            default:
                break;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE || event.getPointerCount() > 1);
        }
        // A gesture that became a pinch is cancelled for the click handling, so it is no tap.
        if (!pinched && event.getPointerCount() > 1) {
            pinched = true;
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        } else if (!pinched) {
            super.onTouchEvent(event);
        }
        return true;
    }

    private void clampTranslation() {
        float maxX = (scale - 1f) * getWidth() / 2f;
        float maxY = (scale - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX())));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY())));
    }
}
