package com.suddenh4x.ratingdialog.preferences;

/**
 * Stand-in for AppRating's rating threshold: ratings at or above it lead to the store rating
 * dialog, lower ones to the feedback dialog. The app only uses FOUR.
 */
public enum RatingThreshold {
    FOUR(4f);

    private final float stars;

    RatingThreshold(float stars) {
        this.stars = stars;
    }

    public float getStars() {
        return stars;
    }
}
