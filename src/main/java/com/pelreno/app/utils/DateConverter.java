/*
 * Builds the app's small dialogs, formats dates and wraps HTML for a WebView, all as static
 * helpers that need only a Context. Each message method picks a title string and hands the text to
 * popup, which builds the dialog through dialog and adds an OK button. showPaymentDialog uses the
 * same builder with pay and close buttons instead. The date methods shape their text before it
 * reaches popup.
 */
package com.pelreno.app.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelreno.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's message dialogs, the dates it converts and the page it wraps news in. Every message is
 * a plain dialog with the text and a button; the view that the callers pass is the one the message
 * is about and is not needed to show it.
 */
public class DateConverter {

    /** A message with an OK button. */
    public static void showMessage(Context context, View view, String text) {
        popup(context, null, text);
    }

    /** An error message with an OK button. */
    public static void showError(Context context, View view, String text) {
        popup(context, context.getString(R.string.PopupError), text);
    }

    /** The server's note about a newer version of the app, with an OK button. */
    public static void showUpdateMessage(Context context, View view, String text) {
        popup(context, context.getString(R.string.PopupUpdate), text);
    }

    /** A server reply shown as it came. */
    public static void showResponse(Context context, View view, String response) {
        popup(context, null, response);
    }

    /** One date, in Persian digits. */
    public static void showDate(Context context, View view, String date) {
        popup(context, context.getString(R.string.PopupDate), TextFormatter.format(date));
    }

    /** A comma-separated list of dates, one a line, in Persian digits. */
    public static void showDateList(Context context, View view, String dates) {
        // Commas and the spaces around them become line breaks, so "a , b,c" shows as three lines:
        // a, b and c.
        popup(context, context.getString(R.string.PopupDate), TextFormatter.format(dates.replaceAll("\\s*,\\s*", "\n")));
    }

    /** The message with a pay button that opens the payment page in the browser, and a close button. */
    public static void showPaymentDialog(final Context context, View view, String text, final String url) {
        dialog(context, null, text)
                .setPositiveButton(R.string.PopupPay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL is opened as given by whatever app handles ACTION_VIEW for it;
                        // the close button opens nothing.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.PopupClose, null)
                .show();
    }

    /**
     * A whole right-to-left page around the given HTML body, in the app's font. The WebView loads
     * it with file:///android_asset/ as base, where the font file is.
     */
    public static String convert(String html) {
        // The body goes between the tags unchanged; the relative font URL resolves only when the
        // loader's base is the assets folder.
        return "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>@font-face{font-family:AppFont;src:url('sans.ttf');}"
                + "body{font-family:AppFont;direction:rtl;text-align:justify;line-height:1.8;}"
                + "img{max-width:100%;height:auto;}</style></head><body>"
                + html + "</body></html>";
    }

    /** Seconds since 1970 to the Gregorian day in Tehran, as "d-m-y" (e.g. "20-3-2024"). */
    public static String convert(long seconds) {
        // Locale.US keeps the digits Latin whatever the device language; d and M have no leading
        // zero, so day 5 of month 3 starts "5-3-".
        SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy", Locale.US);
        // Without this, the device's zone would decide the day, so the same seconds could give
        // different dates on different phones.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
        return format.format(new Date(seconds * 1000));
    }

    /** Whether the app may save a file to the Downloads folder now. */
    public static boolean canDownload(Context context) {
        // From API 29 the answer is always true without a permission check; below that it is true
        // only when WRITE_EXTERNAL_STORAGE is granted, and nothing here requests it.
        return Build.VERSION.SDK_INT >= 29
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static AlertDialog.Builder dialog(Context context, String title, String text) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(text);
    }

    private static void popup(Context context, String title, String text) {
        // A null listener leaves the OK button with the dialog's own dismiss behaviour.
        dialog(context, title, text).setPositiveButton(R.string.PopupOk, null).show();
    }
}
