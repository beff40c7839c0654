package com.jalsario.betSaveSuite;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * One row of bet_item_list in the live bets list (BetsFirestoreAdapter). The date-filter list's
 * holder already binds the row and slides its photo; this one names the two texts as the live
 * adapter reads them.
 */
public class BetsViewHolder extends RecyclerViewFilterAdapter.ViewHolder {

    TextView betMain;
    TextView betInfo;

    public BetsViewHolder(View itemView, Context context) {
        super(itemView, context);
        betMain = bet;
        betInfo = info;
    }
}
