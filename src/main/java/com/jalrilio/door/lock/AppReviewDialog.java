/*
 * Shows a star-rating dialog on a session cadence and routes the answer. Call `Builder`, set
 * options, `build()`, then `show()`. `show()` first asks `sessionMatches()`, which reads and
 * updates the "app_review" preferences. A rating at or above the threshold marks the user as done,
 * closes the dialog and calls `PHomeActivity.rate`. A lower non-zero rating turns the same dialog
 * into a feedback form. A non-empty submission also marks the user as done and goes to the
 * listener.
 */
package com.jalrilio.door.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

/**
 * Asks for a rating every {@code session} launches: a rating at or over the threshold goes to the
 * store, one under it opens a feedback form handed to the listener.
 */
public class AppReviewDialog {

    /**
     * Receives the feedback text after it is trimmed and checked to be non-empty.
     */
    public interface RatingDialogFormListener {
        void onFormSubmitted(String feedback);
    }

    /**
     * Every setting is read from the builder when `show()` runs, not copied at `build()` time.
     */
    private final Builder builder;

    private AppReviewDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        // This check has a side effect: each call to `show()` counts one session, even when the
        // dialog stays hidden.
        if (!sessionMatches()) return;
        final Activity activity = builder.activity;
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(48, 24, 48, 0);
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        final EditText feedback = new EditText(activity);
        feedback.setHint("Tell us what we can do better");
        feedback.setVisibility(View.GONE);
        final Button submit = new Button(activity);
        submit.setText("Submit");
        submit.setVisibility(View.GONE);
        // `-2` is `WRAP_CONTENT` for both sides, so the bar keeps its natural five-star width
        // instead of the vertical layout's default full width.
        box.addView(ratingBar, new LinearLayout.LayoutParams(-2, -2));
        box.addView(feedback);
        box.addView(submit);

        // The positive button has no listener, so it only closes the dialog. The "never" flag
        // stays unset and the session count goes on.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(builder.title)
                .setView(box)
                .setPositiveButton(builder.positiveText, null)
                .create();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // With the default threshold 4 and step 1, a tap on 4 or 5 stars goes to rating,
                // while 1 to 3 stars opens the form. A rating of 0 matches neither branch and
                // changes nothing.
                if (rating >= builder.threshold) {
                    // `commit()` writes at once, so a `sessionMatches()` on the next launch
                    // already sees the flag. The flag is only consulted when `session` is above 1.
                    prefs().edit().putBoolean("never", true).commit();
                    dialog.dismiss();
                    PHomeActivity.rate(activity);
                } else if (rating > 0) {
                    dialog.setTitle("Feedback");
                    // Hiding the bar stops a second rating change from firing this listener while
                    // the form is up.
                    bar.setVisibility(View.GONE);
                    feedback.setVisibility(View.VISIBLE);
                    submit.setVisibility(View.VISIBLE);
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a whitespace-only entry count as empty, which gets the error
                // rather than a submission.
                String text = feedback.getText().toString().trim();
                if (text.isEmpty()) {
                    feedback.setError("Please write your feedback");
                    return;
                }
                // The user is marked as done before the listener runs, so a failing listener
                // cannot bring the dialog back.
                prefs().edit().putBoolean("never", true).commit();
                dialog.dismiss();
                if (builder.listener != null) builder.listener.onFormSubmitted(text);
            }
        });
        dialog.show();
    }

    /**
     * Both the "never" flag and "session_count" live in this one private file.
     */
    private SharedPreferences prefs() {
        return builder.activity.getSharedPreferences("app_review", Activity.MODE_PRIVATE);
    }

    /**
     * Session 1 shows every time; otherwise each call counts a session and the dialog shows
     * when the count reaches {@code session}, until the user has rated or sent feedback.
     */
    private boolean sessionMatches() {
        if (builder.session <= 1) return true;
        SharedPreferences prefs = prefs();
        if (prefs.getBoolean("never", false)) return false;
        // With `session` 3, calls one and two store 1 and 2 and return false. Call three reaches
        // 3, stores 0 and shows. The cycle then repeats every third call until "never" is set.
        int count = prefs.getInt("session_count", 0) + 1;
        boolean show = count >= builder.session;
        prefs.edit().putInt("session_count", show ? 0 : count).commit();
        return show;
    }

    /**
     * Defaults: a fixed title, "Maybe Later", threshold 4 and session 1. Session 1 means the
     * dialog shows on every call.
     */
    public static class Builder {
        private final Activity activity;
        private String title = "How was your experience with us?";
        private String positiveText = "Maybe Later";
        private float threshold = 4f;
        private int session = 1;
        private RatingDialogFormListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder positiveButtonText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        /**
         * The listener is optional; `show()` skips the callback when it is null.
         */
        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            this.listener = listener;
            return this;
        }

        public AppReviewDialog build() {
            return new AppReviewDialog(this);
        }
    }
}
