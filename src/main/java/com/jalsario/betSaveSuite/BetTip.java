/*
 * Model of a betting tip: the match, league, pick, odds and stake, plus the event start, its type,
 * VIP and bonus flags, the result and the author. The short constructor creates a new tip, taking
 * its id from MainActivity's shared counter and parsing the event time. The long constructor
 * rebuilds a stored tip from its saved fields. dateToUTC shifts a local time by the device's zone
 * offset so that the start time text is kept in UTC.
 */
package com.jalsario.betSaveSuite;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class BetTip {
    private String homeTeam;
    private String awayTeam;
    private String league;
    private String tip;
    private String odds;
    private String startTime;
    private String stake;
    private Date date_of_event;
    private Long startDateTime;
    private Long tipId;
    private String type;
    private Boolean vip;
    private Boolean bonus;
    private String userId;

    private String result;


    public BetTip(){

    }

    public BetTip(String homeTeam, String awayTeam, String league, String tip, String odds, String stake, String dateOfEvent, String type, boolean vip, boolean bonus, String userId){
        // The counter is bumped first, and its new value becomes tipId further down.
        MainActivity.tipIdCounter++;
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        this.league = league;
        this.tip = tip;
        this.odds = odds;
        this.stake = stake;
        try {
            // Parses with the device's default locale; text not in dd/MM/yyyy HH:mm throws
            // ParseException, which is only logged and leaves startTime, date_of_event and
            // startDateTime null.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            Date date = simpleDateFormat.parse(dateOfEvent);
            Objects.requireNonNull(date);
            // startTime holds the UTC wall-clock text, so an event at 20:00 on a device at UTC+2
            // is stored as 18:00, while date_of_event keeps the parsed local instant.
            this.startTime = simpleDateFormat.format(dateToUTC(date));
            this.date_of_event = simpleDateFormat.parse(dateOfEvent);
        } catch (ParseException parseException) {
            Log.i("BET_TIP", parseException.toString());
        }
        this.startDateTime = date_of_event != null ? date_of_event.getTime() : null;
        this.tipId = MainActivity.tipIdCounter;
        this.type = type;
        this.vip = vip;
        this.bonus = bonus;
        this.userId = userId;
    }

    public BetTip(String homeTeam, String awayTeam, String league, String tip, String odds, String stake, String startTime, Date date_of_event, Long startDateTime, String type, boolean vip, boolean bonus, String result, String tipId, String userId){
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        this.league = league;
        this.tip = tip;
        this.odds = odds;
        this.stake = stake;
        this.startTime = startTime;
        this.date_of_event = date_of_event;
        this.startDateTime = startDateTime;
        this.type = type;
        this.vip = vip;
        this.bonus = bonus;
        // Throws NumberFormatException when the stored id is not numeric.
        this.tipId = Long.valueOf(tipId);
        this.result = result;
        this.userId = userId;
    }

    public static Date dateToUTC(Date date) {
        // getOffset applies the rule in force at that instant, so daylight saving is included in
        // the shift.
        return new Date(date.getTime() - Calendar.getInstance().getTimeZone().getOffset(date.getTime()));
    }

    public String getType() {
        return type;
    }

    public String getStake() {
        return stake;
    }

    public Boolean getVip() {
        // A missing flag reads as false and is stored as false from then on; getBonus below does
        // the same.
        if(vip == null){
            vip = false;
        }
        return vip;
    }

    public Boolean getBonus() {
        if(bonus == null){
            bonus = false;
        }
        return bonus;
    }

    public Long getStartDateTime() {
        return startDateTime;
    }

    public Date getDate_of_event() {
        return date_of_event;
    }

    public String getUserId() {
        return userId;
    }

    public Long getTipId() {
        return tipId;
    }

    public String getResult() {
        return result;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public String getAwayTeam() {
        return awayTeam;
    }

    public String getLeague() {
        return league;
    }

    public String getTip() {
        return tip;
    }

    public String getOdds() {
        return odds;
    }

    public String getStartTime() {
        return startTime;
    }
}
