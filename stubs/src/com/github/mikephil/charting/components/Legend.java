// Stand-in for MPAndroidChart's Legend: takes the styling calls and draws nothing.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class Legend {

    public enum LegendHorizontalAlignment {
        CENTER
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setTextSize(float size) {
    }

    public void setWordWrapEnabled(boolean enabled) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }
}
