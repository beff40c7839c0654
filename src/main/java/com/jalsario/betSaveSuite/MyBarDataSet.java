/*
 * Colors each bar by the sign of its value: the first configured color for positive, the second
 * for negative, the third for zero; so at least three colors must be set.
 */
package com.jalsario.betSaveSuite;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class MyBarDataSet extends BarDataSet {

    public MyBarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public int getColor(int index) {

        if (getEntryForIndex(index).getY() > 0) {
            return mColors.get(0);

        }else if (getEntryForIndex(index).getY() < 0) {
            return mColors.get(1);
        }
        else {
            return mColors.get(2);
        }
    }
}
