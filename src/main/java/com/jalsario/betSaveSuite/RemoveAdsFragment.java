/*
 * Lists three ad-removal subscriptions with prices from Google Play Billing and runs the purchase
 * for the one the user taps. onViewCreated posts initiateBillingClient, which connects, queries
 * the three SKUs and fills the buttons. A tap goes through setupBillingClient and initiatePurchase
 * to launchBillingFlow. Play answers in onPurchasesUpdated, which checks each signature and passes
 * the purchase to handlePurchase to acknowledge it and verify it with a Firebase callable.
 * grantEntitlementToUser then records it in Firestore, turns ads off in MainActivity and the
 * SETTINGS preferences, and sends the user back to LoginActivity. Several methods replace the
 * shared billingClient field.
 */
package com.jalsario.betSaveSuite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.login.LoginManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each billing client built here passes this fragment to setListener, so purchase results from any
 * of them arrive in onPurchasesUpdated.
 */
public class RemoveAdsFragment extends Fragment implements PurchasesUpdatedListener {

    /**
     * Replaced rather than reconnected when it is found not ready: initiateBillingClient and
     * setupBillingClient build a fresh client and start its connection. onDestroy ends only the
     * client held at that moment.
     */
    private BillingClient billingClient;
    /**
     * Public key passed to Security.verifyPurchase for each signature check in
     * verifyValidSignature; it is static so that static method can read it.
     */
    static String base64Key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Stays hidden behind progressBar until the SKU query finishes or fails; every path in
     * initiateBillingClient ends by showing it with a fade-in.
     */
    private CardView cardPremiumPackages;
    private Button btnMonth;
    private Button btn6Months;
    private Button btnYear;
    private ProgressBar progressBar;
    /**
     * Non-cancelable progress dialog built once in createValidateDialog and shown while a purchase
     * is verified. It stays null if the fragment had no activity when the view was created, and
     * showValidateDialog then does nothing.
     */
    private AlertDialog validateDialog;

    /**
     * Assigned only when the activity reports that ads are shown, which is why onDestroy checks it
     * for null.
     */
    private AdView adView;

    public RemoveAdsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_remove_ads, container, false);

        cardPremiumPackages = view.findViewById(R.id.cardPackages);
        btnMonth = view.findViewById(R.id.btnRemAdsMonth);
        btn6Months = view.findViewById(R.id.btnRemAds6Months);
        btnYear = view.findViewById(R.id.btnRemAdsYear);
        progressBar = view.findViewById(R.id.pbRemoveAds);

        // The host is cast to MainActivity, so any other host activity throws ClassCastException
        // here. isDisplayAds decides whether the banner is looked up and loaded at all.
        if (getActivity() != null) {
            boolean showAds = ((MainActivity) getActivity()).isDisplayAds();
            if (showAds) {
                adView = view.findViewById(R.id.adViewRemAds);

                Bundle extras = new Bundle();
                // The same extras bundle, key rdp with value 1, is attached to the first load and
                // to each reload in the listener below.
                extras.putInt("rdp", 1);

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adView.loadAd(adRequest);

                // A failed load and a closed ad both start a new request with the same extras, so
                // the banner retries after every failure while it exists. onDestroy ends this by
                // destroying adView.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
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
        }

        //BUTTON CLICK LISTENERS

        btnMonth.setOnClickListener(v -> {
            // With true, enableAllButtons greys out all three buttons at once and turns them back
            // on after five seconds, so further taps in that window are ignored.
            enableAllButtons(true);
            // The SKU string must match one of the ids queried in initiateBillingClient and
            // switched on in handlePurchase. Any other id gets no price text and is not
            // acknowledged.
            setupBillingClient("remove_ads_month");
        });

        btn6Months.setOnClickListener(v -> {
            enableAllButtons(true);
            setupBillingClient("remove_ads_six_months");
        });

        btnYear.setOnClickListener(v -> {
            enableAllButtons(true);
            setupBillingClient("remove_ads_year");
        });

        // Built here while getActivity is non-null, so onPurchasesUpdated and handlePurchase can
        // show or dismiss it later.
        createValidateDialog();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // setListener(this) routes purchase results to onPurchasesUpdated. This client is not
            // connected yet.
            billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();

            Handler handler = new Handler();
            // Posting defers the call to a later pass of the main looper, after view creation
            // returns. The client just built has not called startConnection, so isReady is false
            // and initiateBillingClient takes its connect branch, which builds and connects
            // another client in its place.
            handler.post(this::initiateBillingClient);
        }
    }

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
     * Clears KEEP_IN in SETTINGS. The Gson round trip still yields false: toJson(false) gives the
     * string false, and parseBoolean turns that back into false.
     */
    private void removeKeepUserIn() {
        if (getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Gson gson = new Gson();
            boolean keepIn = Boolean.parseBoolean(gson.toJson(false));
            editor.putBoolean("KEEP_IN", keepIn);
            editor.apply();
        }

    }

    /**
     * Returns true only when Security.verifyPurchase accepts the signature over the purchase JSON.
     * An IOException from it is logged and counted as a failed check, so the caller treats it the
     * same as a bad signature.
     */
    static boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(base64Key, signedData, signature);
        } catch (IOException e) {
            Log.e("ContentValues", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Outcomes by response code: OK with a list checks and handles each purchase; USER_CANCELED
     * and every unlisted code dismiss the dialog and store DISPLAY_ADMOB_ADS as true;
     * ITEM_ALREADY_OWNED only dismisses the dialog and shows a toast. Nothing runs once the
     * fragment has lost its activity.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (getActivity() != null) {
            // OK with a null list fails this test and matches neither of the next two codes, so it
            // lands in the final else branch and is handled like an error.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    boolean validPurchase = verifyValidSignature(purchase.getOriginalJson(),
                            purchase.getSignature());
                    // This is return, not continue: the first purchase with a bad signature ends
                    // the loop, so later purchases in the same list are not handled.
                    if (!validPurchase) {
                        Log.i("ContentValues", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                        Toast.makeText(getActivity(), "ERROR: INVALID PURCHASE!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog is shown and the buttons disabled before the asynchronous
                    // acknowledge starts. The verification outcomes in handlePurchase and
                    // grantEntitlementToUser later dismiss the dialog and turn the buttons back
                    // on.
                    showValidateDialog(true);
                    disableAllViews(true);
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.i("PURCHASE", "PURCHASE_CANCELED_BY_USER");
                showValidateDialog(false);

                SharedPreferences sharedPreferences = Objects.requireNonNull(requireActivity()).getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Writes true after a cancel, the opposite of the false that
                // grantEntitlementToUser stores after a granted purchase.
                editor.putBoolean("DISPLAY_ADMOB_ADS", true);
                editor.apply();
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                showValidateDialog(false);
                Toast.makeText(getActivity(), R.string.product_already_owned, Toast.LENGTH_SHORT).show();

            } else {
                // Handle any other error codes.
                Log.i("PURCHASE", "ERROR");
                showValidateDialog(false);

                SharedPreferences sharedPreferences = Objects.requireNonNull(requireActivity()).getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putBoolean("DISPLAY_ADMOB_ADS", true);
                editor.apply();
            }
        }
    }

    /**
     * Fetches subscription details for the three SKUs and writes each price into its button. A
     * ready client is queried at once; otherwise a new client is built and connected, and the
     * query runs from onBillingSetupFinished. Each path ends by hiding the progress bar and fading
     * in the packages card. This also happens after an exception and, in the connect path, after a
     * failed setup, so the buttons appear even without prices.
     */
    private void initiateBillingClient() {
        if (getActivity() != null) {

            // These ids must match the SKU strings used by the button listeners and by
            // handlePurchase.
            List<String> skuList = new ArrayList<>();
            skuList.add("remove_ads_month");
            skuList.add("remove_ads_six_months");
            skuList.add("remove_ads_year");

            if (billingClient != null && billingClient.isReady()) {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
                    // View updates run only while the activity exists and is not finishing.
                    // runOnUiThread keeps them on the main thread whichever thread delivers the
                    // result.
                    if (getActivity() != null) {
                        if (!getActivity().isFinishing()) {
                            requireActivity().runOnUiThread(() -> {
                                try {
                                    if (skuDetailsList != null) {
                                        if (!skuDetailsList.isEmpty()) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                // A SKU outside the three cases is skipped. Each
                                                // button gets its label, a line break, then in bold
                                                // the price, a fixed percentage and the discount
                                                // string. For a price of 4.99, the month button's
                                                // second line starts with 4.99 (25% followed by the
                                                // discount text.
                                                switch (skuDetails.getSku()) {
                                                    case "remove_ads_month":
                                                        String price1 = skuDetails.getPrice();

                                                        Spanned htmlStringMonth = HtmlCompat.fromHtml(getString(R.string.remove_ads_for_a_month) + "<br/><b>" + price1 + " (25% " + getString(R.string.discount) + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY);
                                                        btnMonth.setText(htmlStringMonth);
                                                        break;
                                                    case "remove_ads_six_months":
                                                        String price2 = skuDetails.getPrice();

                                                        Spanned htmlString6Months = HtmlCompat.fromHtml(getString(R.string.remove_ads_for_6_months) + "<br/><b>" + price2 + " (50% " + getString(R.string.discount) + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY);
                                                        btn6Months.setText(htmlString6Months);
                                                        break;
                                                    case "remove_ads_year":
                                                        String price3 = skuDetails.getPrice();

                                                        Spanned htmlStringYear = HtmlCompat.fromHtml(getString(R.string.remove_ads_for_a_year) + "<br/><b>" + price3 + " (75% " + getString(R.string.discount) + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY);
                                                        btnYear.setText(htmlStringYear);
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    cardPremiumPackages.setVisibility(View.VISIBLE);
                                    cardPremiumPackages.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                                } catch (Exception e) {
                                    Log.i("SKU_ERROR", e.toString());
                                    progressBar.setVisibility(View.GONE);
                                    cardPremiumPackages.setVisibility(View.VISIBLE);
                                    cardPremiumPackages.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                                }
                            });
                        }
                    }

                });
            } else {
                // The new client replaces the held one instead of reconnecting it;
                // setListener(this) keeps purchase results coming to this fragment.
                billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Only a successful setup queries the SKUs. Any other result logs the
                        // debug message and reveals the card with the texts the layout gave the
                        // buttons.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The billing client is ready. You can query purchases here.
                            Log.i("BILLING", "CONNECTED");

                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                            // Same handling as the ready branch above. The parameter is named
                            // billingResult1 because a lambda parameter may not reuse the name of
                            // the enclosing billingResult.
                            billingClient.querySkuDetailsAsync(params.build(), (billingResult1, skuDetailsList) -> {
                                if (getActivity() != null) {
                                    if (!getActivity().isFinishing()) {
                                        requireActivity().runOnUiThread(() -> {
                                            try {
                                                if (skuDetailsList != null) {
                                                    if (!skuDetailsList.isEmpty()) {
                                                        for (SkuDetails skuDetails : skuDetailsList) {
                                                            switch (skuDetails.getSku()) {
                                                                case "remove_ads_month":
                                                                    String price1 = skuDetails.getPrice();

                                                                    Spanned htmlStringMonth = HtmlCompat.fromHtml(
                                                                            getString(R.string.remove_ads_for_a_month)

                                                                                    + "<br/><b>" + price1 + " (25% "
                                                                                    + getString(R.string.discount) + "</b>",
                                                                            HtmlCompat.FROM_HTML_MODE_LEGACY);

                                                                    btnMonth.setText(htmlStringMonth);
                                                                    break;
                                                                case "remove_ads_six_months":
                                                                    String price2 = skuDetails.getPrice();

                                                                    Spanned htmlString6Months = HtmlCompat.fromHtml(
                                                                            getString(R.string.remove_ads_for_6_months)
                                                                                    + "<br/><b>" + price2 + " (50% "
                                                                                    + getString(R.string.discount) + "</b>",
                                                                            HtmlCompat.FROM_HTML_MODE_LEGACY);

                                                                    btn6Months.setText(htmlString6Months);
                                                                    break;
                                                                case "remove_ads_year":
                                                                    String price3 = skuDetails.getPrice();

                                                                    Spanned htmlStringYear = HtmlCompat.fromHtml(
                                                                            getString(R.string.remove_ads_for_a_year)
                                                                                    + "<br/><b>" + price3 + " (75% "
                                                                                    + getString(R.string.discount) + "</b>",
                                                                            HtmlCompat.FROM_HTML_MODE_LEGACY);

                                                                    btnYear.setText(htmlStringYear);
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                                progressBar.setVisibility(View.GONE);
                                                cardPremiumPackages.setVisibility(View.VISIBLE);
                                                cardPremiumPackages.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                                            } catch (Exception e) {
                                                Log.i("SKU_ERROR", e.toString());
                                                progressBar.setVisibility(View.GONE);
                                                cardPremiumPackages.setVisibility(View.VISIBLE);
                                                cardPremiumPackages.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            Log.i("BILLING", billingResult.getDebugMessage());
                            progressBar.setVisibility(View.GONE);
                            cardPremiumPackages.setVisibility(View.VISIBLE);
                            cardPremiumPackages.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_anim));
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Only logged; nothing reconnects here. A later tap then finds isReady
                        // false, and setupBillingClient builds a new client.
                        Log.i("BILLING", "DISCONNECTED");
                    }
                });
            }
        }
    }

    /**
     * Launches the purchase at once when the held client is ready. Otherwise a new client is built
     * and connected, and initiatePurchase runs from the setup callback; a failed setup is only
     * logged. When billingClient is null, no purchase starts.
     */
    private void setupBillingClient(String sku) {
        if (getActivity() != null) {
            if (billingClient != null && billingClient.isReady()) {
                initiatePurchase(sku);
            } else {
                if (billingClient != null) {
                    billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // The billing client is ready. You can query purchases here.
                                Log.i("BILLING", "CONNECTED");
                                initiatePurchase(sku);
                            } else {
                                Log.i("BILLING", billingResult.getDebugMessage());
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            Log.i("BILLING", "DISCONNECTED");
                        }
                    });
                }
            }
        }

    }

    /**
     * Opens the Play purchase screen for one SKU. It queries that SKU's details again and passes
     * the first result to launchBillingFlow, tagged with the Firebase uid as account id, or an
     * empty string when nobody is signed in. An empty list makes get(0) throw; that is caught and
     * logged and no flow opens. The outcome arrives later in onPurchasesUpdated, not here.
     */
    private void initiatePurchase(String selectedSku) {
        final String obfuscatedAccountId;
        // The id is fixed before the asynchronous query so the lambda can capture a final value.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            obfuscatedAccountId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        } else {
            obfuscatedAccountId = "";
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(selectedSku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            if (skuDetailsList != null) {
                try {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(obfuscatedAccountId)
                            .setSkuDetails(skuDetailsList.get(0))
                            .build();

                    if (getActivity() != null) {
                        billingClient.launchBillingFlow(getActivity(), flowParams);
                    }
                } catch (Exception e) {
                    Log.i("SKU_ERROR", e.toString());
                }
            }
        });
    }

    /**
     * Sends the first SKU, the purchase token and the package name to the verifySubscription HTTPS
     * callable and casts its result data to Boolean. A failed call makes getResult throw inside
     * continueWith, so the returned task fails and callers take their error branch. A non-Boolean
     * result fails the task with ClassCastException, while a null result passes through as null.
     */
    static Task<Boolean> verifySubscription(Purchase purchase) {
        Map<String, Object> data = new HashMap<>();
        data.put("sku", purchase.getSkus().get(0));
        data.put("token", purchase.getPurchaseToken());
        data.put("package_name", "com.jalsario.betSaveSuite");

        return FirebaseFunctions.getInstance()
                .getHttpsCallable("verifySubscription")
                .call(data)
                .continueWith(task -> (Boolean) task.getResult().getData());
    }

    /**
     * Acknowledges a new purchase, then verifies it on the server and grants the entitlement once
     * Play confirms the acknowledgement. The three cases differ only in the error field names
     * written to the user's document. The purchase's first SKU selects the case. Any other SKU, a
     * pending purchase or an already acknowledged one starts nothing here.
     */
    private void handlePurchase(Purchase purchase) {
        switch (purchase.getSkus().get(0)) {
            case "remove_ads_month":
                // This only defines the callback; it runs after acknowledgePurchase below
                // completes. A response other than OK leaves the purchase unverified and does
                // nothing further.
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        verifySubscription(purchase).addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // Two failure kinds are kept apart. A null or false result writes
                                // a not_verified field, and a failed call writes an error_calling
                                // field, each holding the current time. Both are merged into
                                // users/{uid}, so other fields in that document survive.
                                if (task.getResult() != null && task.getResult()) {
                                    grantEntitlementToUser(purchase.getSkus().get(0));
                                } else {
                                    //SUBSCRIPTION NOT VALID!
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        Map<String, Object> errors = new HashMap<>();
                                        errors.put("not_verified_remove_ads_subscription", Calendar.getInstance().getTime());
                                        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(errors, SetOptions.merge());
                                    }

                                    // Dismisses the dialog and turns the buttons back on so the
                                    // user can try again.
                                    showValidateDialog(false);
                                    disableAllViews(false);

                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.purchase_not_verified, Toast.LENGTH_SHORT).show();
                                    }

                                }
                            } else {
                                //ERROR CALLING THE FUNCTION
                                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    Map<String, Object> errors = new HashMap<>();
                                    errors.put("error_calling_remove_ads_month_subscription", Calendar.getInstance().getTime());
                                    FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(errors, SetOptions.merge());
                                }
                                showValidateDialog(false);
                                disableAllViews(false);

                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                };

                //if purchase is approved but not acknowledged
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Acknowledgement comes first, and verification and entitlement run only from
                    // its callback. An unacknowledged PURCHASED state is the only one that
                    // proceeds.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        billingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener);
                    }
                }
                break;
            // Same flow as the month case, with six_months in the error field names.
            case "remove_ads_six_months":
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener2 = billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        verifySubscription(purchase).addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                if (task.getResult() != null && task.getResult()) {
                                    grantEntitlementToUser(purchase.getSkus().get(0));
                                } else {
                                    //SUBSCRIPTION NOT VALID!
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        Map<String, Object> errors = new HashMap<>();
                                        errors.put("not_verified_remove_ads_six_months_subscription", Calendar.getInstance().getTime());
                                        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(errors, SetOptions.merge());
                                    }

                                    showValidateDialog(false);
                                    disableAllViews(false);

                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.purchase_not_verified, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                //ERROR CALLING THE FUNCTION
                                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    Map<String, Object> errors = new HashMap<>();
                                    errors.put("error_calling_remove_ads_six_months_subscription", Calendar.getInstance().getTime());
                                    FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(errors, SetOptions.merge());
                                }
                                showValidateDialog(false);
                                disableAllViews(false);

                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                };

                //if purchase is approved but not acknowledged
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        billingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener2);
                    }
                }
                break;
            // Same flow as the month case; the field names here omit the remove prefix.
            case "remove_ads_year":
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener3 = billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        verifySubscription(purchase).addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                if (task.getResult() != null && task.getResult()) {
                                    grantEntitlementToUser(purchase.getSkus().get(0));
                                } else {
                                    //SUBSCRIPTION NOT VALID!
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                        Map<String, Object> errors = new HashMap<>();
                                        errors.put("not_verified_ads_year_subscription", Calendar.getInstance().getTime());
                                        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(errors, SetOptions.merge());
                                    }
                                    showValidateDialog(false);
                                    disableAllViews(false);

                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity().getApplicationContext(), R.string.purchase_not_verified, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                //ERROR CALLING THE FUNCTION
                                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    Map<String, Object> errors = new HashMap<>();
                                    errors.put("error_calling_ads_year_subscription", Calendar.getInstance().getTime());
                                    FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(errors, SetOptions.merge());
                                }
                                showValidateDialog(false);
                                disableAllViews(false);

                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                };

                //if purchase is approved but not acknowledged
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        billingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener3);
                    }
                }
                break;
        }
    }

    /**
     * Builds the blocking progress dialog once. setCancelable(false) means back and outside taps
     * do not close it; only showValidateDialog(false) does.
     */
    private void createValidateDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setView(getLayoutInflater().inflate(R.layout.progress_view, null));
            validateDialog = builder.create();
        }
    }

    /**
     * true shows the dialog, then narrows it to the visible window width minus 400 pixels and
     * keeps its current height; a 1080-pixel frame gives a width of 680. false dismisses it.
     * Without an activity or a built dialog, nothing happens.
     */
    private void showValidateDialog(boolean show) {
        if (getActivity() != null) {
            if (validateDialog != null) {
                if (show) {
                    validateDialog.show();

                    Rect displayRectangle = new Rect();
                    Window window = getActivity().getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                    if (validateDialog.getWindow() != null) {
                        validateDialog.getWindow().setLayout(displayRectangle.width() - 400,
                                validateDialog.getWindow().getAttributes().height);
                    }
                } else {
                    validateDialog.dismiss();
                }
            }
        }
    }

    /**
     * Grants the ad-free state after a verified purchase. With a signed-in user it merges
     * display_admob_ads = sku into users/{uid}. On success it turns ads off in
     * MainActivity.displayAds and SETTINGS, asks for a restart and writes remove_ads into
     * vip_users/{uid}; the dialog's OK button signs the user out and reopens LoginActivity. A
     * failed write, or no signed-in user, still turns ads off locally, clears KEEP_IN and goes to
     * LoginActivity after a toast.
     */
    private void grantEntitlementToUser(String sku) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (getActivity() != null) {
                Handler handler = new Handler();
                // The dismiss runs on a later pass of the main looper, while the buttons are
                // re-enabled immediately.
                handler.post(() -> showValidateDialog(false));
                disableAllViews(false);

                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                Map<String, Object> map = new HashMap<>();
                map.put("display_admob_ads", sku);

                FirebaseFirestore.getInstance().collection("users").document(uid).set(map, SetOptions.merge())
                        .addOnSuccessListener(aVoid -> {
                            //No ads from now on.
                            MainActivity.displayAds = false;

                            SharedPreferences sharedPreferences = Objects.requireNonNull(requireActivity()).getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            editor.putBoolean("DISPLAY_ADMOB_ADS", false);
                            editor.apply();

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.restart_app));
                            builder.setMessage(getString(R.string.restart_required));
                            builder.setPositiveButton("OK", (dialog, which) -> {
                                GoogleSignInOptions gso = new GoogleSignInOptions
                                        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestIdToken(getString(R.string.default_web_client_id))
                                        .requestEmail()
                                        .build();

                                // Fragments are found by tag. BetsFragment is taken as the first
                                // child of BetsMainFragment; an empty child list is only logged
                                // and leaves it null.
                                BetsMainFragment betsMainFragment = (BetsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
                                TipsMainFragment tipsMainFragment = (TipsMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");

                                BetsFragment betsFragment = null;
                                try {
                                    if (betsMainFragment != null) {
                                        betsFragment = (BetsFragment) betsMainFragment.getChildFragmentManager().getFragments().get(0);
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    Log.i("BetsFragment", e.toString());
                                }

                                GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
                                // Google sign-out is asynchronous, so stopping the listeners and
                                // the Firebase sign-out wait for its completion callback. The
                                // other branch also logs out of Facebook and does everything at
                                // once. In both branches, removeKeepUserIn and the LoginActivity
                                // start below do not wait for the Google sign-out.
                                if (GoogleSignIn.getLastSignedInAccount(getActivity()) != null) {
                                    BetsFragment finalBetsFragment = betsFragment;
                                    googleSignInClient.signOut().addOnCompleteListener(task -> {
                                        if (finalBetsFragment != null) {
                                            finalBetsFragment.stopListeners();
                                        }
                                        if (tipsMainFragment != null) {
                                            tipsMainFragment.stopListeners();
                                        }
                                        FirebaseAuth.getInstance().signOut();
                                    });
                                } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                    if (betsFragment != null) {
                                        betsFragment.stopListeners();
                                    }
                                    if (tipsMainFragment != null) {
                                        tipsMainFragment.stopListeners();
                                    }
                                    if (LoginManager.getInstance() != null) {
                                        LoginManager.getInstance().logOut();
                                    }
                                    FirebaseAuth.getInstance().signOut();
                                }

                                //Remove "keep user in" so the next time the app opens, the user will be prompted to sign in or sign up.
                                removeKeepUserIn();

                                // Starts LoginActivity with CLEAR_TOP and the SIGNED_OUT extra set
                                // to true, then finishes the host activity.
                                startActivity(new Intent(getActivity(), LoginActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .putExtra("SIGNED_OUT", true));
                                getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
                                getActivity().finish();
                            });
                            builder.setIcon(R.drawable.ic_refresh_black_24dp);
                            AlertDialog dialog = builder.create();
                            dialog.show();

                            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            positiveButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));

                            // This write runs after the restart dialog is shown; its result is
                            // neither awaited nor checked.
                            Map<String, Object> vipMap = new HashMap<>();
                            vipMap.put("remove_ads", sku);
                            FirebaseFirestore.getInstance().collection("vip_users").document(uid).set(vipMap, SetOptions.merge());
                        }).addOnFailureListener(e -> {
                    // Even when the users write fails, ads are turned off locally and the user is
                    // sent to sign in again, with no restart dialog.
                    Toast.makeText(getActivity(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();

                    MainActivity.displayAds = false;
                    SharedPreferences sharedPreferences = Objects.requireNonNull(requireActivity()).getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putBoolean("DISPLAY_ADMOB_ADS", false);
                    editor.apply();

                    //Remove "keep user in" so the next time the app opens, the user will be prompted to sign in or sign up.
                    removeKeepUserIn();

                    startActivity(new Intent(getActivity(), LoginActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("SIGNED_OUT", true));
                    getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
                    getActivity().finish();
                });
            }
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();

                MainActivity.displayAds = false;

                SharedPreferences sharedPreferences = Objects.requireNonNull(requireActivity()).getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putBoolean("DISPLAY_ADMOB_ADS", false);
                editor.apply();

                //Remove "keep user in" so the next time the app opens, the user will be prompted to sign in or sign up.
                removeKeepUserIn();

                startActivity(new Intent(getActivity(), LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("SIGNED_OUT", true));
                requireActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
                requireActivity().finish();
            }
        }
    }

    /**
     * enable is the state restored after 5000 ms; until then the buttons hold the opposite state.
     * Every caller passes true, which blocks taps for five seconds. The delayed runnable uses the
     * button fields directly and is never cancelled.
     */
    private void enableAllButtons(boolean enable) {
        btnMonth.setEnabled(!enable);
        btn6Months.setEnabled(!enable);
        btnYear.setEnabled(!enable);

        new Handler().postDelayed(() -> {
            btnMonth.setEnabled(enable);
            btn6Months.setEnabled(enable);
            btnYear.setEnabled(enable);
        }, 5000);
    }

    /**
     * true turns the three buttons off and false turns them on; unlike enableAllButtons, nothing
     * is restored later.
     */
    private void disableAllViews(boolean disable) {
        btnMonth.setEnabled(!disable);
        btn6Months.setEnabled(!disable);
        btnYear.setEnabled(!disable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (getContext() != null) {
                if (getView() != null) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                getView().getWindowToken(), 0);
                    }
                }
            }
        }
    }
}
