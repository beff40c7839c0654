/*
 * Builds and runs the settings screen hosted by MainActivity. It holds the tutorial, animation and
 * notification switches, the language and currency spinners, the theme and default-tab radio
 * groups, ad consent, and a link to the Play Store subscription page. Most choices are written
 * straight to the SETTINGS shared preferences; currency goes to a separate CURRENCY file and to
 * the static MainActivity.currency. onCreate must run before onCreateView, because it builds the
 * billing client and loads the currency that the currency spinner's first selection switches on.
 * Each section is a title row that toggles a body, a separator and an arrow icon; onHiddenChanged
 * collapses them all, and onDestroy releases billing and ads.
 */
package com.jalsario.betSaveSuite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements PurchasesUpdatedListener only so the fragment can be passed to
 * BillingClient.Builder.setListener; the matching callback at the end of the class is empty.
 */
public class SettingsFragment extends Fragment implements PurchasesUpdatedListener {

    private RelativeLayout relativeLang;

    private ImageView imgChangeLangDropDown;
    private SwitchCompat tutorialSwitch;
    private SwitchCompat animSwitch;
    private SwitchCompat notifSwitch;

    /**
     * Each collapsible section uses the same group of views: a clickable title row, a body layout,
     * a separator line and an arrow icon. A click switches the body and separator between GONE and
     * VISIBLE and swaps the arrow between right (closed) and down (open).
     */
    private View privSeparator;
    private ImageView imgPrivDropDown;
    private LinearLayout linearPrivate;
    private RelativeLayout relativePriv;
    private LinearLayout linearPrivateIn;
    /**
     * Mirrors the stored consent status: checked and green when it reads PERSONALIZED, unchecked
     * and red otherwise. A tap on it only recolours it; the stored value changes only after the
     * consent form closes.
     */
    private ToggleButton togglePriv;

    private ImageView imgNightDropDown;
    private LinearLayout linearNightMode;
    private RadioButton radioDay;
    private RadioButton radioNight;
    private RadioButton radioSystem;
    private LinearLayout linearChangeLang;
    /**
     * Positions follow a fixed order: 0 English ("en-US"), 1 Greek ("el"), 2 Italian ("it"). Both
     * the first selection and the selection listener rely on that order.
     */
    private AppCompatSpinner langSpinner;
    private ArrayAdapter<String> langSpinnerAdapter;

    private Button btnChangePass;

    private View changeLangSeparator;
    private View nightSeparator;
    private RelativeLayout relativeNight;
    private View delAccSeparator;

    private RadioButton radioChat;
    private RadioButton radioTips;
    private RadioButton radioTools;

    private EditText txtCurPass;
    private EditText txtNewPass;

    private AdView adView;

    private Button btnDelAcc;
    private EditText txtDelAccPass;

    /**
     * Kept in a field rather than a local because the form's own onConsentFormLoaded callback must
     * call show() on it, and that anonymous listener is created before the builder's result is
     * assigned.
     */
    private ConsentForm form;

    private LinearLayout linearDefaultTab;
    private RelativeLayout relativeDefaultTab;
    private View defaultTabSeparator;
    private ImageView imgDefaultTabDropDown;

    private LinearLayout linearChangePass;
    private ImageView imgChangePassDropDown;
    private View changePassSeparator;
    private ImageView imgCurPassToggle;
    private ImageView imgNewPassToggle;

    private LinearLayout linearDelAcc;
    private ImageView imgDelPassToggle;
    private ImageView imgDelAccDropDown;

    private LinearLayout linearSubs;
    private ImageView imgSubsDropDown;
    private Button btnSubs;
    private RelativeLayout relativeSubs;
    private View subsSeparator;

    /**
     * Built in onCreate without connecting. The subscriptions button replaces it with a connected
     * client when it is missing or not ready, and onDestroy ends its connection.
     */
    private BillingClient billingClient;

    private LinearLayout linearCurrency;
    private View currencySeparator;
    private RelativeLayout relativeCurrency;
    private ImageView imgCurrencyDropDown;
    /**
     * Positions: 0 no currency (""), 1 "€", 2 "$", 3 "£". The first selection and the save
     * listener both use this mapping.
     */
    private AppCompatSpinner currencySpinner;
    private ArrayAdapter<String> currencySpinnerAdapter;

    /**
     * Runs before onCreateView, and the currency it loads into the static MainActivity.currency is
     * what the currency spinner's first selection switches on. If no activity is attached, neither
     * the billing client nor the currency is set here.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Only builds the client and never starts its connection, so isReady() is false on the
            // first tap of the subscriptions button, which then connects a new client.
            billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();

            // loadCurrency returns "" when nothing was saved, so the static field holds a non-null
            // string after this line.
            MainActivity.currency = loadCurrency(getActivity());

        }

    }

    /**
     * Inflates one of two layouts, binds the views, restores each control from stored preferences
     * and wires the listeners. Switches, radios and the consent toggle are restored with
     * setChecked before their listeners are attached, so restoring state neither writes it back
     * nor triggers side effects.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        // Only the ads layout contains the banner. With the no-ads layout adView stays null, and
        // only the ads branch below touches it.
        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            view = inflater.inflate(R.layout.fragment_settings, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_settings_no_ads, container, false);
        }

        imgChangeLangDropDown = view.findViewById(R.id.imgLangDropDown);
        imgNightDropDown = view.findViewById(R.id.imgNightDropDown);
        imgSubsDropDown = view.findViewById(R.id.imgSubsDropDown);
        imgDefaultTabDropDown = view.findViewById(R.id.imgDefaultTabDropDown);
        imgCurrencyDropDown = view.findViewById(R.id.imgCurrencyDropDown);

        imgDelPassToggle = view.findViewById(R.id.imgPassVisible);
        btnSubs = view.findViewById(R.id.btnSubs);

        linearDefaultTab = view.findViewById(R.id.linearTitleDefaultTab);
        linearChangeLang = view.findViewById(R.id.linearTitleLang);
        linearNightMode = view.findViewById(R.id.linearTitleNight);
        linearSubs = view.findViewById(R.id.linearTitleSubs);
        linearPrivate = view.findViewById(R.id.linearTitlePriv);
        linearCurrency = view.findViewById(R.id.linearTitleCurrency);
        relativeCurrency = view.findViewById(R.id.relativeCurrency);

        relativePriv = view.findViewById(R.id.relativePriv);

        linearPrivateIn = view.findViewById(R.id.linearPrivacyOK);
        imgPrivDropDown = view.findViewById(R.id.imgPrivDropDown);
        togglePriv = view.findViewById(R.id.togglePriv);

        privSeparator = view.findViewById(R.id.privacySeparator);
        changeLangSeparator = view.findViewById(R.id.changeLangSeparator);
        nightSeparator = view.findViewById(R.id.nightModeSeparator);
        subsSeparator = view.findViewById(R.id.subsSeparator);

        defaultTabSeparator = view.findViewById(R.id.defaultTabSeparator);

        currencySeparator = view.findViewById(R.id.currencySeparator);
        currencySpinner = view.findViewById(R.id.currencySpinner);

        relativeNight = view.findViewById(R.id.relativeNightMode);
        relativeSubs = view.findViewById(R.id.relativeSubs);
        relativeDefaultTab = view.findViewById(R.id.relativeDefaultTab);

        langSpinner = view.findViewById(R.id.langSpinner);
        animSwitch = view.findViewById(R.id.animSwitch);
        notifSwitch = view.findViewById(R.id.notifSwitch);
        tutorialSwitch = view.findViewById(R.id.tutorialSwitch);

        radioDay = view.findViewById(R.id.radioButtonDay);
        radioNight = view.findViewById(R.id.radioButtonNight);
        radioSystem = view.findViewById(R.id.radioButtonSystem);

        radioChat = view.findViewById(R.id.radioButtonChat);
        radioTips = view.findViewById(R.id.radioButtonTips);
        radioTools = view.findViewById(R.id.radioButtonTools);

        if (getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            adView = view.findViewById(R.id.adViewAccSettings);

            //set up admob
            Bundle extras = new Bundle();
            // The same extras bundle is attached to every ad request in this fragment, including
            // the reloads made by the listener below.
            extras.putInt("rdp", 1);
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            adView.loadAd(adRequest);
            // Set after the first loadAd. It builds and loads a fresh request each time loading
            // fails or an opened ad is closed; the loaded and opened callbacks only call super.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError i) {
                    super.onAdFailedToLoad(i);
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    adView.loadAd(adRequest);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    adView.loadAd(adRequest);
                }
            });
        }

        //initialize state of tutorial switch
        if (getActivity() != null) {
            // getTutorialStatus reads true when nothing is stored, so the switch shows as on at
            // first run; with no activity it starts off.
            tutorialSwitch.setChecked(getTutorialStatus(getActivity()));
        } else {
            tutorialSwitch.setChecked(false);
        }

        //listener to on/off the tutorial
        tutorialSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                enableTutorial();
            }
        });

        //initialize state of animations switch
        animSwitch.setChecked(getAnimState());

        //listener to on/off the animations
        animSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                saveAnimState(true);
            } else {
                saveAnimState(false);
            }
        });


        // Restored before the listener below is attached, so this call subscribes or unsubscribes
        // nothing.
        notifSwitch.setChecked(getNotifState());

        //listener to on/off the notifications
        notifSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                FirebaseMessaging.getInstance().subscribeToTopic("betting_tips").addOnSuccessListener(command -> {
                    saveNotifState(true);
                    Log.i("SUBSCRIBED_TO_TOPIC", "SUCCESSFUL");
                }).addOnFailureListener(e -> {
                    notifSwitch.setChecked(getNotifState());
                    Toast.makeText(getContext(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                    Log.i("SUBSCRIBED_TO_TOPIC", "UNSUCCESSFUL");
                });

                // A null expiry date counts as no VIP, and so does an expiry equal to the current
                // time, since after() is strict.
                if (MainActivity.vipExpDate != null && MainActivity.vipExpDate.after(Calendar.getInstance().getTime())) {
                    FirebaseMessaging.getInstance().subscribeToTopic("vip_tips").addOnSuccessListener(command -> {
                        saveNotifState(true);
                        Log.i("SUBSCRIBED_TO_TOPIC", "SUCCESSFUL");
                    }).addOnFailureListener(e -> {
                        notifSwitch.setChecked(getNotifState());
                        Toast.makeText(getContext(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                        Log.i("SUBSCRIBED_TO_TOPIC", "UNSUCCESSFUL");
                    });
                }

                if (MainActivity.isAdmin) {
                    FirebaseMessaging.getInstance().subscribeToTopic("admins").addOnSuccessListener(command -> {
                        saveNotifState(true);
                        Log.i("SUBSCRIBED_TO_TOPIC", "SUCCESSFUL");
                    }).addOnFailureListener(e -> {
                        notifSwitch.setChecked(getNotifState());
                        Toast.makeText(getContext(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                        Log.i("SUBSCRIBED_TO_TOPIC", "UNSUCCESSFUL");
                    });
                }
            } else {
                // Unsubscribing does not look at the VIP date, so vip_tips is left on every
                // switch-off.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("betting_tips").addOnSuccessListener(command -> {
                    saveNotifState(false);
                    Log.i("UNSUBSCRIBE_FROM_TOPIC", "SUCCESSFUL");
                }).addOnFailureListener(e -> {
                    notifSwitch.setChecked(getNotifState());
                    Toast.makeText(getContext(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                    Log.i("UNSUBSCRIBE_FROM_TOPIC", "UNSUCCESSFUL");
                });
                FirebaseMessaging.getInstance().unsubscribeFromTopic("vip_tips").addOnSuccessListener(command -> {
                    saveNotifState(false);
                    Log.i("UNSUBSCRIBE_FROM_TOPIC", "SUCCESSFUL");
                }).addOnFailureListener(e -> {
                    notifSwitch.setChecked(getNotifState());
                    Toast.makeText(getContext(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                    Log.i("UNSUBSCRIBE_FROM_TOPIC", "UNSUCCESSFUL");
                });
                if (MainActivity.isAdmin) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("admins").addOnSuccessListener(command -> {
                        saveNotifState(false);
                        Log.i("UNSUBSCRIBE_FROM_TOPIC", "SUCCESSFUL");
                    }).addOnFailureListener(e -> {
                        notifSwitch.setChecked(getNotifState());
                        Toast.makeText(getContext(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                        Log.i("UNSUBSCRIBE_FROM_TOPIC", "UNSUCCESSFUL");
                    });
                }
            }
        });


        if (getActivity() != null) {
            // Clears SHOW_SETTINGS_FRAG each time the view is built. The language and theme
            // handlers set it to true just before the change that rebuilds the activity, so it
            // stays true until this view is created again.
            saveFragmentSettingsState(getActivity(), false);
        }

        //adapter for spinner
        List<String> langs = new ArrayList<>();
        // The insertion order here sets the positions used by the locale switch and the selection
        // listener below.
        langs.add(getString(R.string.english));
        langs.add(getString(R.string.greek));
        langs.add(getString(R.string.italian));


        if (getActivity() != null && isAdded()) {
            // Uses the same item layout as the currency spinner; the open list uses the platform
            // dropdown layout set just below.
            langSpinnerAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.currency_spinner_dropdown_layout, langs);
        }

        langSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //set adapter to spinner
        langSpinner.setAdapter(langSpinnerAdapter);

        List<String> currency = new ArrayList<>();
        currency.add(getString(R.string.no_currency));
        currency.add(getString(R.string.euro));
        currency.add(getString(R.string.us_dollar));
        currency.add(getString(R.string.british_pound));

        if (getActivity() != null && isAdded()) {
            currencySpinnerAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.currency_spinner_dropdown_layout, currency);
        }

        //initialize the spinner based on the current locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Picks the position from the language of the first configured locale, read through
            // getLocales() from API 24 and the older locale field below that. A language that
            // matches no case leaves the spinner on its default first item. setSelection runs only
            // when the position differs.
            switch (getResources().getConfiguration().getLocales().get(0).getLanguage()) {
                case "en-US":
                    if (langSpinner.getSelectedItemPosition() != 0) {
                        langSpinner.setSelection(0);
                    }
                    break;
                case "el":
                    if (langSpinner.getSelectedItemPosition() != 1) {
                        langSpinner.setSelection(1);
                    }
                    break;
                case "it":
                    if (langSpinner.getSelectedItemPosition() != 2) {
                        langSpinner.setSelection(2);
                    }
                    break;
            }
        } else {
            switch (getResources().getConfiguration().locale.getLanguage()) {
                case "en-US":
                    if (langSpinner.getSelectedItemPosition() != 0) {
                        langSpinner.setSelection(0);
                    }
                    break;

                case "el":
                    if (langSpinner.getSelectedItemPosition() != 1) {
                        langSpinner.setSelection(1);
                    }
                    break;
                case "it":
                    if (langSpinner.getSelectedItemPosition() != 2) {
                        langSpinner.setSelection(2);
                    }
                    break;
            }
        }

        //change the app language when another item is selected
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        if (getActivity() != null) {
                            // The two branches differ only in how the current language is read:
                            // getLocales() from API 24, the locale field below that.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (!getResources().getConfiguration().getLocales().get(0).getLanguage().equalsIgnoreCase("en-US")) {
                                    setLocale("en-US");
                                    saveFragmentSettingsState(getActivity(), true);

                                    getActivity().recreate();
                                }
                            } else {
                                if (!getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("en-US")) {
                                    setLocale("en-US");
                                    saveFragmentSettingsState(getActivity(), true);

                                    getActivity().recreate();
                                }
                            }
                        }
                        break;
                    case 1:
                        if (getActivity() != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (!getResources().getConfiguration().getLocales().get(0).getLanguage().equalsIgnoreCase("el")) {
                                    setLocale("el");
                                    saveFragmentSettingsState(getActivity(), true);

                                    getActivity().recreate();
                                }
                            } else {
                                if (!getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("el")) {
                                    setLocale("el");
                                    saveFragmentSettingsState(getActivity(), true);

                                    getActivity().recreate();
                                }
                            }
                        }
                        break;
                    case 2:
                        if (getActivity() != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (!getResources().getConfiguration().getLocales().get(0).getLanguage().equalsIgnoreCase("it")) {
                                    setLocale("it");
                                    saveFragmentSettingsState(getActivity(), true);

                                    getActivity().recreate();
                                }
                            } else {
                                if (!getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("it")) {
                                    setLocale("it");
                                    saveFragmentSettingsState(getActivity(), true);

                                    getActivity().recreate();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        currencySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(currencySpinnerAdapter);

        // Selects the position that matches the loaded sign, for example "$" gives 2. Any other
        // stored value matches no case and leaves the spinner on position 0.
        switch (MainActivity.currency) {
            case "":
                currencySpinner.setSelection(0);
                break;
            case "€":
                currencySpinner.setSelection(1);
                break;
            case "$":
                currencySpinner.setSelection(2);
                break;
            case "£":
                currencySpinner.setSelection(3);
                break;
        }

        //currency spinner's initialization
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        if (getActivity() != null) {
                            saveCurrency("", getActivity());
                        }
                        break;
                    case 1:
                        if (getActivity() != null) {
                            saveCurrency("€", getActivity());
                        }
                        break;
                    case 2:
                        if (getActivity() != null) {
                            saveCurrency("$", getActivity());
                        }
                        break;
                    case 3:
                        if (getActivity() != null) {
                            saveCurrency("£", getActivity());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The body's visibility is the only state kept: any value other than GONE, INVISIBLE
        // included, counts as open, so the click closes it.
        linearCurrency.setOnClickListener(v -> {

            if (relativeCurrency.getVisibility() == View.GONE) {
                relativeCurrency.setVisibility(View.VISIBLE);
                currencySeparator.setVisibility(View.VISIBLE);
                imgCurrencyDropDown.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            } else {
                relativeCurrency.setVisibility(View.GONE);
                currencySeparator.setVisibility(View.GONE);
                imgCurrencyDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

            }
        });

        // Same toggle as the currency section, applied to the privacy body, its separator and its
        // arrow.
        linearPrivate.setOnClickListener(v -> {

            if (relativePriv.getVisibility() == View.GONE) {
                relativePriv.setVisibility(View.VISIBLE);
                privSeparator.setVisibility(View.VISIBLE);
                imgPrivDropDown.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            } else {
                relativePriv.setVisibility(View.GONE);
                privSeparator.setVisibility(View.GONE);
                imgPrivDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

            }
        });

        // getConsentState treats a missing value as PERSONALIZED, so the toggle starts checked and
        // green until the consent form stores another status.
        togglePriv.setChecked(getConsentState());

        if (togglePriv.isChecked()) {
            togglePriv.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.green));
        } else {
            togglePriv.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.red));
        }

        // Only recolours the toggle and writes nothing, so the stored consent status changes only
        // through the consent form flow below.
        togglePriv.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                togglePriv.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                        R.color.green));
            } else {
                togglePriv.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                        R.color.red));
            }
        });

        // Each tap first requests a consent update, then builds a form that offers personalised
        // and non-personalised ads and loads it. load() is asynchronous, and show() runs from
        // onConsentFormLoaded. When the form closes, consent info is requested again, its status
        // string is stored under CONSENT_STATUS, and the toggle is reset from storage.
        linearPrivateIn.setOnClickListener(v -> {
            ConsentInformation consentInformation = ConsentInformation.getInstance(getContext());
            String[] publisherIds = {"pub-0000000000000000"};
            // This first update has empty callbacks, and the form is built right after without
            // waiting for it.
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // User's consent status successfully updated.
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // User's consent status failed to update.
                }
            });

            // A MalformedURLException is only printed, and privacyUrl stays null for the form
            // builder.
            URL privacyUrl = null;
            try {
                privacyUrl = new URL("https://www.policy.example/privacy_policy");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            form = new ConsentForm.Builder(getContext(), privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            // Consent form loaded successfully.
                            form.show();
                        }

                        @Override
                        public void onConsentFormOpened() {
                            // Consent form was displayed.

                        }

                        @Override
                        public void onConsentFormClosed(
                                ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            // Consent form was closed.
                            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                                @Override
                                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                                    // User's consent status successfully updated.
                                    if (getContext() != null) {
                                        SharedPreferences sharedPref =
                                                getContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putString("CONSENT_STATUS", consentStatus.toString());
                                        editor.apply();

                                        // Resetting the toggle here also runs its change listener,
                                        // which recolours it to match the stored status.
                                        togglePriv.setChecked(getConsentState());
                                    }
                                }

                                // Shows a toast only; the stored status and the toggle keep their
                                // previous values.
                                @Override
                                public void onFailedToUpdateConsentInfo(String errorDescription) {
                                    // User's consent status failed to update.
                                    Toast.makeText(getContext(), getString(R.string.error_occurred_try_again),
                                            Toast.LENGTH_SHORT).show();

                                }
                            });

                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            // Consent form error.

                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
            form.load();

        });

        //initialization of the radio button depending on the current theme (set by user in advance)
        switch (getNightModeState()) {
            case "NIGHT_MODE":
                radioNight.setChecked(true);
                break;

            case "DAY_MODE":
                radioDay.setChecked(true);
                break;

            case "SYSTEM_DEFAULT":
                radioSystem.setChecked(true);
                break;
        }

        // Restores the default-tab radio from DEFAULT_TAB, with TIPS as the default. The listeners
        // below save a tab only when its radio becomes checked, so the radio being unchecked in
        // the same group writes nothing.
        switch (getDefaultTab()) {
            case "TIPS":
                radioTips.setChecked(true);
                break;
            case "CHAT":
                radioChat.setChecked(true);
                break;
            case "TOOLS":
                radioTools.setChecked(true);
                break;
        }

        linearDefaultTab.setOnClickListener(v -> {

            if (relativeDefaultTab.getVisibility() == View.GONE) {
                relativeDefaultTab.setVisibility(View.VISIBLE);
                defaultTabSeparator.setVisibility(View.VISIBLE);
                imgDefaultTabDropDown.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            } else {
                relativeDefaultTab.setVisibility(View.GONE);
                defaultTabSeparator.setVisibility(View.GONE);
                imgDefaultTabDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

            }
        });

        radioTips.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                saveDefaultTab("TIPS");
            }
        });

        radioChat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                saveDefaultTab("CHAT");
            }
        });

        radioTools.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                saveDefaultTab("TOOLS");
            }
        });

        linearNightMode.setOnClickListener(v -> {

            if (relativeNight.getVisibility() == View.GONE) {
                relativeNight.setVisibility(View.VISIBLE);
                nightSeparator.setVisibility(View.VISIBLE);
                imgNightDropDown.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            } else {
                relativeNight.setVisibility(View.GONE);
                nightSeparator.setVisibility(View.GONE);
                imgNightDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

            }
        });

        //ονομα μεθοδου για ενεργοποιηση της μερας
        radioDay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                //disable the night mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                saveFragmentSettingsState(getActivity(), true);
                saveNightModeState("DAY_MODE");

            }
        });

        //ονομα μεθοδου για ενεργοποιηση της νυχτας
        radioNight.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {

                //enable the night mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                saveFragmentSettingsState(getActivity(), true);

                saveNightModeState("NIGHT_MODE");
            }
        });

        //ονομα μεθοδου για ενεργοποιηση του συστηματος
        radioSystem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {

                //set default night mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                saveFragmentSettingsState(getActivity(), true);

                saveNightModeState("SYSTEM_DEFAULT");

            }
        });

        // Unlike the other sections, the language section shows and hides the spinner itself
        // rather than a wrapping body layout.
        linearChangeLang.setOnClickListener(v -> {

            if (langSpinner.getVisibility() == View.GONE) {
                langSpinner.setVisibility(View.VISIBLE);
                changeLangSeparator.setVisibility(View.VISIBLE);
                imgChangeLangDropDown.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            } else {
                langSpinner.setVisibility(View.GONE);
                changeLangSeparator.setVisibility(View.GONE);
                imgChangeLangDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

            }
        });

        linearSubs.setOnClickListener(v -> {

            if (relativeSubs.getVisibility() == View.GONE) {
                relativeSubs.setVisibility(View.VISIBLE);
                subsSeparator.setVisibility(View.VISIBLE);
                imgSubsDropDown.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            } else {
                relativeSubs.setVisibility(View.GONE);
                subsSeparator.setVisibility(View.GONE);
                imgSubsDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

            }
        });

        // Opens the Play Store subscription page. playSubs is a one-element array so the nested
        // lambdas can replace the URL. It starts as the general subscriptions page and is swapped
        // for a deep link only when exactly one subscription purchase comes back.
        btnSubs.setOnClickListener(v -> {
            //set final string for when the purchase list is empty (meaning there is no current subsciption)
            final String[] playSubs = {"https://play.google.com/store/account/subscriptions"};
            if (getActivity() != null) {
                // When the client is missing or not connected (always so on the first tap, since
                // onCreate never connects it), a new client replaces the field and connects, and
                // the query runs from the setup callback. A connected client queries at once in
                // the else branch below.
                if (billingClient == null || !billingClient.isReady()) {
                    billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
                    //start the connection
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                            // Without a billing service the purchase query answers with no purchases,
                            // so the general page opens; any other result does nothing and shows no
                            // message. The disconnect callback below is also empty.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    || billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                                Log.i("BILLING", "CONNECTED");

                                // Both paths query purchases of type SUBS and then choose the URL
                                // with the same rules.
                                String subId = BillingClient.SkuType.SUBS;
                                billingClient.queryPurchasesAsync(subId, (billingResult1, list) -> {
                                    //update status on UI thread
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        requireActivity().runOnUiThread(() -> {
                                            if (!list.isEmpty()) {
                                                // With exactly one purchase the loop runs once and
                                                // builds a deep link from its first SKU and this
                                                // app's package name. For example, SKU "monthly" in
                                                // package "a.b" gives
                                                // ...subscriptions?sku=monthly&package=a.b. Two or
                                                // more purchases open the general page unchanged.
                                                if (list.size() < 2) {
                                                    for (Purchase purchase : list) {
                                                        String sub = purchase.getSkus().get(0);
                                                        playSubs[0] = "https://play.google.com/store/account/subscriptions?sku=" + sub + "&package=" + requireActivity().getBaseContext().getPackageName();
                                                    }
                                                    Uri u = Uri.parse(playSubs[0]);
                                                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, u);
                                                    // From API 21 the page opens as its own document
                                                    // task and leaves no history entry behind; below API
                                                    // 21 the intent has no flags.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                    }
                                                    try {
                                                        startActivity(
                                                                openUrlIntent
                                                        );
                                                    } catch (ActivityNotFoundException e) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(playSubs[0])));
                                                    }

                                                } else {
                                                    Uri u = Uri.parse(playSubs[0]);
                                                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, u);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                    }
                                                    try {
                                                        startActivity(
                                                                openUrlIntent
                                                        );
                                                    } catch (ActivityNotFoundException e) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(playSubs[0])));
                                                    }
                                                }
                                            } else {
                                                Uri u = Uri.parse(playSubs[0]);
                                                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, u);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                }
                                                try {
                                                    startActivity(
                                                            openUrlIntent
                                                    );
                                                } catch (ActivityNotFoundException e) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse(playSubs[0])));
                                                }
                                            }
                                        });
                                    }

                                });
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                        }
                    });
                } else {
                    String subId = BillingClient.SkuType.SUBS;
                    // Same URL selection as in the setup callback above, run directly on the
                    // already connected client.
                    billingClient.queryPurchasesAsync(subId, (billingResult, list) -> {
                        //update status on UI thread
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            requireActivity().runOnUiThread(() -> {
                                if (!list.isEmpty()) {
                                    if (list.size() < 2) {
                                        for (Purchase purchase : list) {
                                            String sub = purchase.getSkus().get(0);
                                            playSubs[0] = "https://play.google.com/store/account/subscriptions?sku=" + sub + "&package=" + requireActivity().getBaseContext().getPackageName();
                                        }
                                        Uri u = Uri.parse(playSubs[0]);
                                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, u);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        }
                                        try {
                                            startActivity(
                                                    openUrlIntent
                                            );
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(playSubs[0])));
                                        }

                                    } else {
                                        Uri u = Uri.parse(playSubs[0]);
                                        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, u);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                        }
                                        try {
                                            startActivity(
                                                    openUrlIntent
                                            );
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(playSubs[0])));
                                        }
                                    }
                                } else {
                                    Uri u = Uri.parse(playSubs[0]);
                                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, u);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    }
                                    try {
                                        startActivity(
                                                openUrlIntent
                                        );
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(playSubs[0])));
                                    }
                                }
                            });
                        }

                    });
                }
            }
        });

        return view;
    }

    /**
     * Called when a fragment transaction hides or shows this fragment. On hide, every section is
     * collapsed, so the screen reappears with all sections closed. The catch covers a hide that
     * comes before onCreateView has bound these fields.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            try {
                relativePriv.setVisibility(View.GONE);
                privSeparator.setVisibility(View.GONE);
                imgPrivDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

                // The language section is collapsed by hiding the spinner itself, matching its
                // title-row toggle.
                langSpinner.setVisibility(View.GONE);

                relativeNight.setVisibility(View.GONE);
                nightSeparator.setVisibility(View.GONE);
                imgNightDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

                changeLangSeparator.setVisibility(View.GONE);
                imgChangeLangDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

                relativeSubs.setVisibility(View.GONE);
                subsSeparator.setVisibility(View.GONE);
                imgSubsDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

                relativeDefaultTab.setVisibility(View.GONE);
                defaultTabSeparator.setVisibility(View.GONE);
                imgDefaultTabDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

                relativeCurrency.setVisibility(View.GONE);
                currencySeparator.setVisibility(View.GONE);
                imgCurrencyDropDown.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);

            } catch (NullPointerException e) {
                Log.i("ON_HIDDEN_SETTINGS", e.toString());
            }
        }
    }

    /**
     * Asks for confirmation before turning the tutorial back on. Yes stores
     * ENABLE_SHOWCASE_TUTORIAL as true, sets SHOW in the SHOW_ADD_TUTORIAL and SHOW_INFO_TUTORIAL
     * files, then has MainActivity start the showcase. No and back both cancel the dialog, and the
     * cancel listener turns the switch off again.
     */
    private void enableTutorial() {

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.enable_tutorial));
            builder.setMessage(getResources().getString(R.string.enable_tut_prompt));

            builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
                // cancel() rather than dismiss(), so the cancel listener below runs and resets the
                // switch.
                dialog.cancel();
            });
            builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {

                saveTutorialStatus(true, getActivity());

                //save for showcaseAdd
                SharedPreferences sharedPref = getActivity().getSharedPreferences("SHOW_ADD_TUTORIAL", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("SHOW", true);
                editor.apply();

                //save for infoFinance
                SharedPreferences sharedPrefInfo = getActivity().getSharedPreferences("SHOW_INFO_TUTORIAL", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorInfo = sharedPrefInfo.edit();
                editorInfo.putBoolean("SHOW", true);
                editorInfo.apply();

                ((MainActivity) getActivity()).showcaseTutorial();

            });

            // Runs for No and for back, but not for Yes, which dismisses without cancelling; so
            // the switch stays on only after a confirmed Yes.
            builder.setOnCancelListener(dialog -> tutorialSwitch.setChecked(false));

            builder.setIcon(R.drawable.ic_info_outline_black_tutorial_24dp_dialog);
            AlertDialog dialog = builder.create();
            dialog.show();

            // The dialog's buttons exist only once it has been shown, so their text colours are
            // set after show().
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            positiveButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));
            negativeButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));

        }

    }

    /**
     * Lets other code move the tutorial switch; the null check covers calls made before
     * onCreateView has bound it. Setting it to true this way also runs the switch listener and
     * opens the confirmation dialog.
     */
    void setTutorialSwitch(boolean isChecked) {
        if (tutorialSwitch != null) {
            tutorialSwitch.setChecked(isChecked);
        }
    }

    /**
     * Writes the flag that getTutorialStatus reads; within this class it is only called with true.
     */
    private void saveTutorialStatus(boolean tutorialEnabled, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("ENABLE_SHOWCASE_TUTORIAL", tutorialEnabled);
        editor.apply();

    }

    private boolean getTutorialStatus(Context context) {
        // A missing value reads as true, so the tutorial counts as enabled until something stores
        // false.
        return context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean("ENABLE_SHOWCASE_TUTORIAL", true);
    }

    /**
     * Updates the fragment's Resources configuration to the lowercased language code. It then
     * reads the language back and stores lang under LANGUAGE in SETTINGS only if the change took
     * effect; otherwise it shows an error toast. The caller recreates the activity afterwards.
     */
    private void setLocale(String lang) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(lang.toLowerCase())); // API 17+ only.
        // Use conf.locale = new Locale(...) if targeting lower versions
        res.updateConfiguration(conf, dm);

        //save the language if it was applied
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getActivity() != null) {
                // The check ignores case because the locale was built from the lowercased code
                // while lang keeps its original case.
                if (getResources().getConfiguration().getLocales().get(0).getLanguage().equalsIgnoreCase(lang)) {
                    SharedPreferences sharedPref = getActivity().getApplicationContext()
                            .getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sharedPref.edit();
                    editor1.putString("LANGUAGE", lang);
                    editor1.apply();
                } else {
                    Toast.makeText(getContext(), getString(R.string.error_on_change_lang), Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            if (getActivity() != null) {
                if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(lang)) {
                    SharedPreferences sharedPref = getActivity().getApplicationContext()
                            .getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sharedPref.edit();
                    editor1.putString("LANGUAGE", lang);
                    editor1.apply();
                } else {
                    Toast.makeText(getContext(), getString(R.string.error_on_change_lang), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Reads ANIMATIONS from SETTINGS; both a missing value and a missing activity give true.
     */
    private boolean getAnimState() {

        if (getActivity() != null) {
            return getActivity().getApplicationContext()
                    .getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean("ANIMATIONS", true);
        }
        return true;
    }

    /**
     * Reads NOTIFICATIONS from SETTINGS; both a missing value and a missing activity give true, so
     * the switch starts on.
     */
    private boolean getNotifState() {

        if (getActivity() != null) {
            return getActivity().getApplicationContext()
                    .getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean("NOTIFICATIONS", true);
        }
        return true;
    }

    /**
     * True when CONSENT_STATUS is missing, equals PERSONALIZED ignoring case, or no activity is
     * attached. Any other stored status string gives false.
     */
    private boolean getConsentState() {

        if (getActivity() != null) {
            return getActivity().getApplicationContext()
                    .getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("CONSENT_STATUS", "PERSONALIZED")
                    .equalsIgnoreCase("PERSONALIZED");
        }
        return true;
    }

    /*
     * Θα επιστρεψει την κατασταση που ειναι επιλεγμενη στο settings με πιθανες επιλογες:
     * DAY_MODE
     * NIGHT_MODE
     * SYSTEM_DEFAULT
     * */
    private String getNightModeState() {

        // Falls back to SYSTEM_DEFAULT both when nothing is stored and when the fragment is
        // detached.
        if (getActivity() != null) {
            return getActivity().getApplicationContext()
                    .getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("NIGHT_MODE", "SYSTEM_DEFAULT");

        }
        return "SYSTEM_DEFAULT";
    }

    /**
     * Expects one of the three names that the restore switch recognises; any other string would
     * check no radio when the screen is built again.
     */
    private void saveNightModeState(String nightModeState) {

        if (getActivity() != null) {
            SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("NIGHT_MODE", nightModeState);
            editor.apply();

        }

    }

    /**
     * Returns the stored DEFAULT_TAB, or TIPS when nothing is stored or no activity is attached.
     */
    private String getDefaultTab() {

        if (getActivity() != null) {
            return getActivity().getApplicationContext()
                    .getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("DEFAULT_TAB", "TIPS");

        }
        return "TIPS";
    }

    /**
     * Called only from the radio listeners, with TIPS, CHAT or TOOLS, the values getDefaultTab's
     * switch recognises. The write is skipped when the fragment is detached.
     */
    private void saveDefaultTab(String defaultTab) {

        if (getActivity() != null) {
            SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("DEFAULT_TAB", defaultTab);
            editor.apply();

        }

    }

    /**
     * The write is skipped when no activity is attached, so a change made then is not stored.
     */
    private void saveAnimState(boolean animState) {

        if (getActivity() != null) {
            SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("ANIMATIONS", animState);
            editor.apply();

        }

    }

    /**
     * Called from the messaging task callbacks, which can finish after the fragment is detached;
     * the write is then skipped.
     */
    private void saveNotifState(boolean notifState) {

        if (getActivity() != null) {
            SharedPreferences sharedPref = getActivity().getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("NOTIFICATIONS", notifState);
            editor.apply();

        }

    }

    /**
     * Sets the static MainActivity.currency first, so updateCurrencyOnTotals already sees the new
     * sign, then stores it under CUR in the CURRENCY file for loadCurrency. The context parameter
     * is used only for storage.
     */
    private void saveCurrency(String sign, Context context) {

        MainActivity.currency = sign;

        //refresh the totals with the new currency
        if (getActivity() != null)
            ((MainActivity) getActivity()).updateCurrencyOnTotals();

        SharedPreferences sharedPref = context.getSharedPreferences("CURRENCY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("CUR", sign);
        editor.apply();

    }

    /**
     * Returns an empty string when nothing has been saved, which the spinner maps to position 0
     * (no currency).
     */
    private String loadCurrency(Context context) {

        return context.getSharedPreferences("CURRENCY", Context.MODE_PRIVATE)
                .getString("CUR", "");

    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the flag can be read back right away by a recreated activity.
     */
    private void saveFragmentSettingsState(Context context, boolean fragState) {
        SharedPreferences sharedPref = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("SHOW_SETTINGS_FRAG", fragState);
        editor.apply();
    }

    /**
     * Both fields can be null: the billing client when no activity was attached in onCreate, the
     * ad view with the no-ads layout. A client that the subscriptions button put in place of the
     * first is the one ended here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Empty, because nothing in this class launches a purchase flow; the method exists only to
     * satisfy the listener interface.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

    }
}
