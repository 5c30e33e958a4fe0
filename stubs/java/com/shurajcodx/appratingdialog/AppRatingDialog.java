/*
 * Stand-in for com.shurajcodx.appratingdialog.AppRatingDialog (not served by any registry).
 * Only the Builder members this app calls, and show().
 */
package com.shurajcodx.appratingdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Asks the user to rate the app. Every show() counts one start in its own SharedPreferences file;
 * the dialog appears once the count reaches the trigger count and, after "later" (or dismissing
 * it), again once the repeat count of further starts has passed. After "rate" or "never" it does
 * not appear again. The buttons run the listeners the caller gave (the caller's rate listener
 * opens the store page).
 */
public class AppRatingDialog {

    /** Run when its button is pressed. */
    public interface OnButtonClickListener {
        void onClick();
    }

    private static final String PREFS_NAME = "app_rating_dialog";
    private static final String KEY_STARTS = "starts";
    private static final String KEY_LATER_AT = "later_at";
    private static final String KEY_ANSWERED = "answered";

    private final Builder builder;

    private AppRatingDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Context context = builder.context;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_ANSWERED, false)) {
            return;
        }
        int starts = prefs.getInt(KEY_STARTS, 0) + 1;
        prefs.edit().putInt(KEY_STARTS, starts).apply();
        // Start count at the last "later", or -1 while it has not been pressed.
        int laterAt = prefs.getInt(KEY_LATER_AT, -1);
        boolean due = laterAt < 0 ? starts >= builder.triggerCount : starts - laterAt >= builder.repeatCount;
        if (!due) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(colored(builder.titleText, builder.titleTextColor))
                .setMessage(colored(builder.messageText, builder.messageTextColor))
                .setPositiveButton(builder.rate.text, (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                    builder.rate.run();
                })
                .setNeutralButton(builder.later.text, (dialog, which) -> {
                    prefs.edit().putInt(KEY_LATER_AT, starts).apply();
                    builder.later.run();
                })
                .setNegativeButton(builder.never.text, (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                    builder.never.run();
                })
                .setOnCancelListener(dialog -> prefs.edit().putInt(KEY_LATER_AT, starts).apply());
        if (builder.showIcon) {
            dialogBuilder.setIcon(builder.iconDrawable);
        }
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(shown -> {
            if (builder.layoutBackgroundColor != 0 && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(ContextCompat.getColor(context, builder.layoutBackgroundColor)));
            }
            builder.rate.style(context, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            builder.later.style(context, dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
            builder.never.style(context, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        });
        dialog.show();
    }

    private CharSequence colored(String text, @ColorRes int color) {
        if (text == null || color == 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(builder.context, color)),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** Text, listener and colours of one of the three buttons. */
    private static class ButtonSpec {
        String text;
        OnButtonClickListener listener;
        @ColorRes int textColor;
        @ColorRes int background;

        void run() {
            if (listener != null) {
                listener.onClick();
            }
        }

        void style(Context context, Button button) {
            if (button == null) {
                return;
            }
            if (textColor != 0) {
                button.setTextColor(ContextCompat.getColor(context, textColor));
            }
            if (background != 0) {
                button.setBackgroundColor(ContextCompat.getColor(context, background));
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int triggerCount;
        private int repeatCount;
        @ColorRes private int layoutBackgroundColor;
        private boolean showIcon;
        private Drawable iconDrawable;
        private String titleText;
        @ColorRes private int titleTextColor;
        private String messageText;
        @ColorRes private int messageTextColor;
        private final ButtonSpec rate = new ButtonSpec();
        private final ButtonSpec later = new ButtonSpec();
        private final ButtonSpec never = new ButtonSpec();

        public Builder(Context context) {
            this.context = context;
        }

        /** Starts counted before the dialog first appears. */
        public Builder setTriggerCount(int triggerCount) {
            this.triggerCount = triggerCount;
            return this;
        }

        /** Starts after "later" before the dialog appears again. */
        public Builder setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public Builder setLayoutBackgroundColor(@ColorRes int color) {
            layoutBackgroundColor = color;
            return this;
        }

        public Builder setIconDrawable(boolean showIcon, Drawable drawable) {
            this.showIcon = showIcon;
            iconDrawable = drawable;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setTitleTextColor(@ColorRes int color) {
            titleTextColor = color;
            return this;
        }

        public Builder setMessageText(String text) {
            messageText = text;
            return this;
        }

        public Builder setMessageTextColor(@ColorRes int color) {
            messageTextColor = color;
            return this;
        }

        public Builder setRateButtonText(String text, OnButtonClickListener listener) {
            rate.text = text;
            rate.listener = listener;
            return this;
        }

        public Builder setRateButtonTextColor(@ColorRes int color) {
            rate.textColor = color;
            return this;
        }

        public Builder setRateButtonBackground(@ColorRes int color) {
            rate.background = color;
            return this;
        }

        public Builder setRateLaterButtonText(String text, OnButtonClickListener listener) {
            later.text = text;
            later.listener = listener;
            return this;
        }

        public Builder setRateLaterButtonTextColor(@ColorRes int color) {
            later.textColor = color;
            return this;
        }

        public Builder setRateLaterButtonBackground(@ColorRes int color) {
            later.background = color;
            return this;
        }

        public Builder setNeverRateButtonText(String text, OnButtonClickListener listener) {
            never.text = text;
            never.listener = listener;
            return this;
        }

        public Builder setNeverRateButtonTextColor(@ColorRes int color) {
            never.textColor = color;
            return this;
        }

        public Builder setNeverRateButtonBackground(@ColorRes int color) {
            never.background = color;
            return this;
        }

        public AppRatingDialog build() {
            return new AppRatingDialog(this);
        }
    }
}
