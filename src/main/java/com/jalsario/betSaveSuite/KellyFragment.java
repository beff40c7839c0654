/*
 * Calculates Kelly bet stakes from three inputs: a bankroll, the user's win probability in percent
 * and the bookmaker's decimal odds. It shows the stake and the net profit if the bet wins. The
 * inputs are typed into EditTexts whose TextWatchers keep their suffixes in place. The calculate
 * button, the Enter or Done key on the odds field and the radio buttons (once a result is shown)
 * all run the same formula. The full, half and quarter radios only change how much of the Kelly
 * fraction is staked. Clearing the form or hiding the fragment resets every field and hides the
 * result panel.
 */
package com.jalsario.betSaveSuite;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Locale;

public class KellyFragment extends Fragment {

    private EditText capital, userProb, bookerOdds, optimumBet, netProfit;
    private RadioButton radioFullKelly, radioHalfKelly, radioQuarterKelly;
    private LinearLayout linearResult;
    /**
     * Set only while the clear button resets the form, so that re-checking the full Kelly radio
     * does not recalculate from fields that were just emptied.
     */
    private boolean clearCheck = false;
    /**
     * Assigned only when the ads layout is inflated, so it stays null otherwise and onDestroyView
     * checks for that.
     */
    private AdView adView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        View view;

        // The activity decides whether ads are shown, and that picks one of two layouts; only the
        // ads layout is expected to contain the ad view looked up below, under the same condition.
        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            view = inflater.inflate(R.layout.fragment_kelly, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_kelly_no_ads, container, false);
        }

        capital = view.findViewById(R.id.txtCapital);
        userProb = view.findViewById(R.id.txtUserProb);
        bookerOdds = view.findViewById(R.id.txtBookerProb);
        final Button calculateButton = view.findViewById(R.id.btnKelly);
        optimumBet = view.findViewById(R.id.txtOptimumBet);
        netProfit = view.findViewById(R.id.txtKellyProfit);
        radioFullKelly = view.findViewById(R.id.radioFullKelly);
        radioHalfKelly = view.findViewById(R.id.radioHalfKelly);
        linearResult = view.findViewById(R.id.linearKellyResult);
        radioQuarterKelly = view.findViewById(R.id.radioQuarterKelly);
        Button clearButton = view.findViewById(R.id.btnClearKelly);

        // Full Kelly is the default, so the calculate button always finds one radio checked on a
        // fresh view.
        radioFullKelly.setChecked(true);

        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            adView = view.findViewById(R.id.adViewKelly);

            Bundle admobBundle = new Bundle();
            // The same "rdp" extra set to 1 is passed to the AdMob adapter on every request this
            // fragment builds, including the reloads below.
            admobBundle.putInt("rdp", 1);

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, admobBundle)
                    .build();

            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                // A failed load immediately requests a new ad with the same extras, so the banner
                // keeps retrying for as long as loads fail.
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    Bundle admobBundle = new Bundle();
                    admobBundle.putInt("rdp", 1);

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, admobBundle)
                            .build();

                    adView.loadAd(adRequest);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                // Closing an opened ad also triggers a fresh load into the same view.
                @Override
                public void onAdClosed() {
                    Bundle admobBundle = new Bundle();
                    admobBundle.putInt("rdp", 1);

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, admobBundle)
                            .build();

                    adView.loadAd(adRequest);
                }
            });
        }

        // Pressing Enter or the keyboard's Done action in the odds field, the last input, acts as
        // a tap on the calculate button; returning false leaves the event unconsumed so default
        // handling still runs.
        bookerOdds.setOnEditorActionListener((textView, id, keyEvent) -> {
            if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (id == EditorInfo.IME_ACTION_DONE)) {
                calculateButton.performClick();
            }
            return false;
        });

        final Animation slideOutLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);

        slideOutLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                linearResult.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Each radio recalculates only when the result panel is already visible, that is after a
        // result has been shown. This listener is also skipped while clearCheck is set, because
        // the clear button checks this radio while the panel is still visible.
        radioFullKelly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (linearResult.getVisibility() == View.VISIBLE && !clearCheck) {
                    calculateKelly("FULL");
                }
            }
        });

        radioHalfKelly.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                if (linearResult.getVisibility() == View.VISIBLE) {
                    calculateKelly("HALF");
                }
            }
        });

        radioQuarterKelly.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                if (linearResult.getVisibility() == View.VISIBLE) {
                    calculateKelly("QUARTER");
                }
            }
        });

        capital.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!capital.getText().toString().equalsIgnoreCase("")) {
                    if (!capital.getText().toString().equalsIgnoreCase(MainActivity.currency)) {
                        try {
                            if (MainActivity.currency != null && !MainActivity.currency.isEmpty()) {
                                capital.setSelection(capital.getText().length() - 1);
                            } else {
                                capital.setSelection(capital.getText().length());
                            }
                        } catch (NumberFormatException e) {
                            capital.setText("");
                        }
                    } else {
                        capital.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (MainActivity.currency != null && !MainActivity.currency.isEmpty()) {
                    if (s.length() > 0) {
                        if (!s.toString().endsWith(MainActivity.currency)) {
                            capital.removeTextChangedListener(this);
                            String customText = capital.getText().toString() + MainActivity.currency;
                            capital.setText(customText);
                            capital.setSelection(capital.getText().length() - 1);
                            capital.addTextChangedListener(this);
                        }
                    }
                }
            }
        });

        userProb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A lone "0" or "." is wiped, because matches tests the whole string. Otherwise
                // the text before the last "%" is parsed with commas read as dots, and any value
                // above 100 is clamped to "100". For example, "150" becomes "100" and then "100%",
                // and unparsable text is cleared.
                if (!userProb.getText().toString().equalsIgnoreCase("")) {
                    if (!userProb.getText().toString().matches("^0") && !userProb.getText().toString().matches("^\\.$")) {
                        try {
                            String tempValue = org.apache.commons.lang3.StringUtils.substringBeforeLast(userProb.getText().toString().trim().replace(",", "."), "%");
                            double value = Double.parseDouble(tempValue);

                            if (value > 100) {
                                userProb.setText("100");
                                userProb.setSelection(userProb.getText().length() - 1);
                            }
                        } catch (NumberFormatException e) {
                            userProb.setText("");
                        }
                    } else {
                        userProb.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (!s.toString().endsWith("%")) {
                        userProb.removeTextChangedListener(this);
                        String customText = userProb.getText().toString() + "%";
                        userProb.setText(customText);
                        userProb.setSelection(userProb.getText().length() - 1);
                        userProb.addTextChangedListener(this);
                    }
                }
            }
        });

        bookerOdds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!bookerOdds.getText().toString().equalsIgnoreCase("")) {
                    if (bookerOdds.getText().toString().matches("^0") || bookerOdds.getText().toString().matches("^\\.$")) {
                        bookerOdds.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        calculateButton.setOnClickListener(v -> {
            try {
                // All three fields must be non-empty. The capital is cut at its last currency
                // suffix and the probability at its last "%", with commas turned into dots, and
                // malformed numbers fall into the NumberFormatException handler.
                if (!capital.getText().toString().isEmpty() && !userProb.getText().toString().isEmpty() && !bookerOdds.getText().toString().isEmpty()) {
                    double capitalAmount = Double.parseDouble(org.apache.commons.lang3.StringUtils.substringBeforeLast(capital.getText().toString().trim().replace(",", "."), MainActivity.currency));
                    String temp = org.apache.commons.lang3.StringUtils.substringBeforeLast(userProb.getText().toString().trim().replace(",", "."), "%");
                    double useProbability = Double.parseDouble(temp);
                    double bookerOddsCalc = Double.parseDouble(bookerOdds.getText().toString().trim().replace(",", "."));

                    //CALCULATE beyond this point
                    double edge = (bookerOddsCalc * (useProbability / 100)) - 1;
                    double kellyBet = (edge / (bookerOddsCalc - 1)) * 100;
                    double kellyProfit;
                    double potProfit = 0;

                    // Only a positive edge gives a bet. With odds 1.5 and 50% the edge is -0.25,
                    // so the toast is shown. With odds of 1 the edge can be at most zero, so the
                    // zero divisor never reaches the stake math.
                    if (kellyBet > 0 && edge > 0) {
                        //full kelly
                        if (radioFullKelly.isChecked()) {
                            // potProfit actually holds the stake, which is shown as the optimum
                            // bet, and kellyProfit is what that stake nets on a win, stake * (odds
                            // - 1). With capital 100, odds 2.0 and 60%, the stakes are 20 for
                            // full, 10 for half and 5 for quarter, each netting the same amount.
                            potProfit = capitalAmount * (kellyBet / 100);
                            kellyProfit = (bookerOddsCalc * potProfit) - potProfit;
                        }
                        //half kelly
                        else if (radioHalfKelly.isChecked()) {
                            potProfit = (capitalAmount * (kellyBet / 100)) / 2;
                            kellyProfit = (bookerOddsCalc * potProfit) - potProfit;
                        }
                        //quarter kelly
                        else if (radioQuarterKelly.isChecked()) {
                            potProfit = (capitalAmount * (kellyBet / 100)) / 4;
                            kellyProfit = (bookerOddsCalc * potProfit) - potProfit;
                        } else {
                            kellyProfit = 0;
                        }

                        linearResult.setVisibility(View.VISIBLE);
                        linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

                        // Locale.US forces a dot as the decimal separator, and the currency suffix
                        // is added so the output matches the capital field's format.
                        optimumBet.setText(String.format(Locale.US, "%.2f", potProfit) + MainActivity.currency);
                        netProfit.setText(String.format(Locale.US, "%.2f", kellyProfit) + MainActivity.currency);

                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.no_value_on_these_odds), Toast.LENGTH_SHORT).show();
                        optimumBet.setText("");
                        netProfit.setText("");
                    }

                    userProb.requestFocus();

                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    capital.requestFocus();
                }

                if (getContext() != null) {
                    hideKeyboardFrom(getContext(), userProb);
                }

            } catch (NumberFormatException e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });

        clearButton.setOnClickListener(v -> {
            // clearCheck stays true across the resets below, including
            // radioFullKelly.setChecked(true), and is released only at the end of this handler.
            clearCheck = true;

            capital.setText("");
            userProb.setText("");
            bookerOdds.setText("");
            optimumBet.setText("");
            netProfit.setText("");

            capital.requestFocus();

            // The panel is hidden by the slide-out animation's end listener rather than here,
            // which is why the radio listeners still see it as visible during this handler.
            linearResult.startAnimation(slideOutLeft);
            radioFullKelly.setChecked(true);

            if (getContext() != null) {
                hideKeyboardFrom(getContext(), capital);
            }

            clearCheck = false;
        });

        return view;
    }

    /**
     * Runs the same computation as the calculate button, but the Kelly fraction comes from the
     * option string ("FULL", "HALF" or "QUARTER", compared case-insensitively) instead of the
     * checked radio. Any other string leaves a stake of 0 and a profit of 0.
     */
    private void calculateKelly(String option) {
        try {
            if (!capital.getText().toString().isEmpty() && !userProb.getText().toString().isEmpty() && !bookerOdds.getText().toString().isEmpty()) {
                double capitalAmount = Double.parseDouble(org.apache.commons.lang3.StringUtils.substringBeforeLast(capital.getText().toString().trim().replace(",", "."), MainActivity.currency));
                String temp = org.apache.commons.lang3.StringUtils.substringBeforeLast(userProb.getText().toString().trim().replace(",", "."), "%");
                double useProbability = Double.parseDouble(temp);
                double bookerOddsCalc = Double.parseDouble(bookerOdds.getText().toString().trim().replace(",", "."));

                //CALCULATE beyond this point
                double edge = (bookerOddsCalc * (useProbability / 100)) - 1;
                double kellyBet = (edge / (bookerOddsCalc - 1)) * 100;
                double kellyProfit;
                double potProfit = 0;

                if (kellyBet > 0 && edge > 0) {
                    //full kelly
                    if (option.equalsIgnoreCase("FULL")) {
                        potProfit = capitalAmount * (kellyBet / 100);
                        kellyProfit = (bookerOddsCalc * potProfit) - potProfit;
                    }
                    //half kelly
                    else if (option.equalsIgnoreCase("HALF")) {
                        potProfit = (capitalAmount * (kellyBet / 100)) / 2;
                        kellyProfit = (bookerOddsCalc * potProfit) - potProfit;
                    }
                    //quarter kelly
                    else if (option.equalsIgnoreCase("QUARTER")) {
                        potProfit = (capitalAmount * (kellyBet / 100)) / 4;
                        kellyProfit = (bookerOddsCalc * potProfit) - potProfit;
                    } else {
                        kellyProfit = 0;
                    }

                    linearResult.setVisibility(View.VISIBLE);
                    linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

                    optimumBet.setText(String.format(Locale.US, "%.2f", potProfit) + MainActivity.currency);
                    netProfit.setText(String.format(Locale.US, "%.2f", kellyProfit) + MainActivity.currency);

                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_value_on_these_odds), Toast.LENGTH_SHORT).show();
                    optimumBet.setText("");
                    netProfit.setText("");
                }

                userProb.requestFocus();

            } else {
                // The missing-fields toast is suppressed while the fragment is hidden.
                // onHiddenChanged empties the fields and then re-checks the full radio, which can
                // land here while the panel is still visible.
                if (!isHidden()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    capital.requestFocus();
                }
            }

            if (getContext() != null) {
                hideKeyboardFrom(getContext(), userProb);
            }

        } catch (NumberFormatException e) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            capital.setText("");
            userProb.setText("");
            bookerOdds.setText("");
            optimumBet.setText("");
            radioFullKelly.setChecked(true);
            netProfit.setText("");
            linearResult.setVisibility(View.GONE);

            try {
                if (getContext() != null && getView() != null)
                    hideKeyboardFrom(getContext(), getView());
            } catch (Exception e) {
                Log.i("HIDING_KEYBOARD", e.toString());
            }
        }
    }

    private void hideKeyboardFrom(Context context, @NonNull View view) {
        // The keyboard is closed for the window that owns the given view, so any attached view in
        // the fragment works.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the banner before the view hierarchy goes away.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }
}
