/*
 * Lets the user choose a date range and hands it back to the calling screen as two formatted
 * strings in the START_DATE and END_DATE extras, with RESULT_OK. A tap on the main button returns
 * the first and last dates selected on a calendar that runs from 1900 to today. A long press
 * instead opens a menu of preset buttons, and each returns a range that ends on today. isFABOpen
 * is shared by the button, shadow and back handlers, so a tap while the menu is open only closes
 * it. An intent extra picks a layout with or without a banner ad, and a one-time guide points at
 * the main button.
 */
package com.jalsario.betSaveSuite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;

public class ActivityDatePicker extends AppCompatActivity {

    /**
     * Runs in RANGE mode, so getSelectedDates holds every day from the first selected to the last,
     * in order.
     */
    private CalendarPickerView datePicker;
    /**
     * Captured once in onCreate, it is the initial selection and the end date of every preset
     * range, even if the screen stays open past midnight.
     */
    private Date today;

    private FloatingActionButton datesFab;

    /**
     * True only between showFABMenu and closeFABMenu; the main button and back handlers use it to
     * decide between closing the menu and leaving the screen.
     */
    private boolean isFABOpen = false;

    // GUI ELEMENTS
    private LinearLayout linearLayoutDay,
    linearLayoutWeek,

    linearLayoutMonth,
            linearLayout3Months,
            linearLayout6Months,
            linearLayoutYear;

    /**
     * Preset labels, visible only while the menu is open; when closed they are INVISIBLE, so they
     * keep their layout space.
     */
    private TextView textViewDay,
            textViewWeek,
            textViewMonth,
            textView3Months,
            textView6Months,
            textViewYear;

    /**
     * Overlay shown behind the open menu; tapping it closes the menu.
     */
    private View shadowView;

    /**
     * Stays null when DISPLAY_ADS is false, which is why onDestroy checks it before destroying.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the views inflated below use this theme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // Applies the stored language to the resources before the layout is inflated, so strings
        // and the date format resolve in that language.
        loadLocale();

        // Defaults to true when the caller passes no extra, so ads are shown unless explicitly
        // turned off.
        boolean displayAd = getIntent().getBooleanExtra("DISPLAY_ADS", true);

        // Both layouts must contain every id looked up below; adViewDate is read only from the ad
        // layout.
        if(displayAd)
            setContentView(R.layout.activity_date_picker);
        else
            setContentView(R.layout.activity_date_picker_no_ads);

        datesFab = findViewById(R.id.datesFab);
        FloatingActionButton miniFabDay = findViewById(R.id.miniFabDay);
        FloatingActionButton miniFabWeek = findViewById(R.id.miniFabWeek);
        FloatingActionButton miniFabMonth = findViewById(R.id.miniFabMonth);
        FloatingActionButton miniFab3Months = findViewById(R.id.miniFab3Months);
        FloatingActionButton miniFab6Months = findViewById(R.id.miniFab6Months);
        FloatingActionButton miniFabYear = findViewById(R.id.miniFabYear);
        linearLayoutDay = findViewById(R.id.linearDay);
        linearLayoutWeek = findViewById(R.id.linearWeek);
        linearLayoutMonth = findViewById(R.id.linearMonth);
        linearLayout3Months = findViewById(R.id.linear3Months);
        linearLayout6Months = findViewById(R.id.linear6Months);
        linearLayoutYear = findViewById(R.id.linearYear);
        textViewDay = findViewById(R.id.textViewDay);
        textViewWeek = findViewById(R.id.textViewWeek);
        textViewMonth = findViewById(R.id.textViewMonth);
        textView3Months = findViewById(R.id.textView3Months);
        textView6Months = findViewById(R.id.textView6Months);
        textViewYear = findViewById(R.id.textViewYear);
        shadowView = findViewById(R.id.shadowView);

        //ADS
        if(displayAd)
        {
            // Each request carries the network extra rdp set to 1; the listener rebuilds an
            // identical request for each reload.
            adView = (AdView) findViewById(R.id.adViewDate);
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adView.loadAd(adRequest);

            // On a load failure and on close, the listener loads a fresh request straight away, so
            // the banner keeps requesting for as long as the screen is open.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded(){
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError){
                    super.onAdFailedToLoad(loadAdError);
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);
                    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    adView.loadAd(adRequest);
                }

                @Override
                public void onAdOpened(){
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed(){
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);
                    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    adView.loadAd(adRequest);
                }
            });
        }

        today = Calendar.getInstance().getTime();

        Calendar maxDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();

        // Only the year changes, so the earliest selectable day is today's month and day in 1900.
        minDate.set(Calendar.YEAR, 1900);

        maxDate.setTime(today);
        // The library treats the max date as exclusive, so adding one day makes today the last
        // selectable day; for example, opened on 10 May, 11 May is the bound and 10 May can still
        // be picked.
        maxDate.add(Calendar.DAY_OF_YEAR, 1);

        datePicker = findViewById(R.id.calendar);
        // Starting with today selected means the selection list read by the main button is not
        // empty on first use.
        datePicker.init(minDate.getTime(), maxDate.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDate(today);

        shadowView.setOnClickListener(view -> {
            if (shadowView.getVisibility() == View.VISIBLE)
            {
                closeFABMenu();
            }
        });

        // Long press toggles the menu; returning true consumes the event so the click handler does
        // not also fire and return a range.
        datesFab.setOnLongClickListener(view -> {
            if(!isFABOpen)
            {
                showFABMenu();
            }
            else
            {
                closeFABMenu();
            }

            return true;
        });

        // With the menu closed, a tap returns the first and last selected days; picking 3 to 9
        // June gives from 3 June and to 9 June, and a single day gives the same string twice.
        datesFab.setOnClickListener(view -> {
            if(!isFABOpen)
            {
                // The pattern comes from a string resource in the default locale, so whoever reads
                // the extras must parse with the same pattern.
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());

                String from = sdf.format(datePicker.getSelectedDates().get(0));
                String to = sdf.format(datePicker.getSelectedDates().get(datePicker.getSelectedDates().size()-1));

                Intent returnIntent = new Intent();
                returnIntent.putExtra("START_DATE",from);
                returnIntent.putExtra("END_DATE",to);
                setResult(Activity.RESULT_OK,returnIntent);
                // overridePendingTransition comes right after finish so the exit uses the fade and
                // slide-down animations instead of the default.
                finish();
                overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
            }
            else
            {
                closeFABMenu();
            }
        });

        // The start is computed from the click time, one day back; pressed on 15 March, it returns
        // 14 March to 15 March.
        miniFabDay.setOnClickListener(view -> {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1);

            String from = sdf.format(calendar.getTime());
            String to = sdf.format(today);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("START_DATE",from);
            returnIntent.putExtra("END_DATE",to);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
        });

        // Seven days back; pressed on 15 March, it returns 8 March to 15 March.
        miniFabWeek.setOnClickListener(view -> {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -7);

            String from = sdf.format(calendar.getTime());
            String to = sdf.format(today);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("START_DATE",from);
            returnIntent.putExtra("END_DATE",to);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
        });

        // Calendar.MONTH subtraction clamps to the shorter month, so pressed on 31 March it starts
        // on the last day of February.
        miniFabMonth.setOnClickListener(view -> {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -1);

            String from = sdf.format(calendar.getTime());
            String to = sdf.format(today);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("START_DATE",from);
            returnIntent.putExtra("END_DATE",to);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
        });

        // Three months back, with the same end-of-month clamping; 31 May becomes 28 or 29
        // February.
        miniFab3Months.setOnClickListener(view -> {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -3);

            String from = sdf.format(calendar.getTime());
            String to = sdf.format(today);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("START_DATE",from);
            returnIntent.putExtra("END_DATE",to);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
        });

        // Six months back; 31 August becomes 28 or 29 February.
        miniFab6Months.setOnClickListener(view -> {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -6);

            String from = sdf.format(calendar.getTime());
            String to = sdf.format(today);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("START_DATE",from);
            returnIntent.putExtra("END_DATE",to);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
        });

        // One year back; 29 February becomes 28 February of the previous year.
        miniFabYear.setOnClickListener(view -> {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -1);

            String from = sdf.format(calendar.getTime());
            String to = sdf.format(today);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("START_DATE",from);
            returnIntent.putExtra("END_DATE",to);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
        });

        try {
            // Posting defers the guide until onCreate has returned and the queued layout work has
            // run, so the target button is attached when the guide measures it.
            Handler handler = new Handler();
            handler.post(this::showcaseTutorial);
        }
        catch (NullPointerException e){
            Toast.makeText(this, R.string.error_on_tutorial, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Slides each preset row up by a larger dimension, day nearest the button and year farthest,
     * so the rows stack without overlapping, and slides each label in.
     */
    private void showFABMenu(){
        isFABOpen=true;

        shadowView.setVisibility(View.VISIBLE);
        shadowView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

        linearLayoutDay.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        textViewDay.setVisibility(View.VISIBLE);
        textViewDay.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));

        linearLayoutWeek.animate().translationY(-getResources().getDimension(R.dimen.standard_105));
        textViewWeek.setVisibility(View.VISIBLE);
        textViewWeek.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));

        linearLayoutMonth.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
        textViewMonth.setVisibility(View.VISIBLE);
        textViewMonth.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));

        linearLayout3Months.animate().translationY(-getResources().getDimension(R.dimen.standard_205));
        textView3Months.setVisibility(View.VISIBLE);
        textView3Months.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));

        linearLayout6Months.animate().translationY(-getResources().getDimension(R.dimen.standard_255));
        textView6Months.setVisibility(View.VISIBLE);
        textView6Months.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));

        linearLayoutYear.animate().translationY(-getResources().getDimension(R.dimen.standard_305));
        textViewYear.setVisibility(View.VISIBLE);
        textViewYear.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
    }

    /**
     * Moves every row back to translation 0, behind the main button, and hides labels and shadow;
     * it is also reached from the shadow, back and click handlers.
     */
    public void closeFABMenu(){
        isFABOpen=false;

        shadowView.setVisibility(View.GONE);
        shadowView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));

        linearLayoutDay.animate().translationY(0);
        textViewDay.setVisibility(View.INVISIBLE);
        textViewDay.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));

        linearLayoutWeek.animate().translationY(0);
        textViewWeek.setVisibility(View.INVISIBLE);
        textViewWeek.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));

        linearLayoutMonth.animate().translationY(0);
        textViewMonth.setVisibility(View.INVISIBLE);
        textViewMonth.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));

        linearLayout3Months.animate().translationY(0);
        textView3Months.setVisibility(View.INVISIBLE);
        textView3Months.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));

        linearLayout6Months.animate().translationY(0);
        textView6Months.setVisibility(View.INVISIBLE);
        textView6Months.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));

        linearLayoutYear.animate().translationY(0);
        textViewYear.setVisibility(View.INVISIBLE);
        textViewYear.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
    }

    /**
     * Shows the guide only while the preference is true, then writes false whether or not it was
     * shown, so it appears once until something sets the flag back to true.
     */
    private void showcaseTutorial() throws NullPointerException
    {
        if(showDateFilterTutorial(this)) {
            GuideView guideView = new GuideView.Builder(this)
                    .setTitle(getString(R.string.search_bets))
                    .setContentText(getString(R.string.search_bets_tutorial))
                    .setContentTextSize(14)
                    .setTitleTextSize(16)
                    .setTargetView(datesFab)
                    .setDismissType(DismissType.anywhere)
                    .build();

            guideView.show();
        }
        showTutorial(false, this);
    }

    /**
     * Writes the flag to the SHOW_DATE_FILTER_TUTORIAL preference file; apply saves
     * asynchronously, but in-process reads see the new value at once.
     */
    public void showTutorial(boolean show, Context c) {
        SharedPreferences.Editor editor = c.getSharedPreferences("SHOW_DATE_FILTER_TUTORIAL", MODE_PRIVATE).edit();
        editor.putBoolean("SHOW", show);
        editor.apply();
    }

    /**
     * Defaults to true when nothing has been written, so the guide shows on first launch.
     */
    private boolean showDateFilterTutorial(Context c){
        SharedPreferences prefs = c.getSharedPreferences("SHOW_DATE_FILTER_TUTORIAL", MODE_PRIVATE);
        return prefs.getBoolean("SHOW", true);
    }

    @Override
    public void onBackPressed(){
        // Back closes an open menu first; otherwise the screen finishes without setResult, so the
        // caller receives RESULT_CANCELED and no dates.
        if (isFABOpen)
        {
            closeFABMenu();
        }
        else
        {
            finish();
            overridePendingTransition(R.anim.fade_in_anim, R.anim.slide_out_down);
        }
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before super.onDestroy so its resources are released while the
        // activity still exists.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is read from the SETTINGS preferences on the incoming context before the
        // activity has its own, defaulting to "en", and passed to MyContextWrapper.wrap.
        SharedPreferences sharedPref = newBase.getSharedPreferences("SETTINGS", MODE_PRIVATE);
        String languageCode = sharedPref.getString("LANGUAGE", "en");
        super.attachBaseContext(MyContextWrapper.wrap(newBase, languageCode));
    }

    private void loadLocale(){
        // Uses a different default, "en-US", from attachBaseContext when LANGUAGE has never been
        // stored.
        SharedPreferences prefs = getSharedPreferences("SETTINGS", Activity.MODE_PRIVATE);
        String language = prefs.getString("LANGUAGE", "en-US");
        Resources resources = getBaseContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        Configuration configuration = resources.getConfiguration();
        // The locale is built with the whole stored string as its language and applied through
        // updateConfiguration on the base context's resources.
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, displayMetrics);
    }
}
