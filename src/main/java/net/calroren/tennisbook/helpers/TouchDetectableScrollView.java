package net.calroren.tennisbook.helpers;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scroll view that tells a listener the scroll direction and when its bottom is reached.
 * onBottomReached fires once each time the bottom is reached, not on every scroll step there.
 */
public class TouchDetectableScrollView extends NestedScrollView {

    public interface OnMyScrollChangeListener {
        void onScrollDown();

        void onScrollUp();

        void onBottomReached();
    }

    private OnMyScrollChangeListener myScrollChangeListener;
    private boolean atBottom;

    public TouchDetectableScrollView(Context context) {
        super(context);
    }

    public TouchDetectableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyScrollChangeListener(OnMyScrollChangeListener listener) {
        myScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (myScrollChangeListener == null) return;
        if (t > oldt) {
            myScrollChangeListener.onScrollDown();
        } else if (t < oldt) {
            myScrollChangeListener.onScrollUp();
        }
        View child = getChildAt(getChildCount() - 1);
        boolean bottom = child != null && child.getBottom() + getPaddingBottom() - (getHeight() + t) <= 0;
        if (bottom && !atBottom) {
            myScrollChangeListener.onBottomReached();
        }
        atBottom = bottom;
    }
}
