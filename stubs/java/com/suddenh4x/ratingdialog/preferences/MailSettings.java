package com.suddenh4x.ratingdialog.preferences;

/**
 * Stand-in for AppRating's mail settings: where the feedback dialog's mail goes, and the toast
 * text shown when no mail app can send it.
 */
public class MailSettings {

    private final String mailAddress;
    private final String subject;
    private final String text;
    private final String errorToastText;

    public MailSettings(String mailAddress, String subject, String text, String errorToastText) {
        this.mailAddress = mailAddress;
        this.subject = subject;
        this.text = text;
        this.errorToastText = errorToastText;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public String getErrorToastText() {
        return errorToastText;
    }
}
