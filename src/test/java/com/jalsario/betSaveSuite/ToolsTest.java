/*
 * Robolectric tests that start MainActivity for a signed-up user, open the Tools tab from the
 * bottom menu and drive each calculator through its real views. They check the text, hints, toasts
 * and visibility that the calculators produce. Each test begins with startOnTools or
 * openCalculator. These store the currency preference before the activity starts, tap the menu
 * entry and let the looper run. The shared activity field is set there and read by every helper,
 * so one of them must run before any other helper. The type and keys helpers assert that a field
 * is shown before editing it, so a hidden field fails the test instead of being filled silently.
 */
package com.jalsario.betSaveSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The Tools tab and its six calculators, driven from the bottom menu of MainActivity for a
 * signed-in user: the inputs are typed into the real views and the results read from the screen.
 * Ads are on (the app's default), so each tap first tries the interstitial, which never loads here.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Assigned by startOnTools in each test and null until then; every helper below dereferences
     * it.
     */
    private MainActivity activity;

    /**
     * Runs before every test, so each MainActivity starts for a verified, signed-up user whose
     * menu offers the Tools tab.
     */
    @Before
    public void signIn() {
        TestApp.signUpVerified();
    }

    // ---------------------------------------------------------------- Tools menu

    @Test
    public void toolsListsTheTrackerAndSixCalculatorsEachOpensWithItsTitleAndBackReturns() {
        // The currency does not matter here: only titles, fragment tags and visibility are
        // checked.
        startOnTools("");
        // The entries, tags and titles arrays are parallel: index i pairs a menu entry with the
        // fragment tag it opens and the title the action bar then shows. A new calculator must be
        // added to all three at the same position.
        int[] entries = {R.id.tools_odds_converter, R.id.tools_multiples, R.id.tools_rake_calc,
                R.id.tools_sure_bet_calc, R.id.tools_kelly, R.id.tools_poisson};
        String[] tags = {"ODDS_FRAGMENT", "TRIXIE_FRAGMENT", "RAKE_FRAGMENT", "SURE_BET_FRAGMENT",
                "KELLY_FRAGMENT", "POISSON_FRAGMENT"};
        int[] titles = {R.string.odds_calculator, R.string.trixie_bet_calc, R.string.rake_calculator,
                R.string.sure_bet_calculator, R.string.kelly_criterion, R.string.poisson_distribution};
        // Ads are on: each tap tries the interstitial first, which never loads here.
        assertTrue(activity.isDisplayAds());
        // The tracker entry is checked apart from the loop because it opens MAIN_FRAGMENT with its
        // own toolbar rather than a calculator.
        assertEquals(activity.getString(R.string.bet_keeper), label(R.id.tools_bet_tracker));
        for (int i = 0; i < entries.length; i++) {
            assertEquals(activity.getString(titles[i]), label(entries[i]));
            activity.findViewById(entries[i]).performClick();
            // Idling lets the queued fragment transaction and the interstitial attempt run before
            // visibility is asserted.
            TestApp.idleFor(500);
            assertTrue(tags[i], fragment(tags[i]).isVisible());
            assertFalse(fragment("TOOLS_FRAGMENT").isVisible());
            assertEquals(activity.getString(titles[i]), text(R.id.tvActionBarTitle));

            activity.onBackPressed();
            TestApp.idleFor(500);
            assertTrue(fragment("TOOLS_FRAGMENT").isVisible());
            // A null lookup shows back removed the calculator from the fragment manager rather
            // than only hiding it, so the next pass starts from a clean Tools screen.
            assertEquals(null, fragment(tags[i]));
        }

        // The tracker replaces Tools with MAIN_FRAGMENT, and back must return to Tools as it does
        // for the calculators.
        activity.findViewById(R.id.tools_bet_tracker).performClick();
        TestApp.idleFor(500);
        assertTrue(fragment("MAIN_FRAGMENT").isVisible());
        assertEquals(activity.getString(R.string.bet_keeper), text(R.id.tvBetsToolbarTitle));
        activity.onBackPressed();
        TestApp.idleFor(500);
        assertTrue(fragment("TOOLS_FRAGMENT").isVisible());
    }

    @Test
    public void withAdsOffEachCalculatorOpensItsNoAdsLayout() {
        // The ad setting the app stored in an earlier session (a paid ad removal).
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .edit().putBoolean("DISPLAY_ADMOB_ADS", false).apply();
        // The preference is written before the activity starts, and isDisplayAds then confirms the
        // activity picked it up.
        startOnTools("");
        assertFalse(activity.isDisplayAds());
        int[] entries = {R.id.tools_odds_converter, R.id.tools_multiples, R.id.tools_rake_calc,
                R.id.tools_sure_bet_calc, R.id.tools_kelly, R.id.tools_poisson};
        // Parallel to entries: for each calculator, the first input proves the layout inflated.
        // The banner id must be absent, because findViewById returns null for ids that are not in
        // the inflated layout. That absence is what tells the no-ads layout from the ads one.
        int[] firstInputs = {R.id.txtDecimalToPos, R.id.multiple2Cost, R.id.txtOdds1,
                R.id.txtBetAmount, R.id.txtCapital, R.id.txtHomeLeague};
        int[] banners = {R.id.adViewCalc, R.id.adViewMultiples, R.id.adViewRake, R.id.adViewSureBet,
                R.id.adViewKelly, R.id.adViewPoissonUp};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            TestApp.idleFor(500);
            assertTrue(activity.findViewById(firstInputs[i]).isShown());
            assertEquals(null, activity.findViewById(banners[i]));
            activity.onBackPressed();
            TestApp.idleFor(500);
        }
        // The Tools screen itself must also come without its banner view.
        assertEquals(null, activity.findViewById(R.id.adViewTools));
    }

    // ---------------------------------------------------------------- Odds converter

    @Test
    public void oddsConverterTurnsEachOddsFormIntoProbabilityAndBack() {
        // Each row computes its result as the text changes, so no button is pressed in the odds
        // converter.
        openCalculator("", R.id.tools_odds_converter);
        // Decimal 2.50: 1 / 2.50 * 100 = 40.00 %.
        type(R.id.txtDecimalToPos, "2.50");
        assertEquals("40.00%", text(R.id.txtPosToDecimal));
        // Fractional 3/2: 3/2 + 1 = 2.50 decimal, so 40.00 %.
        type(R.id.txtFractionToPos, "3/2");
        assertEquals("40.00%", text(R.id.txtPosToFraction));
        // Moneyline +150: 100 / (150 + 100) = 40.00 %; -150: 150 / (150 + 100) = 60.00 %.
        type(R.id.txtAmericanToPos, "+150");
        assertEquals("40.00%", text(R.id.txtPosToAmerican));
        type(R.id.txtAmericanToPos, "-150");
        assertEquals("60.00%", text(R.id.txtPosToAmerican));

        // Back: the toggles make the probability the input (it keeps a "%" suffix).
        activity.findViewById(R.id.imgToggleDec).performClick();
        // The same kind of toggle is applied to all three rows, so each row below converts from a
        // probability.
        activity.findViewById(R.id.imgToggleFraction).performClick();
        activity.findViewById(R.id.imgToggleAmericanPos).performClick();
        assertEquals(activity.getString(R.string.probability), ((EditText) activity.findViewById(R.id.txtDecimalToPos)).getHint().toString());
        // 40 %: 100 / 40 = 2.50 decimal.
        type(R.id.txtDecimalToPos, "40");
        // Reading back the field shows the suffix was added to the typed "40", so text() of a
        // probability field always includes it.
        assertEquals("40%", text(R.id.txtDecimalToPos));
        assertEquals("2.50", text(R.id.txtPosToDecimal));
        // 40 %: 100 / 40 - 1 = 1.5 = 3/2.
        type(R.id.txtFractionToPos, "40");
        // The fraction result is reduced, with 1.5 shown as 3/2 rather than 15/10 or 1.5.
        assertEquals("3/2", text(R.id.txtPosToFraction));
        // 40 % (at most 50): (100 - 40) / 40 * 100 = 150.00; 80 %: -(80 / 20 * 100) = -400.00.
        type(R.id.txtAmericanToPos, "40");
        assertEquals("150.00", text(R.id.txtPosToAmerican));
        type(R.id.txtAmericanToPos, "80");
        assertEquals("-400.00", text(R.id.txtPosToAmerican));
    }

    @Test
    public void oddsConverterClearsZeroAndLoneSeparatorsAndResetsProbabilityAbove100() {
        openCalculator("", R.id.tools_odds_converter);
        // A lone zero is removed as it is typed, leaving the field empty rather than holding a
        // value with no valid odds.
        type(R.id.txtDecimalToPos, "0");
        assertEquals("", text(R.id.txtDecimalToPos));
        type(R.id.txtDecimalToPos, ".");
        assertEquals("", text(R.id.txtDecimalToPos));
        // Clearing the input also clears the result field of the row, so no stale percentage stays
        // on screen.
        assertEquals("", text(R.id.txtPosToDecimal));
        // The fraction row rejects its own separator "/" and a zero in the same way as the decimal
        // row.
        type(R.id.txtFractionToPos, "/");
        assertEquals("", text(R.id.txtFractionToPos));
        type(R.id.txtFractionToPos, "0");
        assertEquals("", text(R.id.txtFractionToPos));

        // A probability above 100 is reset to 100 %: decimal 100 / 100 = 1.00.
        activity.findViewById(R.id.imgToggleDec).performClick();
        // keys inserts one character at a time at the cursor, so the field's handling runs after
        // each key. The third key makes 150, which is above 100 and gets reset.
        keys(R.id.txtDecimalToPos, "150");
        assertEquals("100%", text(R.id.txtDecimalToPos));
        assertEquals("1.00", text(R.id.txtPosToDecimal));
        // A lone "." in a probability row is cleared, with no "%" left behind.
        type(R.id.txtDecimalToPos, ".");
        assertEquals("", text(R.id.txtDecimalToPos));
        activity.findViewById(R.id.imgToggleFraction).performClick();
        type(R.id.txtFractionToPos, ".");
        assertEquals("", text(R.id.txtFractionToPos));
        // A toggle empties both fields of its row.
        activity.findViewById(R.id.imgToggleDec).performClick();
        assertEquals("", text(R.id.txtDecimalToPos));
        assertEquals("", text(R.id.txtPosToDecimal));
        // A second toggle returns the row to decimal-odds input, seen by its hint.
        assertEquals(activity.getString(R.string.decimal_odds), ((EditText) activity.findViewById(R.id.txtDecimalToPos)).getHint().toString());
    }

    // ---------------------------------------------------------------- Trixie

    @Test
    public void trixieGivesTotalReturnAndCostForWonLostAndVoidSelections() {
        // The euro sign is stored as the currency, so stakes and results read back with a trailing
        // "€".
        openCalculator("€", R.id.tools_multiples);
        type(R.id.multiple2Cost, "1");
        type(R.id.multiple3Cost, "2");
        // The stake field appends the currency as typed: "1" reads back as "1€".
        assertEquals("1€", text(R.id.multiple2Cost));
        type(R.id.event1Odds, "2");
        type(R.id.event2Odds, "3");
        type(R.id.event3Odds, "4");
        // Third selection void (odds 1): doubles 2*3 + 2*1 + 3*1 = 11 at 1€, treble 2*3*1 = 6 at
        // 2€ = 12, return 23.00€; cost 3 doubles * 1€ + treble 2€ = 5.00€.
        outcome(R.id.event3Spinner, 2);
        activity.findViewById(R.id.btnMultiples).performClick();
        // The profit view stays hidden until a calculation succeeds, which the next test checks
        // for a failed one.
        assertTrue(activity.findViewById(R.id.multiplesProfit).isShown());
        assertEquals("23.00€", text(R.id.multiplesProfit));
        assertEquals(costLabel("5.00€"), text(R.id.tvMultiples));

        // Second selection lost, third void: only the double 2*1 pays, 2.00€.
        outcome(R.id.event2Spinner, 1);
        activity.findViewById(R.id.btnMultiples).performClick();
        assertEquals("2.00€", text(R.id.multiplesProfit));
    }

    @Test
    public void trixieNeedsBothStakesAndPaysNothingWithTwoLosers() {
        openCalculator("€", R.id.tools_multiples);
        type(R.id.multiple2Cost, "1");
        type(R.id.event1Odds, "2");
        type(R.id.event2Odds, "3");
        type(R.id.event3Odds, "4");
        // With the treble stake empty the calculation stops at the required-fields toast and the
        // profit view stays hidden.
        activity.findViewById(R.id.btnMultiples).performClick();
        assertEquals(activity.getString(R.string.fill_in_all_req_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.multiplesProfit).isShown());

        // Odds of exactly "0" are cleared as typed.
        type(R.id.event3Odds, "0");
        assertEquals("", text(R.id.event3Odds));

        // All won: cost 3 doubles * 1€ + treble 2€ = 5.00€.
        type(R.id.multiple3Cost, "2");
        type(R.id.event3Odds, "4");
        activity.findViewById(R.id.btnMultiples).performClick();
        assertEquals(costLabel("5.00€"), text(R.id.tvMultiples));

        // Two losers: no double or treble survives; the cost is still 3 * 1.50€ + 2€ = 6.50€.
        type(R.id.multiple2Cost, "1.50");
        outcome(R.id.event1Spinner, 1);
        outcome(R.id.event2Spinner, 1);
        activity.findViewById(R.id.btnMultiples).performClick();
        // Zero is shown as "0€" without two decimals, unlike the other amounts.
        assertEquals("0€", text(R.id.multiplesProfit));
        assertEquals(costLabel("6.50€"), text(R.id.tvMultiples));
    }

    // ---------------------------------------------------------------- Rake

    @Test
    public void rakeGivesTheBookmakerMarginForTwoAndThreeOutcomes() {
        openCalculator("", R.id.tools_rake_calc);
        // In the default two-outcome mode the middle field is hidden, so a two-way market uses
        // txtOdds1 and txtOdds3.
        assertFalse(activity.findViewById(R.id.txtOdds2).isShown());
        // 1/1.90 + 1/1.90 = 1.0526; margin 5.26 %.
        type(R.id.txtOdds1, "1.90");
        type(R.id.txtOdds3, "1.90");
        // The margin is the sum of the inverse odds minus 1, as a percentage.
        activity.findViewById(R.id.btnRake).performClick();
        assertTrue(activity.findViewById(R.id.txtRake).isShown());
        assertEquals("5.26%", text(R.id.txtRake));

        // Choosing three outcomes reveals txtOdds2 for the draw price.
        activity.findViewById(R.id.radioButtonRake3).performClick();
        assertTrue(activity.findViewById(R.id.txtOdds2).isShown());
        // 1/2.50 + 1/3.20 + 1/2.80 = 0.4 + 0.3125 + 0.3571 = 1.0696; margin 6.96 %.
        type(R.id.txtOdds1, "2.50");
        type(R.id.txtOdds2, "3.20");
        type(R.id.txtOdds3, "2.80");
        activity.findViewById(R.id.btnRake).performClick();
        assertEquals("6.96%", text(R.id.txtRake));
    }

    @Test
    public void rakeAsksForEveryFieldAndRejectsMalformedOdds() {
        openCalculator("", R.id.tools_rake_calc);
        type(R.id.txtOdds1, "1.90");
        // txtOdds3 is still empty, so the fields check fails before any computation.
        activity.findViewById(R.id.btnRake).performClick();
        assertEquals(activity.getString(R.string.fill_in_all_fields), ShadowToast.getTextOfLatestToast());

        // In three-outcome mode the empty middle field counts as missing as well.
        activity.findViewById(R.id.radioButtonRake3).performClick();
        type(R.id.txtOdds1, "2.50");
        type(R.id.txtOdds3, "2.80");
        activity.findViewById(R.id.btnRake).performClick();
        assertEquals(activity.getString(R.string.fill_in_all_fields), ShadowToast.getTextOfLatestToast());

        // "3.2.0" is not empty, so it passes the fields check but cannot be parsed as a number.
        // That gives the generic error toast instead of the fill-in one.
        type(R.id.txtOdds2, "3.2.0");
        activity.findViewById(R.id.btnRake).performClick();
        assertEquals(activity.getString(R.string.error_occurred_try_again), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- Sure bet

    @Test
    public void sureBetGivesProfitAndStakePerOutcome() {
        openCalculator("€", R.id.tools_sure_bet_calc);
        type(R.id.txtBetAmount, "100");
        // The stake field shows the currency suffix, just like the Trixie stake.
        assertEquals("100€", text(R.id.txtBetAmount));
        // 1 / (1/2.10 + 1/2.10) = 1.05: profit 105 - 100 = 5.00€ (5.00 %), 105 / 2.10 = 50.00€ each.
        type(R.id.txtOdds1, "2.10");
        type(R.id.txtOdds3, "2.10");
        activity.findViewById(R.id.btnSure).performClick();
        // The results and the toast are only read after a longer idle, so they appear after queued
        // work rather than within the click.
        TestApp.idleFor(1000);
        assertEquals(activity.getString(R.string.sure_bet_detected), ShadowToast.getTextOfLatestToast());
        assertEquals("5.00€ (5.00%)", text(R.id.txtSureProfit));
        // Stakes per outcome are the stake times the sure-bet factor, divided by each price.
        assertTrue(activity.findViewById(R.id.txtBet1).isShown());
        assertEquals("50.00€", text(R.id.txtBet1));
        assertEquals("50.00€", text(R.id.txtBet3));

        // Switching to three outcomes keeps the 100€ stake, so only the three prices are typed.
        activity.findViewById(R.id.radioButtonSure3).performClick();
        // 1/3 + 1/4 + 1/4.5 = 0.80556, sure = 1.24138: profit 24.14€ (24.14 %);
        // stakes 124.138 / 3 = 41.38€, / 4 = 31.03€, / 4.5 = 27.59€.
        type(R.id.txtOdds1, "3");
        type(R.id.txtOdds2, "4");
        type(R.id.txtOdds3, "4.5");
        activity.findViewById(R.id.btnSure).performClick();
        TestApp.idleFor(1000);
        assertEquals("24.14€ (24.14%)", text(R.id.txtSureProfit));
        assertEquals("41.38€", text(R.id.txtBet1));
        assertEquals("31.03€", text(R.id.txtBet2));
        assertEquals("27.59€", text(R.id.txtBet3));
    }

    @Test
    public void sureBetSaysWhenOddsAreNoSureBetOrAFieldIsEmpty() {
        openCalculator("€", R.id.tools_sure_bet_calc);
        type(R.id.txtBetAmount, "100");
        type(R.id.txtOdds1, "1.80");
        activity.findViewById(R.id.btnSure).performClick();
        // txtOdds3 is empty, so the check stops before the odds are compared.
        assertEquals(activity.getString(R.string.fill_in_all_fields), ShadowToast.getTextOfLatestToast());

        // 1 / (1/1.80 + 1/1.80) = 0.90, not above 1.
        type(R.id.txtOdds3, "1.80");
        activity.findViewById(R.id.btnSure).performClick();
        TestApp.idleFor(1000);
        assertEquals(activity.getString(R.string.not_a_sure_bet), ShadowToast.getTextOfLatestToast());
        // When the factor is not above 1, neither the profit nor any stake is shown.
        assertFalse(activity.findViewById(R.id.txtSureProfit).isShown());
        assertFalse(activity.findViewById(R.id.txtBet1).isShown());
    }

    // ---------------------------------------------------------------- Kelly

    @Test
    public void kellyGivesStakeAndProfitForFullHalfAndQuarterKelly() {
        openCalculator("€", R.id.tools_kelly);
        type(R.id.txtCapital, "1000");
        type(R.id.txtUserProb, "50");
        // The user's probability field shows a "%" suffix, like the odds converter's probability
        // rows.
        assertEquals("50%", text(R.id.txtUserProb));
        type(R.id.txtBookerProb, "2.5");
        // edge = 2.5 * 0.50 - 1 = 0.25; kelly = 0.25 / 1.5 = 16.667 %: stake 166.67€,
        // profit 166.67 * 1.5 = 250.00€.
        activity.findViewById(R.id.btnKelly).performClick();
        // Stake and profit appear only after the button press; the radio buttons below then
        // recalculate on their own.
        assertTrue(activity.findViewById(R.id.txtOptimumBet).isShown());
        assertEquals("166.67€", text(R.id.txtOptimumBet));
        assertEquals("250.00€", text(R.id.txtKellyProfit));
        // Changing the fraction recalculates: half 83.33€ / 125.00€, quarter 41.67€ / 62.50€.
        activity.findViewById(R.id.radioHalfKelly).performClick();
        assertEquals("83.33€", text(R.id.txtOptimumBet));
        assertEquals("125.00€", text(R.id.txtKellyProfit));
        activity.findViewById(R.id.radioQuarterKelly).performClick();
        assertEquals("41.67€", text(R.id.txtOptimumBet));
        assertEquals("62.50€", text(R.id.txtKellyProfit));
    }

    @Test
    public void kellyFindsNoValueCapsProbabilityAndAsksForEveryField() {
        openCalculator("€", R.id.tools_kelly);
        type(R.id.txtCapital, "1000");
        type(R.id.txtBookerProb, "2.5");
        activity.findViewById(R.id.btnKelly).performClick();
        // The probability field is still empty, so the fields check fails.
        assertEquals(activity.getString(R.string.fill_in_all_fields), ShadowToast.getTextOfLatestToast());

        // keys is used so the cap applies while typing: 150 becomes 100%.
        keys(R.id.txtUserProb, "150");
        assertEquals("100%", text(R.id.txtUserProb));

        // edge = 2.5 * 0.30 - 1 = -0.25: no value.
        type(R.id.txtUserProb, "30");
        activity.findViewById(R.id.btnKelly).performClick();
        assertEquals(activity.getString(R.string.no_value_on_these_odds), ShadowToast.getTextOfLatestToast());
        // With no value, both result fields are emptied rather than given a zero or a negative
        // stake.
        assertEquals("", text(R.id.txtOptimumBet));
        assertEquals("", text(R.id.txtKellyProfit));

        // Odds of .5 (the 1 of 1.5 deleted): edge = 0.5 * 0.30 - 1 = -0.85, over a negative
        // divisor 0.5 - 1: still no value, not a stake of 170% of the capital.
        type(R.id.txtBookerProb, ".5");
        activity.findViewById(R.id.btnKelly).performClick();
        assertEquals("", text(R.id.txtOptimumBet));
        assertEquals("", text(R.id.txtKellyProfit));
    }

    // ---------------------------------------------------------------- Poisson

    @Test
    public void poissonGivesMatchOddsFromTheSixAverages() {
        openCalculator("", R.id.tools_poisson);
        // League 1.0 / 1.0, every team average 2.0: both means 2.0 * 2.0 / 1.0 = 4.0.
        // 5-4: e^-8 * 4^5/5! * 4^4/4! = 0.030535, odds 32.75.
        for (int field : new int[]{R.id.txtHomeLeague, R.id.txtAwayLeague}) type(field, "1.0");
        for (int field : new int[]{R.id.txtHomeGoal, R.id.txtHomeDef, R.id.txtAwayGoal, R.id.txtAwayDef}) type(field, "2.0");
        activity.findViewById(R.id.btnCalc).performClick();
        // Each score cell reads the score, three spaces, then the fair odds to two decimals.
        assertEquals("5-4   32.75", text(R.id.txt5_4));

        // League 1.5 home / 1.0 away; home scores 1.5 and concedes 1.0, away scores 1.0 and
        // concedes 1.5: home goals ~ Poisson(1.5/1.5 * 1.5/1.5 * 1.5 = 1.5), away goals ~
        // Poisson(1.0/1.0 * 1.0/1.0 * 1.0 = 1.0); total ~ Poisson(2.5).
        type(R.id.txtHomeLeague, "1.5");
        type(R.id.txtAwayLeague, "1.0");
        type(R.id.txtHomeGoal, "1.5");
        type(R.id.txtHomeDef, "1.0");
        type(R.id.txtAwayGoal, "1.0");
        type(R.id.txtAwayDef, "1.5");
        activity.findViewById(R.id.btnCalc).performClick();
        // The draw cell is shown only after a calculation succeeds, which the next test relies on.
        assertTrue(activity.findViewById(R.id.txtDrawProb).isShown());
        // 0-0: e^-2.5 = 0.082085, odds 12.18. 1-0: 1.5 * e^-2.5 = 0.123128, odds 8.12.
        assertEquals("0-0   12.18", text(R.id.txt0_0));
        assertEquals("1-0   8.12", text(R.id.txt1_0));
        // 5-4: 0.0141 * 0.0153 % = 0.0216 %, odds 4620 >= 999.999: not shown, and the 32.75 above is gone.
        assertEquals("", text(R.id.txt5_4));
        // Under 1.5: e^-2.5 (1 + 2.5) = 0.28730 -> 3.48; over 1/0.71270 -> 1.40.
        assertEquals("Under 1.5   3.48", text(R.id.txtUnderOne));
        assertEquals("Over 1.5   1.40", text(R.id.txtOverOne));
        // Under 2.5: e^-2.5 (1 + 2.5 + 3.125) = 0.54381 -> 1.84; over 1/0.45619 -> 2.19.
        assertEquals("Under 2.5   1.84", text(R.id.txtUnderTwo));
        assertEquals("Over 2.5   2.19", text(R.id.txtOverTwo));
        // Under 3.5: 0.082085 * (6.625 + 2.6042) = 0.75758 -> 1.32.
        assertEquals("Under 3.5   1.32", text(R.id.txtUnderThree));
        // Draw: e^-2.5 * sum 1.5^k / k!^2 = 0.082085 * 3.16559 = 0.25985 -> 3.85.
        assertEquals("X   3.85", text(R.id.txtDrawProb));
        // Home win: 0.48794 -> 2.05 (sum over home > away, goals 0..9).
        assertEquals("1   2.05", text(R.id.txtHomeProb));
        // No goal for one side: e^-1.5 + e^-1 - e^-2.5 = 0.50892 -> NG 1.96, GG 1/0.49108 -> 2.04.
        assertEquals("NG   1.96", text(R.id.txtNg));
        assertEquals("GG   2.04", text(R.id.txtGg));
    }

    @Test
    public void poissonAsksForEveryAverageAndRejectsZeroes() {
        openCalculator("", R.id.tools_poisson);
        // fields and messages are parallel: a zero in fields[i] must give the toast messages[i].
        int[] fields = {R.id.txtHomeLeague, R.id.txtAwayLeague, R.id.txtHomeGoal, R.id.txtHomeDef,
                R.id.txtAwayGoal, R.id.txtAwayDef};
        int[] messages = {R.string.league_home_zero, R.string.league_away_zero, R.string.home_attack_zero,
                R.string.home_def_zero, R.string.away_attack_Zero, R.string.away_def_zero};
        for (int field : fields) type(field, "1.2");
        // An empty away-defence field is reported with the generic fill-in toast, not a zero
        // message.
        type(R.id.txtAwayDef, "");
        activity.findViewById(R.id.btnCalc).performClick();
        assertEquals(activity.getString(R.string.fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        // A lone "." is also treated as missing rather than as zero.
        type(R.id.txtAwayDef, ".");
        activity.findViewById(R.id.btnCalc).performClick();
        assertEquals(activity.getString(R.string.fill_in_all_fields), ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < fields.length; i++) {
            // Every round resets all six fields to 1.2, so exactly one field is zero and the toast
            // can only come from that field.
            for (int field : fields) type(field, "1.2");
            type(fields[i], "0");
            activity.findViewById(R.id.btnCalc).performClick();
            assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            // No calculation succeeds anywhere in this test, so the draw cell must stay hidden
            // after each rejected input.
            assertFalse(activity.findViewById(R.id.txtDrawProb).isShown());
        }
    }

    // ---------------------------------------------------------------- steps

    /** Starts MainActivity for the signed-in user (currency as chosen in Settings) and taps Tools. */
    private void startOnTools(String currency) {
        // Written before startMain, so the value is stored when MainActivity and the calculators
        // start; apply() updates the in-memory preferences at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("CURRENCY", Context.MODE_PRIVATE)
                .edit().putString("CUR", currency).apply();
        activity = TestApp.startMain().get();
        // Tapping the Tools menu item swaps in TOOLS_FRAGMENT, and idling lets that transaction
        // finish before it is asserted.
        activity.findViewById(R.id.menu_tools).performClick();
        TestApp.idleFor(500);
        assertTrue(fragment("TOOLS_FRAGMENT").isVisible());
    }

    /**
     * Starts on Tools with the given currency, then opens one calculator by its menu entry id.
     */
    private void openCalculator(String currency, int entry) {
        startOnTools(currency);
        activity.findViewById(entry).performClick();
        TestApp.idleFor(500);
    }

    private Fragment fragment(String tag) {
        // Returns null when no fragment with the tag is added, which the back checks rely on.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void type(int id, String value) {
        EditText field = activity.findViewById(id);
        assertTrue(field.isShown());
        // setText replaces the whole content in one edit, unlike keys, so a suffix already in the
        // field is overwritten.
        field.setText(value);
    }

    /** Types key by key at the cursor, as the keyboard does (the "%" suffix stays after it). */
    private void keys(int id, String value) {
        EditText field = activity.findViewById(id);
        assertTrue(field.isShown());
        for (char c : value.toCharArray()) {
            // Inserting at the selection start keeps any text after the cursor, such as the "%"
            // suffix, behind the new character.
            field.getText().insert(field.getSelectionStart(), String.valueOf(c));
        }
    }

    private void outcome(int spinnerId, int position) {
        Spinner spinner = activity.findViewById(spinnerId);
        // The idle that follows lets the spinner deliver its selection before the next calculation
        // reads it.
        spinner.setSelection(position);
        TestApp.idle();
    }

    /** The name shown on a Tools entry. */
    private String label(int entryId) {
        ViewGroup entry = activity.findViewById(entryId);
        assertTrue(entry.isShown());
        // The entry's first child must be a TextView, or the cast fails the test.
        return ((TextView) entry.getChildAt(0)).getText().toString();
    }

    private String costLabel(String cost) {
        // Built from the two string resources, so the expected line follows the app's own wording,
        // in the form "stake (total cost amount)".
        return activity.getString(R.string.stake_per_bet) + " (" + activity.getString(R.string.total_cost) + " " + cost + ")";
    }

    private String text(int id) {
        // Works for EditText fields too, since EditText extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
