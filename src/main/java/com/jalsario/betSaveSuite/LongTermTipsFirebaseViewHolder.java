/*
 * Caches the views of one tip row in a RecyclerView list, covering its texts, three result radios,
 * status and type images, a settled checkbox and the surrounding layouts. The constructor looks
 * each view up once by ID, so the adapter can bind items without searching the row again.
 */
package com.jalsario.betSaveSuite;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;

class LongTermTipsFirebaseViewHolder extends RecyclerView.ViewHolder
{
	TextView section, league, tip, odds;
	RadioButton radioTipWon, radioTipLost, radioTipNull;
	LinearLayout linearTipView, linearLayoutTip, linearBonusTip;
	ImageView imgStatus, imgType;
	MaterialCheckBox chkAllSettled;
	RelativeLayout relativeParentTip;

	LongTermTipsFirebaseViewHolder(View itemView) {
		super(itemView);
		section = itemView.findViewById(R.id.tvSection);
		league = itemView.findViewById(R.id.tvTipLeague);
		tip = itemView.findViewById(R.id.tvTip);
		odds = itemView.findViewById(R.id.tvOdds);
		radioTipWon = itemView.findViewById(R.id.radioButtonWon);
		radioTipLost = itemView.findViewById(R.id.radioButtonLost);
		radioTipNull = itemView.findViewById(R.id.radioButtonNull);
		linearTipView = itemView.findViewById(R.id.linearTipView);
		linearLayoutTip = itemView.findViewById(R.id.linearTipResult);
		imgStatus = itemView.findViewById(R.id.imgStatus);
		imgType = itemView.findViewById(R.id.imgType);
		chkAllSettled = itemView.findViewById(R.id.chk_all_settled);
		relativeParentTip = itemView.findViewById(R.id.relativeParentTip);
		linearBonusTip = itemView.findViewById(R.id.linearBonusTip);
	}

	/**
	 * Despite its name, this only blanks the section, league, tip and odds texts. Sizes, radios,
	 * images and the checkbox are left as they are.
	 */
	void resetTextSize()
	{
		section.setText("");
		league.setText("");
		tip.setText("");
		odds.setText("");
	}
}
