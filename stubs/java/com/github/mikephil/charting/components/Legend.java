package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's legend. The stand-in BarChart draws nothing, so the styling is
 * accepted and has no effect.
 */
public class Legend {

    public void setTextColor(int color) {
    }
}
