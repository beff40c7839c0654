package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's y axis. The stand-in BarChart draws nothing, so the styling is
 * accepted and has no effect.
 */
public class YAxis {

    public void setTextColor(int color) {
    }
}
