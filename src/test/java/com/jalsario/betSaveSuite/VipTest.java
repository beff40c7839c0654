/*
 * Robolectric tests that sign up, start MainActivity and open the VIP tab through openVipTab. They
 * check the three offer buttons and a purchase tap, with no billing service available. They call
 * VipTipsFragment.onPurchasesUpdated directly with built BillingResult and Purchase objects. No
 * response shown here sets Variables.justBoughtVip. The last test opens the referral bottom sheet,
 * shares the invite and closes the sheet, by back and by its close icon.
 */
package com.jalsario.betSaveSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The VIP screen (the VIP tab): its subscription offers, a purchase that here ends unpaid, and the
 * referral sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Test
    public void vipTabShowsOffersAndPurchaseEndsUnpaid() {
        TestApp.signUpVerified();
        MainActivity activity = TestApp.startMain().get();

        VipTipsFragment vip = openVipTab(activity);
        View view = vip.getView();
        assertEquals(activity.getString(R.string.vip_for_a_week), text(view, R.id.btnVipWeek));
        assertEquals(activity.getString(R.string.vip_for_a_month), text(view, R.id.btnVipMonth));
        assertEquals(activity.getString(R.string.vip_for_a_year), text(view, R.id.btnVipYear));

        view.findViewById(R.id.btnVipMonth).performClick();
        TestApp.idleFor(1000);
        // billing is unavailable here: no payment screen, the buttons come back, nothing granted
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(view.findViewById(R.id.btnVipMonth).isEnabled());
        // The progress bar is gone and the button is enabled again, so the screen is not left
        // waiting on billing.
        assertEquals(View.GONE, view.findViewById(R.id.pbVip).getVisibility());
        assertFalse(Variables.justBoughtVip);
    }

    @Test
    public void purchaseResultsWithoutVerifiedPaymentGrantNothing() {
        TestApp.signUpVerified();
        MainActivity activity = TestApp.startMain().get();
        VipTipsFragment vip = openVipTab(activity);

        // Both calls pass a null purchase list. Only the latest toast is checked, which is the one
        // from ITEM_ALREADY_OWNED.
        vip.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        vip.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        TestApp.idle();
        assertEquals(activity.getString(R.string.product_already_owned), ShadowToast.getTextOfLatestToast());

        // a paid purchase whose signature does not verify against the app's key
        vip.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase()));
        TestApp.idleFor(1000);
        // The error text is a literal string, not a string resource.
        assertEquals("ERROR: INVALID PURCHASE!", ShadowToast.getTextOfLatestToast());
        assertFalse(Variables.justBoughtVip);
    }

    @Test
    public void referralSheetSharesInviteLinkAndBackClosesItFirst() {
        TestApp.signUpVerified();
        // The uid is read after sign-up so the invite text can be matched against it.
        String uid = FirebaseAuth.getInstance().getUid();
        MainActivity activity = TestApp.startMain().get();
        VipTipsFragment vip = openVipTab(activity);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(vip.getView().findViewById(R.id.linearReferralSheet));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());

        vip.getView().findViewById(R.id.btnInviteFriends).performClick();
        TestApp.idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        vip.getView().findViewById(R.id.btnShareInvite).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT. Its text must
        // contain the link base followed by "?invitedby=" and the user's uid.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                activity.getString(R.string.invite_link_base) + "?invitedby=" + uid));

        // Back while the sheet is expanded only hides the sheet; the VIP fragment stays visible.
        activity.onBackPressed();
        TestApp.idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        assertTrue(vip.isVisible());

        // the sheet's close icon closes it as well
        vip.getView().findViewById(R.id.btnInviteFriends).performClick();
        TestApp.idle();
        vip.getView().findViewById(R.id.imgCloseReferral).performClick();
        TestApp.idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
    }

    private static VipTipsFragment openVipTab(MainActivity activity) {
        activity.findViewById(R.id.menu_vip).performClick();
        TestApp.idleFor(1000);
        // The cast and the assertions fail the test if VIP_FRAGMENT is absent. TIPS_FRAGMENT must
        // exist and be hidden, or its lookup throws.
        VipTipsFragment vip = (VipTipsFragment) activity.getSupportFragmentManager().findFragmentByTag("VIP_FRAGMENT");
        assertTrue(vip.isVisible());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT").isVisible());
        return vip;
    }

    private static String text(View view, int id) {
        // The offer views are cast to Button, so a view of another type fails the test.
        return ((Button) view.findViewById(id)).getText().toString();
    }

    private static BillingResult result(int code) {
        // Only the response code is set; the purchase handler is tested on that code alone.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static Purchase purchase() {
        try {
            // Purchase parses this JSON and can throw the checked JSONException. The error is
            // rethrown as AssertionError so callers need no throws clause.
            return new Purchase("{\"productId\":\"vip_month_sub\",\"purchaseToken\":\"token\",\"purchaseState\":1,"
                    + "\"acknowledged\":false}", "c2lnbmF0dXJl");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
