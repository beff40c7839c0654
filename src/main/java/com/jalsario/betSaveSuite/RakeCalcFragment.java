/*
 * Works out a bookmaker's margin (rake) from decimal odds for a two- or three-outcome market and
 * shows it as a percentage. onCreateView inflates a layout with or without a banner ad, depending
 * on the hosting MainActivity, and binds the views. It then wires radio buttons that switch modes
 * and reset the inputs, a calculate button that parses the odds and fills the result, and a clear
 * button. The shared slideOut animation hides the result panel when it ends. onHiddenChanged
 * resets the form, and the pause, resume and destroy callbacks drive the AdView only when one was
 * created.
 */
package com.jalsario.betSaveSuite;

import android.content.Context;
import android.os.Bundle;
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

public class RakeCalcFragment extends Fragment {

    private EditText txtOdds1, txtOdds2, txtOdds3, txtRake;

    private TextView tvOutcome;

    private RadioButton radio3Outcomes, radio2Outcomes;

    private LinearLayout linearResult;

    /**
     * Assigned only when ads are displayed, so it stays null otherwise and the lifecycle callbacks
     * below check it before use.
     */
    private AdView adView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        // Casts the host to MainActivity, so this fragment can only be attached to that activity
        // without a ClassCastException.
        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            view = inflater.inflate(R.layout.fragment_rake, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_rake_no_ads, container, false);
        }

        txtOdds1 = view.findViewById(R.id.txtOdds1);
        txtOdds2 = view.findViewById(R.id.txtOdds2);
        txtOdds3 = view.findViewById(R.id.txtOdds3);

        tvOutcome = view.findViewById(R.id.tvRakeOutcomes);
        radio3Outcomes = view.findViewById(R.id.radioButtonRake3);
        radio2Outcomes = view.findViewById(R.id.radioButtonRake2);

        txtRake = view.findViewById(R.id.txtRake);

        linearResult = view.findViewById(R.id.linearRakeResult);

        AppCompatButton btnCalcRake = view.findViewById(R.id.btnRake);
        AppCompatButton btnClear = view.findViewById(R.id.btnClearRake);

        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            adView = view.findViewById(R.id.adViewRake);

            Bundle mediationExtras = new Bundle();
            // The same "rdp" extra is attached to the AdMob adapter on every request this fragment
            // builds, including the reloads in the listener.
            mediationExtras.putInt("rdp", 1);
            AdRequest adRequest1 = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, mediationExtras).build();
            adView.loadAd(adRequest1);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    Bundle mediationExtras = new Bundle();
                    mediationExtras.putInt("rdp", 1);
                    AdRequest adRequest1 = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, mediationExtras).build();
                    adView.loadAd(adRequest1);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    Bundle mediationExtras = new Bundle();
                    mediationExtras.putInt("rdp", 1);
                    AdRequest adRequest1 = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, mediationExtras).build();
                    adView.loadAd(adRequest1);
                }

            });
        }

        // Both the Enter key and the IME Done action run the calculation by clicking the button,
        // and returning false leaves the default editor handling in place.
        txtOdds3.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                btnCalcRake.performClick();
            }
            return false;
        });

        // A single animation instance is shared by both radio listeners and the clear button, and
        // the result panel is only set to GONE once it finishes.
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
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

        // In three-outcome mode all three odds fields are used, and txtOdds2 is made visible again
        // after two-outcome mode hid it.
        radio3Outcomes.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tvOutcome.setText(R.string.three_outcomes_odds);
                txtOdds2.setVisibility(View.VISIBLE);
                txtOdds1.setText("");
                txtOdds2.setText("");
                txtOdds3.setText("");
                txtRake.setText("");
                linearResult.startAnimation(slideOut);
                txtOdds1.requestFocus();
            }
        });

        // In two-outcome mode the middle field is hidden, and the two odds come from txtOdds1 and
        // txtOdds3.
        radio2Outcomes.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tvOutcome.setText(R.string.two_outcomes_odds);
                txtOdds2.setVisibility(View.GONE);
                txtOdds1.setText("");
                txtOdds3.setText("");
                txtRake.setText("");
                linearResult.startAnimation(slideOut);
                txtOdds1.requestFocus();
            }
        });

        // Checking this button fires the listener above, so the fragment opens in two-outcome mode
        // with empty fields and the result panel sliding out.
        radio2Outcomes.setChecked(true);


        btnCalcRake.setOnClickListener(v -> {
            try {
                if (radio3Outcomes.isChecked()) {
                    // The emptiness check does not trim, so whitespace-only input passes here and
                    // then fails in parseDouble, which lands in the NumberFormatException handler.
                    if (!txtOdds1.getText().toString().isEmpty() && !txtOdds2.getText().toString().isEmpty() && !txtOdds3.getText().toString().isEmpty()) {
                        linearResult.setVisibility(View.VISIBLE);
                        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                        linearResult.startAnimation(slideIn);

                        // Commas are turned into dots so decimal-comma input such as "2,5" parses
                        // as 2.5.
                        double odd1 = Double.parseDouble(txtOdds1.getText().toString().trim().replace(",", "."));
                        double odd2 = Double.parseDouble(txtOdds2.getText().toString().trim().replace(",", "."));
                        double odd3 = Double.parseDouble(txtOdds3.getText().toString().trim().replace(",", "."));

                        // Rake is the sum of implied probabilities minus one. For odds 2.5, 3.2
                        // and 2.9 this is 0.4 + 0.3125 + 0.3448 − 1 = 0.0573, shown as "5.73%". A
                        // zero odd gives an infinite double rather than an exception.
                        double rake = ((1 / odd1) + (1 / odd2) + (1 / odd3) - 1) * 100.00;
                        // Locale.US keeps a dot as the decimal separator whatever the device
                        // locale.
                        String rakeString = String.format(Locale.US, "%.2f", rake) + "%";
                        txtRake.setText(rakeString);
                    } else {
                        Toast.makeText(getContext(), R.string.fill_in_all_fields, Toast.LENGTH_SHORT).show();
                    }
                } else if (radio2Outcomes.isChecked()) {
                    if (!txtOdds1.getText().toString().isEmpty() && !txtOdds3.getText().toString().isEmpty()) {
                        linearResult.setVisibility(View.VISIBLE);
                        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                        linearResult.startAnimation(slideIn);

                        double odd1 = Double.parseDouble(txtOdds1.getText().toString().trim().replace(",", "."));
                        double odd3 = Double.parseDouble(txtOdds3.getText().toString().trim().replace(",", "."));

                        // For odds 1.90 and 1.90 this gives 0.5263 + 0.5263 − 1 = 0.0526, shown as
                        // "5.26%".
                        double rake = ((1 / odd1) + (1 / odd3) - 1) * 100.00;
                        String rakeString = String.format(Locale.US, "%.2f", rake) + "%";
                        txtRake.setText(rakeString);
                    } else {
                        Toast.makeText(getContext(), R.string.fill_in_all_fields, Toast.LENGTH_SHORT).show();
                    }
                }
                // The keyboard is also hidden after the "fill in all fields" toast, because this
                // runs whichever branch was taken.
                if (getContext() != null) {
                    hideKeyboardFrom(getContext(), getView());
                }
            } catch (NumberFormatException e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });


        btnClear.setOnClickListener(v -> {
            txtRake.setText("");
            txtOdds1.setText("");
            txtOdds2.setText("");
            txtOdds3.setText("");
            linearResult.startAnimation(slideOut);
            txtOdds1.requestFocus();
        });

        return view;
    }

    /**
     * Hides the soft keyboard using the given view's window token. The caller must pass a non-null
     * view.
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

        // Reset when the fragment is hidden. Unlike the initial two-outcome state, this leaves it
        // in three-outcome mode, and checking radio3Outcomes also fires its listener, which clears
        // the fields again and starts the slide-out.
        if (hidden) {
            txtRake.setText("");
            txtOdds1.setText("");
            txtOdds2.setText("");
            txtOdds3.setText("");
            linearResult.setVisibility(View.GONE);
            radio3Outcomes.setChecked(true);
            tvOutcome.setText(R.string.three_outcomes_odds);
            // getView() can be null here, and any exception from hiding the keyboard is only
            // logged.
            try {
                if (getContext() != null) {
                    hideKeyboardFrom(getContext(), getView());
                }
            } catch (Exception e) {
                Log.i("HIDING_KEYBOARD", e.toString());
            }
        }
    }

    @Override
    public void onPause() {
        // Pauses the ad before the fragment's own pause, and the matching resume happens after
        // super.onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
            // Nulled after destroy so the callbacks skip it and the next onCreateView assigns a
            // fresh AdView.
            adView = null;
        }
        super.onDestroyView();
    }
}
