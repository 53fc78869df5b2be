package net.calroren.tennisbook.helpers;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * The word that a layout puts beside an icon-only button, named by android:labelFor. It shows
 * only while the button shows its picture (the code hides and shows many of these buttons), looks faded while
 * the button is disabled, and a tap on the word is a tap on the button. The button keeps its id,
 * class and parent; the word needs no code.
 */
public class IconWord extends AppCompatTextView {

    private final ViewTreeObserver.OnPreDrawListener follow = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // A change of visibility asks for a new layout: this frame is skipped, the next one
            // is laid out with the word shown or gone.
            return !followButton();
        }
    };

    public IconWord(Context context) {
        super(context);
        init();
    }

    public IconWord(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconWord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View button = button();
                if (button != null && button.isShown() && button.isEnabled()) {
                    button.performClick();
                }
            }
        });
    }

    /**
     * The button that the word names: the nearest view with the labelFor id, looked up from the
     * word's own parent outwards, so that in a list row it is the button of the same row.
     */
    private View button() {
        if (getLabelFor() == View.NO_ID) return null;
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            View found = ((View) parent).findViewById(getLabelFor());
            if (found != null) return found;
        }
        return null;
    }

    /** Takes the button's visibility and enabled state; true when the visibility changed. */
    private boolean followButton() {
        View button = button();
        if (button == null) return false;
        setAlpha(button.isEnabled() ? 1f : 0.4f);
        // A button that shows no picture (an icon the code sets only for some users) has no word.
        int visibility = button instanceof ImageView && ((ImageView) button).getDrawable() == null ? GONE : button.getVisibility();
        if (getVisibility() == visibility) return false;
        setVisibility(visibility);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(follow);
        followButton();
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(follow);
        super.onDetachedFromWindow();
    }
}
