/*
 * Converts betting odds between decimal, fractional and American (moneyline) formats and implied
 * probability, updating as the user types. Each of the three converters is a pair of text fields.
 * A TextWatcher on the first field recomputes the second, and a toggle image swaps the direction.
 * The current direction lives only in the first field's hint text, which the watchers, the toggles
 * and onHiddenChanged all compare against string resources. In probability mode the watchers keep
 * a trailing "%" on the input and cap it at 100. When the host reports ads enabled, a banner is
 * loaded, reloaded after a failure or close, and destroyed in onDestroyView.
 */
package com.jalsario.betSaveSuite;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Relies on its host being a MainActivity: onCreateView casts getActivity() to it to decide
 * whether ads appear.
 */
public class OddsCalcFragment extends Fragment {

    /**
     * In each pair the First field is always the one typed into, and its hint names the current
     * input format. The Second field only ever receives computed output or is cleared.
     */
    private EditText txtDecToPosFirst;
    private EditText txtDecToPosSecond;
    private EditText txtFractToPosFirst;
    private EditText txtFractToPosSecond;
    private EditText txtMoneyLineToPosFirst;
    private EditText txtMoneyLineToPosSecond;
    /**
     * Set only when the ad layout was inflated, so it stays null in the no-ads layout;
     * onDestroyView checks for that.
     */
    private AdView adView;

    public OddsCalcFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Both this check and the one before the ad lookup read the same flag, so adViewCalc is
        // only looked up when the ad layout was inflated.
        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            view = inflater.inflate(R.layout.fragment_odds_calc, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_odds_calc_no_ads, container, false);
        }
        txtDecToPosFirst = view.findViewById(R.id.txtDecimalToPos);
        txtDecToPosSecond = view.findViewById(R.id.txtPosToDecimal);
        txtFractToPosFirst = view.findViewById(R.id.txtFractionToPos);
        txtFractToPosSecond = view.findViewById(R.id.txtPosToFraction);
        txtMoneyLineToPosFirst = view.findViewById(R.id.txtAmericanToPos);
        txtMoneyLineToPosSecond = view.findViewById(R.id.txtPosToAmerican);
        ImageView toggleDecButton = view.findViewById(R.id.imgToggleDec);
        ImageView toggleFractionButton = view.findViewById(R.id.imgToggleFraction);
        ImageView toggleAmericanButton = view.findViewById(R.id.imgToggleAmericanPos);
        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            this.adView = view.findViewById(R.id.adViewCalc);
            Bundle extras = new Bundle();
            // The first request and both reloads below carry the same "rdp" network extra for the
            // AdMob adapter, so changing it means changing all three builders.
            extras.putInt("rdp", 1);
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adView.loadAd(adRequest);
            // The listener is attached right after the first load request, and its reload paths
            // reuse the adView field.
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Each load failure immediately issues a new identical request, so retries
                    // repeat for as long as loads keep failing.
                    super.onAdFailedToLoad (loadAdError);
                    // Retry ad loading
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);
                    final AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    adView.loadAd(adRequest);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);
                    final AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    adView.loadAd(adRequest);
                }
            });
        }

        // Toggles view

        toggleDecButton.setOnClickListener((v) -> {
            // Clearing before swapping hints means the watcher sees empty text and only clears the
            // output, so no conversion runs on stale input under either mode.
            txtDecToPosFirst.setText("");
            txtDecToPosSecond.setText("");
            // A hint matching the decimal-odds string means the converter is currently in
            // odds-to-probability mode, so this branch switches it to probability-to-odds.
            if (txtDecToPosFirst.getHint().toString().equalsIgnoreCase(getString(R.string.decimal_odds))) {
                txtDecToPosFirst.setHint(getResources().getString(R.string.probability));
                txtDecToPosSecond.setHint(getResources().getString(R.string.decimal_odds));
            } else {
                txtDecToPosFirst.setHint(getResources().getString(R.string.decimal_odds));
                txtDecToPosSecond.setHint(getResources().getString(R.string.probability));
            }
        });


        toggleFractionButton.setOnClickListener((v) -> {
            txtFractToPosFirst.setText("");
            txtFractToPosSecond.setText("");
            if (txtFractToPosFirst.getHint().toString().equalsIgnoreCase(getString(R.string.fractional_odds))) {
                // Probability input allows digits and a dot. Switching back sets a text input type
                // and then a digit-and-slash listener so fractions can be typed.
                txtFractToPosFirst.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                txtFractToPosFirst.setHint(getString(R.string.probability));
                txtFractToPosSecond.setHint(getString(R.string.fractional_odds));
            } else {
                txtFractToPosFirst.setInputType(InputType.TYPE_CLASS_TEXT);
                txtFractToPosFirst.setKeyListener(DigitsKeyListener.getInstance("0123456789/"));
                txtFractToPosFirst.setHint(getString(R.string.fractional_odds));
                txtFractToPosSecond.setHint(getString(R.string.probability));
            }
        });


        toggleAmericanButton.setOnClickListener((v) -> {
            txtMoneyLineToPosFirst.setText("");
            txtMoneyLineToPosSecond.setText("");
            if (txtMoneyLineToPosFirst.getHint().toString().equalsIgnoreCase(getString(R.string.moneyline_odds))) {
                // Probability input drops the minus sign, and the odds branch below adds "-" back
                // for negative moneylines.
                txtMoneyLineToPosFirst.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                txtMoneyLineToPosFirst.setHint(getString(R.string.probability));
                txtMoneyLineToPosSecond.setHint(getString(R.string.moneyline_odds));
            } else {
                txtMoneyLineToPosFirst.setKeyListener(DigitsKeyListener.getInstance("0123456789.-"));
                txtMoneyLineToPosFirst.setHint(getString(R.string.moneyline_odds));
                txtMoneyLineToPosSecond.setHint(getString(R.string.probability));
            }
        });


        /*------------------------------------------------------------------------------------------ */
        // The code for decimal to implicit probability conversions
        // e.g. decimal odds (1.25) -> implicit probability (80%)

        txtDecToPosFirst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input, including input cleared by this watcher itself, blanks the output.
                if (txtDecToPosFirst.getText().toString().equalsIgnoreCase("")) {
                    txtDecToPosSecond.setText("");
                } else {
                    if (txtDecToPosFirst.getHint().toString().equalsIgnoreCase(getString(R.string.decimal_odds))) {
                        // String.matches tests the whole text, so only exactly "0" or exactly "."
                        // is rejected; "0.5" still converts. Clearing re-enters this method with
                        // empty text, which empties the output.
                        if (!txtDecToPosFirst.getText().toString().matches("^0") && !txtDecToPosFirst.getText().toString().matches("^\\.$")) {
                            String value = txtDecToPosFirst.getText().toString().trim();
                            // Commas become dots so comma-decimal input parses: "1,25" becomes
                            // "1.25", which decToPos turns into "80.00", shown as "80.00%".
                            final String replaced = value.replace(",", ".");
                            txtDecToPosSecond.setText(decToPos(replaced) + "%");
                        } else {
                            txtDecToPosFirst.setText("");
                        }
                    }else{
                        try {
                            String value = txtDecToPosFirst.getText().toString().trim();
                            final String replaced = value.replace(",", ".");
                            // Strips the "%" that afterTextChanged appends; text without one comes
                            // back unchanged, so "80" and "80%" both give "80" and then "1.25".
                            final String replaced2 = StringUtils.substringBeforeLast(replaced, "%");
                            // Caps probability at 100: typing 150 replaces the text with "100".
                            // That setText re-enters these callbacks, which convert 100 to "1.00"
                            // and append "%", before the cursor is placed ahead of the "%".
                            if (Double.parseDouble(replaced2) <= 100){
                                txtDecToPosSecond.setText(posTodec(replaced2));
                            } else {
                                txtDecToPosFirst.setText("100");
                                txtDecToPosFirst.setSelection(txtDecToPosFirst.getText().length()-1);
                            }
                        } catch (NumberFormatException e){
                            txtDecToPosFirst.setText("");
                            txtDecToPosSecond.setText("");
                        }

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only in probability mode and keeps a "%" at the end of the input. The
                // watcher detaches itself while rewriting, so the rewrite does not run the
                // conversion callbacks again.
                if (!txtDecToPosFirst.getHint().toString().equalsIgnoreCase(getString(R.string.decimal_odds))){
                    if (s.length() > 0) {
                        if (!s.toString().endsWith("%")){
                            txtDecToPosFirst.removeTextChangedListener(this);
                            String editTextString = txtDecToPosFirst.getText().toString() + "%";
                            // A field the catch has just emptied gets no lone "%".
                            if (editTextString.length() > 1) {
                                txtDecToPosFirst.setText(editTextString);
                                // The cursor goes before the "%" so further digits land inside the
                                // number: typing "8" gives "8%" with the cursor after the 8.
                                txtDecToPosFirst.setSelection(txtDecToPosFirst.getText().length()-1);
                            }
                            txtDecToPosFirst.addTextChangedListener(this);
                        }
                    }

                }

            }
        });

        // The code for fractional to implicit probability conversions
        // e.g. fractional odds (1/4) -> implicit probability (80%)

        txtFractToPosFirst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (txtFractToPosFirst.getText().toString().equalsIgnoreCase("")) {
                    txtFractToPosSecond.setText("");
                } else {
                    // Fraction mode rejects exactly "0" or exactly "/", and anything else is
                    // converted, e.g. "1/4" gives "80.00%". Text with no "/" yet, like "3", makes
                    // fractToPos return an empty string, so the output shows only "%" until a
                    // denominator is typed.
                    if (txtFractToPosFirst.getHint().equals(getString(R.string.fractional_odds))) {
                        if (!txtFractToPosFirst.getText().toString().matches("^0") && !txtFractToPosFirst.getText().toString().matches("^/$")) {
                            String strValue = txtFractToPosFirst.getText().toString().trim();
                            final String replaced = strValue.replace(",", ".");
                            try {
                                txtFractToPosSecond.setText(fractToPos(replaced) + "%");
                            } catch (NumberFormatException e) {
                                txtFractToPosSecond.setText("");
                            }
                        } else {
                            txtFractToPosFirst.setText("");
                        }
                    }
                    else{
                        // posToFract catches its own parse errors and returns "", so this line
                        // does not throw. Unparsable input is instead caught by the parse in the
                        // range check below.
                        String value = txtFractToPosFirst.getText().toString().trim();
                        final String replaced = value.replace(",", ".");
                        final String replaced2 = StringUtils.substringBeforeLast(replaced, "%");
                        String implOddsRaw = posToFract(replaced2);
                        try{
                            if (Double.parseDouble(replaced2) <= 100){
                                try {
                                    // posToFract gives the odds as a decimal ratio, which
                                    // formatFract turns into a fraction: 80 becomes "0.25", then
                                    // "1/4".
                                    txtFractToPosSecond.setText(formatFract( Double.parseDouble(implOddsRaw) ));
                                } catch (NumberFormatException e){
                                    txtFractToPosSecond.setText("");
                                }
                            } else {
                                // Same cap at 100 as the decimal converter; 100 itself converts to
                                // "0.00" and then "0/1".
                                txtFractToPosFirst.setText("100");
                                txtFractToPosFirst.setSelection(txtFractToPosFirst.getText().length()-1);
                            }
                        } catch(NumberFormatException e) {
                            txtFractToPosFirst.setText("");
                            txtFractToPosSecond.setText("");
                        }

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same "%" suffix handling as the decimal watcher, keyed to the fractional-odds
                // hint.
                if (!txtFractToPosFirst.getHint().toString().equalsIgnoreCase(getString(R.string.fractional_odds))){
                    if (s.length() > 0) {
                        if (!s.toString().endsWith("%")){
                            txtFractToPosFirst.removeTextChangedListener(this);
                            String editTextString = txtFractToPosFirst.getText().toString() + "%";
                            if (editTextString.length() > 1) {
                                txtFractToPosFirst.setText(editTextString);
                                txtFractToPosFirst.setSelection(txtFractToPosFirst.getText().length()-1);
                            }
                            txtFractToPosFirst.addTextChangedListener(this);
                        }
                    }
                }
            }
        });



        // The code for American to implicit probability conversions
        // e.g. moneyLine odds (125) -> implicit probability (44.44%)
        // or moneyLine odds (-125) -> implicit probability (55.56%)

        txtMoneyLineToPosFirst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (txtMoneyLineToPosFirst.getText().toString().equalsIgnoreCase("")) {
                    txtMoneyLineToPosSecond.setText("");
                } else {
                    // Odds mode applies no "0" rejection and passes the text straight to
                    // moneyLineToPos. That method returns "" for unparsable input such as a lone
                    // "-", leaving only "%" in the output.
                    if (txtMoneyLineToPosFirst.getHint().equals(getString(R.string.moneyline_odds))) {
                        String value = txtMoneyLineToPosFirst.getText().toString().trim();
                        final String replaced = value.replace(",", ".");
                        try {
                            txtMoneyLineToPosSecond.setText(moneyLineToPos(replaced) + "%");
                        } catch (NumberFormatException e) {
                            txtMoneyLineToPosSecond.setText("");
                        }
                    }
                    else{
                        String strValue = txtMoneyLineToPosFirst.getText().toString().trim();
                        final String replaced = strValue.replace(",", ".");
                        final String replaced2 = StringUtils.substringBeforeLast(replaced, "%");

                        try{
                            // Strips "%" and caps at 100 like the other converters. For example,
                            // "40%" converts to "150.00" and "60%" to "-150.00".
                            if (Double.parseDouble(replaced2) <= 100) {
                                try {
                                    txtMoneyLineToPosSecond.setText(posToMoneyLine( Double.parseDouble(replaced2) ));
                                } catch (NumberFormatException e) {
                                    txtMoneyLineToPosSecond.setText("");
                                }
                            } else{
                                txtMoneyLineToPosFirst.setText("100");
                                txtMoneyLineToPosFirst.setSelection(txtMoneyLineToPosFirst.getText().length()-1);
                            }
                        }catch (NumberFormatException e) {
                            txtMoneyLineToPosFirst.setText("");
                            txtMoneyLineToPosSecond.setText("");
                        }

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same "%" suffix handling as the decimal watcher, keyed to the moneyline hint.
                if (!txtMoneyLineToPosFirst.getHint().toString().equalsIgnoreCase(getString(R.string.moneyline_odds))){
                    if (s.length() > 0) {
                        if (!s.toString().endsWith("%")){
                            txtMoneyLineToPosFirst.removeTextChangedListener(this);
                            String editTextString = txtMoneyLineToPosFirst.getText().toString() + "%";
                            if (editTextString.length() > 1) {
                                txtMoneyLineToPosFirst.setText(editTextString);
                                txtMoneyLineToPosFirst.setSelection(txtMoneyLineToPosFirst.getText().length()-1);
                            }
                            txtMoneyLineToPosFirst.addTextChangedListener(this);
                        }
                    }
                }
            }
        });

        return view;
    }

    /*-------------------------------------------------------------------------------------------*/
    private String decToPos(String decOddsString) {
        String decOdds;
        try {
            // Implied probability is the reciprocal of decimal odds as a percentage: 1.25 gives
            // 1/1.25*100 = 80, shown as "80.00". Locale.US keeps "." as the separator, so callers
            // such as fractToPos can parse the result again.
            double decOddsDouble = Double.parseDouble(decOddsString);
            decOdds = String.valueOf(1 / decOddsDouble * 100);
            decOdds = String.format(Locale.US, "%.2f", Double.parseDouble(decOdds));
            return decOdds;
        } catch (NumberFormatException e) {
            decOdds = "";
            return decOdds;
        }
    }

    /**
     * Inverse of decToPos: decimal odds = 100 / probability percent, so "80" gives 1.25, shown as
     * "1.25". Unparsable input returns an empty string instead of throwing.
     */
    private String posTodec(String posProbString) {
        String posProb;
        try {
            double posProbDouble = Double.parseDouble(posProbString);
            posProb = String.valueOf(100 / posProbDouble);
            posProb = String.format(Locale.US, "%.2f", Double.parseDouble(posProb));
            return posProb;
        } catch (NumberFormatException e) {
            posProb = "";
            return posProb;
        }
    }



    /**
     * Converts "a/b" to a probability through decimal odds a/b + 1: "1/4" gives 1.25, and decToPos
     * turns that into "80.00". The text before and after the first "/" is parsed separately. A
     * missing "/", an empty side or a second slash makes a parse fail, which is caught here and
     * returns "".
     */
    private String fractToPos(String fractOddsString) throws NumberFormatException {
        String firstOddFrac = StringUtils.substringBefore(fractOddsString, "/");
        String secondOddFrac = StringUtils.substringAfter(fractOddsString, "/");
        String decOdds;
        try {
            double firstOddFracDouble = Double.parseDouble(firstOddFrac);
            double secondOddFracDouble = Double.parseDouble(secondOddFrac);
            decOdds = firstOddFracDouble / secondOddFracDouble + 1 + "";
            decOdds = decToPos(decOdds);
            // decToPos already returns two decimals, so parsing and formatting again leaves
            // "80.00" unchanged.
            decOdds = String.format(Locale.US, "%.2f", Double.parseDouble(decOdds));
            return decOdds;
        } catch (NumberFormatException e) {
            decOdds = "";
            return decOdds;
        }
    }

    /**
     * Gives fractional odds as a decimal ratio, 100 / probability − 1: 80 gives 0.25 and 50 gives
     * 1.00. The caller turns this into a fraction.
     */
    private String posToFract(String posOddsString) throws NumberFormatException {
        String posOdds;
        try {
            double posOddsDouble = Double.parseDouble(posOddsString);
            posOdds = String.valueOf(100 / posOddsDouble - 1);

            posOdds = String.format(Locale.US, "%.2f", Double.parseDouble(posOdds));
            return posOdds;
        } catch (NumberFormatException e) {
            posOdds = "";
            return posOdds;
        }
    }

    /**
     * Approximates a non-negative value by the convergents p1/q1 of its continued fraction,
     * stopping once the error is at most one millionth of the value. For 0.25 the first term 0
     * gives "0/1", then the term 4 gives "1/4" with zero error. Negative values are formatted as
     * their absolute value with a "-" prefix.
     */
    private String formatFract(double value) {
        double df = 0.000001; // relative tolerance of the approximation
        if (value < 0) {
            return "-" + formatFract(-value);
        }
        // Continued fraction expansion
        double p0 = 0;
        double p1 = 1;
        double q0 = 1;
        double q1 = 0;

        // n holds the remaining tail of the expansion; each pass takes its integer part a and
        // inverts the fractional rest.
        double n = value;
        double diff = 0;
        String fractcalc = "";

        // p1/q1 is the newest convergent and p0/q0 the one before it. The recurrence p = a·p1 +
        // p0, q = a·q1 + q0 advances both.
        do {
            double a = Math.floor(n);
            double aux = p0;
            p0 = p1;
            p1 = a * p1 + aux;
            aux = q0;
            q0 = q1;
            q1 = a * q1 + aux;
            diff = n - a;
            n = 1 / diff;

            // Rebuilt on every pass, so only the last convergent's text is returned; the doubles
            // are cast to int for display.
            fractcalc = ((int) p1 + "/" + (int) q1);
        }
        while (Math.abs(value - p1 / q1) > value * df);

        return fractcalc;
    }


    private String moneyLineToPos(String moneyLineOddsString) throws NumberFormatException {
        double decOddsDouble;
        String firstOddFrac;
        try {
            // A minus sign selects |m| / (|m| + 100), otherwise the formula is 100 / (m + 100);
            // the result is then scaled to a percent. For example, -200 gives 200/300, shown as
            // 66.67, and 150 gives 100/250, shown as 40.00.
            if (moneyLineOddsString.contains("-")) {
                decOddsDouble = Double.parseDouble(moneyLineOddsString);
                firstOddFrac = String.valueOf((-decOddsDouble) / (-decOddsDouble + 100));
            } else {
                decOddsDouble = Double.parseDouble(moneyLineOddsString);
                firstOddFrac = String.valueOf(100 / (decOddsDouble + 100));
            }
            firstOddFrac = String.valueOf(100 * Double.parseDouble(firstOddFrac));
            firstOddFrac = String.format(Locale.US, "%.2f", Double.parseDouble(firstOddFrac));
            return firstOddFrac;

        } catch (NumberFormatException e) {
            firstOddFrac = "";
            return firstOddFrac;
        }
    }

    private String posToMoneyLine(double posOdds) throws NumberFormatException {
        double moneyLineOdds = 0;
        // Probabilities above 50 give negative moneylines and the rest give positive ones. 75
        // gives 75/25·100, shown as -300.00; 20 gives 80/20·100, shown as 400.00; exactly 50 gives
        // 100.00.
        if (posOdds > 50) {
            moneyLineOdds = (posOdds/ (100 - posOdds)) * 100;
            moneyLineOdds = -moneyLineOdds;
        } else {
            moneyLineOdds = ((100 - posOdds) / posOdds) * 100;
        }

        try {
            return String.format(Locale.US, "%.2f", moneyLineOdds);
        } catch (NumberFormatException e) {
            return "";
        }

    }


    //------------------------------------------------------------------------------------------

    @Override
    public void onDestroyView() {
        // The null check covers the no-ads layout, and nulling the field drops the reference to
        // the destroyed view.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    /**
     * Hides the soft keyboard using the window token of the given view, and does nothing if the
     * input method service is unavailable.
     */
    private static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is hidden, every converter is cleared and returned to
        // odds-to-probability mode. Clearing the text before changing hints means each watcher
        // only blanks its output.
        if (hidden){
            txtDecToPosFirst.setText("");
            txtDecToPosSecond.setText("");
            txtFractToPosFirst.setText("");
            txtFractToPosSecond.setText("");
            txtMoneyLineToPosFirst.setText("");
            txtMoneyLineToPosSecond.setText("");
            if (txtDecToPosFirst.getHint().toString().equalsIgnoreCase(getString(R.string.probability))) {
                txtDecToPosSecond.setHint(getString(R.string.probability));
                txtDecToPosFirst.setHint(getString(R.string.decimal_odds));
            }
            if (txtFractToPosFirst.getHint().toString().equalsIgnoreCase(getString(R.string.probability))) {
                // Restores the digit-and-slash key listener that fraction input needs, matching
                // the toggle's odds branch.
                txtFractToPosFirst.setKeyListener(DigitsKeyListener.getInstance("0123456789/"));
                txtFractToPosFirst.setHint(getString(R.string.fractional_odds));
                txtFractToPosSecond.setHint(getString(R.string.probability));
            }
            if (txtMoneyLineToPosFirst.getHint().toString().equalsIgnoreCase(getString(R.string.probability))){
                // Restores the moneyline field through a signed decimal input type rather than the
                // key listener the toggle uses.
                txtMoneyLineToPosFirst.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                txtMoneyLineToPosFirst.setHint(getString(R.string.moneyline_odds));
                txtMoneyLineToPosSecond.setHint(getString(R.string.probability));
            }
            // Any exception from hiding the keyboard is only logged under HIDING_KEYBOARD, so
            // resetting the fragment is not interrupted.
            try {
                if (getContext() != null) {
                    hideKeyboardFrom(getContext(), getView());
                }
            } catch (Exception e){
                Log.i("HIDING_KEYBOARD", e.toString());
            }

        }
    }


}
