/*
 * Summarises the bet list held by an activity-scoped SharedViewModel. Every emission resets the
 * running totals, rebuilds a bar chart of each bet's win/loss, and writes total stake, winnings,
 * net result, ROI, yield and the average selections and odds into text fields with
 * MainActivity.currency appended. A TextWatcher on the win/loss field colors its card by the sign
 * in the text and loads a GIF chosen by totalWinLoss, which the observer sets before writing that
 * text. setMenuVisibility then shows the GIF briefly if animations are enabled. updateCurrency
 * swaps the symbol at the end of three fields.
 */
package com.jalsario.betSaveSuite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class TotalsFragment extends Fragment {

    // Models
    private ArrayList<BarEntry> barBets;
    /**
     * Holds the latest list from the view model; it is replaced, not appended to, on each
     * emission.
     */
    private ArrayList<Bet> totalBets;
    // EDITTEXTS
    private EditText amount;
    private EditText winnings;
    private EditText winLoss;
    private EditText roi;
    private EditText yield;
    private EditText selections;
    private EditText oddsAvg;
    // CardViews
    private CardView cardBarChart;
    private CardView cardWinLoss;
    // VAR
    private double totalAmount = 0;
    private double totalWinnings = 0;
    private double totalWinLoss;
    private double totalRoi;
    private double totalYield;
    private double totalOdds;
    private int totalSelections;
    // Chart
    private BarChart barChart;
    // GIF
    private GifImageView splashGif;
    /**
     * Keeps the last decoded GIF; it is not cleared when the result becomes zero, so the previous
     * drawable stays in place.
     */
    private GifDrawable gif;
    // ProgressBar
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_totals, container, false);

        // Initialize views
        amount = itemView.findViewById(R.id.txtAmount);
        winnings = itemView.findViewById(R.id.txtWinnings);
        winLoss = itemView.findViewById(R.id.txtWinLoss);
        roi = itemView.findViewById(R.id.txtRoi);
        selections = itemView.findViewById(R.id.txtTotalSelections);
        oddsAvg = itemView.findViewById(R.id.txtTotalOdds);
        cardBarChart = itemView.findViewById(R.id.cardBarChart);
        barChart = itemView.findViewById(R.id.barChart);
        yield = itemView.findViewById(R.id.txtYield);
        cardWinLoss = itemView.findViewById(R.id.cardWinLoss);
        splashGif = itemView.findViewById(R.id.gifSplashImage);
        progressBar = itemView.findViewById(R.id.progressTotals);

        // WinLoss listener
        winLoss.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hide ProgressBar
                if (getActivity() != null && progressBar != null) progressBar.setVisibility(View.GONE);

                // Change color of the Card
                if (getActivity() != null) {
                    // The sign comes from the text itself: the observer writes a leading "+" only
                    // for a positive result and a negative number is formatted with "-", so for
                    // example -12.50 gives red, +30.00 green and 0.00 blue.
                    if (StringUtils.containsIgnoreCase(winLoss.getText().toString(), "-"))
                        cardWinLoss.setCardBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.red));
                    else if (StringUtils.containsIgnoreCase(winLoss.getText().toString(), "+"))
                        cardWinLoss.setCardBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.green));
                    else
                        cardWinLoss.setCardBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.blue));
                }

                // Show GIF according to WIn/Loss
                try {
                    Log.i("WIN/LOSS", String.valueOf(totalWinLoss));

                    // A zero result leaves gif as it was, possibly null; only a nonzero result
                    // decodes a new animation.
                    if (totalWinLoss > 0)
                        gif = new GifDrawable(getResources(), R.drawable.coins);
                    else if (totalWinLoss < 0)
                        gif = new GifDrawable(getResources(), R.drawable.black_cat);

                    // The drawable is attached but kept hidden; setMenuVisibility is what makes it
                    // visible.
                    splashGif.setImageDrawable(gif);
                    splashGif.setVisibility(View.GONE);
                } catch (IOException e) {
                    Log.i("GIF_TOTALS", e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        return itemView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Start sharedModel Observer
        SharedViewModel sharedViewModel = new SharedViewModel();

        //region Shared VIEW MODEL BETS

        // Set SharedViewModel (Bets)
        if (getActivity() != null) {
            // Scoped to the activity, so this fragment observes the same instance that other
            // fragments of that activity obtain; without an activity the locally created model is
            // observed instead.
            sharedViewModel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
        }

        // Observed with the view's lifecycle owner, so updates are tied to this view and stop once
        // it is destroyed.
        sharedViewModel.getUpdatedBets().observe(getViewLifecycleOwner(), betList -> {
            totalBets = betList;

            // Reset variables (each time the shared model changes to avoid increasing the values)
            totalAmount = 0;
            totalWinnings = 0;
            totalWinLoss = 0;
            totalRoi = 0;
            totalSelections = 0;
            totalOdds = 0;

            // Adding bars for bar chart
            barBets = new ArrayList<>();

            // X runs from the list size down to 1, so the first bet in the list is drawn
            // rightmost: with three bets, indices 0, 1, 2 map to x = 3, 2, 1.
            for (int i = 0; i < totalBets.size(); i++) {
                // The bar value is the Win/Loss of the Bet
                float value = (float) totalBets.get(i).getWin_loss().doubleValue();
                barBets.add(new BarEntry(totalBets.size() - i, value));
            }

            //Data
            MyBarDataSet barDataSet = new MyBarDataSet(barBets, getString(R.string.bets));
            barDataSet.setColors(ContextCompat.getColor(barChart.getContext(), R.color.green),
                    ContextCompat.getColor(barChart.getContext(), R.color.colorAccent),
                    ContextCompat.getColor(barChart.getContext(), R.color.blue));

            // Set text settings to the Bar Chart
            barDataSet.setValueTextColor(getResources().getColor(R.color.black));
            barDataSet.setValueTextSize(14);

            BarData data = new BarData(barDataSet);
            barChart.setData(data); // Call the setData() method to set the BarData to your chart

            barChart.getXAxis().setTextColor(getResources().getColor(R.color.black));
            barChart.getAxisLeft().setTextColor(getResources().getColor(R.color.black));
            barChart.getAxisRight().setTextColor(getResources().getColor(R.color.black));
            barChart.getDescription().setEnabled(false);
            barChart.getLegend().setTextColor(getResources().getColor(R.color.black));
            barChart.setFitBars(true);
            // Each emission replays a 2000 ms vertical animation of the bars.
            barChart.animateY(2000);

            // Get totals and average
            for (int i = 0; i < totalBets.size(); i++) {
                // Amount and winnings are parsed without a guard and must be numeric strings; only
                // odds are wrapped, so an unparsable odds value adds nothing, yet its bet still
                // counts in the divisor below.
                totalAmount += Double.parseDouble(totalBets.get(i).getAmount());
                totalWinnings += Double.parseDouble(totalBets.get(i).getWinnings());
                totalSelections += totalBets.get(i).getSelections();

                try {
                    totalOdds += Double.parseDouble(totalBets.get(i).getOdds());
                } catch (Exception e) {
                    // An unparsable odds value adds nothing to the running total.
                }
            }

            // Worked example: stakes totalling 100 with winnings of 130 give win/loss 30, ROI 130
            // and yield 30; with no bets both ratios are 0/0, which is NaN, and their fields show
            // "-" in that case.
            totalWinLoss = totalWinnings - totalAmount;
            totalRoi = (totalWinnings / totalAmount) * 100;
            totalYield = ((totalWinnings - totalAmount) / totalAmount) * 100;

            // Get the average for calculated items
            double avgSelections = totalSelections / (double) totalBets.size();
            double avgOdds = 1.00;

            // Stays 1.00 unless the summed odds exceed 1; for example odds of 1.80 and 2.20 over
            // two bets give 2.00, while 2.00 and one unparsable value give 1.00.
            if (totalOdds > 1) avgOdds = totalOdds / totalBets.size();

            // Formatting uses Locale.US, so the decimal separator is a dot whatever the device
            // locale.
            amount.setText(String.format(Locale.US, "%.2f", totalAmount) + MainActivity.currency);

            winnings.setText(String.format(Locale.US, "%.2f", totalWinnings) + MainActivity.currency);

            if (totalBets.size() > 0) {
                selections.setText(String.format(Locale.US, "%.2f", avgSelections));
            } else {
                selections.setText("-");
            }

            oddsAvg.setText(String.format(Locale.US, "%.2f", avgOdds));

            // A negative result already carries its minus sign from the formatter; only a positive
            // one gets an explicit "+", which the TextWatcher reads to pick the green card.
            if (totalWinLoss <= 0) {
                winLoss.setText(String.format(Locale.US, "%.2f", totalWinLoss) + MainActivity.currency);
            } else if (totalWinLoss > 0) {
                winLoss.setText("+" + String.format(Locale.US, "%.2f", totalWinLoss) + MainActivity.currency);
            }

            if (totalBets.size() > 0) {
                roi.setText(String.format(Locale.US, "%.2f", totalRoi) + "%");
                yield.setText(String.format(Locale.US, "%.2f", totalYield) + "%");
            } else {
                roi.setText("-");
                yield.setText("-");
            }
        });

        //endregion
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);

        // Show the GIF animation for 3 seconds when the fragment becomes visible
        if (isVisibleToUser && getAnimState() && isAdded()) {
            // A zero result has no GIF to show; otherwise the one prepared by the TextWatcher is
            // displayed, and after the delay reset() rewinds it to its first frame for the next
            // showing.
            if (totalWinLoss != 0) {

                if (splashGif != null) splashGif.setVisibility(View.VISIBLE);

                Handler handler = new Handler();
                handler.postDelayed(() -> {

                    // Dismiss GIF
                    if (splashGif != null) splashGif.setVisibility(View.GONE);
                    if (gif != null) gif.reset();

                }, 3000);
            }
        }
    }

    /**
     * Reads the ANIMATIONS flag from the private SETTINGS preferences, defaulting to true both
     * when the key is absent and when there is no activity.
     */
    private boolean getAnimState() {
        boolean previouslyStarted = true;

        if (getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            previouslyStarted = sharedPreferences.getBoolean("ANIMATIONS", true);
        }

        return previouslyStarted;
    }

    /**
     * Puts MainActivity.currency at the end of the amount, winnings and win/loss fields; a field
     * not ending in €, $ or £, including an empty one, gets the symbol appended, so "12.50"
     * becomes "12.50$" when the currency is "$".
     */
    void updateCurrency() {
        String newStringAmount;
        String newStringWinnings;
        String newStringWinLoss;

        if (!amount.getText().toString().endsWith("€") && !amount.getText().toString().endsWith("$") && !amount.getText().toString().endsWith("£")) {
            newStringAmount = amount.getText().toString() + MainActivity.currency;
            amount.setText(newStringAmount);
        } else {
            // The last character is replaced wherever it occurs in the text, which for a formatted
            // number means just the suffix: "12.50€" with currency "£" becomes "12.50£".
            newStringAmount = StringUtils.replaceIgnoreCase(amount.getText().toString(),
                    amount.getText().toString().substring(amount.getText().toString().length() - 1), MainActivity.currency);
        }

        if (!winnings.getText().toString().endsWith("€") && !winnings.getText().toString().endsWith("$") && !winnings.getText().toString().endsWith("£")) {
            newStringWinnings = winnings.getText().toString() + MainActivity.currency;
            winnings.setText(newStringWinnings);
        } else {
            newStringWinnings = StringUtils.replaceIgnoreCase(winnings.getText().toString(),
                    winnings.getText().toString().substring(winnings.getText().toString().length() - 1), MainActivity.currency);
        }

        if (!winLoss.getText().toString().endsWith("€") && !winLoss.getText().toString().endsWith("$") && !winLoss.getText().toString().endsWith("£")) {
            newStringWinLoss = winLoss.getText().toString() + MainActivity.currency;
            winLoss.setText(newStringWinLoss);
        } else {
            newStringWinLoss = StringUtils.replaceIgnoreCase(winLoss.getText().toString(),
                    winLoss.getText().toString().substring(winLoss.getText().toString().length() - 1), MainActivity.currency);
        }

        // Each setText on winLoss runs its TextWatcher again, so the card color and the prepared
        // GIF are refreshed from the rewritten text and the current totalWinLoss.
        amount.setText(newStringAmount);
        winnings.setText(newStringWinnings);
        winLoss.setText(newStringWinLoss);
    }
}
