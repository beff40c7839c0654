package com.jalsario.betSaveSuite;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import java.util.Locale;

/**
 * This fragment shows the combined profit and stake total for whichever of the boxes chk2 to chk6
 * are ticked. The values for each box are computed by the caller and passed in.
 */
public class MultiplesFragment extends Fragment {

    /**
     * Each box number matches the suffix of the winN and stakeN argument it selects.
     */
    private AppCompatCheckBox chk2, chk3, chk4, chk5, chk6;

    /**
     * This field receives the formatted profit sum, or an empty string when no combination
     * matches.
     */
    private EditText profit;


    /**
     * This label shows the weighted stake total in parentheses after the multiples text.
     */
    private TextView tvMultiples;

    /**
     * This result panel is made visible with a slide-in on a match and slid out on no match, but
     * only if it was showing.
     */
    private LinearLayout linearResult;

    /**
     * This animation is played on the result panel in the no-match branch. It is only started when
     * the panel is visible.
     */
    private Animation slideOut;

    /**
     * Totals the ticked boxes: box chkN adds winN to the profit and a fixed weight times stakeN to
     * the stake total. The weights are 15 for stake2, 20 for stake3, 15 for stake4, 6 for stake5
     * and 1 for stake6. Values for unticked boxes are ignored. A ticked box with a zero stake or
     * win still matches its branch and adds 0.00.
     */
    private void multiplesSix(double win2, double win3, double win4, double win5, double win6, double stake2, double stake3, double stake4, double stake5, double stake6) {
        // Every condition tests all five boxes, so at most one branch can match and the order of
        // the branches has no effect. A new combination needs its own full five-box test, or it
        // falls through to the final else.
        if (chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            // Locale.US keeps the decimal separator a point on any device locale. %.2f rounds
            // half-up to two places, so 7.125 shows as 7.13. The currency suffix follows the
            // number with no space.
            String profitTxt = String.format(Locale.US, "%.2f", win2) + MainActivity.currency;
            // A lone chk2 uses weight 15, so a stake2 of 2.00 shows as 30.00.
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2)) + MainActivity.currency;
            // getString needs the fragment attached to a context, so call this method only while
            // the fragment is attached. The label is the resource text followed by the stake total
            // in parentheses.
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            // The panel is made visible before its animation starts, so the slide-in can be seen.
            linearResult.setVisibility(View.VISIBLE);
            // A new slide-in animation is loaded on every call rather than kept in a field.
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);

        } else if (chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            // Two-box profit is the plain sum of both wins, for example 10.50 + 4.25 = 14.75.
            double totalWin = win2 + win3;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            // With stake2 = 1.00 and stake3 = 0.50 the total is 15 + 10 = 25.00.
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (20 * stake3)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            double totalWin = win2 + win4;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (stake2 * 15) + (15 * stake4)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && chk5.isChecked() && !chk6.isChecked()) {
            double totalWin = win2 + win5;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            // With stake2 = 1.00 and stake5 = 2.00 the total is 15 + 12 = 27.00.
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (6 * stake5)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win2 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            // stake6 has weight 1, so it enters the total unchanged.
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            String profitTxt = String.format(Locale.US, "%.2f", win3) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (20 * stake3)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            double totalWin = win3 + win4;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (20 * stake3) + (15 * stake4)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && chk5.isChecked() && !chk6.isChecked()) {
            double totalWin = win3 + win5;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (20 * stake3) + (6 * stake5)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win3 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (20 * stake3) + (1 * stake6)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            String profitTxt = String.format(Locale.US, "%.2f", win4) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (stake4 * 15)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && chk5.isChecked() && !chk6.isChecked()) {
            double totalWin = win4 + win5;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake4) + (6 * stake5)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && !chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win4 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake4) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && chk5.isChecked() && !chk6.isChecked()) {
            String profitTxt = String.format(Locale.US, "%.2f", win5) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (stake5 * 6)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win5 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (stake5 * 6) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            // Three-box profit is the sum of the three ticked wins. Wins for unticked boxes never
            // enter it.
            double totalWin = win2 + win3 + win4;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            // With every stake at 1.00 this gives 15 + 20 + 15 = 50.00.
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (20 * stake3) + (15 * stake4)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && chk5.isChecked() && !chk6.isChecked()) {
            double totalWin = win2 + win3 + win5;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (20 * stake3) + (6 * stake5)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win2 + win3 + win5 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            // This is the four-box case 2, 3, 5, 6, placed among the three-box cases. The inner
            // parentheses do not change the sum. With every stake at 1.00 it gives 15 + 20 + 6 + 1
            // = 42.00.
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (20 * stake3) + ((6 * stake5) + (stake6 * 1))) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win2 + win3 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (20 * stake3) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && chk5.isChecked() && !chk6.isChecked()) {
            double totalWin = win2 + win4 + win5;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (15 * stake4) + (6 * stake5)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && !chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win2 + win4 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (15 * stake4) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win2 + win5 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (6 * stake5) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && chk5.isChecked() && !chk6.isChecked()) {
            double totalWin = win3 + win4 + win5;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (20 * stake3) + (15 * stake4) + (6 * stake5)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && !chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win3 + win4 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (20 * stake3) + (15 * stake4) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win3 + win5 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (20 * stake3) + (6 * stake5) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win4 + win5 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake4) + (6 * stake5) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && chk5.isChecked() && !chk6.isChecked()) {
            // This is the four-box case without chk6. With every stake at 1.00 it gives 15 + 20 +
            // 15 + 6 = 56.00.
            double totalWin = win2 + win3 + win4 + win5;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (20 * stake3) + (15 * stake4) + (6 * stake5)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && !chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win2 + win3 + win4 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (20 * stake3) + (15 * stake4) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win2 + win4 + win5 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (15 * stake4) + (6 * stake5) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win3 + win4 + win5 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (20 * stake3) + (15 * stake4) + (6 * stake5) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win2 + win3 + win4 + win5 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            // This is the case with every box ticked. With every stake at 1.00 the total is 15 +
            // 20 + 15 + 6 + 1 = 57.00. With stake2 = 2.00 and the others at 0 it is 30.00.
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (20 * stake3) + (15 * stake4) + (6 * stake5) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else {
            // The slide-out plays only while the panel is showing, so a panel that is already
            // hidden is not animated again. The shared slideOut instance is reused here, while the
            // slide-in is loaded fresh in each branch.
            if (linearResult.getVisibility() == View.VISIBLE) linearResult.startAnimation(slideOut);
            // The prompt uses a short toast and getContext(), so it appears over whatever screen
            // hosts the fragment.
            Toast.makeText(getContext(), R.string.fill_in_all_req_fields, Toast.LENGTH_SHORT).show();
            // Blanking the profit field keeps an earlier result from staying on screen next to the
            // prompt.
            profit.setText("");
        }
    }

}
