/*
 * Firestore model of one placed bet, holding stake, payout and odds as strings that are parsed on
 * demand to derive the result, the won and parlay flags and the displayed odds. One constructor
 * creates a new bet, taking its id, betting period and currency from MainActivity statics and
 * stamping today's date. The other rebuilds a saved bet from stored values. getInfo joins
 * localized labels with the signed result into a one-line summary, and its bullet character lets
 * callers split it into two parts.
 */
package com.jalsario.betSaveSuite;

import android.content.Context;

import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//Firestore model class
public class Bet implements Serializable {

    public String photo = "";
    public String amount;
    public String winnings;
    public Boolean live;
    public int selections;
    public String date;
    public Boolean won;
    public Boolean parlay;
    public String odds;
    public String provider;
    public long id;
    public long betting_period;

    private String currency;

    /**
     * Firestore fills this with the server's time on write when it is null.
     */
    @ServerTimestamp
    public Date lastModified;

    /**
     * Firestore needs a public no-argument constructor to map stored documents back into this
     * class.
     */
    public Bet(){

    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getPhoto() {
        return photo;
    }

    public String getProvider() {
        return provider;
    }

    public Bet(String amount, String winnings, int selections, String odds, Boolean live, String provider){
        // Each new bet takes the next value of the shared counter, so ids stay distinct only while
        // that counter is kept across bets.
        MainActivity.idCounter = MainActivity.idCounter + 1;
        this.id = MainActivity.idCounter;
        this.amount = amount;
        this.winnings = winnings;
        this.live = live;
        this.won = getWon();
        this.parlay = getParlay();
        this.selections = selections;
        this.provider = provider;
        this.odds = odds;
        this.betting_period = MainActivity.bettingPeriod;
        this.currency = MainActivity.currency;
        // The date is today in dd/MM/yyyy, formatted with the device's default locale.
        this.date =  new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }

    public Bet(String amount, String winnings, int selections, String odds, Boolean live, String provider, String date, String id, Long betting_period){
        this.amount = amount;
        this.winnings = winnings;
        this.live = live;
        this.won = getWon();
        this.parlay = getParlay();
        this.selections = selections;
        this.provider = provider;
        this.odds = odds;
        // Throws NumberFormatException when the stored id is not a whole number.
        this.id = Long.parseLong(id);
        this.date = date;
        this.betting_period = betting_period;
        this.currency = MainActivity.currency;

    }

    /**
     * A zero result leaves won untouched, so it stays null when called from either constructor.
     */
    public Boolean getWon() {
        if(getWin_loss() > 0){
            won = true;
        }
        else if(getWin_loss() < 0){
            won = false;
        }
        return won;
    }

    public String getOdds() {
        // Locale.US keeps the dot as decimal separator; stored odds of "2.5" come back as "2.50".
        if(odds != null && !odds.isEmpty()){
            return String.format(Locale.US,"%.2f",Double.parseDouble(odds));
        }
        else if(getWin_loss() > 0){
            return String.format(Locale.US,"%.2f",Double.parseDouble(getWinnings())/Double.parseDouble(getAmount()));
        }
        else return "1.00";
    }

    public Boolean getParlay() {
        // More than two selections counts as a parlay; two is a double and one is a single.
        parlay = getSelections() > 2;
        return parlay;
    }

    public long getBetting_period() {
        return betting_period;
    }

    public String getAmount() {
        return amount;
    }

    public String getWinnings() {
        return winnings;
    }

    public Boolean getLive() {
        return live;
    }

    public int getSelections() {
        return selections;
    }

    public String getDate() {
        return date;
    }

    public Double getWin_loss() {
        // Both strings must be numeric or Double.parseDouble throws.
        Double win_loss = Double.parseDouble(winnings) - Double.parseDouble(amount);
        // Rounds to two decimals through a US-formatted string, so winnings 15.456 and amount 10
        // give 5.46.
        return Double.parseDouble(String.format(Locale.US,"%.2f", win_loss));
    }

    String padWin_loss(){
        // Only positive results get a "+"; negatives already carry "-" and zero prints as 0.00.
        if(getWin_loss() > 0){
            return "+" + String.format(Locale.US,"%.2f", getWin_loss());
        }
        else return String.format(Locale.US,"%.2f", getWin_loss());
    }

    private String padLive(Context context) {
        if(getLive()){
            return context.getResources().getString(R.string.live)+ " ";
        }
        else return context.getResources().getString(R.string.pre_match)+ " ";
    }

    void setCurrency(String currency){
        this.currency = currency;
    }

    private String getCurrency() {
        return currency;
    }

    private String padSelections(Context context) {
        // Selections of zero or below match no branch and leave s null.
        String s = null;
        if(getSelections() == 1){
            s = context.getResources().getString(R.string.single)+ " ";
        }
        if(getSelections() == 2){
            s = context.getResources().getString(R.string.double_bet)+ " ";
        }
        if(getSelections() > 2){
            s = context.getResources().getString(R.string.parlay)+ " ";
        }

        return s;
    }


    public long getId() {
        return id;
    }

    String getInfo(Context context){
        if(currency != null){
            // The bullet separates the label, ID and date from the selection, live and result
            // parts; the currency is appended only when it is set.
            return context.getResources().getString(R.string.bet) + " [ID: " + getId() + "] @ " + getDate() + "\u2022" + padSelections(context) + padLive(context) + padWin_loss()+ getCurrency();
        }
        else return context.getResources().getString(R.string.bet) + " [ID: " + getId() + "] @ " + getDate() + "\u2022" + padSelections(context) + padLive(context) + padWin_loss();
    }
}
