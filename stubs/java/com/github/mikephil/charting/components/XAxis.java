package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's x axis. The stand-in BarChart draws nothing, so the styling is
 * accepted and has no effect.
 */
public class XAxis {

    public void setTextColor(int color) {
    }
}
