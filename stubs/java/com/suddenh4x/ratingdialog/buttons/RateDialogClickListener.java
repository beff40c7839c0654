package com.suddenh4x.ratingdialog.buttons;

/**
 * Stand-in for AppRating's extra button listener (the app passes none for its "never" button).
 */
public interface RateDialogClickListener {

    void onClick();
}
