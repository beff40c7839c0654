/*
 * Calculates the return of a trixie (three doubles plus one treble over three events) from a stake
 * per double, a stake per treble, each event's odds, and whether each event won, lost or was
 * returned. onCreateView picks an ad or ad-free layout, binds the views, fills the three outcome
 * spinners from one shared adapter, and attaches watchers that keep the stake fields suffixed with
 * the shared currency string. The calculate button parses every field, shows the total cost, then
 * picks one of five outcome cases and slides the result panel in. Any failure while parsing or
 * calculating resets the result and shows a toast. clearAll resets every input and also runs
 * whenever the fragment is hidden.
 */
package com.jalsario.betSaveSuite;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Requires its host activity to be MainActivity, because onCreateView casts getActivity() to it to
 * read the ad setting.
 */
public class TrixieFragment extends Fragment {

    /**
     * cost2 is the stake per double and cost3 the stake per treble, since the total cost
     * multiplies cost2 by three and cost3 by one. Each odds field pairs with the spinner of the
     * same event number.
     */
    private EditText cost2, cost3, profit, event1Odds, event2Odds, event3Odds;
    private TextView tvMultiples;
    private LinearLayout linearResult;
    /**
     * Spinner labels, whose positions the click handler tests directly: 0 won, 1 lost, 2 returned.
     */
    private final ArrayList<String> outcomes = new ArrayList<>();
    private AppCompatSpinner event1Spinner, event2Spinner, event3Spinner;
    /**
     * One adapter shared by all three spinners, so they always offer the same list.
     */
    private ArrayAdapter<String> outcomeSpinnerAdapter;
    private AdView adViewUp;
    /**
     * Shared exit animation whose end callback hides linearResult, so every reset path that starts
     * it leaves the panel GONE once it has played.
     */
    private Animation slideOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view and wires every listener; a host activity other than MainActivity makes the
     * casts below throw ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v;
        // isDisplayAds() picks the layout, and the same check gates the ad setup below, so
        // adViewUp stays null when ads are off, which onDestroyView relies on.
        if (getActivity() != null && ((MainActivity)getActivity()).isDisplayAds()) {
            v = inflater.inflate(R.layout.fragment_trixie, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_trixie_no_ads, container, false);
        }

        if (getActivity() != null && ((MainActivity)getActivity()).isDisplayAds()) {
            adViewUp = v.findViewById(R.id.adViewMultiples);

            // The same extras bundle is attached to every ad request in this fragment, including
            // the reloads in the listener.
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);

            AdRequest adRequest2 = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adViewUp.loadAd(adRequest2);

            adViewUp.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // A failed load immediately sends a new request with identical extras, so each
                    // failure triggers another load attempt.
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);

                    AdRequest adRequest2 = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    adViewUp.loadAd(adRequest2);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                /**
                 * Called after the user has returned back to the app, after clicking an ad.
                 */
                @Override
                public void onAdClosed() {
                    // Requests a new ad with the same extras, so a fresh one replaces the ad that
                    // was clicked.
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);

                    AdRequest adRequest2 = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    adViewUp.loadAd(adRequest2);
                }

            });
        }

        Button multiples = v.findViewById(R.id.btnMultiples);
        Button clearMultiples = v.findViewById(R.id.btnClearMultiples);
        profit = v.findViewById(R.id.multiplesProfit);
        tvMultiples = v.findViewById(R.id.tvMultiples);
        linearResult = v.findViewById(R.id.linearMultiplesResult);

        cost2 = v.findViewById(R.id.multiple2Cost);
        cost3 = v.findViewById(R.id.multiple3Cost);
        event1Odds = v.findViewById(R.id.event1Odds);
        event2Odds = v.findViewById(R.id.event2Odds);
        event3Odds = v.findViewById(R.id.event3Odds);

        event1Spinner = v.findViewById(R.id.event1Spinner);
        event2Spinner = v.findViewById(R.id.event2Spinner);
        event3Spinner = v.findViewById(R.id.event3Spinner);

        // Inserted at explicit indices 0, 1 and 2, so the label order matches the positions
        // compared in the click handler.
        outcomes.add(0, getString(R.string.tip_won));
        outcomes.add(1, getString(R.string.tip_lost));
        outcomes.add(2, getString(R.string.returned));
        if (getActivity() != null) {
            // The closed spinner uses a custom row layout built with the application context,
            // while the dropdown rows use the platform's simple item layout set next.
            outcomeSpinnerAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.spinner_dropdown_layout, outcomes);
        }
        outcomeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        event1Spinner.setAdapter(outcomeSpinnerAdapter);
        event2Spinner.setAdapter(outcomeSpinnerAdapter);
        event3Spinner.setAdapter(outcomeSpinnerAdapter);

        // Loaded once and reused for every hide; the slide-in animation is loaded fresh on each
        // calculation instead.
        slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Hiding only at animation end lets the slide-out play before the panel leaves the
            // layout.
            public void onAnimationEnd(Animation animation) {
                linearResult.setVisibility(View.GONE);
            }
        });

        // Keeps the currency string as a suffix of the double stake while the user types; cost3
        // has an identical watcher.
        cost2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // If only the suffix is left, the field is cleared: for example "5€" becomes "€"
                // when the 5 is deleted, and then becomes empty. The comparison ignores case.
                if (MainActivity.currency != null && !MainActivity.currency.isEmpty() && cost2.getText().toString().equalsIgnoreCase(MainActivity.currency))
                    cost2.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Appends the suffix when it is missing, e.g. typing "5" into an empty field gives
                // "5€". The cursor is placed before the suffix, so further digits go in front of
                // it.
                if (MainActivity.currency != null && !MainActivity.currency.isEmpty() && editable.length() > 0) {
                    if (!editable.toString().endsWith(MainActivity.currency)) {
                        // The watcher is removed around setText, because setText would otherwise
                        // call this method again with the new text.
                        cost2.removeTextChangedListener(this);
                        String clean = cost2.getText().toString();
                        cost2.setText(clean + MainActivity.currency);
                        cost2.setSelection(cost2.getText().length() - 1);
                        cost2.addTextChangedListener(this);
                    }
                }
            }
        });

        // Same suffix handling as cost2, applied to the treble stake.
        cost3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if (MainActivity.currency != null && !MainActivity.currency.isEmpty() && cost3.getText().toString().equalsIgnoreCase(MainActivity.currency))
                    cost3.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (MainActivity.currency != null && !MainActivity.currency.isEmpty() && editable.length() > 0) {
                    if (!editable.toString().endsWith(MainActivity.currency)) {
                        cost3.removeTextChangedListener(this);
                        String clean = cost3.getText().toString();
                        cost3.setText(clean + MainActivity.currency);
                        cost3.setSelection(cost3.getText().length() - 1);
                        cost3.addTextChangedListener(this);
                    }
                }
            }
        });

        // Rejects unusable odds as they are typed; event2Odds and event3Odds carry the same check.
        event1Odds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // String.matches tests the whole text, so only a text of exactly "0" or exactly
                // "." is cleared. Because this runs after each keystroke, a 0 typed as the first
                // character is removed at once.
                if (event1Odds.getText().toString().matches("^0") || event1Odds.getText().toString().matches("^\\.$")) {
                    // not allowed
                    event1Odds.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        event2Odds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (event2Odds.getText().toString().matches("^0") || event2Odds.getText().toString().matches("^\\.$")) {
                    //not allowed
                    event2Odds.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        event3Odds.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (event3Odds.getText().toString().matches("^0") || event3Odds.getText().toString().matches("^\\.$")) {
                    // not allowed
                    event3Odds.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each selection recolours the spinner's first child, the view showing the current choice,
        // to black; the other two spinners do the same.
        event1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        event2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        event3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Parses both stakes first, then all three odds, then chooses a case from the spinner
        // positions. An empty stake returns before any odds are read.
        multiples.setOnClickListener(v1 -> {
            try {
                double cost2Dbl, cost3Dbl, event1OddsDbl, event2OddsDbl, event3OddsDbl;

                // An empty stake collapses the result, restores the plain heading and shows a
                // toast. The return leaves the lambda, so the keyboard hiding at its end is
                // skipped in this case.
                if (cost2.getText().toString().isEmpty()) {
                    if (linearResult.getVisibility() == View.VISIBLE)
                        linearResult.startAnimation(slideOut);
                    tvMultiples.setText(getString(R.string.stake_per_bet));
                    if (profit != null)
                        profit.setText("");
                    Toast.makeText(getContext(), R.string.fill_in_all_req_fields, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // With a currency set, the suffix is stripped (ignoring case) and a decimal
                    // comma becomes a dot, e.g. "2,50€" parses to 2.5. Text that is still not a
                    // number throws NumberFormatException, handled by the catch below.
                    if (MainActivity.currency != null && !MainActivity.currency.isEmpty()) {
                        if (cost2.getText().toString().trim().contains(",")) {
                            cost2Dbl = Double.parseDouble(StringUtils.removeEndIgnoreCase(cost2.getText().toString().trim(), MainActivity.currency).replace(",", "."));
                        }
                        else
                            cost2Dbl = Double.parseDouble(StringUtils.removeEndIgnoreCase(cost2.getText().toString().trim(), MainActivity.currency));
                    } else {
                        if (cost2.getText().toString().trim().contains(","))
                            cost2Dbl = Double.parseDouble(cost2.getText().toString().trim().replace(",", "."));
                        else
                            cost2Dbl = Double.parseDouble(cost2.getText().toString().trim());
                    }
                }

                // The treble stake goes through the same empty check and parsing as the double
                // stake.
                if (cost3.getText().toString().isEmpty()) {
                    if (linearResult.getVisibility() == View.VISIBLE)
                        linearResult.startAnimation(slideOut);
                    tvMultiples.setText(getString(R.string.stake_per_bet));
                    if (profit != null)
                        profit.setText("");
                    Toast.makeText(getContext(), R.string.fill_in_all_req_fields, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (MainActivity.currency != null && !MainActivity.currency.isEmpty()) {
                        if (cost3.getText().toString().trim().contains(","))
                            cost3Dbl = Double.parseDouble(StringUtils.removeEndIgnoreCase(cost3.getText().toString().trim(), MainActivity.currency).replace(",", "."));
                        else
                            cost3Dbl = Double.parseDouble(StringUtils.removeEndIgnoreCase(cost3.getText().toString().trim(), MainActivity.currency));
                    } else {
                        if (cost3.getText().toString().trim().contains(","))
                            cost3Dbl = Double.parseDouble(cost3.getText().toString().trim().replace(",", "."));
                        else
                            cost3Dbl = Double.parseDouble(cost3.getText().toString().trim());
                    }
                }

                // Odds accept a comma or a dot but carry no currency suffix. An empty odds field
                // makes parseDouble throw into the catch, so all three odds are required, even for
                // an event marked lost.
                event1OddsDbl = Double.parseDouble(event1Odds.getText().toString().replace(",","."));
                event2OddsDbl = Double.parseDouble(event2Odds.getText().toString().replace(",","."));
                event3OddsDbl = Double.parseDouble(event3Odds.getText().toString().replace(",","."));

                // Total cost is three doubles at cost2 plus one treble at cost3, e.g. stakes 1.00
                // and 2.00 give 5.00. Locale.US forces a dot as the decimal separator.
                String strTotalCost = String.format(Locale.US, "%.2f", (cost2Dbl * 3.0) + (cost3Dbl * 1.0)) + MainActivity.currency;
                tvMultiples.setText(getString(R.string.stake_per_bet) + " (" + getString(R.string.total_cost) + " " + strTotalCost + ")");

                // Case where no event lost: returned events count at odds 1.0, and every double
                // and the treble pay.
                if ((event1Spinner.getSelectedItemPosition() == 0 || event1Spinner.getSelectedItemPosition() == 2) &&
                        (event2Spinner.getSelectedItemPosition() == 0 || event2Spinner.getSelectedItemPosition() == 2) &&
                        (event3Spinner.getSelectedItemPosition() == 0 || event3Spinner.getSelectedItemPosition() == 2)) {
                    if (event1Spinner.getSelectedItemPosition() == 2)
                        event1OddsDbl = 1.0;
                    if (event2Spinner.getSelectedItemPosition() == 2)
                        event2OddsDbl = 1.0;
                    if (event3Spinner.getSelectedItemPosition() == 2)
                        event3OddsDbl = 1.0;

                    // The three doubles pair events 1-2, 1-3 and 2-3. With odds 2, 3 and 4 and
                    // both stakes 1, the doubles give 6 + 8 + 12 and the treble 24, for 50.00. If
                    // event 3 is returned instead, the result is 6 + 2 + 3 + 6 = 17.00.
                    double two = event1OddsDbl * event2OddsDbl * cost2Dbl;
                    double two1 = event1OddsDbl * event3OddsDbl * cost2Dbl;
                    double two2 = event2OddsDbl * event3OddsDbl * cost2Dbl;
                    double three = event1OddsDbl * event2OddsDbl * event3OddsDbl * cost3Dbl;
                    double totalWinnings = two + two1 + two2 + three;

                    String strTotalWinnings = String.format(Locale.US, "%.2f", totalWinnings) + MainActivity.currency;
                    // The panel is made visible before the slide-in starts, so the animation plays
                    // on a shown view.
                    linearResult.setVisibility(View.VISIBLE);
                    linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
                    profit.setText(strTotalWinnings);
                } else if (event1Spinner.getSelectedItemPosition() == 1 &&
                        (event2Spinner.getSelectedItemPosition() == 0 || event2Spinner.getSelectedItemPosition() == 2) &&
                        (event3Spinner.getSelectedItemPosition() == 0 || event3Spinner.getSelectedItemPosition() == 2)) {
                    // Event 1 lost and the others did not, so only the double on events 2 and 3
                    // pays; e.g. odds 3 and 4 at stake 1 return 12.00. The treble contains the
                    // loser and pays nothing.
                    if (event2Spinner.getSelectedItemPosition() == 2)
                        event2OddsDbl = 1.0;
                    if (event3Spinner.getSelectedItemPosition() == 2)
                        event3OddsDbl = 1.0;

                    double two2 = event2OddsDbl * event3OddsDbl * cost2Dbl;

                    String strTotalWinnings = String.format(Locale.US, "%.2f", two2) + MainActivity.currency;
                    linearResult.setVisibility(View.VISIBLE);
                    linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
                    profit.setText(strTotalWinnings);
                } else if ((event1Spinner.getSelectedItemPosition() == 0 || event1Spinner.getSelectedItemPosition() == 2) &&
                        event2Spinner.getSelectedItemPosition() == 1 &&
                        (event3Spinner.getSelectedItemPosition() == 0 || event3Spinner.getSelectedItemPosition() == 2)) {
                    // Event 2 lost, so only the double on events 1 and 3 pays.
                    if (event1Spinner.getSelectedItemPosition() == 2)
                        event1OddsDbl = 1.0;
                    if (event3Spinner.getSelectedItemPosition() == 2)
                        event3OddsDbl = 1.0;

                    double one = event1OddsDbl * event3OddsDbl * cost2Dbl;

                    String strTotalWinnings = String.format(Locale.US, "%.2f", one) + MainActivity.currency;
                    linearResult.setVisibility(View.VISIBLE);
                    linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
                    profit.setText(strTotalWinnings);
                } else if ((event1Spinner.getSelectedItemPosition() == 0 || event1Spinner.getSelectedItemPosition() == 2) &&
                        (event2Spinner.getSelectedItemPosition() == 0 || event2Spinner.getSelectedItemPosition() == 2) &&
                        event3Spinner.getSelectedItemPosition() == 1) {
                    // Event 3 lost, so only the double on events 1 and 2 pays.
                    if (event1Spinner.getSelectedItemPosition() == 2)
                        event1OddsDbl = 1.0;
                    if (event2Spinner.getSelectedItemPosition() == 2)
                        event2OddsDbl = 1.0;

                    double one1 = event1OddsDbl * event2OddsDbl * cost2Dbl;

                    String strTotalWinnings = String.format(Locale.US, "%.2f", one1) + MainActivity.currency;
                    linearResult.setVisibility(View.VISIBLE);
                    linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
                    profit.setText(strTotalWinnings);
                } else {
                    // Two or more lost: every double and the treble contain a loser, so the return
                    // is 0.
                    linearResult.setVisibility(View.VISIBLE);
                    linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
                    // Shown as a plain "0" rather than formatted to two decimals like the other
                    // results.
                    profit.setText("0" + MainActivity.currency);
                }
            } catch (Exception ex) {
                // Any exception while parsing or calculating, such as a NumberFormatException from
                // a non-numeric field, resets the result area the same way an empty stake does.
                if (linearResult.getVisibility() == View.VISIBLE)
                    linearResult.startAnimation(slideOut);
                tvMultiples.setText(getString(R.string.stake_per_bet));
                if (profit != null)
                    profit.setText("");
                Toast.makeText(getContext(), R.string.fill_in_all_req_fields, Toast.LENGTH_SHORT).show();
            }
            // Runs after a completed calculation or a caught exception, closing the keyboard so
            // the result is visible.
            if (getContext() != null)
                hideKeyboardFrom(getContext(), getView());
        });

        clearMultiples.setOnClickListener(v12 -> clearAll());

        return v;
    }

    /**
     * Returns every input to its starting state: empty fields, all spinners on won, every input
     * enabled, and the result panel sliding out if it is shown. Clearing the stake fields runs
     * their watchers, which add no suffix to empty text.
     */
    private void clearAll() {
        //Clear all inputs
        cost2.setEnabled(true);
        cost3.setEnabled(true);
        cost2.setText("");
        cost3.setText("");
        event1Odds.setText("");
        event2Odds.setText("");
        event3Odds.setText("");
        // The false argument turns off the animated change of selection.
        event1Spinner.setSelection(0, false);
        event2Spinner.setSelection(0, false);
        event3Spinner.setSelection(0, false);

        event1Odds.setEnabled(true);
        event1Spinner.setEnabled(true);
        event2Odds.setEnabled(true);
        event2Spinner.setEnabled(true);
        event3Odds.setEnabled(true);
        event3Spinner.setEnabled(true);

        profit.setText("");
        tvMultiples.setText(getString(R.string.stake_per_bet));
        if (linearResult.getVisibility() == View.VISIBLE)
            linearResult.startAnimation(slideOut);
        // Focus returns to the double stake, the first input.
        cost2.requestFocus();
    }

    /**
     * Runs when the fragment is hidden or shown again; only hiding does any work here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            clearAll();
            // Set GONE directly instead of waiting for the slide-out started by clearAll to end,
            // so the panel is already collapsed when the fragment is shown again.
            linearResult.setVisibility(View.GONE);
            // A failure while hiding the keyboard is only logged, so the reset above still stands.
            try {
                if (getContext() != null && getView() != null)
                    hideKeyboardFrom(getContext(), getView());
            } catch (Exception e) {
                Log.i("HIDING_KEYBOARD", e.toString());
            }
        }
    }

    /**
     * Hides the soft keyboard for the window the given view belongs to. The view must be non-null,
     * because its window token is read.
     */
    private void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * adViewUp is non-null only when the ad layout was used; it is destroyed before super so the
     * ad is released along with the view.
     */
    @Override
    public void onDestroyView() {
        if (adViewUp != null) {
            adViewUp.destroy();
        }
        super.onDestroyView();
    }
}
