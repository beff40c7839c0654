/*
 * Turns ticked checkboxes into a displayed return and total outlay for a multiple bet, using three
 * private routines for six, five and four selections. Each routine matches chk2 onward against a
 * fixed list of tick patterns. It sums the caller-supplied return amounts of the ticked boxes into
 * the profit field, and sums each ticked stake times a fixed weight into the tvMultiples header. A
 * match slides linearResult in; no match plays slideOut, clears profit and shows a toast. Hiding
 * the fragment resets selectionsSpinner, collapses linearResult and dismisses the keyboard.
 */
package com.jalsario.betSaveSuite;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import com.google.android.gms.ads.AdView;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;
import java.util.Locale;

// Fragment of the multiples screen: holds its view, adapter and state fields.
/**
 * This fragment shows the combined profit and stake total for whichever of the boxes chk2 to chk6
 * are ticked. The values for each box are computed by the caller and passed in.
 *
 * Fragment that totals a multiple bet over four or five selections. Checkboxes chk2 to chk5 choose
 * which odds and stake terms go into the result.
 */
public class MultiplesFragment extends Fragment {

    private AdView adViewUp;

    /**
     * Header text for the result. Every matching branch rewrites it as the multiples string
     * followed by the weighted stake total in parentheses; the no-match branches leave whatever it
     * showed before.
     */
    private TextView tvMultiples;

    /**
     * Result container. The calculators set it VISIBLE before starting the slide-in so the
     * animation is drawn. onHiddenChanged sets it GONE without animating. The no-match branches
     * animate it only when it is currently VISIBLE.
     */
    private LinearLayout linearResult;

    private MaterialCheckBox standard1, standard2, standard3, standard4, standard5, standard6;

    /**
     * Only chk2 to chk6 are read in the shown code. multiplesFour reads chk2 to chk4,
     * multiplesFive reads chk2 to chk5 and multiplesSix reads chk2 to chk6, so the same box pairs
     * with a different argument and weight in each routine.
     */
    private AppCompatCheckBox chk2, chk3, chk4, chk5, chk6, chk7, chk8, chk9, chk10, chk11, chk12, chk13;

    private EditText cost2, cost3, cost4, cost5, cost6, cost7, cost8, cost9, cost10, cost11, cost12, cost13;

    /**
     * Receives the summed return as text with two decimals and the currency suffix, or the empty
     * string when no tick pattern matches.
     */
    private EditText profit;

    /**
     * Of these spinners only selectionsSpinner is touched in the shown code. onHiddenChanged moves
     * it back to position 0 each time the fragment is hidden, after a null check because it may
     * not be bound yet.
     */
    private AppCompatSpinner event1Spinner, event2Spinner, event3Spinner, event4Spinner, event5Spinner, event6Spinner, event7Spinner,
            event8Spinner, event9Spinner, event10Spinner, event11Spinner, event12Spinner, event13Spinner, selectionsSpinner;

    private EditText event1Odds, event2Odds, event3Odds, event4Odds, event5Odds, event6Odds, event7Odds, event8Odds,
            event9Odds, event10Odds, event11Odds, event12Odds, event13Odds;

    /**
     * This animation is played on the result panel in the no-match branch. It is only started when
     * the panel is visible.
     *
     * This exit animation is reused on every call, while the entry animation is loaded fresh each
     * time it is shown.
     */
    private Animation slideOut;

    private final ArrayList<String> selections = new ArrayList<>();

    private final ArrayList<String> outcomes = new ArrayList<>();

    private ArrayAdapter<String> selectionsSpinnerAdapter, outcomeSpinnerAdapter;

    /**
     * Adds nothing to the superclass behaviour; no field is assigned here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Combines up to five terms for a six-selection multiple; win2 to win6 and stake2 to stake6
     * pair with chk2 to chk6 in order. The profit is the plain sum of the ticked win values. The
     * stake total weights stake2 to stake6 by 15, 20, 15, 6 and 1, which equal the binomial counts
     * C(6,2) to C(6,6). Every condition fixes the state of all five boxes, so at most one branch
     * can match and their order changes nothing. Adding a box means adding it to every condition.
     */
    private void multiplesSix(double win2, double win3, double win4, double win5, double win6, double stake2, double stake3, double stake4, double stake5, double stake6) {
        // Only chk2 ticked. With win2 = 8.5 and stake2 = 0.2, the profit reads 8.50 and the header
        // total is 15 × 0.2 = 3.00, each followed by the currency.
        if (chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            // Locale.US fixes the decimal separator to a dot whatever the device locale. %.2f
            // rounds to two places, and MainActivity.currency is appended straight after the
            // digits with no space.
            String profitTxt = String.format(Locale.US, "%.2f", win2) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2)) + MainActivity.currency;
            // The header carries the outlay, not the return: the string resource, a space, then
            // the weighted stake total in parentheses.
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            // Visibility is set before the animation starts so the slide-in is actually drawn. A
            // fresh animation object is loaded on each call rather than reused, and this same
            // display sequence repeats in every matching branch.
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);

        } else if (chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            // chk2 and chk3 ticked. With win2 = 12.5, win3 = 4.25, stake2 = 1 and stake3 = 0.5,
            // the profit is 16.75 and the header total is 15 × 1 + 20 × 0.5 = 25.00.
            double totalWin = win2 + win3;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (20 * stake3)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            double totalWin = win2 + win4;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            // The operand order differs from the neighbouring branches (stake2 * 15 rather than 15
            // * stake2), but the product is the same. chk4 carries weight 15, equal to chk2.
            String profitStake = String.format(Locale.US, "%.2f", (stake2 * 15) + (15 * stake4)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && chk5.isChecked() && !chk6.isChecked()) {
            double totalWin = win2 + win5;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            // chk5 carries weight 6, so stake2 = 1 and stake5 = 1 give a header total of 21.00.
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (6 * stake5)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win2 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            // stake6 is multiplied by 1, so a ticked chk6 adds its stake once; the factor changes
            // nothing numerically.
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            // Single-box branches format the win value directly with no addition. A lone chk3
            // therefore shows win3 as profit and 20 × stake3 as outlay.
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
            // chk6 adds its stake once whichever box accompanies it; here the total is 20 × stake3
            // + stake6.
            String profitStake = String.format(Locale.US, "%.2f", (20 * stake3) + (1 * stake6)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            String profitTxt = String.format(Locale.US, "%.2f", win4) + MainActivity.currency;
            // A lone chk4 gives 15 × stake4, so stake4 = 0.4 shows 6.00.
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
            // A lone chk5 gives 6 × stake5 and shows win5 unchanged as the profit.
            String profitStake = String.format(Locale.US, "%.2f", (stake5 * 6)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (!chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && chk5.isChecked() && chk6.isChecked()) {
            double totalWin = win5 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            // chk5 and chk6 together: stakes of 1 and 3 give 6 + 3 = 9.00.
            String profitStake = String.format(Locale.US, "%.2f", (stake5 * 6) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && !chk5.isChecked() && !chk6.isChecked()) {
            // From here the conditions cover three, four and five ticked boxes. Each sums the
            // matching win values and uses the same per-box weights as the one- and two-box cases.
            double totalWin = win2 + win3 + win4;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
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
            // This four-box pattern is listed among the three-box branches; because every
            // condition is exact, its position has no effect. The extra parentheses around the
            // chk5 and chk6 terms do not change the sum.
            double totalWin = win2 + win3 + win5 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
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
            // With every stake at 2, ticking chk2 to chk5 gives 15 × 2 + 20 × 2 + 15 × 2 + 6 × 2 =
            // 104.00 as the header total.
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
            // Without chk2, the four-box weights add to 20 + 15 + 6 + 1 = 42, so a common stake of
            // 1 shows 42.00.
            String profitStake = String.format(Locale.US, "%.2f", (20 * stake3) + (15 * stake4) + (6 * stake5) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && chk5.isChecked() && chk6.isChecked()) {
            // All five boxes ticked. With win2 to win6 of 3, 2, 1.5, 0.75 and 0.25 the profit
            // reads 7.50, and with every stake at 1 the header total is 15 + 20 + 15 + 6 + 1 =
            // 57.00.
            double totalWin = win2 + win3 + win4 + win5 + win6;
            String profitTxt = String.format(Locale.US, "%.2f", totalWin) + MainActivity.currency;
            String profitStake = String.format(Locale.US, "%.2f", (15 * stake2) + (20 * stake3) + (15 * stake4) + (6 * stake5) + (stake6 * 1)) + MainActivity.currency;
            tvMultiples.setText(getString(R.string.multiples) + " (" + profitStake + ")");
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
            profit.setText(profitTxt);
        } else {
            // Reached when no box is ticked, and also when chk6 is the only box ticked, since no
            // branch lists that pattern. slideOut plays only if the panel is showing, and the
            // panel's visibility flag is left as it was.
            if (linearResult.getVisibility() == View.VISIBLE) linearResult.startAnimation(slideOut);
            Toast.makeText(getContext(), R.string.fill_in_all_req_fields, Toast.LENGTH_SHORT).show();
            // Clearing the profit field keeps the total from an earlier match from staying on
            // screen next to the toast.
            profit.setText("");
        }
    }

    /**
     * Asks the input method service to close the soft keyboard for the window that holds the given
     * view. The service lookup can return null, which is checked before use. The flags argument 0
     * requests no special hide behaviour.
     */
    private void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * When the fragment becomes hidden, returns its screen to a neutral state: the spinner goes
     * back to its first entry, the result panel collapses without animation and the keyboard is
     * dismissed. Becoming visible again triggers nothing here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // These null checks cover a hide that arrives before the views have been bound.
            if (selectionsSpinner != null)
                selectionsSpinner.setSelection(0);
            if (linearResult != null)
                linearResult.setVisibility(View.GONE);
            // Both are needed: the context supplies the input method service and the view supplies
            // the window token. Any exception raised while hiding is logged at info level under
            // the HIDING_KEYBOARD tag and swallowed, so it does not propagate out of
            // onHiddenChanged.
            try {
                if (getContext() != null && getView() != null)
                    hideKeyboardFrom(getContext(), getView());
            } catch (Exception ex) {
                Log.i("HIDING_KEYBOARD", ex.toString());
            }
        }
    }

    /**
     * Combines up to three terms for a four-selection multiple; odds1 to odds3 and stake1 to
     * stake3 pair with chk2 to chk4. The odds arguments are summed as-is into the profit with no
     * multiplication. The stakes are weighted 6, 4 and 1, the binomial counts C(4,2) to C(4,4).
     * Every condition fixes all three boxes, so at most one branch matches.
     */
    private void multiplesFour(double odds1, double odds2, double odds3, double stake1, double stake2, double stake3) {

        if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked()) {

            // All three ticked. With stakes of 2, 1 and 0.5 the header total is 12 + 4 + 0.5 =
            // 16.50.
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds2 + odds3)) + MainActivity.currency;
            // These weights are smaller than the multiplesSix ones, so the same ticked box adds a
            // different multiple of its stake in each routine.
            String resultStake = String.format(Locale.US, "%.2f", ((6.0 * stake1) + (4.0 * stake2) + (1.0 * stake3))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && chk3.isChecked() && !chk4.isChecked()) {

            // chk2 and chk3 without chk4: only the first two odds and stakes take part, e.g. unit
            // stakes give 10.00.
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds2)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 6.0) + (stake2 * 4.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked()) {

            String resultProfit = String.format(Locale.US, "%.2f", (odds1)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 6.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && chk3.isChecked() && !chk4.isChecked()) {

            // chk3 alone: the profit is odds2 and the stake total is 4 × stake2.
            String resultProfit = String.format(Locale.US, "%.2f", (odds2)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake2 * 4.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && chk3.isChecked() && chk4.isChecked()) {

            // chk3 and chk4: stake2 = 1 and stake3 = 2 give 4 + 2 = 6.00.
            String resultProfit = String.format(Locale.US, "%.2f", (odds2 + odds3)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake2 * 4.0) + (stake3 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && !chk3.isChecked() && chk4.isChecked()) {
            // chk2 and chk4 ticked, chk3 not. With odds1 = 10, odds3 = 2.5, stake1 = 1 and stake3
            // = 4, the profit reads 12.50 and the header total is 6 + 4 = 10.00.
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds3)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 6.0) + (stake3 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else {
            // Reached when no box is ticked, and also when chk4 alone is ticked, because no branch
            // lists a lone chk4. The clean-up matches multiplesSix: a conditional slideOut, a
            // toast and a cleared profit field.
            if (linearResult.getVisibility() == View.VISIBLE)
                linearResult.startAnimation(slideOut);

            Toast.makeText(getContext(), R.string.fill_in_all_req_fields, Toast.LENGTH_SHORT).show();
            profit.setText("");
        }
    }

    /**
     * Combines up to four terms for a five-selection multiple; odds1 to odds4 and stake1 to stake4
     * pair with chk2 to chk5. The odds are summed as-is into the profit, and the stakes are
     * weighted 10, 10, 5 and 1, the binomial counts C(5,2) to C(5,5). Each condition fixes all
     * four boxes, so branch order does not matter.
     */
    private void multiplesFive(double odds1, double odds2, double odds3, double odds4, double stake1, double stake2, double stake3, double stake4) {

        if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && chk5.isChecked()) {

            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds2 + odds3 + odds4)) + MainActivity.currency;
            // With every stake at 1 the header total is 10 + 10 + 5 + 1 = 26.00.
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake2 * 10.0) + (stake3 * 5.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked()) {

            // chk2 and chk3 share the weight 10, so their stakes count equally: stakes of 1 and 3
            // give 40.00.
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds2)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake2 * 10.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && !chk5.isChecked()) {

            // Three boxes without chk5: with every stake at 1 the total is 25.00.
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds2 + odds3)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake2 * 10.0) + (stake3 * 5.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked()) {
            // Single-box cases show the one odds value and its weighted stake; stake1 = 0.25 gives
            // 2.50.
            String resultProfit = String.format(Locale.US, "%.2f", (odds1)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked()) {
            String resultProfit = String.format(Locale.US, "%.2f", (odds2)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake2 * 10.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && !chk5.isChecked()) {
            // A lone chk4 uses weight 5, half that of chk2 or chk3.
            String resultProfit = String.format(Locale.US, "%.2f", (odds3)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake3 * 5.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && !chk5.isChecked()) {
            // chk3 and chk4 only: unit stakes give 10 + 5 = 15.00.
            String resultProfit = String.format(Locale.US, "%.2f", (odds2 + odds3)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake2 * 10.0) + (stake3 * 5.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && !chk5.isChecked()) {
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds3)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake3 * 5.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && chk5.isChecked()) {
            // chk2 and chk5: with stake1 = 0.5 and stake4 = 2 the header total is 5 + 2 = 7.00.
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds4)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && chk5.isChecked()) {
            // chk3 and chk5: the total is 10 × stake2 + stake4, so unit stakes show 11.00.
            String resultProfit = String.format(Locale.US, "%.2f", (odds2 + odds4)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake2 * 10.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && chk5.isChecked()) {
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds2 + odds4)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake2 * 10.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && chk5.isChecked()) {
            // chk2, chk4 and chk5: unit stakes give 10 + 5 + 1 = 16.00.
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds3 + odds4)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake3 * 5.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && chk5.isChecked()) {
            // chk3, chk4 and chk5 also give 16.00 with unit stakes, since chk2 and chk3 share the
            // weight 10.
            String resultProfit = String.format(Locale.US, "%.2f", (odds2 + odds3 + odds4)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake2 * 10.0) + (stake3 * 5.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && chk5.isChecked()) {
            // This is the last listed pattern; anything unmatched, including no ticks or chk5
            // alone, falls to the else branch.
            String resultProfit = String.format(Locale.US, "%.2f", (odds3 + odds4)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake3 * 5.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else {
            // The slide-out starts only on a showing panel, while the toast and the cleared profit
            // follow either way.
            if (linearResult.getVisibility() == View.VISIBLE)
                linearResult.startAnimation(slideOut);

            Toast.makeText(getContext(), R.string.fill_in_all_req_fields, Toast.LENGTH_SHORT).show();
            profit.setText("");
        }
    }

}
