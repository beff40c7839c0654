package com.jalsario.betSaveSuite;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.badge.BadgeDrawable;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity
        implements PurchasesUpdatedListener {

    public static long idCounter, tipIdCounter;
    public static boolean isAdmin;
    public static Date vipExpDate;

    private TextView toolbarOnline;
    private DocumentReference currentUserRef;
    private Animation onlineUsersAnim;
    private boolean badgeToggle = false;
    private BadgeDrawable tipsBadge;
    private BillingClient billingClient;
    private boolean tipsStartup = false;

    /**
     * Copies the "vip" timestamp from the current user's document into vipExpDate. The fetch is
     * asynchronous, so vipExpDate keeps its old value until the callback runs.
     */
    private void getVipStatusFromFirebase() {
        try {
            currentUserRef.get().addOnSuccessListener(documentSnapshot -> {
                if (documentSnapshot.getDate("vip") != null) {
                    TimeZone timeZone = Calendar.getInstance().getTimeZone();
                    SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                    dateFormatGmt.setTimeZone(timeZone);
                    // Formatting and then parsing again cuts the date to whole seconds, because
                    // the pattern has no milliseconds. For example 12:30:45.678 comes back as
                    // 12:30:45.000.
                    String endSubStr = dateFormatGmt.format(documentSnapshot.getDate("vip"));
                    try {
                        // If parsing fails, vipExpDate keeps its previous value and is not
                        // cleared.
                        vipExpDate =dateFormatGmt.parse(endSubStr);
                    } catch (ParseException e) {
                        Log.i("GET_VIP_STATUS", e.toString());
                    }
                } else {
                    // A missing "vip" field clears the expiry, so readers must treat null as
                    // having no VIP date.
                    vipExpDate = null;
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while the request is set up land here, such as currentUserRef
            // being null. Errors inside the success listener run later and are not caught by this
            // block. Any such exception signs the user out completely and sends them back to
            // login.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
            BetsFragment betsFragment = null;
            TipsMainFragment tipsFragment = (TipsMainFragment) getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");

            BetsMainFragment betsMainFragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            if (betsMainFragment != null) {
                try {
                    // Assumes the first child fragment of the bets container is a BetsFragment. An
                    // empty child list is tolerated and leaves betsFragment null.
                    betsFragment = (BetsFragment) betsMainFragment.getChildFragmentManager().getFragments().get(0);
                } catch (IndexOutOfBoundsException e1) {
                    Log.i("BetsFragment", e1.toString());
                }
            }

            // Google accounts are signed out asynchronously. The listeners are stopped and
            // Firebase is signed out only when that task completes, which can be after this
            // activity has finished.
            if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                BetsFragment betsFragAdmin = betsFragment;
                googleSignInClient.signOut().addOnCompleteListener(task -> {
                    if (betsFragAdmin != null) {
                        betsFragAdmin.stopListeners();
                    }
                    if (tipsFragment != null) {
                        tipsFragment.stopListeners();
                    }
                    FirebaseAuth.getInstance().signOut();
                });
            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                if (betsFragment != null) {
                    betsFragment.stopListeners();
                }
                if (tipsFragment != null) {
                    tipsFragment.stopListeners();
                }
                // Facebook-backed sessions are torn down synchronously, before the login screen is
                // started.
                if (LoginManager.getInstance() != null) {
                    LoginManager.getInstance().logOut();
                }
                FirebaseAuth.getInstance().signOut();
            }
            // Runs on every path, including when no one is signed in, so the stored keep-signed-in
            // state is always removed before returning to login.
            removeKeepUserIn();
            Toast.makeText(this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
            // CLEAR_TOP removes activities above an existing LoginActivity. SIGNED_OUT tells it
            // that it was reached by a forced sign-out.
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("SIGNED_OUT", true));
            overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
            finish();
        }
    }

    /**
     * Sets isAdmin from the user's "admin" field. A missing or null field means not an admin.
     */
    private void getAdminStateFromFirebase() {
        try {
            currentUserRef.get().addOnSuccessListener(documentSnapshot -> {
                if (documentSnapshot.getBoolean("admin") != null) {
                    Boolean adminStatus = documentSnapshot.getBoolean("admin");
                    if (adminStatus != null) {
                        // The assignment runs before getNotifState() is checked, so isAdmin is
                        // updated even when notifications are off. The "admins" topic is
                        // subscribed only when both are true and is never unsubscribed here.
                        if ((isAdmin = adminStatus) && getNotifState()) {
                            FirebaseMessaging.getInstance().subscribeToTopic("admins").addOnCompleteListener(task -> Log.i("SUBSCRIBED_TO_TOPIC", task.isSuccessful() ? "SUCCESSFUL" : "FAILED"));
                        }
                    } else {
                        isAdmin = false;
                    }
                } else {
                    isAdmin = false;
                }
            });
        } catch (Exception e) {
            // Same forced sign-out sequence as in getVipStatusFromFirebase, with the same timing
            // for Google and other sign-ins.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
            BetsFragment betsFragment = null;
            TipsMainFragment tipsFragment = (TipsMainFragment) getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");

            BetsMainFragment betsMainFragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            if (betsMainFragment != null) {
                try {
                    betsFragment = (BetsFragment) betsMainFragment.getChildFragmentManager().getFragments().get(0);
                } catch (IndexOutOfBoundsException e1) {
                    Log.i("BetsFragment", e1.toString());
                }
            }

            if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                BetsFragment betFragAdmin = betsFragment;
                googleSignInClient.signOut().addOnCompleteListener(task -> {
                    if (betFragAdmin != null) {
                        betFragAdmin.stopListeners();
                    }
                    if (tipsFragment != null) {
                        tipsFragment.stopListeners();
                    }
                    FirebaseAuth.getInstance().signOut();
                });
            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                if (betsFragment != null) {
                    betsFragment.stopListeners();
                }
                if (tipsFragment != null) {
                    tipsFragment.stopListeners();
                }
                if (LoginManager.getInstance() != null) {
                    LoginManager.getInstance().logOut();
                }
                FirebaseAuth.getInstance().signOut();
            }
            removeKeepUserIn();
            Toast.makeText(this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("SIGNED_OUT", true));
            overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
            finish();
        }
    }

    /**
     * Reads the shared tip id counter. A missing document or field resets it to 0. There is no
     * failure listener, so a failed read leaves the previous value in place.
     */
    private void getTipIdCounterFromFirebase() {
        DocumentReference documentReference = FirebaseFirestore.getInstance().collection("betting_tips").document("tips");
        documentReference.get().addOnSuccessListener(documentSnapshot -> {
            if (documentSnapshot != null) {
                Long value = documentSnapshot.getLong("tip_id_counter");
                if (value != null) {
                    tipIdCounter = value;
                } else {
                    tipIdCounter = 0;
                }
            } else {
                tipIdCounter = 0;
            }
        });
    }

    /**
     * Loads this user's bet id counter and falls back to 0 when the field is absent. A failed read
     * leaves idCounter unchanged.
     */
    private void getBetIdCounterFromFirebase() {
        try {
            currentUserRef.get().addOnSuccessListener(documentSnapshot -> {
                if (documentSnapshot.getLong("id_counter") != null) {
                    Long value = documentSnapshot.getLong("id_counter");
                    if (value != null) {
                        idCounter = value;
                    } else {
                        idCounter = 0;
                    }
                } else {
                    idCounter = 0;
                }
            });
        } catch (Exception e) {
            // Same forced sign-out sequence as the other fetchers. Here an empty child fragment
            // list is ignored without logging.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
            BetsFragment betsFragment = null;
            TipsMainFragment tipsFragment = (TipsMainFragment) getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");

            BetsMainFragment betsMainFragment = (BetsMainFragment) getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
            if (betsMainFragment != null) {
                try {
                    betsFragment = (BetsFragment) betsMainFragment.getChildFragmentManager().getFragments().get(0);
                } catch (IndexOutOfBoundsException ignored) {
                }
            }

            if (GoogleSignIn.getLastSignedInAccount(this) != null) {
                BetsFragment betFragAdmin = betsFragment;
                googleSignInClient.signOut().addOnCompleteListener(task -> {
                    if (betFragAdmin != null) {
                        betFragAdmin.stopListeners();
                    }
                    if (tipsFragment != null) {
                        tipsFragment.stopListeners();
                    }
                    FirebaseAuth.getInstance().signOut();
                });
            } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                if (betsFragment != null) {
                    betsFragment.stopListeners();
                }
                if (tipsFragment != null) {
                    tipsFragment.stopListeners();
                }
                if (LoginManager.getInstance() != null) {
                    LoginManager.getInstance().logOut();
                }
                FirebaseAuth.getInstance().signOut();
            }
            removeKeepUserIn();
            Toast.makeText(this, getString(R.string.error_occurred_try_again), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("SIGNED_OUT", true));
            overridePendingTransition(R.anim.slide_in_down, R.anim.fade_out_anim);
            finish();
        }
    }

    /**
     * Shows the tips badge when the tips document says not all tips are settled. tipsBadge must be
     * created before this result arrives.
     */
    private void getTipsBadgeFromFirebase() {
        try {
            FirebaseFirestore.getInstance()
                    .collection("betting_tips")
                    .document("tips").get().addOnSuccessListener(documentSnapshot -> {
                        // Once one result has been applied, badgeToggle makes every later call
                        // return early. A set tipsStartup flag swallows exactly one result and is
                        // then cleared.
                        if (badgeToggle || tipsStartup) {
                            tipsStartup = false;
                            return;
                        }
                        if (documentSnapshot.getBoolean("all_settled") != null) {
                            boolean hasTipsOnline;
                            hasTipsOnline = documentSnapshot.getBoolean("all_settled");
                            // The badge is visible when "all_settled" is false. A missing field is
                            // handled like "not settled".
                            tipsBadge.setVisible(!hasTipsOnline);
                        } else {
                            tipsBadge.setVisible(true);
                        }
                        // Marks the badge as decided so later fetches do not override it.
                        badgeToggle = true;
                    });
        } catch (Exception e) {
            Log.i("LOAD_BADGE", e.toString());
        }
    }

    /**
     * Decides whether AdMob ads are shown and stores the result as DISPLAY_ADMOB_ADS in the
     * "SETTINGS" preferences. An active subscription with any of the listed SKUs turns ads off.
     * Otherwise the user's Firestore "display_ads" field decides, and ads are on when that field
     * is missing or the read fails.
     */
    private void checkForActivePurchases() {
        // An array so the lambdas below can change the flag. It ends up true only when no purchase
        // in the list has a listed SKU.
        final boolean[] checkFirebaseForRemoveAds = {false};

        // Builds and connects a new client when there is none or it is not ready. This also covers
        // a client that disconnected earlier, because the disconnect callback below does not
        // retry.
        if (billingClient == null || !billingClient.isReady()) {
            // The Billing library requires enablePendingPurchases() before build(). Purchase
            // updates are delivered to this activity's PurchasesUpdatedListener.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Purchases are queried only after a successful connection. Any other setup
                    // result leaves the stored ad preference unchanged.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready.

                        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                                (subBillingResult, list) -> {
                                    // The query result is handled on the main thread because it
                                    // uses activity state and starts Firestore calls from there.
                                    runOnUiThread(() -> {
                                        if (!list.isEmpty()) {
                                            // A single matching purchase is enough. The break
                                            // stops later non-matching purchases from setting the
                                            // flag back to true.
                                            for (Purchase purchaseObj : list) {
                                                if (purchaseObj.getSkus().contains("remove_ads_month") ||
                                                        purchaseObj.getSkus().contains("remove_ads_six_months") ||
                                                        purchaseObj.getSkus().contains("remove_ads_year") ||
                                                        purchaseObj.getSkus().contains("vip_month_sub") ||
                                                        purchaseObj.getSkus().contains("vip_year_sub")) {

                                                    SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                    shareEditor.putBoolean("DISPLAY_ADMOB_ADS", false);
                                                    shareEditor.apply();
                                                    Log.i("ACTIVITY_OK", "inside activity");
                                                    // A match found after a non-matching purchase clears
                                                    // the flag again, so Firestore is not consulted.
                                                    checkFirebaseForRemoveAds[0] = false;
                                                    break;
                                                } else {
                                                    checkFirebaseForRemoveAds[0] = true;
                                                }
                                            }
                                            // None of the subscriptions remove ads, so the
                                            // account-level setting is used instead.
                                            if (checkFirebaseForRemoveAds[0]) {
                                                checkFirebaseForRemoveAds[0] = false;
                                                // Removes the "display_admob_ads" field from the
                                                // user document with a merge, leaving the other
                                                // fields untouched. The decision below reads
                                                // "display_ads".
                                                Map<String, Object> deleteData = new HashMap<>();
                                                deleteData.put("display_admob_ads", FieldValue.delete());
                                                currentUserRef.set(deleteData, SetOptions.merge());

                                                // A missing "display_ads" value and a failed read
                                                // both default to showing ads.
                                                currentUserRef.get().addOnSuccessListener(documentSnapshot -> {
                                                    if (documentSnapshot.getBoolean("display_ads") != null) {
                                                        Boolean displayAdmobAds = documentSnapshot.getBoolean("display_ads");
                                                        if (displayAdmobAds != null) {
                                                            SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                            shareEditor.putBoolean("DISPLAY_ADMOB_ADS", displayAdmobAds);
                                                            shareEditor.apply();
                                                        } else {
                                                            SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                            shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                                            shareEditor.apply();
                                                        }
                                                    } else {
                                                        SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                        shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                                        shareEditor.apply();
                                                    }
                                                }).addOnFailureListener(e -> {
                                                    SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                    shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                                    shareEditor.apply();
                                                });
                                            }

                                        } else {
                                            // No subscriptions at all. Same Firestore fallback,
                                            // but here the calls are skipped when currentUserRef
                                            // is null, and the preference is then left as it was.
                                            Map<String, Object> deleteData = new HashMap<>();
                                            deleteData.put("display_admob_ads", FieldValue.delete());
                                            if (currentUserRef != null) {
                                                currentUserRef.set(deleteData, SetOptions.merge());
                                            }
                                            if (currentUserRef != null) {
                                                currentUserRef.get().addOnSuccessListener(documentSnapshot -> {
                                                    if (documentSnapshot.getBoolean("display_ads") != null) {
                                                        Boolean displayAdmobAds = documentSnapshot.getBoolean("display_ads");
                                                        if (displayAdmobAds != null) {
                                                            SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                            shareEditor.putBoolean("DISPLAY_ADMOB_ADS", displayAdmobAds);
                                                            shareEditor.apply();
                                                        } else {
                                                            SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                            shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                                            shareEditor.apply();
                                                        }
                                                    } else {
                                                        SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                        shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                                        shareEditor.apply();
                                                    }
                                                }).addOnFailureListener(e -> {
                                                    SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                    shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                                    shareEditor.apply();
                                                });
                                            }
                                        }
                                    });
                                }
                        );
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only logged. A later call to checkForActivePurchases sees the client is not
                    // ready and reconnects.
                    Log.d("BILLING", "BILLING_ERROR");
                }
            });
        } else {
            // The client is already connected, so it is queried directly. Unlike the first branch,
            // any non-OK response leaves the preference unchanged.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                    (billingResult, list) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            runOnUiThread(() -> {
                                // An empty list goes straight to the Firestore fallback, as in the
                                // connect branch.
                                if (list.isEmpty()) {
                                    Map<String, Object> deleteData = new HashMap<>();
                                    deleteData.put("display_admob_ads", FieldValue.delete());
                                    currentUserRef.set(deleteData, SetOptions.merge());

                                    currentUserRef.get().addOnSuccessListener(documentSnapshot -> {
                                        if (documentSnapshot.getBoolean("display_ads") != null) {
                                            Boolean displayAdmobAds = documentSnapshot.getBoolean("display_ads");
                                            if (displayAdmobAds != null) {
                                                SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                shareEditor.putBoolean("DISPLAY_ADMOB_ADS", displayAdmobAds);
                                                shareEditor.apply();
                                            } else {
                                                SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                                shareEditor.apply();
                                            }
                                        } else {
                                            SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                            shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                            shareEditor.apply();
                                        }
                                    }).addOnFailureListener(e -> {
                                        SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                        shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                        shareEditor.apply();
                                    });
                                } else {
                                    // Same rule as above: the first purchase with a listed SKU
                                    // turns ads off and ends the loop.
                                    for (Purchase purchaseObj : list) {
                                        if (purchaseObj.getSkus().contains("remove_ads_month") ||
                                                purchaseObj.getSkus().contains("remove_ads_six_months") ||
                                                purchaseObj.getSkus().contains("remove_ads_year") ||
                                                purchaseObj.getSkus().contains("vip_month_sub") ||
                                                purchaseObj.getSkus().contains("vip_year_sub")) {

                                            SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                            shareEditor.putBoolean("DISPLAY_ADMOB_ADS", false);
                                            shareEditor.apply();
                                            checkFirebaseForRemoveAds[0] = false;
                                            break;
                                        } else {
                                            checkFirebaseForRemoveAds[0] = true;
                                        }
                                    }

                                    // Reached only when the list is not empty and no purchase has
                                    // a listed SKU.
                                    if (checkFirebaseForRemoveAds[0]) {
                                        checkFirebaseForRemoveAds[0] = false;
                                        Map<String, Object> deleteData = new HashMap<>();
                                        deleteData.put("display_admob_ads", FieldValue.delete());
                                        currentUserRef.set(deleteData, SetOptions.merge());

                                        currentUserRef.get().addOnSuccessListener(documentSnapshot -> {
                                            if (documentSnapshot.getBoolean("display_ads") != null) {
                                                Boolean displayAdmobAds = documentSnapshot.getBoolean("display_ads");
                                                if (displayAdmobAds != null) {
                                                    SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                    shareEditor.putBoolean("DISPLAY_ADMOB_ADS", displayAdmobAds);
                                                    shareEditor.apply();
                                                } else {
                                                    SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                    shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                                    shareEditor.apply();
                                                }
                                            } else {
                                                SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                                shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                                shareEditor.apply();
                                            }
                                        }).addOnFailureListener(e -> {
                                            SharedPreferences.Editor shareEditor = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                            shareEditor.putBoolean("DISPLAY_ADMOB_ADS", true);
                                            shareEditor.apply();
                                        });
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Stored in the application-wide "SETTINGS" file that getBettingPeriod reads. apply() writes
     * asynchronously, but reads in this process see the new value at once.
     */
    void saveBettingPeriod(long bettingPeriod) {
        SharedPreferences.Editor shareEditor = getApplicationContext().getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
        shareEditor.putLong("BETTING_PERIOD", bettingPeriod);
        shareEditor.apply();
    }

    /**
     * Returns 0 when no betting period has been saved yet.
     */
    private Long getBettingPeriod() {
        return getApplicationContext().getSharedPreferences("SETTINGS", MODE_PRIVATE).getLong("BETTING_PERIOD", 0);
    }

    /**
     * A count that arrives while the view is hidden is dropped, not kept for later.
     */
    void setOnlineUsers(int onlineUsers) {
        if (toolbarOnline.getVisibility() == View.VISIBLE) {
            toolbarOnline.setText(String.valueOf(onlineUsers));
        }
    }

    /**
     * Fades fully out over 1000 ms and back in over another 1000 ms, a 2-second blink that repeats
     * until the animation is cancelled.
     */
    private void createOnlineUsersAnim() {
        onlineUsersAnim = new AlphaAnimation(1.0f, 0.0f);
        onlineUsersAnim.setDuration(1000);
        onlineUsersAnim.setInterpolator(new LinearInterpolator());
        onlineUsersAnim.setRepeatCount(Animation.INFINITE);
        onlineUsersAnim.setRepeatMode(Animation.REVERSE);
    }
}
