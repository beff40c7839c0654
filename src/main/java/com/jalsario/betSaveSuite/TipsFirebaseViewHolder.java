/*
 * Holds references to the views of one tip row in a RecyclerView, looked up once in the
 * constructor so binding code can reuse them. Two helpers return a recycled row to a blank state:
 * one clears the five text fields and the other hides the bonus, VIP and VIP-image views.
 */
package com.jalsario.betSaveSuite;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Every field is filled from the row view passed to the constructor, so the row layout needs a
 * view with each of these ids.
 */
class TipsFirebaseViewHolder extends RecyclerView.ViewHolder {
    TextView match, matchLeague, matchTime, tip, odds;
    RadioButton radioTipWon, radioTipLost, radioTipNull;
    LinearLayout linearTipView, linearLayoutTip, linearBonusTip, linearVIPTip;
    ImageView imgStatus, imgType, imgVip;
    MaterialCheckBox chkAllSettled;
    RelativeLayout relativeParentTip;
    FrameLayout frameBorder;

    TipsFirebaseViewHolder(View view) {
        super(view);
        this.match = view.findViewById(R.id.tvMatch);
        this.matchLeague = view.findViewById(R.id.tvMatchLeague);
        this.matchTime = view.findViewById(R.id.tvMatchTime);
        this.tip = view.findViewById(R.id.tvTip);
        this.odds = view.findViewById(R.id.tvOdds);
        this.radioTipWon = view.findViewById(R.id.radioButtonWon);
        this.radioTipLost = view.findViewById(R.id.radioButtonLost);
        this.radioTipNull = view.findViewById(R.id.radioButtonNull);
        this.linearTipView = view.findViewById(R.id.linearTipView);
        this.linearLayoutTip = view.findViewById(R.id.linearTipResult);
        this.imgStatus = view.findViewById(R.id.imgStatus);
        this.imgType = view.findViewById(R.id.imgType);
        this.chkAllSettled = view.findViewById(R.id.chk_all_settled);
        this.relativeParentTip = view.findViewById(R.id.relativeParentTip);
        this.linearBonusTip = view.findViewById(R.id.linearBonusTip);
        this.linearVIPTip = view.findViewById(R.id.linearVIPTip);
        this.frameBorder = view.findViewById(R.id.frameBorder);
        this.imgVip = view.findViewById(R.id.imgVIP);

    }

    /**
     * Despite its name, it sets the match, league, time, tip and odds texts to empty and does not
     * change any text size.
     */
    void resetTextSize() {
        match.setText("");
        matchLeague.setText("");
        matchTime.setText("");
        tip.setText("");
        odds.setText("");
    }

    /**
     * Sets the bonus and VIP sections and the VIP image to GONE, so binding code must show them
     * again for the rows that need them.
     */
    void resetViews() {
        linearBonusTip.setVisibility(View.GONE);
        linearVIPTip.setVisibility(View.GONE);
        imgVip.setVisibility(View.GONE);
    }
}
