/*
 * Wait dialog with a transparent style that the user cannot cancel; its layout is set in show().
 */
package net.calroren.tennisbook.helpers;

import android.app.Dialog;
import android.content.Context;

import net.calroren.tennisbook.R;

/**
 * Wait dialog class
 */
public class CustomProgressDialog extends Dialog {

    /**
     * Constructor
     * @param context
     */
    public CustomProgressDialog(Context context) {
        super(context, R.style.TransparentProgressDialog);

        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();

        // The content view is set after super.show(), so the layout is applied on every show.
        setContentView(R.layout.wait_load_layout);
    }
}
