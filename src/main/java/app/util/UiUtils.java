/*
 * Static helpers for Android screens, grouped around a few jobs. Text timing and formatting covers
 * a live hours-minutes-seconds countdown, relative dates, significant-figure rounding and
 * truncation. Layout and device control covers dp to pixels, margins, orientation from the
 * EnableLandscape preference and the soft keyboard. There is also a single-line input view wired
 * to an AlertDialog's buttons, and coloured top banners through the Alerter library. No state is
 * kept between calls; banners live inside Alerter, which dismissAlert clears. Several public
 * methods are one-line wrappers: showError, showIconMessage and showMessage route to the banner
 * builders, and setUp and styleActivity both lock orientation.
 */
package app.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.uk.SpeedSwedish.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class UiUtils {

    /**
     * Starts a countdown that ends at the time given by {@code source}.
     *
     * @param source        provides the end time in milliseconds
     * @param countdownView to add countdown to
     * @param stringFormat  format taking hours, minutes and seconds
     */
    public static void startCountdown(DateTime source,
                                      TextView countdownView, String stringFormat) {
        // A source already in the past makes this zero or negative, and the timer then goes
        // straight to onFinish.
        long millisInFuture = source.getMillis() - System.currentTimeMillis();
        final String format = stringFormat;
        // Ticks every 1000 ms; a null countdownView still runs the timer but writes nothing.
        new CountDownTimer(millisInFuture, 1000L) {

            @Override
            public void onFinish() {
                if (countdownView != null) {
                    countdownView.setText("done!");
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (countdownView != null) {
                    // Each value is the remainder within the next larger unit, and whole days are
                    // dropped. For 90,061,000 ms (1 d 1 h 1 m 1 s), hours are 25 − 24 = 1, minutes
                    // 1,501 − 1,500 = 1 and seconds 90,061 − 90,060 = 1. The format therefore
                    // needs three integer slots that accept longs.
                    countdownView.setText(String.format(format,
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }
            }
        }.start();
    }

    public static int dpToPx(int dp, Resources resources) {
        // The float result is truncated by the cast, e.g. 10 dp at density 2.625 gives 26.25 and
        // returns 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.getDisplayMetrics());
    }

    /**
     * Locks the activity to portrait unless landscape is enabled in preferences
     */
    public static void lockPortraitUnlessLandscape(Activity activity) {
        if (activity == null) {
            return;
        }
        SharedPreferences preferences = PreferenceHelper.getPreferences(activity);
        // Without the preference the default false applies, so the lock is on; when it is true,
        // the current orientation setting is left untouched.
        if (!preferences.getBoolean("EnableLandscape", false)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void animateTextChange(TextView view, String newText) {
        // Text changes only after the 250 ms fade-out ends, then a 250 ms fade-in follows, so the
        // switch takes about half a second. Visibility is forced back to VISIBLE in case the view
        // was hidden.
        YoYo.with(Techniques.FadeOut).onEnd(t -> {
            view.setText(newText);

            view.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.FadeIn)
                    .duration(250)
                    .playOn(view);
        }).duration(250).playOn(view);
    }


    public static View createInputDialogView(Context context, String prefilledWith,
                                             final androidx.appcompat.app.AlertDialog dialog, final int minLength,
                                             final int maxLength, boolean inputVisible, String dialogHint) {

        final EditText edit = new EditText(context);
        int textPadding = 10;
        edit.setPaddingRelative(textPadding, textPadding, textPadding, textPadding);

        edit.setSingleLine();
        // When inputVisible is true the second setInputType replaces this one instead of adding to
        // it.
        edit.setInputType(64);

        if (inputVisible) {
            edit.setInputType(8256);
        }

        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_top);
        edit.setLayoutParams(params);
        // The length cap is installed before setText, so prefilled text longer than maxLength is
        // cut as well.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        container.addView(edit);

        if (dialogHint != null) {
            edit.setHint(dialogHint);
        }
        edit.setText(prefilledWith);

        // The fixed id lets the dialog's code look the field up by R.id.dialog_edit_text.
        edit.setId(R.id.dialog_edit_text);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Button state follows the length: with minLength 3, "ab" leaves it disabled in
                // grey #e4e4e4 and "abc" enables it in black.
                positive.setEnabled(s.length() >= minLength);
                positive.setTextColor(Color.parseColor(s.length() >= minLength
                        ? "#000000" : "#e4e4e4"));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // onTextChanged fires only on edits, so the initial state, including prefilled text, is
        // set here once the buttons exist. This replaces any show listener set earlier on the
        // dialog.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(edit.getText().length() >= minLength ? "#000000" : "#e4e4e4"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(edit.getText().length() >= minLength);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        });

        return container;
    }

    /**
     * Formats a string date (dd/MM/yyyy) to a relative time, eg. today, 1 week ago
     *
     * @return formatted time, or null if the date is missing or can't be parsed
     */
    public static String formatDate(Resources resources, String srcDate) {
        if (srcDate == null) {
            return null;
        }
        // Parsed in the device's default time zone to midnight of that day.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;

        try {
            date = df.parse(srcDate);
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }

        // showTime is false, so anything under 24 hours, which covers today's date parsed to
        // midnight, reads as today; yesterday's date reaches 24 hours and gives 1 day.
        return formatRelativeTime(resources, date.getTime(), false, false);
    }

    /**
     * Formats milliseconds into relative time such as "2 days ago", "just now" etc.
     *
     * @param  showTime whether to show hours, minutes or seconds within the last day
     *                  instead of "today"
     * @param  showSeconds whether to use a short form such as "5 m" instead
     * @return relative time in human readable format
     */
    public static String formatRelativeTime(Resources resources, long time, boolean showTime,
                                            boolean showSeconds) {
        Date now = new Date();
        long elapsedMillis = now.getTime() - time;

        // Units come from integer division, with a month counted as 4 weeks and a year as 12 such
        // months (336 days), so 400 days give 57 weeks, 14 months and 1 year. A future time makes
        // the counts zero or negative, e.g. −10 days gives weeks −1 and lands in the weeks branch.
        long seconds = elapsedMillis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long weeks = days / 7;
        long months = weeks / 4;
        long years = months / 12;

        String postfix;
        if (years != 0) {
            // The short form shows weeks for the year and month ranges as well, e.g. "57 w" for
            // 400 days.
            postfix = showSeconds ? weeks + " w" : String.format(resources.getQuantityString(
                    R.plurals.years_ago, (int) years, (int) years));
        } else if (months != 0) {
            postfix = showSeconds ? weeks + " w" : String.format(resources.getQuantityString(
                    R.plurals.months_ago, (int) months, (int) months));
        } else if (weeks != 0) {
            postfix = showSeconds ? weeks + " w" : String.format(resources.getQuantityString(
                    R.plurals.weeks_ago, (int) weeks, (int) weeks));
        } else if (days != 0) {
            postfix = showSeconds ? days + " d" : String.format(resources.getQuantityString(
                    R.plurals.days_ago, (int) days, (int) days));
        } else if (showTime) {
            if (hours != 0) {
                postfix = showSeconds ? hours + " h" : String.format(
                        resources.getQuantityString(R.plurals.hours_ago, (int) hours, (int) hours));
            } else {
                if (minutes != 0) {
                    postfix = showSeconds ? minutes + " m" : String.format(
                            resources.getQuantityString(R.plurals.minute_ago, (int) minutes,
                                    (int) minutes));
                } else {
                    postfix = showSeconds ? seconds + " s" :
                            resources.getString(R.string.just_now);
                }
            }
        } else {
            postfix = resources.getString(R.string.today);
        }

        return postfix;
    }


    public static void hideKeyboard(Activity activity, View view) {
        if (view == null || activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Service.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that view belongs to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void dismissAlert() {
        // Hides whichever Alerter banner is showing; onScreenChanged calls this.
        com.tapadoo.alerter.Alerter.hide();
    }

    /**
     * Round values down to nearest significant number
     *
     * @param i input
     * @return significant loss but better to show user
     */
    public static String roundToSignificant(int i) {
        String plus = "";
        // l is 10 raised to the digit count minus one, and i is cut down to a multiple of it, so
        // 4,567 gives l = 1,000 and "4000+", and 7 gives "7+". For 1,000 the log quotient lands
        // just under 3, so l is 100, yet 1000/100 = 10 still returns "1000+". For 0 the log is
        // negative infinity, l is 0, 0/0 is NaN and the cast gives 0, so "0" comes back without a
        // plus.
        double l = Math.pow(10, Math.floor(Math.log(i) / Math.log(10)));
        i = (int) (Math.floor(i / l) * l);
        if (i != 0) {
            plus = "+";
        }
        return i + plus;
    }

    /**
     * Set margins for a view using dp instead of pixels
     *
     * @param v view to use
     * @param l margin left
     * @param t margin top
     * @param r margin right
     * @param b margin bottom
     */
    public static void setMargins(View v, int l, int t, int r, int b,
                                  Resources resources) {
        // Views whose layout params carry no margins are left unchanged without notice.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p =
                    (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            Log.d("kesD", "setMargins: after: " + dpToPx(b, resources) + " before: " + b);
            p.setMargins(dpToPx(l, resources), dpToPx(t, resources),
                    dpToPx(r, resources), dpToPx(b, resources));
            // requestLayout makes the new margins take effect on the next layout pass.
            v.requestLayout();
        }
    }

    public static void showErrorAlert(String title, String description,
                                      int durationMs, Activity activity) {
        // With a null activity no banner is built; the same guard sits in each of the four banner
        // builders.
        if (activity == null) {
            return;
        }
        com.tapadoo.alerter.Alerter banner = com.tapadoo.alerter.Alerter.create(activity);
        banner.setTitle(title);
        banner.setText(description);
        // Red background and the error icon; showError routes here.
        banner.setBackgroundColorRes(R.color.negativeRed);
        banner.setDuration(durationMs);
        banner.setIcon(R.drawable.ic_error_outline_white_24dp);
        banner.show();
    }

    public static void toggleKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Service.INPUT_METHOD_SERVICE);
        // Toggles, so it shows the keyboard when hidden and hides it when shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public static void showColoredAlert(String title, String description,
                                 int durationMs, String color, int iconId, Activity activity){
        if (activity == null) {
            return;
        }
        com.tapadoo.alerter.Alerter banner = com.tapadoo.alerter.Alerter.create(activity);
        banner.setTitle(title);
        banner.setText(description);
        banner.setDuration(durationMs);
        // color must be a string Color.parseColor accepts, such as "#RRGGBB"; anything else throws
        // IllegalArgumentException.
        banner.setBackgroundColorInt(Color.parseColor(color));
        banner.setIcon(iconId);
        banner.show();
    }


    public static void showSuccessAlert(String title, String description,
                                      int durationMs, Activity activity) {
        if (activity == null) {
            return;
        }
        com.tapadoo.alerter.Alerter banner = com.tapadoo.alerter.Alerter.create(activity);
        banner.setTitle(title);
        banner.setText(description);
        // Green background with the check icon; otherwise built like the error banner.
        banner.setBackgroundColorRes(R.color.positiveGreen);
        banner.setDuration(durationMs);
        banner.setIcon(R.drawable.ic_check_white_24dp);
        banner.show();
    }

    public static void showWarningAlert(String title, String description,
                                        int durationMs, Activity activity, int iconId) {
        if (activity == null) {
            return;
        }
        com.tapadoo.alerter.Alerter banner = com.tapadoo.alerter.Alerter.create(activity);
        banner.setTitle(title);
        banner.setText(description);
        // Orange background with a caller-chosen icon; showIconMessage routes here.
        banner.setBackgroundColorRes(R.color.warning_orange);
        banner.setDuration(durationMs);
        banner.setIcon(iconId);
        banner.show();
    }


    public static String truncateText(int maximumCharachters, String text) {
        if (text == null) {
            // Null comes back as an empty string, and other text is trimmed before measuring.
            return "";
        }
        String trimmed = text.trim();
        if (trimmed.length() <= maximumCharachters) {
            return trimmed;
        }
        // Over the limit, the first max − 3 characters plus one ellipsis character are kept, so
        // the result is 2 shorter than the limit: limit 10 and "abcdefghijklm" give "abcdefg…". A
        // limit below 3 with longer text gives a negative end index, and substring throws.
        return trimmed.substring(0, maximumCharachters - 3) + "\u2026";
    }

    public static void showError(String title, String description, int durationMs, Activity activity) {
        showErrorAlert(title, description, durationMs, activity);
    }

    public static void showIconMessage(String title, String description, int durationMs,
                                       Activity activity, int iconId) {
        showWarningAlert(title, description, durationMs, activity, iconId);
    }

    /**
     * Shows a neutral message banner in the app's primary colour.
     */
    public static void showMessage(String title, String description, int durationMs, Activity activity) {
        // Blue background with the info icon; it goes through showColoredAlert, so the same
        // null-activity guard applies.
        showColoredAlert(title, description, durationMs, "#1E88E5", R.drawable.ic_info_outline_white_24dp, activity);
    }

    public static View createDialogInputView(Context context, String prefilledWith,
                                             final androidx.appcompat.app.AlertDialog dialog, final int minLength,
                                             final int maxLength, boolean inputVisible, String dialogHint) {
        // Alias of createInputDialogView with the same arguments.
        return createInputDialogView(context, prefilledWith, dialog, minLength, maxLength, inputVisible, dialogHint);
    }

    /**
     * Sets up an activity's screen: portrait unless landscape is enabled in preferences.
     */
    public static void setUp(Activity activity) {
        lockPortraitUnlessLandscape(activity);
    }

    public static void styleActivity(Activity activity) {
        // Identical to setUp; both only lock orientation.
        lockPortraitUnlessLandscape(activity);
    }

    /**
     * Called when the user moves to another screen: the banner of the previous one goes.
     */
    public static void onScreenChanged() {
        dismissAlert();
    }
}
