/*
 * Drives sign-up, sign-in, password reset, language choice, account linking, invite links,
 * push-notification starts and sign-out under Robolectric. Most tests build LoginActivity from a
 * launcher intent, act through clicks and typed text, and then check started intents, toasts,
 * field errors, preferences, FirebaseAuth, Firestore and SentMails. The helpers at the bottom
 * chain these steps. start builds an activity and idles, and signIn, signUp, resetPassword and
 * link fill fields and tap. assertStarted removes the next started intent, so successive calls
 * consume the starts in order. Addresses combine a shared counter with nanoTime, so each test
 * signs up its own account.
 */
package com.jalsario.betSaveSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.SentMails;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Sign up, sign in, reset, language and sign out, from the app's start (the launcher activity). */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Static, so every test in the class draws from one counter. Besides e-mail addresses it
     * numbers the malformed address and the inviter names, which keeps each of them distinct
     * within a run.
     */
    private static final AtomicInteger addresses = new AtomicInteger();

    /**
     * With Keep me in ticked, a later launcher start finishes LoginActivity at once and opens
     * MainActivity, and the user signed in by the first start is still current.
     */
    @Test
    public void keepMeInGoesStraightToMainOnNextStart() {
        String email = verifiedSignedOutAccount();
        LoginActivity login = start(launcher());
        signIn(login, email, "secret1", R.id.chkKeepMeIn);
        assertStarted(MainActivity.class, login);

        // A second LoginActivity built from the same launcher intent plays the next app start.
        // Nothing signs in here, so its MainActivity start has to come from the kept session.
        LoginActivity next = start(launcher());
        assertTrue(next.isFinishing());
        assertStarted(MainActivity.class, next);
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    /**
     * Sign-up mails a verification and then sends the user back to a login screen that opens with
     * the e-mail card shown and both fields filled in from the sign-up.
     */
    @Test
    public void signUpSendsVerificationAndReturnsToFilledLogin() {
        LoginActivity login = start(launcher());
        login.findViewById(R.id.tvSignUp).performClick();
        Intent toSignUp = assertStarted(SignUpActivity.class, login);

        String email = newAddress();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, toSignUp).setup().get();
        // A space picked up from the keyboard around the address is not part of it
        signUp(signUp, " " + email + " ", "secret1");

        assertTrue(SentMails.all().contains("verify:" + email));
        // The intent returned is the one SignUpActivity started. Building LoginActivity from it
        // checks that its extras reach the filled fields.
        Intent back = assertStarted(LoginActivity.class, signUp);
        LoginActivity filled = start(back);
        assertEquals(email, text(filled, R.id.emailSignIn));
        assertEquals("secret1", text(filled, R.id.passwordSignIn));
        assertTrue(filled.findViewById(R.id.cardLogin).isShown());
    }

    /**
     * No rejected attempt may send a mail, start a screen or leave a user signed in. mails holds
     * the count taken before any attempt, so the final check covers all four attempts.
     */
    @Test
    public void signUpRejectsMissingMalformedAndTakenAddresses() {
        String taken = newAddress();
        // The taken account is created and signed out first, so the last attempt meets an address
        // that already exists.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(taken, "secret1");
        FirebaseAuth.getInstance().signOut();
        int mails = SentMails.all().size();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();

        // An empty field is reported as an error on its EditText, not as a toast.
        signUp(signUp, "", "secret1");
        assertEquals(signUp.getString(R.string.enter_email_prompt), ((EditText) signUp.findViewById(R.id.emailSignUp)).getError());

        signUp(signUp, newAddress(), "");
        assertEquals(signUp.getString(R.string.specify_password_prompt), ((EditText) signUp.findViewById(R.id.passwordSignUp)).getError());

        // "someone<n>@mail" has no dot after the @. The empty list of sign-in methods shows that
        // no account was created for it.
        String malformed = "someone" + addresses.incrementAndGet() + "@mail";
        signUp(signUp, malformed, "secret1");
        assertEquals(signUp.getString(R.string.not_valid_email_format), ShadowToast.getTextOfLatestToast());
        assertTrue(FirebaseAuth.getInstance().fetchSignInMethodsForEmail(malformed).getResult().getSignInMethods().isEmpty());

        // The taken address, even with a different password, gets the already-in-use toast.
        signUp(signUp, taken, "other12");
        assertEquals(signUp.getString(R.string.email_already_in_use), ShadowToast.getTextOfLatestToast());

        assertEquals(mails, SentMails.all().size());
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * Remember me, unlike Keep me in, does not keep the session. The next start stays on login and
     * is signed out, but both fields are filled again.
     */
    @Test
    public void emailSignInReachesDefaultTabAndRememberMeRefillsNextStart() {
        String email = verifiedSignedOutAccount();
        LoginActivity login = start(launcher());
        signIn(login, email, "secret1", R.id.chkRememberMe);

        // The first MainActivity opens on the tips tab and is destroyed before the next start.
        ActivityController<MainActivity> main = startMain(assertStarted(MainActivity.class, login));
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT").isVisible());
        main.pause().stop().destroy();

        LoginActivity next = start(launcher());
        assertFalse(next.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(email, text(next, R.id.emailSignIn));
        assertEquals("secret1", text(next, R.id.passwordSignIn));
        // The whole PASSWORD preferences map is dumped as text, so the check fails if the plain
        // password appears in any key or value. The same dump is the failure message.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("PASSWORD", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains("secret1"));
    }

    /**
     * Empty fields give field errors. A wrong password gives the generic toast and leaves the
     * screen usable again: forgot-password shown, progress hidden and the e-mail field enabled.
     */
    @Test
    public void emailSignInPromptsForEmptyFieldsAndRejectsWrongPassword() {
        String email = verifiedSignedOutAccount();
        LoginActivity login = start(launcher());

        signIn(login, "", "secret1");
        assertEquals(login.getString(R.string.enter_email_prompt), ((EditText) login.findViewById(R.id.emailSignIn)).getError());
        signIn(login, email, "");
        assertEquals(login.getString(R.string.enter_pass_prompt), ((EditText) login.findViewById(R.id.passwordSignIn)).getError());

        signIn(login, email, "wrong12");
        assertEquals(login.getString(R.string.error_occurred_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.tvForgotPass).isShown());
        assertFalse(login.findViewById(R.id.pbSignIn).isShown());
        assertTrue(login.findViewById(R.id.emailSignIn).isEnabled());

        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void unverifiedAccountIsOfferedTheVerificationMailAgain() {
        // The account is created and then signed out without being verified, so the sign-in meets
        // an unverified user.
        String email = newAddress();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = start(launcher());
        signIn(login, email, "secret1");

        // The sign-in is refused without starting a screen. The resend link takes the place of
        // forgot-password, and the button is clickable again.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.findViewById(R.id.pbSignIn).isShown());
        assertTrue(login.findViewById(R.id.btnSignIn).isClickable());
        assertFalse(login.findViewById(R.id.tvForgotPass).isShown());
        assertTrue(login.findViewById(R.id.tvResendVerMail).isShown());

        // Tapping resend must add a new verify entry for this address, and the toast must name it.
        login.findViewById(R.id.tvResendVerMail).performClick();
        TestApp.idle();
        assertTrue(SentMails.all().contains("verify:" + email));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(email));
    }

    /**
     * A known address gets the reset mail and a toast made of the sent message, a space and the
     * address.
     */
    @Test
    public void forgotPasswordSendsTheResetMail() {
        String email = verifiedSignedOutAccount();
        LoginActivity login = start(launcher());
        resetPassword(login, email);
        assertTrue(SentMails.all().contains("reset:" + email));
        assertEquals(login.getString(R.string.pass_reset_mail_has_been_sent_to) + " " + email, ShadowToast.getTextOfLatestToast());
    }

    /**
     * An unknown address gets the failure toast and adds no entry. mails is the count taken before
     * the attempt.
     */
    @Test
    public void forgotPasswordFailsForAnUnknownEmail() {
        LoginActivity login = start(launcher());
        int mails = SentMails.all().size();

        String unknown = newAddress();
        resetPassword(login, unknown);
        assertEquals(login.getString(R.string.failed_sent_pass_reset_mail_to) + " " + unknown, ShadowToast.getTextOfLatestToast());
        assertEquals(mails, SentMails.all().size());
    }

    /**
     * Position 1 selects "el" and position 2 selects "it". The choice is stored under LANGUAGE in
     * SETTINGS, and the activity shows its strings in that language at once.
     */
    @Test
    public void languageSpinnerRecreatesLoginInTheChosenLanguageAndKeepsIt() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launcher()).setup();
        chooseLanguage(controller.get(), 1);
        assertEquals("el", settings().getString("LANGUAGE", null));
        assertEquals("Σύνδεση με e-mail", text(controller.get(), R.id.btnSignInWithEmail));

        // A fresh LoginActivity reads the stored language, so both its button text and its spinner
        // position match the earlier choice.
        ActivityController<LoginActivity> next = Robolectric.buildActivity(LoginActivity.class, launcher()).setup();
        TestApp.idle();
        assertEquals("Σύνδεση με e-mail", text(next.get(), R.id.btnSignInWithEmail));
        assertEquals(1, ((Spinner) next.get().findViewById(R.id.langSpinner)).getSelectedItemPosition());

        // Choosing again on the new activity replaces the stored code.
        chooseLanguage(next.get(), 2);
        assertEquals("it", settings().getString("LANGUAGE", null));
        assertEquals("Accedi con e-mail", text(next.get(), R.id.btnSignInWithEmail));
    }

    /**
     * No path here signs in. Google is answered with RESULT_OK and an empty intent, and Facebook
     * is only tapped. The login screen must end with both buttons enabled, the Google label
     * restored and its progress hidden.
     */
    @Test
    public void googleOneTapAndFacebookLeaveTheUserOnTheLoginScreen() {
        LoginActivity login = start(launcher()); // One Tap is offered at the start and finds no account
        login.findViewById(R.id.btnSignInWithGoogle).performClick();
        // The Google button starts an activity for result, and the test answers that same request.
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent());
        login.findViewById(R.id.fb_login_button).performClick();
        TestApp.idle();

        assertFalse(login.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(login.getString(R.string.sign_in_with_google), text(login, R.id.btnSignInWithGoogle));
        assertFalse(login.findViewById(R.id.pbGoogleSignIn).isShown());
        assertTrue(login.findViewById(R.id.btnSignInWithGoogle).isEnabled());
        assertTrue(login.findViewById(R.id.fb_login_button).isEnabled());
    }

    /**
     * The sheet is shown on a LoginActivity opened from an invite link. A wrong password links
     * nothing. The right one adds facebook.com to the account's sign-in methods and leaves login
     * for MainActivity.
     */
    @Test
    public void linkAccountsSheetLinksFacebookAndSignsInThroughTheLoginPath() {
        String email = verifiedSignedOutAccount();
        String inviter = "inviter" + addresses.incrementAndGet();
        LoginActivity login = start(inviteLink(inviter));
        BottomSheetDialogLinkAccounts sheet = showLinkSheet(login, email);

        link(sheet, "wrong12");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email).getResult().getSignInMethods().contains("facebook.com"));

        link(sheet, "secret1");
        assertStarted(MainActivity.class, login);
        assertTrue(login.isFinishing());
        assertTrue(FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email).getResult().getSignInMethods().contains("facebook.com"));
        // Linking also sets KEEP_IN in SETTINGS and writes the inviter from the link as the
        // referrer in the user document.
        assertTrue(settings().getBoolean("KEEP_IN", false));
        assertEquals(inviter, userDocument().getString("referrer"));
    }

    /**
     * The Facebook credential is first linked to a different verified account. A second account's
     * sheet then gets the right password and is dismissed right after the tap.
     */
    @Test
    public void linkSheetClosedWhileTheLinkIsPendingLeavesTheUserSignedOut() {
        AuthCredential facebook = FacebookAuthProvider.getCredential("fb-token-" + System.nanoTime());
        TestApp.signUpVerified();
        FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(facebook);
        String email = verifiedSignedOutAccount();
        LoginActivity login = start(launcher());
        BottomSheetDialogLinkAccounts sheet = new BottomSheetDialogLinkAccounts();
        sheet.setEmail(email);
        sheet.setCredentials(facebook);
        sheet.show(login.getSupportFragmentManager(), "ModalBottomSheet");
        TestApp.idle();

        ((EditText) sheet.getDialog().findViewById(R.id.etLinkPassword)).setText("secret1");
        sheet.getDialog().findViewById(R.id.btnLinkAccounts).performClick();
        // dismiss runs before TestApp.idle(), so the sheet is already gone while the link request
        // is pending.
        sheet.dismiss();
        TestApp.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * The inviter from the link travels to SignUpActivity as the REFERRER extra and ends up in the
     * new user's document.
     */
    @Test
    public void inviteLinkPassesTheReferrerToTheNewAccount() {
        String inviter = "inviter" + addresses.incrementAndGet();
        LoginActivity login = start(inviteLink(inviter));
        login.findViewById(R.id.tvSignUp).performClick();
        Intent toSignUp = assertStarted(SignUpActivity.class, login);
        assertEquals(inviter, toSignUp.getStringExtra("REFERRER"));

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, toSignUp).setup().get();
        signUp(signUp, newAddress(), "secret1");
        assertStarted(LoginActivity.class, signUp);
        // userDocument reads the current user's document, so this check also needs the new account
        // to be signed in after sign-up.
        assertEquals(inviter, userDocument().getString("referrer"));
    }

    /**
     * Signing out from More asks for confirmation, returns to LoginActivity and ends the kept
     * session. The next launcher start therefore stays on login and opens nothing.
     */
    @Test
    public void signOutFromMoreAsksForSignInOnNextStart() {
        String email = verifiedSignedOutAccount();
        LoginActivity login = start(launcher());
        signIn(login, email, "secret1", R.id.chkKeepMeIn);
        ActivityController<MainActivity> main = startMain(assertStarted(MainActivity.class, login));

        main.get().findViewById(R.id.menu_more).performClick();
        TestApp.idle();
        main.get().findViewById(R.id.linearSignOut).performClick();
        // The positive button of the latest alert dialog confirms the sign-out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent back = assertStarted(LoginActivity.class, main.get());
        assertTrue(main.get().isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(start(back).findViewById(R.id.btnSignInWithEmail).isShown());
        main.pause().stop().destroy();

        LoginActivity next = start(launcher());
        assertFalse(next.isFinishing());
        assertNull(shadowOf(next).getNextStartedActivity());
        assertTrue(next.findViewById(R.id.btnSignInWithEmail).isShown());
    }

    // A live tip notification opens MainActivity with LIVE_TIPS, on each sign-in path and signed in
    @Test
    public void liveTipNotificationOpensTheLiveTipsTab() {
        // One tap intent is reused for four starts: a plain sign-in, a Keep me in sign-in, a start
        // with the session kept, and a link-sheet sign-in after the session has ended.
        String email = verifiedSignedOutAccount();
        Intent tap = notificationTap("live_tips");

        LoginActivity login = start(tap);
        signIn(login, email, "secret1");
        liveTipsStart(login);
        login = start(tap); // the session was not kept: sign in again, kept in this time
        signIn(login, email, "secret1", R.id.chkKeepMeIn);
        liveTipsStart(login);

        // With the session kept, LoginActivity opens MainActivity on start. That intent opens the
        // tips fragment at pager item 1.
        ActivityController<MainActivity> main = startMain(liveTipsStart(start(tap))); // kept in
        TipsMainFragment tips = (TipsMainFragment) main.get().getSupportFragmentManager().findFragmentByTag("TIPS_FRAGMENT");
        assertTrue(tips.isVisible());
        assertEquals(1, ((ViewPager2) tips.getView().findViewById(R.id.viewPagerTips)).getCurrentItem());
        main.pause().stop().destroy();

        FirebaseAuth.getInstance().signOut(); // the session ended elsewhere
        login = start(tap);
        link(showLinkSheet(login, email), "secret1");
        liveTipsStart(login);
    }

    /**
     * SETTINGS holds the LANGUAGE and KEEP_IN values these tests read.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * An ACTION_VIEW intent whose URI carries the inviter in the invitedby query parameter, aimed
     * explicitly at LoginActivity.
     */
    private static Intent inviteLink(String inviter) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/invite?invitedby=" + inviter))
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
    }

    /** The signed-in user's users/{uid} document. */
    private static DocumentSnapshot userDocument() {
        // The read is started first and TestApp.idle() runs before getResult, so the result is
        // taken only after idling.
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get();
        TestApp.idle();
        return read.getResult();
    }

    /** Delivers a push message with the tag and returns the intent its notification opens. */
    private static Intent notificationTap(String tag) {
        // The tag goes into the message data, and the gcm.notification keys give the message a
        // title and a body.
        Bundle data = new Bundle();
        data.putString("tag", tag);
        data.putString("gcm.notification.title", "Tip");
        data.putString("gcm.notification.body", "A new tip");
        // Robolectric builds and creates the service, and the message is handed to
        // onMessageReceived directly.
        Robolectric.buildService(MyMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 999 is read back. The saved intent of its content
        // PendingIntent is what a tap would send.
        return shadowOf(shadowOf(manager).getNotification(999).contentIntent).getSavedIntent();
    }

    /**
     * LoginActivity starts MainActivity with the extra and never plainly (a LoginActivity that was
     * started signed in has already opened it); returns the start with the extra.
     */
    private static Intent liveTipsStart(LoginActivity login) {
        // The first start must be MainActivity. The loop then drains any further starts, each of
        // which must also carry LIVE_TIPS, so a later assertStarted sees only new starts.
        Intent tagged = assertStarted(MainActivity.class, login);
        for (Intent more; (more = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertTrue(more.getBooleanExtra("LIVE_TIPS", false));
        }
        assertTrue(tagged.getBooleanExtra("LIVE_TIPS", false));
        assertFalse(tagged.hasExtra("VIP_TIPS"));
        return tagged;
    }

    /**
     * The new selection is followed by an idle before the caller checks the stored code and the
     * texts.
     */
    private static void chooseLanguage(LoginActivity login, int position) {
        ((Spinner) login.findViewById(R.id.langSpinner)).setSelection(position);
        TestApp.idle();
    }

    /** The sheet LoginActivity shows when a Facebook sign-in meets a password account of its email. */
    private static BottomSheetDialogLinkAccounts showLinkSheet(LoginActivity login, String email) {
        // The Facebook token includes System.nanoTime(), so each sheet carries a new credential.
        BottomSheetDialogLinkAccounts sheet = new BottomSheetDialogLinkAccounts();
        sheet.setEmail(email);
        sheet.setCredentials(FacebookAuthProvider.getCredential("fb-token-" + System.nanoTime()));
        sheet.show(login.getSupportFragmentManager(), "ModalBottomSheet");
        TestApp.idle();
        return sheet;
    }

    /**
     * The sheet's fields live in its dialog, so they are found through getDialog(), and the idle
     * runs after the tap.
     */
    private static void link(BottomSheetDialogLinkAccounts sheet, String password) {
        ((EditText) sheet.getDialog().findViewById(R.id.etLinkPassword)).setText(password);
        sheet.getDialog().findViewById(R.id.btnLinkAccounts).performClick();
        TestApp.idle();
    }

    /**
     * A MAIN and LAUNCHER intent aimed at LoginActivity, like a start from the home screen.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
    }

    /**
     * setup() takes the activity through create, start and resume. The idle after it runs before
     * the caller's first check.
     */
    private static LoginActivity start(Intent intent) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TestApp.idle();
        return activity;
    }

    private static String newAddress() {
        // A plus tag and a top-level domain of over four letters, both valid in an address
        return "acc+" + addresses.incrementAndGet() + "." + System.nanoTime() + "@mail.example";
    }

    /** A verified account with password "secret1", signed out as on a fresh start. */
    private static String verifiedSignedOutAccount() {
        // TestApp.signUpVerified leaves the new account signed in, which is why it is signed out
        // here.
        String email = TestApp.signUpVerified();
        FirebaseAuth.getInstance().signOut();
        return email;
    }

    /**
     * The showcase tutorial is switched off in SETTINGS before MainActivity is built, and then the
     * helper idles for 1000.
     */
    private static ActivityController<MainActivity> startMain(Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
                .edit().putBoolean("ENABLE_SHOWCASE_TUTORIAL", false).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestApp.idleFor(1000);
        return controller;
    }

    /** Opens the e-mail card if needed, ticks the given boxes, fills the fields and taps sign in. */
    private static void signIn(LoginActivity login, String email, String password, int... boxes) {
        // The e-mail button is tapped only while the card is hidden, so a second call on the same
        // activity just refills the fields already shown.
        if (!login.findViewById(R.id.cardLogin).isShown()) {
            login.findViewById(R.id.btnSignInWithEmail).performClick();
        }
        // Boxes are tapped in the order given. Each tap toggles its check box, so a box passed
        // twice ends up unticked.
        for (int box : boxes) {
            login.findViewById(box).performClick();
        }
        ((EditText) login.findViewById(R.id.emailSignIn)).setText(email);
        ((EditText) login.findViewById(R.id.passwordSignIn)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        TestApp.idle();
    }

    /**
     * Fills both fields, taps sign up and idles. An empty string leaves that field empty for the
     * missing-input checks.
     */
    private static void signUp(SignUpActivity signUp, String email, String password) {
        ((EditText) signUp.findViewById(R.id.emailSignUp)).setText(email);
        ((EditText) signUp.findViewById(R.id.passwordSignUp)).setText(password);
        signUp.findViewById(R.id.btnSignUp).performClick();
        TestApp.idle();
    }

    /**
     * Only the e-mail field is filled. Forgot-password opens an AppCompat AlertDialog, and its
     * positive button sends the request.
     */
    private static void resetPassword(LoginActivity login, String email) {
        if (!login.findViewById(R.id.cardLogin).isShown()) {
            login.findViewById(R.id.btnSignInWithEmail).performClick();
        }
        ((EditText) login.findViewById(R.id.emailSignIn)).setText(email);
        login.findViewById(R.id.tvForgotPass).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive calls walk through the
     * starts in order. A missing start fails on assertNotNull.
     */
    private static Intent assertStarted(Class<? extends Activity> expected, Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Reads any TextView subclass by id, buttons and EditTexts included.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
