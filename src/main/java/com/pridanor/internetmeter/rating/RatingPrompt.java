/*
 * Builds an optional rating dialog in two steps: the static show only stores the activity and
 * callback, the chained with and set calls record options, and the instance show builds and opens
 * the dialog from them. Without withRatingBar there is no bar and the callback is never called;
 * without withSnooze there is no button either.
 */
package com.pridanor.internetmeter.rating;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

/**
 * A dialog that asks for a rating of one to five stars and reports whether it was five.
 */
public class RatingPrompt {

    public interface RatingCallback {
        void onRatedAbove();

        void onRatedBelow();
    }

    private final Activity activity;
    private final RatingCallback callback;
    private String title, laterText;
    private int accentColor;
    private boolean snooze, ratingBar;

    private RatingPrompt(Activity activity, RatingCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static RatingPrompt show(Activity activity, RatingCallback callback) {
        return new RatingPrompt(activity, callback);
    }

    /**
     * Supplies the title, later text and accent colour that are not set.
     */
    public RatingPrompt withDefaults() {
        // Only unset values are filled, so setters called before this win and setters called after
        // it override the defaults; an accent colour of 0 counts as unset.
        if (title == null)
            title = "How would you rate this app?";
        if (laterText == null)
            laterText = "Later";
        if (accentColor == 0)
            accentColor = 0xFFFFC107;
        return this;
    }

    /**
     * Adds a later button that closes the prompt.
     */
    public RatingPrompt withSnooze() {
        snooze = true;
        return this;
    }

    public RatingPrompt withRatingBar() {
        ratingBar = true;
        return this;
    }

    public RatingPrompt setAccentColor(int color) {
        accentColor = color;
        return this;
    }

    public RatingPrompt setTitle(String title) {
        this.title = title;
        return this;
    }

    public RatingPrompt setLaterText(String text) {
        laterText = text;
        return this;
    }

    /**
     * Opens the prompt; a rating closes it after the callback has it.
     */
    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        // A null listener is enough: an AlertDialog button closes the dialog by itself, and no
        // callback runs.
        if (snooze)
            builder.setNegativeButton(laterText, null);
        final AlertDialog dialog = builder.create();
        if (ratingBar) {
            RatingBar bar = new RatingBar(activity);
            bar.setNumStars(5);
            // Whole steps, so a tap gives a whole number of stars; the cast below then colours
            // only the filled-star layer of the bar's layered drawable with the accent colour.
            bar.setStepSize(1);
            ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress)
                    .setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Only five stars counts as above; any lower value goes to onRatedBelow, and
                    // either way the dialog then closes.
                    if (rating >= 5)
                        callback.onRatedAbove();
                    else
                        callback.onRatedBelow();
                    dialog.dismiss();
                }
            });
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Set after create but before show, which AlertDialog allows; the frame centres the
            // bar at its natural size.
            dialog.setView(frame);
        }
        dialog.show();
        return dialog;
    }
}
