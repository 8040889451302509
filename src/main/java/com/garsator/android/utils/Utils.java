package com.garsator.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.approteam.Jobify.R;
import com.garsator.jobify.utils.DialogDelegate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private Utils() {
    }

    /**
     * Straight-line distance in kilometres with two decimals. For Arabic the number is returned
     * alone, because the caller converts its digits with getUSNumber and appends the unit itself;
     * other languages get the unit appended here.
     */
    public static String calculateDistance(Context context, Double latitude1, Double longitude1, double latitude2, double longitude2) {
        float[] meters = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, meters);
        String number = String.format(Locale.getDefault(), "%.2f", meters[0] / 1000f);
        if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("ar")) {
            return number;
        }
        return number + " " + context.getString(R.string.km);
    }

    /**
     * Age of a date as a short relative text ("5 min. ago", "2 hr. ago", "Yesterday"), or the date
     * itself once it is more than a week old.
     */
    public static String compileDateDifference(Date date, Context context) {
        long now = System.currentTimeMillis();
        // A date slightly ahead of the device clock reads as "now" instead of "in 1 min.".
        long time = Math.min(date.getTime(), now);
        if (now - time < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Counter text: 999 stays "999", 1250 becomes "1.2K", 3400000 becomes "3.4M".
     */
    public static String format(int number) {
        if (Math.abs(number) < 1000) {
            return String.valueOf(number);
        }
        double value;
        String suffix;
        if (Math.abs(number) < 1000000) {
            value = number / 1000.0;
            suffix = "K";
        } else {
            value = number / 1000000.0;
            suffix = "M";
        }
        // One decimal, cut rather than rounded so 999999 never shows as "1000.0K".
        value = ((long) (value * 10)) / 10.0;
        if (value == (long) value) {
            return String.format(Locale.US, "%d%s", (long) value, suffix);
        }
        return String.format(Locale.US, "%.1f%s", value, suffix);
    }

    /**
     * Header text of a day in a chat: "Today", "Yesterday", the weekday within the last week, else
     * the date (with the year when it is not the current one).
     */
    public static String getChatDay(Date date, Context context) {
        long time = date.getTime();
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        int days = daysBetween(day, today);
        if (days == 0 || days == 1) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS).toString();
        }
        if (days > 1 && days < 7) {
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
        }
        int flags = DateUtils.FORMAT_SHOW_DATE;
        if (day.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }

    /**
     * Birthday text as shown in the profile forms and sent to the server, e.g. "12/05/1990".
     */
    public static String getFormatedDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }

    /**
     * Time of day of a message, e.g. "14:05".
     */
    public static String getMessageTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Replaces Arabic-Indic and Persian digits and the Arabic decimal and thousands separators with
     * their ASCII forms: "١٢٫٥" becomes "12.5".
     */
    public static String getUSNumber(String number) {
        StringBuilder builder = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') {
                builder.append((char) ('0' + (c - '\u0660')));
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                builder.append((char) ('0' + (c - '\u06F0')));
            } else if (c == '\u066B') {
                builder.append('.');
            } else if (c == '\u066C') {
                builder.append(',');
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * versionCode of the installed package, 0 if it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Gives the view a solid background of the color. shape is a GradientDrawable shape
     * (0 rectangle, 1 oval); cornerRadius is in dp and applies to rectangles.
     */
    public static void drawBackground(int color, View view, float cornerRadius, int shape) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius,
                view.getResources().getDisplayMetrics()));
        drawable.setColor(color);
        view.setBackground(drawable);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Asks a guest to log in or create a profile. The delegate gets false when the user agrees
     * (the caller then opens the login/profile page) and true when the dialog is declined or
     * cancelled.
     */
    public static void showDialogCreateProfile(Activity activity, final DialogDelegate delegate) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.utils_create_profile_title)
                .setMessage(R.string.utils_create_profile_message)
                .setPositiveButton(R.string.utils_create_profile_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delegate.onClick(false);
                    }
                })
                .setNegativeButton(R.string.utils_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delegate.onClick(true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        delegate.onClick(true);
                    }
                })
                .show();
    }

    /**
     * Tells that the profile no longer exists; closing the dialog finishes the activity that
     * could not show it.
     */
    public static void showDialogProfileNotFound(Context context, final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.utils_profile_not_found_title)
                .setMessage(R.string.utils_profile_not_found_message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Invites the user to rate the app; "rate" opens the app's store page from the activity.
     */
    public static void showDialogRate(Context context, final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.utils_rate_title)
                .setMessage(R.string.utils_rate_message)
                .setPositiveButton(R.string.utils_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeButton(R.string.utils_not_now, null)
                .show();
    }

    /**
     * Resets the background to a drawable resource.
     */
    public static void updateBackground(int drawableRes, View view) {
        view.setBackgroundResource(drawableRes);
    }

    /**
     * Text color from a color resource.
     */
    public static void updateTextColor(int colorRes, TextView view) {
        view.setTextColor(ContextCompat.getColor(view.getContext(), colorRes));
    }

    /**
     * Text color from a color value the server sent (already parsed).
     */
    public static void updateTextColorFromServer(int color, TextView view) {
        view.setTextColor(color);
    }

    private static int daysBetween(Calendar from, Calendar to) {
        Calendar start = (Calendar) from.clone();
        Calendar end = (Calendar) to.clone();
        clearTime(start);
        clearTime(end);
        return (int) Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
