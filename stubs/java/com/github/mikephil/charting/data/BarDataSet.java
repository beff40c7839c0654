package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's bar data set: holds its entries and bar colours (the app's
 * MyBarDataSet picks colours through getColor). Value text styling has nothing to apply to, since
 * the stand-in BarChart draws nothing.
 */
public class BarDataSet {

    protected List<Integer> mColors = new ArrayList<>();

    private final List<BarEntry> entries;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = yVals;
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }
}
