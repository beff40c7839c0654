package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart description. The stand-in BarChart draws nothing, so the
 * setting is accepted and has no effect.
 */
public class Description {

    public void setEnabled(boolean enabled) {
    }
}
