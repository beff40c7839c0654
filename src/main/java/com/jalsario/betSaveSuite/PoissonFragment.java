/*
 * Turns six average-goal inputs into decimal odds for the match result, over/under 1.5, 2.5 and
 * 3.5 goals, both-teams-score and 35 exact scorelines, using one Poisson distribution per side.
 * onCreateView inflates a layout with or without a banner ad depending on
 * MainActivity.isDisplayAds(), binds every widget to a field and registers listeners: an info
 * dialog on each input's right-hand icon, a calculate button, a clear button, and Enter/Done on
 * the last input, which presses calculate. A calculation parses and checks the inputs, fills
 * homeGoals and awayGoals with the percentage chances of 0 to 9 goals, adds up products of those
 * pairs into market percentages, and writes each one through probTodec as 100 divided by the
 * percentage. The clear button and hiding the fragment both empty every field and hide the result
 * area, and onDestroyView releases the ad.
 */
package com.jalsario.betSaveSuite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Locale;

import org.apache.commons.math3.distribution.PoissonDistribution;

/**
 * Keeps every widget reference, the last parsed inputs and the last per-goal probabilities in
 * fields; onCreateView binds the widgets again each time it runs, and each successful calculation
 * overwrites the numbers.
 */
public class PoissonFragment extends Fragment {

    /**
     * Container for the result rows; a successful calculation sets it VISIBLE, and the clear
     * button and onHiddenChanged set it back to GONE.
     */
    private LinearLayout linearResult;

    /**
     * The first four and the last two are the six numeric inputs; the rest only receive output
     * text: 1, X and 2, three over/under pairs, GG and NG, and 35 exact scorelines covering every
     * pair from 0 to 5 goals except 5-5.
     */
    private EditText homeGoalAvg, homeAllowedAvg, awayGoalAvg, awayAllowedAvg, overOne, underOne, overTwo, underTwo, overThree, underThree,
            gg, ng, home, draw, away, one_zero, zero_zero, zero_one, two_zero, one_one, zero_two, two_one, two_two, one_two, three_zero,
            three_three, zero_three, three_one, four_four, one_three, three_two, two_three, four_zero, zero_four, four_one, one_four, four_two,
            two_four, four_three, three_four, five_zero, zero_five, five_one, one_five, five_two, two_five, five_three, three_five, five_four, four_five,
            homeLeague, awayLeague;

    /**
     * Shown and hidden together with linearResult, with the same slide animations.
     */
    private View separator;

    /**
     * Assigned only when the ad layout is inflated, so it stays null with the no-ads layout, which
     * is why onDestroyView checks it first.
     */
    private AdView adViewUp;

    /**
     * Written by the calculate handler from the six inputs and read only there, by the positivity
     * checks and the strength ratios.
     */
    private Double homeAttack = 0.0, homeDefence = 0.0, awayAttack = 0.0, awayDefence = 0.0, leagueHomeAvg = 0.0, leagueAwayAvg = 0.0;
    /**
     * Scratch values for one loop pass: the percentage chance of exactly i goals for each side,
     * before being stored in the arrays.
     */
    private Double homeAvg = 0.0, awayAvg = 0.0;

    /**
     * Entry i is the percentage chance (0 to 100) that the side scores exactly i goals, for i from
     * 0 to 9. Every market sum multiplies one home entry by one away entry, which gives percent
     * times percent until it is divided by 100.
     */
    private final Double[] homeGoals = new Double[10];
    private final Double[] awayGoals = new Double[10];

    public PoissonFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the view, wires it and returns it. The lint suppression covers the touch listeners,
     * which return true without calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The ad layout is chosen only when an activity is attached and it reports ads on;
        // otherwise, including when detached, the no-ads layout is used. The cast assumes the host
        // activity is a MainActivity.
        if(getActivity() != null){
            if(((MainActivity) getActivity()).isDisplayAds()){
                view = inflater.inflate(R.layout.fragment_poisson, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_poisson_no_ads, container, false);
            }
        }else{
            view = inflater.inflate(R.layout.fragment_poisson_no_ads, container, false);
        }
        // These lookups run whichever layout was inflated, so both layouts must define every id
        // used below or the fields end up null.
        homeGoalAvg = (EditText) view.findViewById(R.id.txtHomeGoal);
        homeAllowedAvg = (EditText) view.findViewById(R.id.txtHomeDef);
        awayGoalAvg = (EditText) view.findViewById(R.id.txtAwayGoal);
        awayAllowedAvg = (EditText) view.findViewById(R.id.txtAwayDef);

        homeLeague = (EditText) view.findViewById(R.id.txtHomeLeague);
        awayLeague = (EditText) view.findViewById(R.id.txtAwayLeague);

        separator = (View) view.findViewById(R.id.poissonSeparator);

        linearResult = (LinearLayout) view.findViewById(R.id.linearPoissonResult);

        home = (EditText) view.findViewById(R.id.txtHomeProb);
        draw = (EditText) view.findViewById(R.id.txtDrawProb);
        away = (EditText) view.findViewById(R.id.txtAwayProb);

        overOne = (EditText) view.findViewById(R.id.txtOverOne);
        underOne = (EditText) view.findViewById(R.id.txtUnderOne);

        overTwo = (EditText) view.findViewById(R.id.txtOverTwo);
        underTwo = (EditText) view.findViewById(R.id.txtUnderTwo);

        overThree = (EditText) view.findViewById(R.id.txtOverThree);
        underThree = (EditText) view.findViewById(R.id.txtUnderThree);

        gg = (EditText) view.findViewById(R.id.txtGg);
        ng = (EditText) view.findViewById(R.id.txtNg);

        one_zero = (EditText) view.findViewById(R.id.txt1_0);
        zero_zero = (EditText) view.findViewById(R.id.txt0_0);
        zero_one = (EditText) view.findViewById(R.id.txt0_1);
        two_zero = (EditText) view.findViewById(R.id.txt2_0);
        one_one = (EditText) view.findViewById(R.id.txt1_1);
        zero_two = (EditText) view.findViewById(R.id.txt0_2);
        two_one = (EditText) view.findViewById(R.id.txt2_1);
        two_two = (EditText) view.findViewById(R.id.txt2_2);
        one_two = (EditText) view.findViewById(R.id.txt1_2);
        three_zero = (EditText) view.findViewById(R.id.txt3_0);
        three_three = (EditText) view.findViewById(R.id.txt3_3);
        zero_three = (EditText) view.findViewById(R.id.txt0_3);
        three_one = (EditText) view.findViewById(R.id.txt3_1);
        four_four = (EditText) view.findViewById(R.id.txt4_4);
        one_three = (EditText) view.findViewById(R.id.txt1_3);
        three_two = (EditText) view.findViewById(R.id.txt3_2);
        two_three = (EditText) view.findViewById(R.id.txt2_3);
        four_zero = (EditText) view.findViewById(R.id.txt4_0);
        zero_four = (EditText) view.findViewById(R.id.txt0_4);
        four_one = (EditText) view.findViewById(R.id.txt4_1);
        one_four = (EditText) view.findViewById(R.id.txt1_4);
        four_two = (EditText) view.findViewById(R.id.txt4_2);
        two_four = (EditText) view.findViewById(R.id.txt2_4);
        four_three = (EditText) view.findViewById(R.id.txt4_3);
        three_four = (EditText) view.findViewById(R.id.txt3_4);
        five_zero = (EditText) view.findViewById(R.id.txt5_0);
        zero_five = (EditText) view.findViewById(R.id.txt0_5);
        five_one = (EditText) view.findViewById(R.id.txt5_1);
        one_five = (EditText) view.findViewById(R.id.txt1_5);
        five_two = (EditText) view.findViewById(R.id.txt5_2);
        two_five = (EditText) view.findViewById(R.id.txt2_5);
        five_three = (EditText) view.findViewById(R.id.txt5_3);
        three_five = (EditText) view.findViewById(R.id.txt3_5);
        five_four = (EditText) view.findViewById(R.id.txt5_4);
        four_five = (EditText) view.findViewById(R.id.txt4_5);

        Button calcButton = (Button) view.findViewById(R.id.btnCalc);
        Button clearButton = (Button) view.findViewById(R.id.btnClearPoisson);

        // Same condition as the layout choice, so adViewPoissonUp is looked up only in the layout
        // that contains it.
        if(getActivity() != null){
            if(((MainActivity) getActivity()).isDisplayAds()){
                adViewUp = (AdView) view.findViewById(R.id.adViewPoissonUp);
                // Every request built in this block, including the reloads in the listener,
                // attaches a network extras bundle for the AdMob adapter with the key "rdp" set to
                // 1.
                Bundle extras = new Bundle();
                extras.putInt("rdp", 1);
                AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adViewUp.loadAd(request);
                // The listener is attached after the first loadAd call, and replaces any listener
                // set earlier on this AdView.
                adViewUp.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        Bundle extras = new Bundle();
                        extras.putInt("rdp", 1);
                        AdRequest request = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
                        adViewUp.loadAd(request);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    // When the user comes back from an opened ad, a fresh ad is requested so the
                    // banner does not keep showing the one already clicked.
                    @Override
                    public void onAdClosed() {
                        Bundle extras = new Bundle();
                        extras.putInt("rdp", 1);
                        AdRequest request = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
                        adViewUp.loadAd(request);
                    }
                });
            }
        }

        // Enter or the keyboard's Done action on the last input runs the whole calculation.
        // keyEvent is null for IME actions, hence the null check. Returning false lets the default
        // editor action still run.
        awayAllowedAvg.setOnEditorActionListener((view1, i, keyEvent) -> {
            if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
                calcButton.performClick();
            }

            return false;
        });

        // Opens an info dialog when a tap ends on the field's right-hand compound drawable; any
        // other touch falls through to normal editing. Index 2 of getCompoundDrawables() is the
        // right drawable, so this field needs one set, because its bounds are read on every
        // ACTION_UP.
        homeGoalAvg.setOnTouchListener((view1, motionEvent) -> {
            final int DRAWABLE_RIGHT = 2;

            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // The hit area is the icon's width measured back from the right edge: the raw x of
                // the touch is compared with getRight() minus the drawable width.
                if(motionEvent.getRawX() >= (homeGoalAvg.getRight() - homeGoalAvg.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    if (getContext() != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setCancelable(true);
                        alert.setTitle(R.string.home_goals_scored_avg);
                        alert.setMessage(R.string.home_goals_scored_info);
                        alert.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
                        alert.setIcon(R.drawable.ic_baseline_info_24);

                        AlertDialog alert11 = alert.create();
                        alert11.show();
                        // The positive button is recolored black after show(). No negative button
                        // is configured on the builder, yet it is looked up and recolored as well.
                        Button pbutton = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                        pbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        nbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                        // Consuming the up event keeps the EditText from handling it as a tap on
                        // the text, for example moving the cursor.
                        return true;
                    }


                }
            }
            // Not consumed: normal focus and cursor handling continue. This includes the case
            // where no context is available for the dialog.
            return false;
        });

        // Same icon hit test and dialog as homeGoalAvg, with this field's own title and message.
        homeAllowedAvg.setOnTouchListener((view1, motionEvent) -> {
            final int DRAWABLE_RIGHT = 2;

            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if(motionEvent.getRawX() >= (homeAllowedAvg.getRight() - homeAllowedAvg.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    if (getContext() != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setCancelable(true);
                        alert.setTitle(R.string.home_goals_allowed_avg);
                        alert.setMessage(R.string.home_goals_allowed_msg);
                        alert.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
                        alert.setIcon(R.drawable.ic_baseline_info_24);

                        AlertDialog alert11 = alert.create();
                        alert11.show();
                        Button pbutton = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                        pbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        nbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                        return true;
                    }


                }
            }
            return false;

        });
        // Same dialog pattern, but this hit test compares the touch x within the field against the
        // field's width, not the raw x against getRight().
        awayGoalAvg.setOnTouchListener((view1, motionEvent) -> {
            final int DRAWABLE_RIGHT = 2;

            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if(motionEvent.getX() >= (awayGoalAvg.getWidth() - awayGoalAvg.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    if (getContext() != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setCancelable(true);
                        alert.setTitle(R.string.away_goals_scored_avg);
                        alert.setMessage(R.string.away_goals_scored_msg);
                        alert.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
                        alert.setIcon(R.drawable.ic_baseline_info_24);

                        AlertDialog alert11 = alert.create();
                        alert11.show();
                        Button pbutton = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                        pbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        nbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                        return true;
                    }


                }
            }
            return false;

        });
        // Same view-relative hit test as awayGoalAvg, showing the away goals-allowed explanation.
        awayAllowedAvg.setOnTouchListener((view1, motionEvent) -> {
            final int DRAWABLE_RIGHT = 2;

            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if(motionEvent.getX() >= (awayAllowedAvg.getWidth() - awayAllowedAvg.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    if (getContext() != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setCancelable(true);
                        alert.setTitle(R.string.away_goals_allowed_avg);
                        alert.setMessage(R.string.away_goals_allowed_msg);
                        alert.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
                        alert.setIcon(R.drawable.ic_baseline_info_24);

                        AlertDialog alert11 = alert.create();
                        alert11.show();
                        Button pbutton = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                        pbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        nbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                        return true;
                    }


                }
            }
            return false;

        });

        // Same raw-x hit test as homeGoalAvg, showing the league home-goals explanation.
        homeLeague.setOnTouchListener((view1, motionEvent) -> {
            final int DRAWABLE_RIGHT = 2;

            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if(motionEvent.getRawX() >= (homeLeague.getRight() - homeLeague.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    if (getContext() != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setCancelable(true);
                        alert.setTitle(R.string.league_home_goals_Avg);
                        alert.setMessage(R.string.league_home_goals_msg);
                        alert.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
                        alert.setIcon(R.drawable.ic_baseline_info_24);

                        AlertDialog alert11 = alert.create();
                        alert11.show();
                        Button pbutton = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                        pbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        nbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                        return true;
                    }


                }
            }
            return false;

        });
        // Same view-relative hit test as awayGoalAvg, showing the league away-goals explanation.
        awayLeague.setOnTouchListener((view1, motionEvent) -> {
            final int DRAWABLE_RIGHT = 2;

            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if(motionEvent.getX() >= (awayLeague.getWidth() - awayLeague.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    if (getContext() != null) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setCancelable(true);
                        alert.setTitle(R.string.league_away_goals_avg);
                        alert.setMessage(R.string.league_away_goals_msg);
                        alert.setPositiveButton("OK", (dialog, which) -> dialog.cancel());
                        alert.setIcon(R.drawable.ic_baseline_info_24);

                        AlertDialog alert11 = alert.create();
                        alert11.show();
                        Button pbutton = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button nbutton = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                        pbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        nbutton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

                        return true;
                    }


                }
            }
            return false;

        });
        // Runs in this order: empty check, parse, positivity checks, strength ratios, the two
        // distributions, the market sums, display, then hiding the keyboard. Each failing step
        // shows a toast, focuses a field and returns before any result field is touched.
        calcButton.setOnClickListener(view12 -> {
            // Only exactly empty text is rejected here. Text made only of spaces passes, becomes
            // empty after trim below, fails to parse, and ends in the same toast through the
            // catch.
            if (!homeGoalAvg.getText().toString().equalsIgnoreCase("") && !homeAllowedAvg.getText().toString().equalsIgnoreCase("")
                    && !awayGoalAvg.getText().toString().equalsIgnoreCase("") && !awayAllowedAvg.getText().toString().equalsIgnoreCase("")
            && !homeLeague.getText().toString().equalsIgnoreCase("") && !awayLeague.getText().toString().equalsIgnoreCase(""))
            {

                try {
                    // Commas become dots so that comma-decimal input parses: "1,45" becomes "1.45"
                    // and then 1.45. Input holding more than one comma or dot still fails to
                    // parse.
                    homeAttack = Double.valueOf(homeGoalAvg.getText().toString().trim().replace(",","."));
                    homeDefence = Double.valueOf(homeAllowedAvg.getText().toString().trim().replace(",","."));
                    awayAttack = Double.valueOf(awayGoalAvg.getText().toString().trim().replace(",","."));
                    awayDefence = Double.valueOf(awayAllowedAvg.getText().toString().trim().replace(",","."));

                    leagueHomeAvg = Double.valueOf(homeLeague.getText().toString().trim().replace(",","."));
                    leagueAwayAvg = Double.valueOf(awayLeague.getText().toString().trim().replace(",","."));
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                    homeGoalAvg.requestFocus();
                    return;
                }

                // The checks run league home, league away, home attack, home defence, away attack,
                // away defence, and stop at the first value that is zero or negative, so that
                // field gets the focus. The checks run only while an activity is attached.
                if(getActivity() != null && (leagueHomeAvg <= 0)){
                    Toast.makeText(getActivity(), R.string.league_home_zero, Toast.LENGTH_SHORT).show();
                    homeLeague.requestFocus();
                    return;
                }
                if(getActivity() != null && (leagueAwayAvg <= 0)){
                    Toast.makeText(getActivity(), R.string.league_away_zero, Toast.LENGTH_SHORT).show();
                    awayLeague.requestFocus();
                    return;
                }
                if(getActivity() != null && (homeAttack <= 0)){
                    Toast.makeText(getActivity(), R.string.home_attack_zero, Toast.LENGTH_SHORT).show();
                    homeGoalAvg.requestFocus();
                    return;
                }
                if(getActivity() != null && (homeDefence <= 0)){
                    Toast.makeText(getActivity(), R.string.home_def_zero, Toast.LENGTH_SHORT).show();
                    homeAllowedAvg.requestFocus();
                    return;
                }
                if(getActivity() != null && (awayAttack <= 0)){
                    Toast.makeText(getActivity(), R.string.away_attack_Zero, Toast.LENGTH_SHORT).show();
                    awayGoalAvg.requestFocus();
                    return;
                }
                if(getActivity() != null && (awayDefence <= 0)){
                    Toast.makeText(getActivity(), R.string.away_def_zero, Toast.LENGTH_SHORT).show();
                    awayAllowedAvg.requestFocus();
                    return;
                }


                // Attack strength is a side's scoring average over the league average for the same
                // venue. Example: home scores 1.8 against a league home average of 1.5, giving
                // 1.2; away scores 1.0 against a league away average of 1.2, giving about 0.833.
                Double homeAttackStrength = homeAttack/leagueHomeAvg;
                Double awayAttackStrength = awayAttack/leagueAwayAvg;


                // Defence strength uses the opposite league average, because the home side
                // concedes away goals and the away side concedes home goals. Example: home
                // concedes 0.9 / 1.2 = 0.75, and away concedes 1.2 / 1.5 = 0.8.
                Double homeDefenceStrength = homeDefence/leagueAwayAvg;
                Double awayDefenceStrength = awayDefence/leagueHomeAvg;


                // Each mean is attack strength times the opponent's defence strength times the
                // league average for that venue. With the example: home 1.2 × 0.8 × 1.5 = 1.44,
                // and away 0.833 × 0.75 × 1.2 = 0.75. Commons Math needs a strictly positive mean,
                // which the positivity checks above ensure.
                PoissonDistribution poissonHome = new PoissonDistribution(homeAttackStrength*awayDefenceStrength*leagueHomeAvg);

                PoissonDistribution poissonAway = new PoissonDistribution(awayAttackStrength*homeDefenceStrength*leagueAwayAvg);

                // Fills entries 0 to 9 with percentages and logs each pair. With a mean of 1 the
                // entries start 36.79, 36.79 and 18.39. Scores above 9 are not stored, so no
                // market below counts them.
                for(int i =0; i<10; i++){
                    homeAvg = poissonHome.probability(i)*100;
                    awayAvg = poissonAway.probability(i)*100;

                    homeGoals[i] = homeAvg;
                    awayGoals[i] = awayAvg;
                    Log.i("HOME_GOALS: "+i, String.valueOf(homeAvg));
                    Log.i("AWAY_GOALS: "+i, String.valueOf(awayAvg));

                }
                // Under 1.5 covers the 0-0, 1-0 and 0-1 scorelines; dividing the
                // percent-times-percent products by 100 gives a percentage. With both means at 1:
                // 3 × 36.79 × 36.79 / 100 ≈ 40.60, so over 1.5 is 59.40.
                double oneGoal = (homeGoals[0]*awayGoals[0]+homeGoals[1]*awayGoals[0]+homeGoals[0]*awayGoals[1])/100;
                Double overOneGoal = 100 - oneGoal;

                // Under 2.5 adds every scoreline whose goals total 2 or fewer: six pairs.
                double twoGoals = (homeGoals[0]*awayGoals[0]+homeGoals[1]*awayGoals[0]+homeGoals[0]*awayGoals[1]+homeGoals[1]*awayGoals[1]+
                        homeGoals[2]*awayGoals[0]+homeGoals[0]*awayGoals[2])/100;
                Double overTwoGoals = 100 - twoGoals;

                // Under 3.5 adds every scoreline totalling 3 or fewer: ten pairs.
                double threeGoals = (homeGoals[0]*awayGoals[0]+homeGoals[1]*awayGoals[0]+homeGoals[0]*awayGoals[1]+homeGoals[1]*awayGoals[1]+
                        homeGoals[2]*awayGoals[0]+homeGoals[0]*awayGoals[2]+homeGoals[3]*awayGoals[0]+homeGoals[0]*awayGoals[3]+
                        homeGoals[2]*awayGoals[1]+homeGoals[1]*awayGoals[2])/100;

                // Each over value is 100 minus the matching under value, so all the probability
                // outside the listed scorelines, including scores above 9, counts toward over.
                Double overThreeGoals = 100 - threeGoals;

                //1
                double homeprob = (homeGoals[1]*awayGoals[0]+homeGoals[2]*awayGoals[0]+homeGoals[3]*awayGoals[0]+homeGoals[4]*awayGoals[0]+homeGoals[5]*awayGoals[0]+
                        homeGoals[2]*awayGoals[1]+homeGoals[3]*awayGoals[1]+homeGoals[4]*awayGoals[1]+homeGoals[5]*awayGoals[1]+homeGoals[3]*awayGoals[2]
                +homeGoals[4]*awayGoals[2]+homeGoals[5]*awayGoals[2]+homeGoals[4]*awayGoals[3]+homeGoals[5]*awayGoals[3]+homeGoals[5]*awayGoals[4]+
                        homeGoals[6]*awayGoals[0]+homeGoals[7]*awayGoals[0]+homeGoals[8]*awayGoals[0]+homeGoals[9]*awayGoals[0]+
                        homeGoals[6]*awayGoals[1]+homeGoals[7]*awayGoals[1]+homeGoals[8]*awayGoals[1]+homeGoals[9]*awayGoals[1]+
                        homeGoals[6]*awayGoals[2]+homeGoals[7]*awayGoals[2]+homeGoals[8]*awayGoals[2]+homeGoals[9]*awayGoals[2]+
                        homeGoals[6]*awayGoals[3]+homeGoals[7]*awayGoals[3]+homeGoals[8]*awayGoals[3]+homeGoals[9]*awayGoals[3]+
                        homeGoals[6]*awayGoals[4]+homeGoals[7]*awayGoals[4]+homeGoals[8]*awayGoals[4]+homeGoals[9]*awayGoals[4]+
                        homeGoals[6]*awayGoals[5]+homeGoals[7]*awayGoals[5]+homeGoals[8]*awayGoals[5]+homeGoals[9]*awayGoals[5]+
                        homeGoals[7]*awayGoals[6]+homeGoals[8]*awayGoals[6]+homeGoals[9]*awayGoals[6]+homeGoals[8]*awayGoals[7]+
                        homeGoals[9]*awayGoals[7]+homeGoals[9]*awayGoals[8]
                );


                //X
                double drawprob = (homeGoals[0]*awayGoals[0]+ homeGoals[1]*awayGoals[1]+
                        homeGoals[2]*awayGoals[2]+ homeGoals[3]*awayGoals[3]+
                        homeGoals[4]*awayGoals[4]+ homeGoals[5]*awayGoals[5]+
                        homeGoals[6]*awayGoals[6]+ homeGoals[7]*awayGoals[7]+
                        homeGoals[8]*awayGoals[8]+ homeGoals[9]*awayGoals[9]);

                //2

                double awayprob = (homeGoals[0]*awayGoals[1]+ homeGoals[0]*awayGoals[2]+
                        homeGoals[0]*awayGoals[3]+ homeGoals[0]*awayGoals[4]+
                        homeGoals[0]*awayGoals[5]+ homeGoals[1]*awayGoals[2]+
                        homeGoals[1]*awayGoals[3]+ homeGoals[1]*awayGoals[4]+
                        homeGoals[1]*awayGoals[5]+ homeGoals[2]*awayGoals[3]+
                        homeGoals[2]*awayGoals[4]+ homeGoals[2]*awayGoals[5]+
                        homeGoals[3]*awayGoals[4]+ homeGoals[3]*awayGoals[5]+
                        homeGoals[4]*awayGoals[5]+

                        awayGoals[6]*homeGoals[0]+ awayGoals[7]*homeGoals[0]+
                        awayGoals[8]*homeGoals[0]+ awayGoals[9]*homeGoals[0]+
                        awayGoals[6]*homeGoals[1]+ awayGoals[7]*homeGoals[1]+
                        awayGoals[8]*homeGoals[1]+ awayGoals[9]*homeGoals[1]+
                        awayGoals[6]*homeGoals[2]+ awayGoals[7]*homeGoals[2]+
                        awayGoals[8]*homeGoals[2]+ awayGoals[9]*homeGoals[2]+
                        awayGoals[6]*homeGoals[3]+ awayGoals[7]*homeGoals[3]+
                        awayGoals[8]*homeGoals[3]+ awayGoals[9]*homeGoals[3]+
                        awayGoals[6]*homeGoals[4]+ awayGoals[7]*homeGoals[4]+
                        awayGoals[8]*homeGoals[4]+ awayGoals[9]*homeGoals[4]+
                        awayGoals[6]*homeGoals[5]+ awayGoals[7]*homeGoals[5]+
                        awayGoals[8]*homeGoals[5]+ awayGoals[9]*homeGoals[5]+
                        awayGoals[7]*homeGoals[6]+ awayGoals[8]*homeGoals[6]+
                        awayGoals[9]*homeGoals[6]+ awayGoals[8]*homeGoals[7]+
                        awayGoals[9]*homeGoals[7]+ awayGoals[9]*homeGoals[8]
                );


                //ng
                double ng = (homeGoals[1]*awayGoals[0]+homeGoals[2]*awayGoals[0]+
                        homeGoals[3]*awayGoals[0]+homeGoals[4]*awayGoals[0]+
                        homeGoals[5]*awayGoals[0]+ homeGoals[0]*awayGoals[0]+

                        homeGoals[0]*awayGoals[1]+ homeGoals[0]*awayGoals[2]+
                        homeGoals[0]*awayGoals[3]+ homeGoals[0]*awayGoals[4]+
                        homeGoals[0]*awayGoals[5]+

                        homeGoals[6]*awayGoals[0]+ homeGoals[7]*awayGoals[0]+
                        homeGoals[8]*awayGoals[0]+ homeGoals[9]*awayGoals[0]+
                        homeGoals[0]*awayGoals[6]+ homeGoals[0]*awayGoals[7]+
                        homeGoals[0]*awayGoals[8]+ homeGoals[0]*awayGoals[9]

                )/100;

                //gg
                Double gg = 100-ng;

                // The result area slides in on every successful calculation, even when it is
                // already visible.
                separator.setVisibility(View.VISIBLE);
                separator.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

                linearResult.setVisibility(View.VISIBLE);
                linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));

                // Each label is followed by the decimal odds, not the percentage. With the example
                // above, under 1.5 at 40.60% shows "Under 1.5   2.46".
                overOne.setText("Over 1.5   "+probTodec(overOneGoal));
                underOne.setText("Under 1.5   "+probTodec(oneGoal));

                overTwo.setText("Over 2.5   "+probTodec(overTwoGoals));
                underTwo.setText("Under 2.5   "+probTodec(twoGoals));

                overThree.setText("Over 3.5   "+probTodec(overThreeGoals));
                underThree.setText("Under 3.5   "+probTodec(threeGoals));

                // homeprob, drawprob and awayprob are left as sums of percent-times-percent
                // products, so they are divided by 100 here. Home sums the 45 pairs with home
                // goals above away goals within 0 to 9, draw sums the 10 equal pairs, and away
                // sums the 45 mirrored pairs.
                home.setText("1   "+probTodec(homeprob/100));
                draw.setText("X   "+probTodec(drawprob/100));
                away.setText("2   "+probTodec(awayprob/100));

                // The local gg and ng doubles shadow the EditText fields, so this. is needed to
                // reach the widgets. ng sums the 19 pairs in which at least one side scores 0, and
                // gg is 100 minus that.
                this.gg.setText("GG   "+probTodec(gg));
                this.ng.setText("NG   "+probTodec(ng));

                // A scoreline's odds are written only when they are below 999.999. Example: 0.05%
                // gives 2000.00, and the field is skipped: every scoreline is emptied first, so a
                // skipped one shows no odds from an earlier calculation. This parse relies on
                // probTodec formatting with Locale.US and a dot separator.
                for (EditText scoreline : new EditText[]{one_zero, zero_zero, zero_one, two_zero, one_one, zero_two, two_one, two_two, one_two, three_zero,
                        three_three, zero_three, three_one, four_four, one_three, three_two, two_three, four_zero, zero_four, four_one, one_four, four_two,
                        two_four, four_three, three_four, five_zero, zero_five, five_one, one_five, five_two, two_five, five_three, three_five, five_four, four_five})
                    scoreline.setText("");
                // A scoreline's chance is the product of the two sides' percentages divided by
                // 100. With both means at 1, the 1-0 scoreline is 36.79 × 36.79 / 100 ≈ 13.53%,
                // which shows as "1-0   7.39".
                if(Double.parseDouble(probTodec(homeGoals[1]*awayGoals[0]/100)) < 999.999){
                    one_zero.setText("1-0   "+probTodec(homeGoals[1]*awayGoals[0]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[0]*awayGoals[0]/100)) < 999.999){
                    zero_zero.setText("0-0   "+probTodec(homeGoals[0]*awayGoals[0]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[0]*awayGoals[1]/100)) < 999.999){
                    zero_one.setText("0-1   "+probTodec(homeGoals[0]*awayGoals[1]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[2]*awayGoals[0]/100)) < 999.999){
                    two_zero.setText("2-0   "+probTodec(homeGoals[2]*awayGoals[0]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[1]*awayGoals[1]/100)) < 999.999){
                    one_one.setText("1-1   "+probTodec(homeGoals[1]*awayGoals[1]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[0]*awayGoals[2]/100)) < 999.999){
                    zero_two.setText("0-2   "+probTodec(homeGoals[0]*awayGoals[2]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[2]*awayGoals[1]/100)) < 999.999){
                    two_one.setText("2-1   "+probTodec(homeGoals[2]*awayGoals[1]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[2]*awayGoals[2]/100)) < 999.999){
                    two_two.setText("2-2   "+probTodec(homeGoals[2]*awayGoals[2]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[1]*awayGoals[2]/100)) < 999.999){
                    one_two.setText("1-2   "+probTodec(homeGoals[1]*awayGoals[2]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[3]*awayGoals[0]/100)) < 999.999){
                    three_zero.setText("3-0   "+probTodec(homeGoals[3]*awayGoals[0]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[3]*awayGoals[3]/100)) < 999.999){
                    three_three.setText("3-3   "+probTodec(homeGoals[3]*awayGoals[3]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[0]*awayGoals[3]/100)) < 999.999){
                    zero_three.setText("0-3   "+probTodec(homeGoals[0]*awayGoals[3]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[3]*awayGoals[1]/100)) < 999.999){
                    three_one.setText("3-1   "+probTodec(homeGoals[3]*awayGoals[1]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[4]*awayGoals[4]/100)) < 999.999){
                    four_four.setText("4-4   "+probTodec(homeGoals[4]*awayGoals[4]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[1]*awayGoals[3]/100)) < 999.999){
                    one_three.setText("1-3   "+probTodec(homeGoals[1]*awayGoals[3]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[3]*awayGoals[2]/100)) < 999.999){
                    three_two.setText("3-2   "+probTodec(homeGoals[3]*awayGoals[2]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[2]*awayGoals[3]/100)) < 999.999){
                    two_three.setText("2-3   "+probTodec(homeGoals[2]*awayGoals[3]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[4]*awayGoals[0]/100)) < 999.999){
                    four_zero.setText("4-0   "+probTodec(homeGoals[4]*awayGoals[0]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[0]*awayGoals[4]/100)) < 999.999){
                    zero_four.setText("0-4   "+probTodec(homeGoals[0]*awayGoals[4]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[4]*awayGoals[1]/100)) < 999.999){
                    four_one.setText("4-1   "+probTodec(homeGoals[4]*awayGoals[1]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[1]*awayGoals[4]/100)) < 999.999){
                    one_four.setText("1-4   "+probTodec(homeGoals[1]*awayGoals[4]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[4]*awayGoals[2]/100)) < 999.999){
                    four_two.setText("4-2   "+probTodec(homeGoals[4]*awayGoals[2]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[2]*awayGoals[4]/100)) < 999.999){
                    two_four.setText("2-4   "+probTodec(homeGoals[2]*awayGoals[4]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[4]*awayGoals[3]/100)) < 999.999){
                    four_three.setText("4-3   "+probTodec(homeGoals[4]*awayGoals[3]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[3]*awayGoals[4]/100)) < 999.999){
                    three_four.setText("3-4   "+probTodec(homeGoals[3]*awayGoals[4]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[5]*awayGoals[0]/100)) < 999.999){
                    five_zero.setText("5-0   "+probTodec(homeGoals[5]*awayGoals[0]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[0]*awayGoals[5]/100)) < 999.999){
                    zero_five.setText("0-5   "+probTodec(homeGoals[0]*awayGoals[5]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[5]*awayGoals[1]/100)) < 999.999){
                    five_one.setText("5-1   "+probTodec(homeGoals[5]*awayGoals[1]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[1]*awayGoals[5]/100)) < 999.999){
                    one_five.setText("1-5   "+probTodec(homeGoals[1]*awayGoals[5]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[5]*awayGoals[2]/100)) < 999.999){
                    five_two.setText("5-2   "+probTodec(homeGoals[5]*awayGoals[2]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[2]*awayGoals[5]/100)) < 999.999){
                    two_five.setText("2-5   "+probTodec(homeGoals[2]*awayGoals[5]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[5]*awayGoals[3]/100)) < 999.999){
                    five_three.setText("5-3   "+probTodec(homeGoals[5]*awayGoals[3]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[3]*awayGoals[5]/100)) < 999.999){
                    three_five.setText("3-5   "+probTodec(homeGoals[3]*awayGoals[5]/100));
                }
                // The high-scoring pairs are the ones most likely to pass the cutoff. With both
                // means at 1: 5-4 is 0.3066 × 1.533 / 100 ≈ 0.0047%, which would be odds near
                // 21281, so it stays empty; 5-0 is about 0.1128%, which gives 886.7 and is shown.
                if(Double.parseDouble(probTodec(homeGoals[5]*awayGoals[4]/100)) < 999.999){
                    five_four.setText("5-4   "+probTodec(homeGoals[5]*awayGoals[4]/100));
                }
                if(Double.parseDouble(probTodec(homeGoals[4]*awayGoals[5]/100)) < 999.999){
                    four_five.setText("4-5   "+probTodec(homeGoals[4]*awayGoals[5]/100));
                }

                // The keyboard is dismissed through the first input's window token, which works
                // whichever field has focus, since all share the fragment's window.
                if (getContext() != null) {
                    hideKeyboardFrom(getContext(), homeGoalAvg);
                }


            } else {
                // Reached when any of the six inputs is exactly empty; nothing is parsed and
                // earlier results stay on screen.
                Toast.makeText(getContext(), getResources().getString(R.string.fill_in_all_fields), Toast.LENGTH_SHORT).show();
                homeGoalAvg.requestFocus();
            }

        });

        // Empties all inputs and outputs, slides the result area out, returns focus to the first
        // input and then hides the keyboard that the focus request may raise.
        clearButton.setOnClickListener(view13 ->{
            homeGoalAvg.setText("");
            homeAllowedAvg.setText("");
            awayGoalAvg.setText("");
            awayAllowedAvg.setText("");

            homeLeague.setText("");
            awayLeague.setText("");

            home.setText("");
            draw.setText("");
            away.setText("");

            overOne.setText("");
            underOne.setText("");

            overTwo.setText("");
            underTwo.setText("");

            overThree.setText("");
            underThree.setText("");

            gg.setText("");
            ng.setText("");

            one_zero.setText("");
            zero_zero.setText("");
            zero_one.setText("");
            two_zero.setText("");
            one_one.setText("");
            zero_two.setText("");
            two_one.setText("");
            two_two.setText("");
            one_two.setText("");
            three_zero.setText("");
            three_three.setText("");
            zero_three.setText("");
            three_one.setText("");
            four_four.setText("");
            one_three.setText("");
            three_two.setText("");
            two_three.setText("");
            four_zero.setText("");
            zero_four.setText("");
            four_one.setText("");
            one_four.setText("");
            four_two.setText("");
            two_four.setText("");
            four_three.setText("");
            three_four.setText("");
            five_zero.setText("");
            zero_five.setText("");
            five_one.setText("");
            one_five.setText("");
            five_two.setText("");
            two_five.setText("");
            five_three.setText("");
            three_five.setText("");
            five_four.setText("");
            four_five.setText("");

            // The visibility changes first and the slide-out animation then plays on the now-gone
            // view.
            separator.setVisibility(View.GONE);
            separator.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));

            linearResult.setVisibility(View.GONE);
            linearResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));

            homeGoalAvg.requestFocus();

            if (getContext() != null) {
                hideKeyboardFrom(getContext(), homeGoalAvg);
            }
        });
        return view;
    }

    /**
     * Converts a percentage into decimal odds as 100 / prob, with two decimals. Example: 25% gives
     * "4.00" and 40.6% gives "2.46".
     */
    private String probTodec(Double prob) {

        // A percentage of 0 gives Infinity, which formats as "Infinity". The scoreline checks
        // parse that back to infinity, fail the 999.999 test and leave the field empty.
        double dec = 100 / prob;

        // Locale.US fixes the dot as the decimal separator, which keeps the text readable by
        // Double.parseDouble in the scoreline checks whatever the device's locale is.
        String answer = String.format(Locale.US, "%.2f", dec);
        return answer;

    }

    /**
     * Asks the input method service to hide the soft keyboard for the window that holds view. It
     * does nothing when the service is unavailable.
     */
    private static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Runs when a fragment transaction hides or shows this fragment; only hiding is handled. The
     * reset matches the clear button, without animations or refocusing, so the form is empty when
     * the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){

            homeGoalAvg.setText("");
            homeAllowedAvg.setText("");
            awayGoalAvg.setText("");
            awayAllowedAvg.setText("");

            homeLeague.setText("");
            awayLeague.setText("");

            home.setText("");
            draw.setText("");
            away.setText("");

            overOne.setText("");
            underOne.setText("");

            overTwo.setText("");
            underTwo.setText("");

            overThree.setText("");
            underThree.setText("");

            gg.setText("");
            ng.setText("");

            one_zero.setText("");
            zero_zero.setText("");
            zero_one.setText("");
            two_zero.setText("");
            one_one.setText("");
            zero_two.setText("");
            two_one.setText("");
            two_two.setText("");
            one_two.setText("");
            three_zero.setText("");
            three_three.setText("");
            zero_three.setText("");
            three_one.setText("");
            four_four.setText("");
            one_three.setText("");
            three_two.setText("");
            two_three.setText("");
            four_zero.setText("");
            zero_four.setText("");
            four_one.setText("");
            one_four.setText("");
            four_two.setText("");
            two_four.setText("");
            four_three.setText("");
            three_four.setText("");
            five_zero.setText("");
            zero_five.setText("");
            five_one.setText("");
            one_five.setText("");
            five_two.setText("");
            two_five.setText("");
            five_three.setText("");
            three_five.setText("");
            five_four.setText("");
            four_five.setText("");

            separator.setVisibility(View.GONE);

            linearResult.setVisibility(View.GONE);

            // getView() may give null here, in which case hiding the keyboard throws. Any
            // exception is logged and does not stop the fragment from being hidden.
            try{
                if (getContext() != null) {
                    hideKeyboardFrom(getContext(), getView());
                }
            }catch(Exception ex){
                Log.i("HIDING_KEYBOARD", ex.toString());
            }

        }
    }

    @Override
    public void onDestroyView() {
        // The banner is released before the view hierarchy is torn down. The null check covers the
        // no-ads layout, where adViewUp is never assigned.
        if (adViewUp != null) {
            adViewUp.destroy();
        }
        super.onDestroyView();
    }

}
