// Stand-in for MPAndroidChart's PieDataSet: holds the entries and colours; styling calls are accepted.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

public class PieDataSet {

    private final List<PieEntry> values;
    private final String label;
    private List<Integer> colors;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<PieEntry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    /**
     * Ignored in this stub; MPAndroidChart's data set stores these styling values and uses them
     * when drawing.
     */
    public void setSliceSpace(float spaceDp) {
    }

    public void setSelectionShift(float shift) {
    }

    public void setValueTypeface(Typeface typeface) {
    }

    public void setValueTextSize(float size) {
    }
}
