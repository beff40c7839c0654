/*
 * Implements the app's More tab: it inflates one of two layouts depending on whether MainActivity
 * reports that ads are displayed, binds a column of clickable rows, and sends each tap to an
 * action. The actions either open the settings or remove-ads screen inside MainActivity's fragment
 * container, launch external intents (e-mail, store rating, sharing, social pages, legal pages),
 * or sign the user out behind a confirmation dialog. Screen switching looks up sibling fragments
 * by tag in the activity's support fragment manager and hides or removes them one transaction at a
 * time. On every start, onStart fills in the account e-mail, a profile picture and the app
 * version. Most row taps make the rows unclickable for one second so that repeated taps are
 * absorbed.
 */
package com.jalsario.betSaveSuite;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Several methods cast getActivity() to MainActivity without a type check, so the fragment must be
 * hosted by MainActivity; any other host throws ClassCastException on the first such call.
 */
public class MoreFragment extends Fragment {

    /**
     * Row views bound in onCreateView; each one acts as a button, and most of them are switched on
     * and off together by enableAllButtons.
     */
    private LinearLayout linearSettings;
    private LinearLayout linearContact;
    private LinearLayout linearRate;
    private LinearLayout linearShare;
    private LinearLayout linearFb;
    private LinearLayout linearInsta;
    private LinearLayout linearTerms;
    private LinearLayout linearPrivacy;
    private LinearLayout linearSignOut;
    private LinearLayout linearRemoveAds;
    /**
     * Assigned only on the ads branch of onCreateView and null otherwise; onDestroyView relies on
     * that null to skip destroy().
     */
    private AdView adView;
    /**
     * Shows the signed-in Firebase user's e-mail and is filled only in onStart.
     */
    private TextView txtAccount;
    private TextView txtVersion;
    /**
     * Kept out of view by the layout until onStart makes it visible, usually with a fade-in once
     * the picture request finishes.
     */
    private CircleImageView imgProfilePic;

    public MoreFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        // The ads check decides the layout here and is made again below before the ad view is
        // looked up, so findViewById for the ad view only ever runs against the ads layout.
        if(getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            view = inflater.inflate(R.layout.fragment_more, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_more_no_ads, container, false);
        }

        // These lookups run for either layout, so both layouts need every one of these ids; a
        // missing id leaves the field null and the setOnClickListener call below then throws.
        linearSettings = view.findViewById(R.id.linearSettings);
        linearContact = view.findViewById(R.id.linearContact);
        linearRate = view.findViewById(R.id.linearRate);
        linearShare = view.findViewById(R.id.linearShare);
        linearFb = view.findViewById(R.id.linearFb);
        linearInsta = view.findViewById(R.id.linearInsta);
        linearTerms = view.findViewById(R.id.linearTerms);
        linearPrivacy = view.findViewById(R.id.linearPrivacy);
        linearSignOut = view.findViewById(R.id.linearSignOut);
        linearRemoveAds = view.findViewById(R.id.linearRemoveAds);
        txtAccount = view.findViewById(R.id.txtUser);
        txtVersion = view.findViewById(R.id.tvVersion);
        imgProfilePic = view.findViewById(R.id.imgProfilePic);

        // The view and listener setup below run only when ads are shown, which is why adView stays
        // null in the no-ads case.
        if(getActivity() != null && ((MainActivity) getActivity()).isDisplayAds()) {
            //Admob ads
            adView = view.findViewById(R.id.adViewMore);

            //Requesting restricted data processing
            Bundle extras = new Bundle();
            // The same one-entry extras bundle is rebuilt for every later request in the listener,
            // so each reload carries the same flag as this first load.
            extras.putInt("rdp", 1);

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            adView.loadAd(adRequest);
            // The listener keeps the banner requesting: it issues a new request after a failed
            // load and again after the ad is closed, each time on the adView field.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // A failed load issues a new request at once, with the same extras and no
                    // counter or delay, and every further failure repeats this.
                    super.onAdFailedToLoad(loadAdError);
                    //Try to resend request if no ad is shown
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
                    //Reload ad when it is closed
                    Bundle extras = new Bundle();
                    extras.putInt("rdp", 1);

                    AdRequest adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    adView.loadAd(adRequest);
                }
            });
        }

        //Open settings
        linearSettings.setOnClickListener( v -> {

            // The rows covered by enableAllButtons stop accepting taps here, and the runnable
            // posted for 1000 ms later restores them, so a double tap launches the action only
            // once.
            enableAllButtons(false);
            // The no-argument Handler binds to the looper of the calling thread; click callbacks
            // run on the main thread, so the re-enable runs there too.
            new Handler().postDelayed(() -> enableAllButtons(true),1000);

            openSettings();
        });

        //Remove ads
        linearRemoveAds.setOnClickListener(v -> openRemoveAdsFragment());

        //Contact Us
        linearContact.setOnClickListener( v -> {

            enableAllButtons(false);
            new Handler().postDelayed(() -> enableAllButtons(true),1000);

            contactUs();
        });

        //Rate App
        linearRate.setOnClickListener( v -> {

            enableAllButtons(false);
            new Handler().postDelayed(() -> enableAllButtons(true),1000);

            rateApp();
        });

        //Share App
        linearShare.setOnClickListener( v -> {

            enableAllButtons(false);
            new Handler().postDelayed(() -> enableAllButtons(true),1000);

            shareApp();
        });

        //Facebook
        linearFb.setOnClickListener( v -> {
            // The activity check comes before the lock, so a tap while detached changes nothing,
            // not even clickability.
            if(getActivity() != null) {

                enableAllButtons(false);
                new Handler().postDelayed(() -> enableAllButtons(true),1000);

                try{
                    // getOpenFacebookIntent always returns an intent; if no installed app can
                    // handle it, the ActivityNotFoundException is swallowed and the tap has no
                    // visible effect.
                    startActivity(getOpenFacebookIntent(getActivity()));
                }catch (ActivityNotFoundException ignored) {
                }
            }
        });

        //Instagram
        linearInsta.setOnClickListener( v -> {

            if(getActivity() != null) {
                enableAllButtons(false);
                new Handler().postDelayed(() -> enableAllButtons(true),1000);

                final Uri uri = Uri.parse("http://instagram.com/_u/sampleapp");
                final Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Restricting the intent to one package means it resolves only when that app is
                // installed; isIntentAvailable checks this first, and otherwise a plain web view
                // intent is started.
                likeIng.setPackage("com.instagram.android");

                // requireActivity is safe to call here because the surrounding check has already
                // confirmed that getActivity() is not null.
                if (isIntentAvailable(requireActivity(), likeIng)) {
                    startActivity(likeIng);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/sampleapp")));
                }
            }
        });

        //Terms and Conditions
        linearTerms.setOnClickListener(v -> {

            enableAllButtons(false);
            new Handler().postDelayed(() -> enableAllButtons(true),1000);

            // The terms and privacy rows hand their page to whatever app handles a plain view
            // intent, usually a browser.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://sites.google.com/view/sampleapp-terms-conditions/main"));
            startActivity(i);
        });

        //Privacy Policy
        linearPrivacy.setOnClickListener(v -> {

            enableAllButtons(false);
            new Handler().postDelayed(() -> enableAllButtons(true),1000);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://sites.google.com/view/sampleapp-privacy-policy/main"));
            startActivity(i);
        });

        //Log Out
        linearSignOut.setOnClickListener(v -> {

            enableAllButtons(false);
            new Handler().postDelayed(() -> enableAllButtons(true),1000);

            //Sign Out user
            logOut();

        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The picture and e-mail are set only when Firebase has a current user; otherwise both
        // keep their layout defaults, while the version line below is set in every case.
        if(getActivity() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {

            //Checks if user is signed in with Google and has a profile picture
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
            // Provider order is Google account with a photo first, then a Facebook profile that
            // also has an access token, and finally the launcher icon.
            if(googleSignInAccount != null && googleSignInAccount.getPhotoUrl() != null) {

                //Request a larger version of the Google profile picture
                String url = googleSignInAccount.getPhotoUrl().toString();
                // The size token in the photo URL is swapped, so a path containing s96-c is
                // requested as s480-c; a URL without that text is loaded unchanged, at whatever
                // size it names.
                url = url.replace("s96-c", "s480-c");
                // DiskCacheStrategy.ALL keeps both the downloaded and the transformed image on
                // disk, so later starts can load from cache; placeholder and error both fall back
                // to the launcher icon.
                GlideApp.with(getActivity())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Both callbacks make the view visible and fade it in whether or
                                // not the load succeeded, so the error icon appears the same way a
                                // real photo does. Returning false leaves Glide to put the
                                // drawable into the view itself.
                                imgProfilePic.setVisibility(View.VISIBLE);
                                // The request can finish after the fragment is detached, when
                                // getActivity() is null and the animation cannot be loaded, so the
                                // fade is skipped unless the fragment is still added.
                                if(isAdded()) {
                                    imgProfilePic.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                imgProfilePic.setVisibility(View.VISIBLE);
                                if(isAdded()) {
                                    imgProfilePic.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                                }
                                return false;
                            }
                        }).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).fitCenter().into(imgProfilePic);
            }else if(Profile.getCurrentProfile() != null && AccessToken.getCurrentAccessToken() != null) {

                //Checks if user is logged in with Facebook
                if(Profile.getCurrentProfile() != null) {
                    // Asks for a 480 by 480 picture to match the size used for Google photos; a
                    // null URI leaves the view untouched, neither shown nor animated.
                    Uri url = Profile.getCurrentProfile().getProfilePictureUri(480, 480);

                    if(url != null) {
                        GlideApp.with(getActivity())
                                .load(url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        imgProfilePic.setVisibility(View.VISIBLE);
                                        if(isAdded()) {
                                            imgProfilePic.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        imgProfilePic.setVisibility(View.VISIBLE);
                                        if(isAdded()) {
                                            imgProfilePic.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                                        }
                                        return false;
                                    }
                                }).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).fitCenter().into(imgProfilePic);
                    }
                }
            }else{
                // With no usable provider picture, the launcher icon is set directly and revealed
                // with the same fade as the loaded cases.
                imgProfilePic.setImageResource(R.mipmap.ic_launcher);
                imgProfilePic.setVisibility(View.VISIBLE);
                if(isAdded()) {
                    imgProfilePic.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                }
            }

            // Firebase can report a null e-mail, and TextView shows null text as empty, so the
            // account line is then blank.
            txtAccount.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
        }

        // Starting from the unknown string keeps the label meaningful when the activity is gone or
        // the lookup fails. For example, with a version string of Version and versionName 2.3 the
        // label reads Version 2.3, and a null versionName prints as null.
        String versionName = getString(R.string.unknown);
        //Get app version
        try {
            if(getActivity() != null) {
                // Flags value 0 asks only for the basic package info, which is enough to read
                // versionName for this app's own package.
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Tag", "NAME_NOT_FOUND");
        }

        txtVersion.setText(getString(R.string.version) + " " + versionName);
    }

    private void openSettings() {
        if(getActivity() != null) {
            // Each screen is found by its tag; a null result means that screen is not currently in
            // the manager, and the matching block below skips it.
            BetsMainFragment betsMainFragment =(BetsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            TipsMainFragment tipsMainFragment =(TipsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
            SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            OddsCalcFragment oddsCalcFragment = (OddsCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
            TrixieFragment trixieFragment = (TrixieFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
            RakeCalcFragment rakeCalcFragment = (RakeCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
            SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
            KellyFragment kellyFragment = (KellyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
            PoissonFragment poissonFragment = (PoissonFragment) getActivity().getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
            ToolsFragment toolsFragment = (ToolsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
            MoreFragment moreFragment = (MoreFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
            RemoveAdsFragment removeAdsFragment = (RemoveAdsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_FRAGMENT");
            ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

            // An existing settings fragment is only shown, which keeps its state; otherwise a new
            // one is added under the SETTINGS_FRAGMENT tag so that the next lookup finds it.
            if(settingsFragment != null) {
                //Show

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_left, R.anim.slide_in_right)
                        .show(settingsFragment)
                        .commit();

            }else{

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_left, R.anim.slide_in_left, R.anim.slide_in_right)
                        .add(R.id.fragment_container, new SettingsFragment(), "SETTINGS_FRAGMENT")
                        .commit();
            }

            // Top-level screens (bets, tools, this one, tips) are hidden and kept, while the
            // calculator, remove-ads and chat screens are removed, so going back to them creates
            // them again. Each change is its own committed transaction.
            if(betsMainFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(betsMainFragment).commit();
            }
            
            if(trixieFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction().remove(trixieFragment).commit();
            }
            
            if(oddsCalcFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction().remove(oddsCalcFragment).commit();
            }
            if(toolsFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction().hide(toolsFragment).commit();
            }
            
            if(moreFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction().hide(moreFragment).commit();
            }

            if(rakeCalcFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(rakeCalcFragment).commit();
            }
            
            if(sureBetCalcFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(sureBetCalcFragment).commit();
            }
            if(kellyFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(kellyFragment).commit();
            }
            if(poissonFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(poissonFragment).commit();
            }
            if(tipsMainFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(tipsMainFragment).commit();
            }
            if(removeAdsFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(removeAdsFragment).commit();
            }
            
            if(chatFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(chatFragment).commit();
            }
            
            // The title is changed only when an action bar exists, but the FAB is hidden and
            // disableAllFilterButtons is passed true in every case.
            if(((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).setupActionBar(getString(R.string.settings), false);
            }

            ((MainActivity) getActivity()).showFab(false);
            ((MainActivity) getActivity()).disableAllFilterButtons(true);
        }
    }

    /**
     * Any exception while building or launching the chooser ends in the same error toast, not only
     * a missing share target.
     */
    private void shareApp(){
        if(getActivity() != null) {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The recommend text, the store link and two newlines are joined with no separator
                // added, so any space before the link has to come from the string resource.
                String recommendString = getString(R.string.recommend)
                        + "https://play.google.com/store/apps/details?id=com.jalsario.betSaveSuite" + "\n\n";
                sendIntent.putExtra(Intent.EXTRA_TEXT, recommendString);
                // Wrapping the intent in a chooser makes the system ask which app to share with
                // each time, instead of reusing a default.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_sharing_app)));

            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.error_occurred_try_again), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void rateApp(){
        if(getActivity() != null) {
            //Rate App
            Uri uri = Uri.parse("market://details?id=" + getActivity().getBaseContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The flags are added only from API 21, where FLAG_ACTIVITY_NEW_DOCUMENT exists; they
            // open the store in its own task and keep it out of history, so back returns to this
            // app.
            if (Build.VERSION.SDK_INT >= 21) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + getActivity().getBaseContext().getPackageName())));
            }
        }
    }

    private void contactUs() {
        if(getActivity() != null) {
            // ACTION_SENDTO with a bare mailto URI resolves only to e-mail apps; the recipient and
            // subject are passed as extras, not in the URI.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            String[] arrayEmail = {"support@sampleapp.example"};
            intent.putExtra(Intent.EXTRA_EMAIL, arrayEmail);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bet_save_support));

            try {
                // When no app can handle the chooser intent, the catch below shows the
                // no-email-client toast.
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_email_client)));

            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * getPackageInfo throws when the Facebook app is not installed; that path shows the exception
     * text in a toast and returns a web page intent. Otherwise the app-scheme page intent is
     * returned, so the result is never null.
     */
    private Intent getOpenFacebookIntent(Context context) {
        Intent fbIntent;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));

        } catch (Exception e) {
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_SHORT).show();
            fbIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/sampleapp"));

        }

        return fbIntent;
    }

    /**
     * MATCH_DEFAULT_ONLY mirrors startActivity, which adds CATEGORY_DEFAULT to implicit intents.
     * An empty result means the package-restricted intent has no target, and the method returns
     * false.
     */
    private boolean isIntentAvailable(Context ctx, Intent intent) {

        final PackageManager mgr = ctx.getPackageManager();
        List<ResolveInfo> list =
                mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    /**
     * The tips fragment is captured before the dialog opens, and the callbacks use this reference,
     * so a tips fragment added while the dialog is showing is not stopped.
     */
    private void logOut(){
        if(getActivity() != null) {
            TipsMainFragment tipsMainFragment =(TipsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The dialog can be dismissed by back or an outside tap, which does nothing more than
            // the No button.
            builder.setCancelable(true);
            builder.setTitle(getResources().getString( R.string.sign_out_title));
            builder.setMessage(getResources().getString( R.string.sign_out_prompt));
            builder.setNegativeButton(getResources().getString( R.string.no), (dialog, which) -> {
                dialog.cancel();
            });

            // The cleanup order is: stop data listeners, delete this user's online_users entry
            // while the uid is still readable, then sign out of Firebase. After
            // FirebaseAuth.signOut, getCurrentUser returns null and the entry could no longer be
            // addressed.
            builder.setPositiveButton(getResources().getString(R.string.yes),
                    (dialog, which) -> {

                        //If user was signed in with Google
                        //Then Sign out when log out

                        //Sign out for Google
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                                GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(getString(R.string.default_web_client_id))
                                .requestEmail()
                                .build();
                        // The same client serves both branches: the Google branch awaits its
                        // signOut task, and the other branch calls signOut without waiting.
                        GoogleSignInClient gsc = GoogleSignIn.getClient(getActivity(), gso);

                        BetsMainFragment betsMainFragment;
                        betsMainFragment =(BetsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
                        BetsFragment betsFragment = null;

                        if(betsMainFragment != null){

                            try {
                                // Takes the first child of the bets screen; an empty child list
                                // throws IndexOutOfBoundsException and leaves betsFragment null.
                                // The cast requires that the first child be a BetsFragment.
                                betsFragment = ((BetsFragment) betsMainFragment.getChildFragmentManager().getFragments().get(0));
                            }catch (IndexOutOfBoundsException e) {
                                Log.i("BetsFragment", e.toString());
                            }
                        }

                        // The value is copied into an effectively final local so that the
                        // completion lambda below can capture it.
                        final BetsFragment finalBetsFragment = betsFragment;

                        // With a Google account, the listener, database and Firebase cleanup waits
                        // for Google's signOut task. Clearing KEEP_IN and leaving for the login
                        // screen run right away, without waiting for that task.
                        if (GoogleSignIn.getLastSignedInAccount(getActivity()) != null) {
                            gsc.signOut().addOnCompleteListener(task -> {

                                if(finalBetsFragment != null) {
                                    //Remove listeners when signing out
                                    finalBetsFragment.stopListeners();
                                }

                                if(tipsMainFragment != null) {
                                    tipsMainFragment.stopListeners();
                                }

                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                if(user!= null)
                                    FirebaseDatabase.getInstance().getReference().child("online_users").child(user.getUid()).removeValue();

                                //Signing out of Firebase
                                FirebaseAuth.getInstance().signOut();
                            });

                        }else{
                            // Without a Google account, the cleanup runs at once and only if
                            // Firebase still has a user. Facebook logout and Google signOut are
                            // both attempted, and a failure of the latter is only logged.
                            if(FirebaseAuth.getInstance().getCurrentUser() != null) {

                                if(finalBetsFragment != null) {
                                    //Remove listeners when signing out
                                    finalBetsFragment.stopListeners();
                                }

                                if(tipsMainFragment != null) {
                                    tipsMainFragment.stopListeners();
                                }

                                // LoginManager belongs to the Facebook SDK; logging out there
                                // clears the Facebook session that onStart reads the profile
                                // picture from.
                                if(LoginManager.getInstance() != null) {
                                    LoginManager.getInstance().logOut();
                                }

                                //Sign out
                                try {
                                    gsc.signOut();
                                } catch (Exception e) {
                                    Log.i("SIGN_OUT", e.toString());
                                }

                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                if(user!= null)
                                    FirebaseDatabase.getInstance().getReference().child("online_users").child(user.getUid()).removeValue();

                                //Signing out of Firebase
                                FirebaseAuth.getInstance().signOut();

                            }
                        }

                        //Remove Keep_In
                        removeKeepUserIn();

                        // LoginActivity is started with CLEAR_TOP and the SIGNED_OUT extra.
                        // overridePendingTransition right after the start sets the transition, and
                        // finish() closes MainActivity so back cannot return to signed-in screens.
                        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("SIGNED_OUT", true));
                        getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
                        getActivity().finish();

            });

            builder.setIcon(R.drawable.ic_baseline_logout_24);
            AlertDialog alert = builder.create();
            alert.show();
            // getButton only returns the buttons after show() has created them, which is why their
            // colours are set after alert.show().
            final Button okBT = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            final Button noBT = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

            okBT.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));
            noBT.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));

        }
    }
    
    /**
     * Gson turns false into the text false and parseBoolean reads that back as false, so KEEP_IN
     * is stored as false in the SETTINGS preferences; apply() writes it in the background.
     */
    private void removeKeepUserIn(){
        if(getActivity() != null) {
            //Remove user remembered before
            this.getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).
                    edit().putBoolean("KEEP_IN", Boolean.parseBoolean(new Gson().toJson(false))).apply();
        }
    }

    /**
     * Works like openSettings with the roles swapped: settings is hidden, and remove-ads is shown
     * or added under REMOVE_ADS_FRAGMENT, with the slide_out animations as its exit animations.
     */
    private void openRemoveAdsFragment(){
        if(getActivity() != null) {

            BetsMainFragment betsMainFragment =(BetsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            TipsMainFragment tipsMainFragment =(TipsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
            SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            OddsCalcFragment oddsCalcFragment = (OddsCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ODDS_FRAGMENT");
            TrixieFragment trixieFragment = (TrixieFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TRIXIE_FRAGMENT");
            RakeCalcFragment rakeCalcFragment = (RakeCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RAKE_FRAGMENT");
            SureBetCalcFragment sureBetCalcFragment = (SureBetCalcFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SURE_BET_FRAGMENT");
            KellyFragment kellyFragment = (KellyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("KELLY_FRAGMENT");
            PoissonFragment poissonFragment = (PoissonFragment) getActivity().getSupportFragmentManager().findFragmentByTag("POISSON_FRAGMENT");
            ToolsFragment toolsFragment = (ToolsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TOOLS_FRAGMENT");
            MoreFragment moreFragment = (MoreFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT");
            RemoveAdsFragment removeAdsFragment = (RemoveAdsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_FRAGMENT");
            ChatFragment chatFragment = (ChatFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");

            if(betsMainFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().hide(betsMainFragment).commit();
            }
            if(toolsFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction().hide(toolsFragment).commit();
            }
            if(trixieFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction().remove(trixieFragment).commit();
            }
            if(oddsCalcFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction().remove(oddsCalcFragment).commit();
            }
            if(rakeCalcFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(rakeCalcFragment).commit();
            }
            if(sureBetCalcFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(sureBetCalcFragment).commit();
            }
            if(kellyFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(kellyFragment).commit();
            }
            if(poissonFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(poissonFragment).commit();
            }
            if(settingsFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction().hide(settingsFragment).commit();
            }
            if(tipsMainFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction().hide(tipsMainFragment).commit();
            }
            if(moreFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction().hide(moreFragment).commit();
            }
            if(chatFragment != null){
                getActivity().getSupportFragmentManager().beginTransaction().remove(chatFragment).commit();
            }

            // An existing instance is only shown, which keeps its state; a new one is added only
            // when the tag lookup found none.
            if(removeAdsFragment != null) {
                //Show

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                        .show(removeAdsFragment)
                        .commit();

            }else{

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                        .add(R.id.fragment_container, new RemoveAdsFragment(), "REMOVE_ADS_FRAGMENT")
                        .commit();
            }

            // As in openSettings, the title is set only when an action bar exists, while the FAB
            // and filter-button calls run in every case.
            if(((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).setupActionBar(getString(R.string.remove_ads), false);
            }

            ((MainActivity) getActivity()).showFab(false);
            ((MainActivity) getActivity()).disableAllFilterButtons(true);
        }
    }

    /**
     * Toggles eight rows; the settings and remove-ads rows are not part of this set and stay
     * clickable during the one-second window.
     */
    private void enableAllButtons(boolean enable){
        linearContact.setClickable(enable);
        linearRate.setClickable(enable);
        linearShare.setClickable(enable);
        linearFb.setClickable(enable);
        linearInsta.setClickable(enable);
        linearTerms.setClickable(enable);
        linearPrivacy.setClickable(enable);
        linearSignOut.setClickable(enable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment becomes visible again, any keyboard a previous screen left open is
        // closed using this view's window token. The null checks cover calls made before the view
        // exists or after the fragment is detached.
        if(!hidden) {
            if(getContext() != null && getView() != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the bottom menu items back on each time the fragment resumes.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).enableBottomMenuItems(true);
        }
    }

    @Override
    public void onDestroyView() {
        // adView is only set on the ads branch, so the null check skips destroy() in the no-ads
        // layout; destroying before super releases the ad while its view still exists.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }
}
