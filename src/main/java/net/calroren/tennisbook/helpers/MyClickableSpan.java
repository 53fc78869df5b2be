package net.calroren.tennisbook.helpers;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import net.calroren.tennisbook.General;

/**
 * The type My clickable span.
 */
public class MyClickableSpan extends ClickableSpan {
    /**
     * The span is drawn black, in the medium typeface, without underline. A click passes the
     * position, repost flag and user id given at construction.
     */
    private static final String TAG = MyClickableSpan.class.getCanonicalName();
    /**
     * Position int.
     */
    private int position;
    /**
     * Is repost user boolean.
     */
    private boolean isRepostUser = false;
    /**
     * User id
     */
    private String userId = "";
    /**
     * Optional; clicks do nothing until a listener is set.
     */
    private OnItemClick itemListener;

    /**
     * Instantiates a new My clickable span.
     *
     * @param position the position
     */
    public MyClickableSpan(int position, boolean isRepostUser, String userId){
        this.position = position;
        this.isRepostUser = isRepostUser;
        // Stored as given and passed to the listener unchanged, including null.
        this.userId = userId;
    }

    /**
     * The interface On item click.
     */
    public interface OnItemClick {
        /**
         * On item click.
         *
         * @param view     the view
         * @param position the position
         * @param isRepostUser
         */
        void onItemClick(View view, int position, boolean isRepostUser, String userId);
    }

    /**
     * Sets on item click.
     *
     * @param itemListener the item listener
     */
    public void setOnItemClick(OnItemClick itemListener){
        this.itemListener = itemListener;
    }

    /**
     * Remove underline from link
     * @param ds
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // The base link styling is not applied, so the default link colour and underline never
        // appear.
        ds.setUnderlineText(false);
        ds.setTypeface(General.getMediumTypeface());
        ds.setColor(Color.BLACK);
    }

    @Override
    public void onClick(View widget) {
        // This log runs in every build, not only when DEBUG_MODE is on.
        Log.d(TAG, "onClick() returned: " + position + " " + isRepostUser);
        if (itemListener != null) itemListener.onItemClick(widget, position, isRepostUser, userId);
    }
}
