package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's bar data: holds the chart's data sets.
 */
public class BarData {

    private final BarDataSet[] dataSets;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = dataSets;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return dataSets[index];
    }
}
