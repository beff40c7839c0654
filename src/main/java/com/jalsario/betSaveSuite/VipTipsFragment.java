package com.jalsario.betSaveSuite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The VIP screen (tag VIP_FRAGMENT): sells the VIP subscriptions through Play Billing, the same
 * way RemoveAdsFragment sells ad removal, and holds the referral sheet that shares an invite link.
 * A purchase unlocks the VIP tips only after its signature and the server check both pass.
 */
public class VipTipsFragment extends Fragment implements PurchasesUpdatedListener {

    private static final List<String> VIP_SKUS = Arrays.asList("vip_week_sub", "vip_month_sub", "vip_year_sub");

    private BillingClient billingClient;
    /**
     * The button and its label for each VIP sku.
     */
    private final Map<String, Button> skuButtons = new HashMap<>();
    private final Map<String, Integer> skuLabels = new HashMap<>();
    private ProgressBar progressBar;
    private BottomSheetBehavior<View> referralSheetBehavior;

    public VipTipsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_tips, container, false);

        progressBar = view.findViewById(R.id.pbVip);
        skuButtons.put("vip_week_sub", view.findViewById(R.id.btnVipWeek));
        skuButtons.put("vip_month_sub", view.findViewById(R.id.btnVipMonth));
        skuButtons.put("vip_year_sub", view.findViewById(R.id.btnVipYear));
        skuLabels.put("vip_week_sub", R.string.vip_for_a_week);
        skuLabels.put("vip_month_sub", R.string.vip_for_a_month);
        skuLabels.put("vip_year_sub", R.string.vip_for_a_year);

        for (String sku : VIP_SKUS) {
            Button button = skuButtons.get(sku);
            if (button != null) {
                button.setOnClickListener(v -> {
                    enableAllButtons(false);
                    connectBilling(() -> initiatePurchase(sku));
                });
            }
        }

        //region Referral sheet
        View referralSheet = view.findViewById(R.id.linearReferralSheet);
        referralSheetBehavior = BottomSheetBehavior.from(referralSheet);
        referralSheetBehavior.setHideable(true);
        referralSheetBehavior.setSkipCollapsed(true);
        referralSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        Button btnInviteFriends = view.findViewById(R.id.btnInviteFriends);
        btnInviteFriends.setOnClickListener(v -> referralSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));

        ImageView imgCloseReferral = view.findViewById(R.id.imgCloseReferral);
        imgCloseReferral.setOnClickListener(v -> setVIPReferralSheetBehaviorState());

        Button btnShareInvite = view.findViewById(R.id.btnShareInvite);
        btnShareInvite.setOnClickListener(v -> shareInviteLink());
        //endregion

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Show the prices on the buttons once billing is connected
        connectBilling(this::queryPrices);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The bottom items were disabled when this fragment was added.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).enableBottomMenuItems(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Runs onReady on the main thread once the billing client is connected, building and
     * connecting a new client when the current one is not ready. A failed connection only hides
     * the progress bar and gives the buttons back.
     */
    private void connectBilling(Runnable onReady) {
        if (getActivity() == null) {
            return;
        }

        if (billingClient != null && billingClient.isReady()) {
            onReady.run();
            return;
        }

        billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i("BILLING", "CONNECTED");
                        onReady.run();
                    } else {
                        Log.i("BILLING", billingResult.getDebugMessage());
                        progressBar.setVisibility(View.GONE);
                        enableAllButtons(true);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i("BILLING", "DISCONNECTED");
            }
        });
    }

    private void queryPrices() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(VIP_SKUS).setType(BillingClient.SkuType.SUBS).build();

        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (getActivity() != null && !getActivity().isFinishing()) {
                requireActivity().runOnUiThread(() -> {
                    if (skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            Button button = skuButtons.get(skuDetails.getSku());
                            Integer label = skuLabels.get(skuDetails.getSku());
                            if (button != null && label != null) {
                                button.setText(HtmlCompat.fromHtml(getString(label) + "<br/><b>"
                                        + skuDetails.getPrice() + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                            }
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                });
            }
        });
    }

    private void initiatePurchase(String selectedSku) {
        final String obfuscatedAccountId;
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            obfuscatedAccountId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        } else {
            obfuscatedAccountId = "";
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(selectedSku)).setType(BillingClient.SkuType.SUBS).build();

        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (skuDetailsList != null && !skuDetailsList.isEmpty() && getActivity() != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                billingClient.launchBillingFlow(getActivity(), flowParams);
            } else {
                Log.i("SKU_ERROR", billingResult.getDebugMessage());
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> enableAllButtons(true));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (getActivity() == null) {
            return;
        }

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (!RemoveAdsFragment.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    Log.i("ContentValues", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                    Toast.makeText(getActivity(), "ERROR: INVALID PURCHASE!", Toast.LENGTH_SHORT).show();
                    return;
                }
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(getActivity(), R.string.product_already_owned, Toast.LENGTH_SHORT).show();
        } else {
            // Cancelled by the user or any other error: nothing is granted
            Log.i("PURCHASE", "NOT_COMPLETED " + billingResult.getResponseCode());
        }
    }

    /**
     * A new, paid VIP purchase is acknowledged, then checked by the server; VIP is granted only
     * when the server verifies it.
     */
    private void handlePurchase(Purchase purchase) {
        String sku = purchase.getSkus().get(0);
        if (!VIP_SKUS.contains(sku) || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                || purchase.isAcknowledged()) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        enableAllButtons(false);

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                purchaseNotGranted(R.string.error_occurred_try_again);
                return;
            }
            RemoveAdsFragment.verifySubscription(purchase).addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null && task.getResult()) {
                    grantVip(sku);
                } else if (task.isSuccessful()) {
                    purchaseNotGranted(R.string.purchase_not_verified);
                } else {
                    purchaseNotGranted(R.string.error_occurred_try_again);
                }
            });
        });
    }

    private void purchaseNotGranted(int message) {
        if (getActivity() != null) {
            Context context = getActivity().getApplicationContext();
            getActivity().runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                enableAllButtons(true);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Unlocks the VIP tips for this session; users/{uid}.vip is set outside the app.
     */
    private void grantVip(String sku) {
        Calendar expiry = Calendar.getInstance();
        switch (sku) {
            case "vip_week_sub":
                expiry.add(Calendar.DAY_OF_YEAR, 7);
                break;
            case "vip_month_sub":
                expiry.add(Calendar.MONTH, 1);
                break;
            case "vip_year_sub":
                expiry.add(Calendar.YEAR, 1);
                break;
        }
        Date vipExpDate = expiry.getTime();

        Variables.justBoughtVip = true;
        MainActivity.vipExpDate = vipExpDate;

        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);
            enableAllButtons(true);
            Toast.makeText(getActivity(), R.string.vip_activated, Toast.LENGTH_LONG).show();
        }
    }

    private void enableAllButtons(boolean enable) {
        for (Button button : skuButtons.values()) {
            button.setEnabled(enable);
        }
    }

    /**
     * Shares an invite link carrying this user's uid; LoginActivity reads its "invitedby"
     * parameter when an invited user opens the app through it.
     */
    private void shareInviteLink() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Toast.makeText(getActivity(), R.string.error_occurred_try_again, Toast.LENGTH_SHORT).show();
            return;
        }

        Uri inviteLink = Uri.parse(getString(R.string.invite_link_base)).buildUpon()
                .appendQueryParameter("invitedby", FirebaseAuth.getInstance().getCurrentUser().getUid())
                .build();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_share_text) + "\n" + inviteLink);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.choose_sharing_app)));
    }

    /**
     * @return true while the referral sheet is open (shown or moving)
     */
    boolean getVIPReferralSheetBehaviorState() {
        return referralSheetBehavior != null
                && referralSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN;
    }

    /**
     * Closes the referral sheet.
     */
    void setVIPReferralSheetBehaviorState() {
        if (referralSheetBehavior != null) {
            referralSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}
