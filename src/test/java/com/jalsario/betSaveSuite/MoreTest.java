/*
 * Drives MainActivity's More tab under Robolectric: each test signs up a verified user, opens the
 * tab through openMore, clicks rows and reads the intents Robolectric records instead of launching
 * them. The link tests compare each recorded intent's action, data and extras. Where a test needs
 * the installed-app branches, it seeds the shadow package manager first. The purchase tests open
 * the remove-ads fragment and then either click an offer or send the store's purchase-updated
 * broadcast. After each of these, assertNothingGranted checks that the static ad flag, the stored
 * ad setting and the two Firestore documents are unchanged.
 */
package com.jalsario.betSaveSuite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The More tab (account, links) and the remove-ads screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Web store address for the app's package: the shared text must contain it, and the rate row
     * falls back to it when nothing handles the market scheme.
     */
    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=com.jalsario.betSaveSuite";

    /** Picture, email and version show; each link row starts the intent it builds. */
    @Test
    public void moreShowsTheAccountAndEachRowStartsItsIntent() {
        // The returned address is what the More tab must show in txtUser for the signed-in user.
        String email = TestApp.signUpVerified();
        MainActivity activity = openMore();

        // isShown is true only if the view and all its ancestors are visible and attached, so a
        // hidden More fragment fails here too.
        assertTrue(activity.findViewById(R.id.imgProfilePic).isShown());
        assertEquals(email, text(activity, R.id.txtUser));
        // The label is the localized prefix, one space, then the version text; a different version
        // text fails this check.
        assertEquals(activity.getString(R.string.version) + " 1.0", text(activity, R.id.tvVersion));

        Intent contact = tap(activity, R.id.linearContact);
        // The contact row wraps the mail intent in EXTRA_INTENT, as a chooser does, so the real
        // intent is unwrapped before checking.
        Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        // SENDTO takes its recipient from EXTRA_EMAIL while the data stays a bare mailto:, and the
        // array must hold exactly one entry.
        assertArrayEquals(new String[]{"support@sampleapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // With no package-manager entries added and activity checking off, the market intent
        // starts without error, so no fallback happens here.
        assertEquals(Uri.parse("market://details?id=com.jalsario.betSaveSuite"), tap(activity, R.id.linearRate).getData());

        // Share is wrapped the same way as contact; only the presence of the store link in the
        // text is checked, not the whole message.
        Intent share = tap(activity, R.id.linearShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(PLAY_URL));

        // With neither social app present, each social row falls back to a plain web view intent
        // with its page address.
        assertEquals(Uri.parse("https://www.facebook.com/sampleapp"), tap(activity, R.id.linearFb).getData());
        assertEquals(Uri.parse("http://instagram.com/sampleapp"), tap(activity, R.id.linearInsta).getData());
        assertEquals(Uri.parse("https://sites.google.com/view/sampleapp-terms-conditions/main"), tap(activity, R.id.linearTerms).getData());
        assertEquals(Uri.parse("https://sites.google.com/view/sampleapp-privacy-policy/main"), tap(activity, R.id.linearPrivacy).getData());
    }

    /** Facebook and Instagram open in their apps when installed; without a store app, rating opens the web store. */
    @Test
    public void linksUseTheInstalledAppsAndTheWebStoreWithoutAStoreApp() {
        TestApp.signUpVerified();
        MainActivity activity = openMore();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registering this package name is enough for the first social row to switch to the
        // app-specific page URI asserted below.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        // The second social row is seeded by resolver entry, not by installed package, for the
        // exact intent it builds: same URI and same target package.
        resolvable(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/sampleapp")).setPackage("com.instagram.android"));
        // Gives the web store URL a resolving activity, so the rate fallback can still start once
        // activity checking is switched on below.
        resolvable(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_URL)));

        assertEquals(Uri.parse("fb://page/000000000000000"), tap(activity, R.id.linearFb).getData());
        Intent instagram = tap(activity, R.id.linearInsta);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals(Uri.parse("http://instagram.com/_u/sampleapp"), instagram.getData());

        // From here startActivity throws for any intent no activity resolves, so the rate row's
        // market intent fails and must be retried with the web store URL seeded above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing handles market://
        assertEquals(Uri.parse(PLAY_URL), tap(activity, R.id.linearRate).getData());
    }

    /** The remove-ads row opens the offers; a purchase goes to billing, which is unavailable here. */
    @Test
    public void removeAdsRowOpensTheOffersAndAPurchaseEndsUnpaid() {
        TestApp.signUpVerified();
        MainActivity activity = openMore();

        activity.findViewById(R.id.linearRemoveAds).performClick();
        // Lets a second of looper time pass so the fragment transaction finishes before the tag
        // lookup.
        TestApp.idleFor(1000);
        Fragment removeAds = activity.getSupportFragmentManager().findFragmentByTag("REMOVE_ADS_FRAGMENT");
        // A null fragment and a hidden one both fail; the More fragment stays added but hidden
        // behind it.
        assertTrue(removeAds != null && removeAds.isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MORE_FRAGMENT").isHidden());
        assertEquals(activity.getString(R.string.remove_ads), text(activity, R.id.tvActionBarTitle));
        assertTrue(activity.findViewById(R.id.cardPackages).isShown());
        assertEquals(activity.getString(R.string.remove_ads_for_a_month), text(activity, R.id.btnRemAdsMonth));

        // While the billing request is pending, the year button is disabled. With no billing
        // available it is enabled again after five seconds, which is how the test sees that the
        // attempt ended.
        activity.findViewById(R.id.btnRemAdsMonth).performClick();
        assertFalse(activity.findViewById(R.id.btnRemAdsYear).isEnabled());
        TestApp.idleFor(5000);
        assertTrue(activity.findViewById(R.id.btnRemAdsYear).isEnabled());
        // An attempt that ends without a purchase must leave every grant marker as before.
        assertNothingGranted(activity);
    }

    /** Purchase updates from the store grant nothing: a signature that the code's key does not verify, a cancel, an owned item. */
    @Test
    public void purchaseUpdatesGrantNothing() {
        TestApp.signUpVerified();
        MainActivity activity = openMore();
        activity.findViewById(R.id.linearRemoveAds).performClick();
        // The broadcasts below are sent with the remove-ads screen showing, as they would be after
        // a real purchase flow.
        TestApp.idleFor(1000);

        purchasesUpdated(0); // OK, with a purchase signed by someone else
        // This toast marks the rejection branch; reaching the grant path instead would change the
        // markers checked next.
        assertEquals("ERROR: INVALID PURCHASE!", ShadowToast.getTextOfLatestToast());
        assertNothingGranted(activity);

        purchasesUpdated(1); // USER_CANCELED: ads stay on
        // Read with default false, so a missing key fails too: cancelling must leave an explicit
        // true stored.
        assertTrue(settings(activity).getBoolean("DISPLAY_ADMOB_ADS", false));
        assertNothingGranted(activity);

        purchasesUpdated(7); // ITEM_ALREADY_OWNED
        // The owned case shows its own message and, like the others, grants nothing.
        assertEquals(activity.getString(R.string.product_already_owned), ShadowToast.getTextOfLatestToast());
        assertNothingGranted(activity);
    }

    /**
     * Starts MainActivity, clicks the More menu item and lets a second pass so the fragment shows;
     * every test calls this before touching More's views.
     */
    private static MainActivity openMore() {
        MainActivity activity = TestApp.startMain().get();
        activity.findViewById(R.id.menu_more).performClick();
        TestApp.idleFor(1000);
        return activity;
    }

    /**
     * Clicks a row and returns the next intent recorded for the activity, or null if none was
     * started. Each call consumes what it returns, so each tap sees only what its own click
     * started.
     */
    private static Intent tap(MainActivity activity, int row) {
        activity.findViewById(row).performClick();
        TestApp.idleFor(1000);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Casts the found view to TextView; an id of another view type throws ClassCastException, and
     * an id not in the layout gives a NullPointerException.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Makes the shadow package manager resolve this intent. The package is the intent's own when
     * set, otherwise a fixed browser package name; the activity name only fills the required field
     * and nothing is launched.
     */
    private static void resolvable(Context context, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = intent.getPackage() != null ? intent.getPackage() : "com.example.browser";
        info.activityInfo.name = "Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** What the Play Store sends the billing library when purchases change (its broadcast and extras). */
    private static void purchasesUpdated(int responseCode) {
        // One unacknowledged purchase of the monthly product, in the JSON form the store sends.
        ArrayList<String> purchases = new ArrayList<>();
        purchases.add("{\"orderId\":\"GPA.0000\",\"packageName\":\"com.jalsario.betSaveSuite\","
                + "\"productId\":\"remove_ads_month\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":false}");
        ArrayList<String> signatures = new ArrayList<>();
        // Signatures pair by index with the data list, so this single entry belongs to the
        // purchase above and is not one the app's key accepts.
        signatures.add("c2lnbmVkIGJ5IHNvbWVvbmUgZWxzZQ==");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", responseCode)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", purchases)
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", signatures));
        // Two seconds let the receiver, and any Firestore work it starts, finish before the caller
        // asserts.
        TestApp.idleFor(2000);
    }

    /**
     * The same preferences file that holds the app's ad flag.
     */
    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored flag with default true, so a missing key passes; only a stored false counts
     * as a grant.
     */
    private static void assertNothingGranted(MainActivity activity) {
        assertTrue(MainActivity.displayAds);
        assertTrue(settings(activity).getBoolean("DISPLAY_ADMOB_ADS", true));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Both reads start before one idle so that a single looper pass completes them; getResult
        // would throw if a task had not finished.
        Task<DocumentSnapshot> user = FirebaseFirestore.getInstance().collection("users").document(uid).get();
        Task<DocumentSnapshot> vip = FirebaseFirestore.getInstance().collection("vip_users").document(uid).get();
        TestApp.idle();
        // A missing document and a missing field both give null; a non-string value would make
        // getString throw, which also fails.
        assertNull(user.getResult().getString("display_admob_ads"));
        assertNull(vip.getResult().getString("remove_ads"));
        // None of these paths may close the activity.
        assertFalse(activity.isFinishing());
    }
}
