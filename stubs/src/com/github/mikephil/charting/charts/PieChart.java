// Stand-in for MPAndroidChart's PieChart: a View that holds the data, description and legend it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {

    private PieData data;
    private Description description;
    private final Legend legend = new Legend();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setRotationAngle(float angle) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    // Nothing is ever highlighted here, so clearing (the only use) has nothing to do.
    public void highlightValues(Object[] highs) {
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }
}
