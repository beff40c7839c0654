package com.suddenh4x.ratingdialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.suddenh4x.ratingdialog.buttons.RateDialogClickListener;
import com.suddenh4x.ratingdialog.preferences.MailSettings;
import com.suddenh4x.ratingdialog.preferences.RatingThreshold;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the AppRating rate prompt (a small working replacement). Each showIfMeetsConditions()
 * call counts as one launch; the launch count and the date of the first launch (or of the last
 * "later") are kept in the SharedPreferences file "app_rating". Once both minimums are met (the
 * "to show again" ones after a "later"), it shows a dialog with a 5-star bar: confirm leads to the
 * store rating dialog (at or above the threshold) or to the feedback mail dialog (below it); "later"
 * restarts the count; "never" (shown after the given number of "later" clicks), "rate now", sending
 * or declining feedback stop the prompt for good.
 */
public final class AppRating {

    private static final String PREFS_NAME = "app_rating";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_REMIND_TIMESTAMP = "remind_timestamp";
    private static final String KEY_LATER_CLICKS = "later_clicks";
    private static final String KEY_DO_NOT_SHOW_AGAIN = "do_not_show_again";

    private AppRating() {
    }

    public static class Builder {

        private final AppCompatActivity activity;
        /**
         * The four minimums start at 0 here, so without their setters the dialog can show on the
         * very first call, unlike the library, which has non-zero defaults.
         */
        private int minimumLaunchTimes;
        private int minimumDays;
        private int minimumLaunchTimesToShowAgain;
        private int minimumDaysToShowAgain;
        private RatingThreshold ratingThreshold;
        private int rateNeverButtonTextId;
        private RateDialogClickListener rateNeverButtonClickListener;
        private int countOfLaterButtonClicksToShowNeverButton;
        private MailSettings mailSettings;
        private int titleTextId;
        private int confirmButtonTextId;
        private int storeRatingTitleTextId;
        private int storeRatingMessageTextId;
        private int rateLaterButtonTextId;
        private int rateNowButtonTextId;
        private int feedbackTitleTextId;
        private int noFeedbackButtonTextId;
        private int mailFeedbackMessageTextId;
        private int mailFeedbackButtonTextId;

        public Builder(AppCompatActivity activity) {
            this.activity = activity;
        }

        public Builder setMinimumLaunchTimes(int launchTimes) {
            minimumLaunchTimes = launchTimes;
            return this;
        }

        public Builder setMinimumDays(int days) {
            minimumDays = days;
            return this;
        }

        public Builder setMinimumLaunchTimesToShowAgain(int launchTimes) {
            minimumLaunchTimesToShowAgain = launchTimes;
            return this;
        }

        public Builder setMinimumDaysToShowAgain(int days) {
            minimumDaysToShowAgain = days;
            return this;
        }

        public Builder setRatingThreshold(RatingThreshold ratingThreshold) {
            this.ratingThreshold = ratingThreshold;
            return this;
        }

        public Builder showRateNeverButtonAfterNTimes(int textId, RateDialogClickListener clickListener,
                                                      int countOfLaterButtonClicks) {
            rateNeverButtonTextId = textId;
            rateNeverButtonClickListener = clickListener;
            countOfLaterButtonClicksToShowNeverButton = countOfLaterButtonClicks;
            return this;
        }

        public Builder setMailSettingsForFeedbackDialog(MailSettings mailSettings) {
            this.mailSettings = mailSettings;
            return this;
        }

        public Builder setTitleTextId(int textId) {
            titleTextId = textId;
            return this;
        }

        public Builder setConfirmButtonTextId(int textId) {
            confirmButtonTextId = textId;
            return this;
        }

        public Builder setStoreRatingTitleTextId(int textId) {
            storeRatingTitleTextId = textId;
            return this;
        }

        public Builder setStoreRatingMessageTextId(int textId) {
            storeRatingMessageTextId = textId;
            return this;
        }

        public Builder setRateLaterButtonTextId(int textId) {
            rateLaterButtonTextId = textId;
            return this;
        }

        public Builder setRateNowButtonTextId(int textId) {
            rateNowButtonTextId = textId;
            return this;
        }

        public Builder setFeedbackTitleTextId(int textId) {
            feedbackTitleTextId = textId;
            return this;
        }

        public Builder setNoFeedbackButtonTextId(int textId) {
            noFeedbackButtonTextId = textId;
            return this;
        }

        public Builder setMailFeedbackMessageTextId(int textId) {
            mailFeedbackMessageTextId = textId;
            return this;
        }

        public Builder setMailFeedbackButtonTextId(int textId) {
            mailFeedbackButtonTextId = textId;
            return this;
        }

        /** Counts this call as a launch and shows the rating dialog if the conditions are met. */
        public void showIfMeetsConditions() {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            int launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1;
            long remindTimestamp = prefs.getLong(KEY_REMIND_TIMESTAMP, now);
            prefs.edit().putInt(KEY_LAUNCH_TIMES, launchTimes).putLong(KEY_REMIND_TIMESTAMP, remindTimestamp).apply();
            if (prefs.getBoolean(KEY_DO_NOT_SHOW_AGAIN, false)) {
                return;
            }
            int laterClicks = prefs.getInt(KEY_LATER_CLICKS, 0);
            boolean again = laterClicks > 0;
            long days = TimeUnit.MILLISECONDS.toDays(now - remindTimestamp);
            if (launchTimes >= (again ? minimumLaunchTimesToShowAgain : minimumLaunchTimes)
                    && days >= (again ? minimumDaysToShowAgain : minimumDays)) {
                showRatingDialog(prefs, laterClicks);
            }
        }

        private void showRatingDialog(SharedPreferences prefs, int laterClicks) {
            RatingBar ratingBar = new RatingBar(activity);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1);
            LinearLayout container = new LinearLayout(activity);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            container.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(titleTextId)
                    .setView(container)
                    .setCancelable(false)
                    .setPositiveButton(confirmButtonTextId, (dialog, which) -> {
                        if (ratingBar.getRating() >= ratingThreshold.getStars()) {
                            showStoreRatingDialog(prefs);
                        } else {
                            showFeedbackDialog(prefs);
                        }
                    })
                    .setNeutralButton(rateLaterButtonTextId, (dialog, which) -> later(prefs));
            if (rateNeverButtonTextId != 0 && laterClicks >= countOfLaterButtonClicksToShowNeverButton) {
                builder.setNegativeButton(rateNeverButtonTextId, (dialog, which) -> {
                    doNotShowAgain(prefs);
                    if (rateNeverButtonClickListener != null) {
                        rateNeverButtonClickListener.onClick();
                    }
                });
            }
            AlertDialog dialog = builder.show();
            // Confirm is enabled once a rating is chosen.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) ->
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(rating > 0));
        }

        private void showStoreRatingDialog(SharedPreferences prefs) {
            new AlertDialog.Builder(activity)
                    .setTitle(storeRatingTitleTextId)
                    .setMessage(storeRatingMessageTextId)
                    .setCancelable(false)
                    .setPositiveButton(rateNowButtonTextId, (dialog, which) -> {
                        doNotShowAgain(prefs);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName()));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.w("AppRating", "No store app to rate in", e);
                        }
                    })
                    .setNegativeButton(rateLaterButtonTextId, (dialog, which) -> later(prefs))
                    .show();
        }

        private void showFeedbackDialog(SharedPreferences prefs) {
            new AlertDialog.Builder(activity)
                    .setTitle(feedbackTitleTextId)
                    .setMessage(mailFeedbackMessageTextId)
                    .setCancelable(false)
                    .setPositiveButton(mailFeedbackButtonTextId, (dialog, which) -> {
                        doNotShowAgain(prefs);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailSettings.getMailAddress()});
                        intent.putExtra(Intent.EXTRA_SUBJECT, mailSettings.getSubject());
                        intent.putExtra(Intent.EXTRA_TEXT, mailSettings.getText());
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, mailSettings.getErrorToastText(), Toast.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton(noFeedbackButtonTextId, (dialog, which) -> doNotShowAgain(prefs))
                    .show();
        }

        /** "Later": the launch count and the days start again, and the "to show again" minimums apply. */
        private void later(SharedPreferences prefs) {
            prefs.edit()
                    .putInt(KEY_LAUNCH_TIMES, 0)
                    .putLong(KEY_REMIND_TIMESTAMP, System.currentTimeMillis())
                    .putInt(KEY_LATER_CLICKS, prefs.getInt(KEY_LATER_CLICKS, 0) + 1)
                    .apply();
        }

        private void doNotShowAgain(SharedPreferences prefs) {
            prefs.edit().putBoolean(KEY_DO_NOT_SHOW_AGAIN, true).apply();
        }
    }
}
