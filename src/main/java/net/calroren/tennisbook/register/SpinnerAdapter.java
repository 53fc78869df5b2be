package net.calroren.tennisbook.register;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.calroren.tennisbook.General;

/**
 * Spinner adapter whose last item is a hint such as "Gender". getCount leaves the hint out, so it
 * never shows in the dropdown, while setSelection(getCount()) still shows it in the closed
 * spinner. Rows are drawn in the light typeface.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * The layout must have a TextView as its root, as ArrayAdapter requires.
     */
    public SpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count > 0 ? count - 1 : count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(General.getLightTypeface());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(General.getLightTypeface());
        return view;
    }
}
