package com.jalsario.betSaveSuite;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import java.util.Locale;

/**
 * Fragment that totals a multiple bet over four or five selections. Checkboxes chk2 to chk5 choose
 * which odds and stake terms go into the result.
 */
public class MultiplesFragment extends Fragment {

    private TextView tvMultiples;
    /**
     * This exit animation is reused on every call, while the entry animation is loaded fresh each
     * time it is shown.
     */
    private Animation slideOut;
    private EditText profit;

    private AppCompatSpinner selectionsSpinner;
    private AppCompatCheckBox chk2;
    private AppCompatCheckBox chk3;
    private AppCompatCheckBox chk4;
    private AppCompatCheckBox chk5;

    private LinearLayout linearResult;

    /**
     * Hides the soft keyboard for the window that holds view. It does nothing if the input method
     * service is unavailable.
     */
    private void hideKeyboardFrom(Context context, View view) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService can return null, so the call is guarded rather than assumed.
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        /**
         * On hiding, this resets the spinner to its first entry, collapses the result panel and
         * closes the keyboard. Becoming visible again changes nothing here.
         */
        @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            selectionsSpinner.setSelection(0);
            linearResult.setVisibility(View.GONE);
            try {
                // Context and view are null before the view exists or after detaching. The catch
                // only logs, so a failure to hide the keyboard never stops the rest of the reset.
                if (getContext() != null && getView() != null)
                    hideKeyboardFrom(getContext(), getView());
            } catch (Exception ex) {
                Log.i("HIDING_KEYBOARD", ex.toString());
            }
        }
    }

    /**
     * Each checked box adds one odds term to the profit text and one weighted stake to the header.
     * chk2 adds odds1 and 6 × stake1, chk3 adds odds2 and 4 × stake2, and chk4 adds odds3 and 1 ×
     * stake3. For example, all boxes checked with stakes 2, 1 and 5 give 12 + 4 + 5 = 21.00. Odds
     * 1.5, 2.0 and 3.0 give 6.50.
     */
    private void multiplesFour(double odds1, double odds2, double odds3, double stake1, double stake2, double stake3) {

        // Every condition tests all three boxes, so branch order does not matter. Only "chk4
        // alone" and "no box checked" fall through to the else.
        if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked()) {

            // Locale.US keeps '.' as the decimal separator on any device locale. The currency is
            // appended with no space, giving "6.50" followed by the currency.
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds2 + odds3)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((6.0 * stake1) + (4.0 * stake2) + (1.0 * stake3))) + MainActivity.currency;

            // The header shows the total stake in parentheses after the multiples label.
            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            // The panel is made visible before the animation starts so the slide-in can be seen.
            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && chk3.isChecked() && !chk4.isChecked()) {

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

            String resultProfit = String.format(Locale.US, "%.2f", (odds2)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake2 * 4.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && chk3.isChecked() && chk4.isChecked()) {

            String resultProfit = String.format(Locale.US, "%.2f", (odds2 + odds3)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake2 * 4.0) + (stake3 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && !chk3.isChecked() && chk4.isChecked()) {
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds3)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 6.0) + (stake3 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else {
            // The slide-out plays only if the panel is currently shown. Its visibility is not
            // changed here.
            if (linearResult.getVisibility() == View.VISIBLE)
                linearResult.startAnimation(slideOut);

            Toast.makeText(getContext(), R.string.fill_in_all_req_fields, Toast.LENGTH_SHORT).show();
            // Cleared so that a result from an earlier combination does not stay on screen next to
            // the warning.
            profit.setText("");
        }
    }

    /**
     * Five-selection variant. chk2 to chk5 map to odds1 to odds4, with stake weights 10, 10, 5 and
     * 1. For example, all boxes checked with every stake at 1 gives 10 + 10 + 5 + 1 = 26.00. Two
     * boxes checked, chk2 and chk5, with stakes 3 and 4, give 30 + 4 = 34.00.
     */
    private void multiplesFive(double odds1, double odds2, double odds3, double odds4, double stake1, double stake2, double stake3, double stake4) {

        // Fourteen of the sixteen box combinations have a branch. Only "chk5 alone" and "no box
        // checked" reach the else. Each test fixes every box, so the order of branches does not
        // matter.
        if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && chk5.isChecked()) {

            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds2 + odds3 + odds4)) + MainActivity.currency;
            // The weight stays fixed per stake whichever other boxes are checked, so the total is
            // always the plain sum of the selected weighted terms.
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake2 * 10.0) + (stake3 * 5.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked()) {

            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds2)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake2 * 10.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && !chk5.isChecked()) {

            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds2 + odds3)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake2 * 10.0) + (stake3 * 5.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (chk2.isChecked() && !chk3.isChecked() && !chk4.isChecked() && !chk5.isChecked()) {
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
            String resultProfit = String.format(Locale.US, "%.2f", (odds3)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake3 * 5.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && !chk5.isChecked()) {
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
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds4)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && chk3.isChecked() && !chk4.isChecked() && chk5.isChecked()) {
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
            String resultProfit = String.format(Locale.US, "%.2f", (odds1 + odds3 + odds4)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake1 * 10.0) + (stake3 * 5.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && chk3.isChecked() && chk4.isChecked() && chk5.isChecked()) {
            String resultProfit = String.format(Locale.US, "%.2f", (odds2 + odds3 + odds4)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake2 * 10.0) + (stake3 * 5.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else if (!chk2.isChecked() && !chk3.isChecked() && chk4.isChecked() && chk5.isChecked()) {
            String resultProfit = String.format(Locale.US, "%.2f", (odds3 + odds4)) + MainActivity.currency;
            String resultStake = String.format(Locale.US, "%.2f", ((stake3 * 5.0) + (stake4 * 1.0))) + MainActivity.currency;

            tvMultiples.setText(getString(R.string.multiples) + " (" + resultStake + ")");

            linearResult.setVisibility(View.VISIBLE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

            profit.setText(resultProfit);
        }
        else {
            // Same fallback as the four-selection version. The panel slides out only if it is
            // showing, and its visibility flag is left as it is.
            if (linearResult.getVisibility() == View.VISIBLE)
                linearResult.startAnimation(slideOut);

            Toast.makeText(getContext(), R.string.fill_in_all_req_fields, Toast.LENGTH_SHORT).show();
            // Cleared so that no value from a previous combination remains once the warning is
            // shown.
            profit.setText("");
        }
    }

}
