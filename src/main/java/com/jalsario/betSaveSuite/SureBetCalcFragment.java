/*
 * Computes whether a set of two or three decimal odds forms a sure bet and, if so, how to split a
 * stake across the outcomes, in a fragment whose layout depends on the activity's ad setting.
 * onCreateView binds the views, may load a banner ad, wires the mode radios, the stake text
 * watcher and both buttons, then returns the inflated layout. The calculate click stores the
 * per-outcome stakes in fields that an animation listener later writes into the bet fields.
 * Clearing, switching mode and hiding the fragment each reset the inputs and slide the result
 * panels away, and MainActivity's static currency string is appended to every amount shown.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SureBetCalcFragment extends Fragment {

    private TextView tvOutcome;
    private EditText txtBetAmount;
    private EditText txtProfit;
    private EditText txtOdds1;
    private EditText txtOdds2;
    private EditText txtOdds3;
    private EditText txtBet1;
    private EditText txtBet2;
    private EditText txtBet3;
    /**
     * In two-outcome mode the second odds and bet fields are hidden, and the two outcomes are read
     * from the first and third fields.
     */
    private RadioButton radio3Outcomes, radio2Outcomes;
    private LinearLayout linearResult, linearBets;
    /**
     * Per-outcome stakes formatted to two decimals by the calculate click; they stay here until
     * the slideUpDown animation ends and copies them into the bet fields.
     */
    private String strOdds1Bet = "", strOdds2Bet = "", strOdds3Bet = "";
    private AdView adView;

    @Override
    public View onCreateView(@NonNull LayoutInflater layInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;

        // With no host activity the no-ads layout is used, so the ad view is never looked up or
        // loaded.
        if (getActivity() != null) {
            if(((MainActivity) getActivity()).isDisplayAds()) {
                rootView = layInflater.inflate(R.layout.fragment_sure_bet_calc, container, false);
            }else {
                rootView =
                        layInflater.inflate(R.layout.fragment_sure_bet_calc_no_ads, container, false);
            }
        }else {
            rootView =
                    layInflater.inflate(R.layout.fragment_sure_bet_calc_no_ads, container,
                            false);
        }

        this.txtBetAmount = rootView.findViewById(R.id.txtBetAmount);
        this.txtOdds1 = rootView.findViewById(R.id.txtOdds1);
        this.txtOdds2 = rootView.findViewById(R.id.txtOdds2);
        this.txtOdds3 = rootView.findViewById(R.id.txtOdds3);
        this.txtBet1 = rootView.findViewById(R.id.txtBet1);
        this.txtBet2 = rootView.findViewById(R.id.txtBet2);
        this.txtBet3 = rootView.findViewById(R.id.txtBet3);
        this.tvOutcome = rootView.findViewById(R.id.tvSureOutcomes);
        this.radio3Outcomes = rootView.findViewById(R.id.radioButtonSure3);
        this.radio2Outcomes = rootView.findViewById(R.id.radioButtonSure2);
        this.txtProfit = rootView.findViewById(R.id.txtSureProfit);
        this.linearBets = rootView.findViewById(R.id.linearSureBets);
        this.linearResult = rootView.findViewById(R.id.linearSureBetResult);

        AppCompatButton btnSure = rootView.findViewById(R.id.btnSure);
        AppCompatButton btnClearSure = rootView.findViewById(R.id.btnClearSure);

        if (getActivity() != null) {
            if(((MainActivity) getActivity()).isDisplayAds()) {
                this.adView = rootView.findViewById(R.id.adViewSureBet);

                // The same extras bundle, with key "rdp" set to 1, is built for every request in
                // this fragment, including the reloads below.
                Bundle extras = new Bundle();
                extras.putInt("rdp", 1);

                AdRequest adRequest =
                        new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,
                                extras).build();

                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    // Called when an ad request failed.
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failed request starts a new request straight away with the same
                        // extras.
                        super.onAdFailedToLoad(adError);
                        Bundle extras = new Bundle();
                        extras.putInt("rdp", 1);

                        AdRequest adRequest =
                                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,
                                        extras).build();

                        adView.loadAd(adRequest);
                    }

                    // Called when an ad opens an overlay that covers the screen.
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    // Called when the user is about to return to the application after clicking on an
                    // ad.
                    @Override
                    public void onAdClosed() {
                        // Closing an ad also triggers a fresh request so the banner is refilled.
                        Bundle extras = new Bundle();
                        extras.putInt("rdp", 1);

                        AdRequest adRequest =
                                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,
                                        extras).build();

                        adView.loadAd(adRequest);
                    }
                });
            }
        }

         /* Click the calculate button when enter or done is pressed */
        txtOdds3.setOnEditorActionListener((input, actionId, event) -> {
            // A hardware Enter key or the keyboard's Done action on the last odds field runs the
            // same code as tapping the calculate button.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                    (actionId == EditorInfo.IME_ACTION_DONE)) {
                btnSure.performClick();
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        });

        final Animation slideUpDown =
                AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_down);
        slideUpDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only once the slide animation ends, so the stakes appear after the panel
                // has moved into place.
                txtBet1.setText(strOdds1Bet + MainActivity.currency);
                txtBet2.setText(strOdds2Bet + MainActivity.currency);
                txtBet3.setText(strOdds3Bet + MainActivity.currency);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        final Animation slideOutUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_up);
        slideOutUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the bets panel once it has slid out, so it takes no space until the next
                // sure bet.
                if(linearBets.getVisibility() == View.VISIBLE) linearBets.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final Animation slideOutLeft =
                AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        slideOutLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                // Starting the result slide-out also slides the bets panel up, so both panels
                // leave together whenever this animation is used.
                if(linearBets.getVisibility() == View.VISIBLE) linearBets.startAnimation(slideOutUp);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The result panel is set GONE only at the end, so it stays visible while it
                // animates out.
                if(linearResult.getVisibility() == View.VISIBLE) linearResult.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        radio3Outcomes.setOnCheckedChangeListener((compoundButton, b) -> {
            // Only the newly checked button acts, since the button being unchecked fires its own
            // listener with b false.
            if (b) { /* 3 Outcomes selected */
                tvOutcome.setText(R.string.three_outcomes_odds);
                txtOdds2.setVisibility(View.VISIBLE);
                txtBet2.setVisibility(View.VISIBLE);

                /* Clear all entries */
                txtOdds1.setText("");
                txtOdds2.setText("");
                txtOdds3.setText("");
                txtProfit.setText("");
                txtBet1.setText("");
                txtBet2.setText("");
                txtBet3.setText("");

                linearResult.startAnimation(slideOutLeft);
                txtOdds1.requestFocus();
            }
        });

        radio2Outcomes.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) { /* 2 Outcomes selected */
                tvOutcome.setText(R.string.two_outcomes_odds);
                // Hiding the middle odds field leaves two inputs, which the calculation reads as
                // odds 1 and odds 3.
                txtOdds2.setVisibility(View.GONE);
                txtBet2.setVisibility(View.GONE);

                /* Clear all entries */
                txtOdds1.setText("");
                txtOdds3.setText("");
                txtProfit.setText("");
                txtBet1.setText("");
                txtBet2.setText("");
                txtBet3.setText("");

                linearResult.startAnimation(slideOutLeft);
                txtOdds1.requestFocus();
            }
        });

        // Called after both listeners are attached, so the two-outcome setup above runs and the
        // fragment starts in two-outcome mode.
        radio2Outcomes.setChecked(true);

        /* Keep the currency suffix at the end of the bet amount and the cursor before it */
        txtBetAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!txtBetAmount.getText().toString().equalsIgnoreCase("")) {

                    // Text equal to the currency alone means every digit was deleted, so the field
                    // is cleared rather than left holding only the suffix.
                    if (!txtBetAmount.getText().toString().equalsIgnoreCase(MainActivity.currency)) {

                        try {
                            if (MainActivity.currency != null && !MainActivity.currency.isEmpty()) {
                                // Puts the cursor one position before the end, in front of the
                                // appended currency suffix, so typing goes into the number.
                                txtBetAmount.setSelection(txtBetAmount.getText().length() - 1);
                            } else {
                                txtBetAmount.setSelection(txtBetAmount.getText().length());
                            }
                        } catch (NumberFormatException ex) {
                            txtBetAmount.setText("");
                        }
                    } else {
                        txtBetAmount.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // With a null or empty currency nothing is appended and the amount stays a bare
                // number.
                if (MainActivity.currency != null && !MainActivity.currency.isEmpty()) {
                    if (s.length() > 0 && (!s.toString().endsWith(MainActivity.currency))) {
                        // The listener is removed around setText because setText would otherwise
                        // call this watcher again on its own change.
                        txtBetAmount.removeTextChangedListener(this);
                        String newStr =
                                txtBetAmount.getText().toString() + MainActivity.currency;
                        txtBetAmount.setText(newStr);
                        txtBetAmount.setSelection(txtBetAmount.getText().length() - 1);
                        txtBetAmount.addTextChangedListener(this);
                    }
                }
            }
        });

        btnSure.setOnClickListener(view -> {
            try {
                if (radio3Outcomes.isChecked()) {
                    if (!txtBetAmount.getText().toString().isEmpty() && !txtOdds1.getText().toString().isEmpty() && !txtOdds2.getText().toString().isEmpty() && !txtOdds3.getText().toString().isEmpty()) {
                        // substringBeforeLast strips the trailing currency (with an empty or null
                        // currency the whole text is kept) and commas become dots, so "100,5€"
                        // parses as 100.5.
                        double betAmount =
                                Double.parseDouble(StringUtils.substringBeforeLast(txtBetAmount.getText().toString(),
                                        MainActivity.currency).replace(",", "."));
                        double odds1 =
                                Double.parseDouble(txtOdds1.getText().toString().replace(",", ".").trim());
                        double odds2 =
                                Double.parseDouble(txtOdds2.getText().toString().replace(",", ".").trim());
                        double odds3 =
                                Double.parseDouble(txtOdds3.getText().toString().replace(",", ".").trim());
                        // The inverse of the summed implied probabilities; it is above 1 only when
                        // those probabilities add up to less than 1. An odds value of 0 gives 1/0
                        // = Infinity, so sure becomes 0 and falls into the not-sure branch.
                        double sure = 1 / (1 / odds1 + 1 / odds2 + 1 / odds3);

                        // Example: stake 100 with odds 2.10, 2.05 and 50.00 gives a sum of 0.476 +
                        // 0.488 + 0.020 = 0.984, so sure is about 1.016 and this branch runs.
                        if (sure > 1) { /* Sure bet case */
                            Toast.makeText(getContext(), R.string.sure_bet_detected,
                                    Toast.LENGTH_SHORT).show();

                            // Profit as a percentage of the stake, e.g. sure 1.0374 gives "3.74".
                            String strSureProfitPercent =
                                    String.format(Locale.US, "%.2f", 100 * sure - 100);
                            String strSureProfit =
                                    String.format(Locale.US, "%.2f", (sure * betAmount) - betAmount);
                            // Each stake is sure*betAmount/odds, so every outcome returns
                            // sure*betAmount and the stakes add up to betAmount.
                            strOdds1Bet = String.format(Locale.US, "%.2f", (sure * betAmount) / odds1);
                            strOdds2Bet = String.format(Locale.US, "%.2f", (sure * betAmount) / odds2);
                            strOdds3Bet = String.format(Locale.US, "%.2f", (sure * betAmount) / odds3);

                            linearResult.setVisibility(View.VISIBLE);
                            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

                            linearBets.setVisibility(View.VISIBLE);
                            linearBets.startAnimation(slideUpDown);

                            // Shown as "<profit><currency> (<percent>%)"; the per-outcome stakes
                            // are filled in later by slideUpDown.
                            txtProfit.setText(strSureProfit + MainActivity.currency + " (" + strSureProfitPercent + "%)");

                        } else { /* Not sure case */
                            Toast.makeText(getContext(), R.string.not_a_sure_bet,
                                    Toast.LENGTH_SHORT).show();
                            linearResult.setVisibility(View.GONE);
                            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(),
                                    R.anim.slide_out_left));
                            linearBets.setVisibility(View.GONE);
                            linearBets.startAnimation(slideOutLeft);
                            // Leaves only a placeholder of the currency and "(%)" in the profit
                            // field.
                            txtProfit.setText(MainActivity.currency + " (%)");

                        }
                    } else {
                        Toast.makeText(getContext(), R.string.fill_in_all_fields,
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (radio2Outcomes.isChecked()) {
                    // In this mode txtOdds2 is not required, since it is hidden.
                    if (!txtBetAmount.getText().toString().isEmpty() && !txtOdds1.getText().toString().isEmpty() &&  !txtOdds3.getText().toString().isEmpty()) {
                        double betAmount =
                                Double.parseDouble(StringUtils.substringBeforeLast(txtBetAmount.getText().toString(),
                                        MainActivity.currency).replace(",", "."));
                        double odds1 =
                                Double.parseDouble(txtOdds1.getText().toString().replace(",", ".").trim());
                        double odds3 =  Double.parseDouble(txtOdds3.getText().toString().replace(",", ".").trim());
                        // Example: odds 2.10 and 2.05 give 1/(0.4762 + 0.4878) = 1.0374, so stake
                        // 100 becomes 49.40 and 50.60, each returning 103.74, a profit of 3.74
                        // (3.74%).
                        double sure = 1 / (1 / odds1 + 1 / odds3);

                        if (sure > 1) { /* Sure bet case */
                            Toast.makeText(getContext(), R.string.sure_bet_detected,Toast.LENGTH_SHORT).show();

                            String strSureProfitPercent =
                                    String.format(Locale.US, "%.2f", 100 * sure - 100);
                            String strSureProfit =
                                    String.format(Locale.US, "%.2f", (sure * betAmount) - betAmount);
                            strOdds1Bet = String.format(Locale.US, "%.2f", (sure * betAmount) / odds1);
                            strOdds3Bet =  String.format(Locale.US, "%.2f", (sure * betAmount) / odds3);

                            linearResult.setVisibility(View.VISIBLE);
                            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

                            linearBets.setVisibility(View.VISIBLE);
                            linearBets.startAnimation(slideUpDown);

                            txtProfit.setText(strSureProfit + MainActivity.currency + " (" + strSureProfitPercent + "%)");

                        } else { /* Not sure case */
                            Toast.makeText(getContext(), R.string.not_a_sure_bet,
                                    Toast.LENGTH_SHORT).show();
                            linearResult.setVisibility(View.GONE);
                            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(),
                                    R.anim.slide_out_left));
                            linearBets.setVisibility(View.GONE);
                            linearBets.startAnimation(slideOutLeft);
                            txtProfit.setText(MainActivity.currency + " (%)");

                        }
                    } else {
                        Toast.makeText(getContext(), R.string.fill_in_all_fields,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                /* hide keypad after calculation */
                if (getContext() != null) hideKeyboardFrom(getContext(), getView());
            } catch (NumberFormatException ex) {
                // Catches unparsable numbers such as "abc" or "."; the keyboard-hiding call sits
                // inside the try, so it is skipped in this case.
                if (getActivity() != null)
                    Toast.makeText(getActivity(),
                            getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
            }
        });

        btnClearSure.setOnClickListener(view -> {
            txtBetAmount.setText("");
            txtProfit.setText("");
            txtOdds1.setText("");
            txtOdds2.setText("");
            txtOdds3.setText("");
            txtBet1.setText("");
            txtBet2.setText("");
            txtBet3.setText("");
            linearResult.startAnimation(slideOutLeft);
            txtBetAmount.requestFocus();
        });

        return rootView;
    }

    /**
     * Asks the input method service to hide the soft keyboard attached to the view's window; a
     * null service is ignored.
     */
    private static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);

        /* Reset layouts when the fragment is hidden */
        if (isHidden) {
            // When the fragment is hidden, every input and result is cleared and both panels are
            // set GONE without animation.
            txtBetAmount.setText("");
            txtProfit.setText("");
            txtOdds1.setText("");
            txtOdds2.setText("");
            txtOdds3.setText("");
            txtBet1.setText("");
            txtBet2.setText("");
            txtBet3.setText("");
            linearResult.setVisibility(View.GONE);
            linearBets.setVisibility(View.GONE);
            // Hiding always returns the fragment to three-outcome mode; if the button was not
            // already checked, its listener also runs and starts the slide-out.
            radio3Outcomes.setChecked(true);
            tvOutcome.setText(R.string.three_outcomes_odds);

            try {
                if (getContext() != null) hideKeyboardFrom(getContext(), getView());
            } catch (Exception e) {
                Log.i("HIDING_KEYBOARD", e.toString());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // adView is only assigned when ads are displayed, hence the null check before releasing
        // it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }
}
