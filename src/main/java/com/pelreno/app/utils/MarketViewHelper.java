/*
 * Turns MarketFragment's raw strings into shown text and colours through a few private steps.
 * Every public setter ends in setText, which alone decides on the highlight. setNumber formats a
 * number first, setSigned then colours the view by the value's sign, and setChange adds the arrow
 * and colours two views. sign parses the string to choose green, red or black, and treats anything
 * it cannot parse as zero. Nothing is cached, so the view's current text is the only record of the
 * last value.
 */
package com.pelreno.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelreno.app.R;

/**
 * Writes MarketFragment's values into its views: numbers with thousands separators, all digits in
 * Persian, changes coloured by their sign (green up, red down, black at zero) and marked with an
 * arrow. pending is true on the first fill after the view was made; later fills highlight a value
 * that changed for a moment.
 */
public class MarketViewHelper {
    /**
     * How long, in milliseconds, a changed value keeps the highlight background before the
     * background is set to transparent.
     */
    private static final long HIGHLIGHT_MILLIS = 1000;

    /** An instrument's effect on the index, coloured by its sign. */
    public static void setEffectText(Context context, TextView view, String effect, boolean pending) {
        setSigned(context, view, effect, pending);
    }

    public static void setPriceText(Context context, TextView view, String price, boolean pending) {
        setNumber(context, view, price, pending);
    }

    /** The last trade's change percent; the last trade's view takes its colour. */
    public static void setChangeIndicator(Context context, TextView changeView, TextView valueView, String percent, boolean pending) {
        setChange(context, changeView, valueView, percent, pending);
    }

    /** A number that keeps the colour its view already has (set by the change beside it). */
    public static void setColoredText(Context context, TextView view, String value, boolean pending) {
        // Only the text is set, so the view keeps whatever colour a setChange-based call last gave
        // it.
        setNumber(context, view, value, pending);
    }

    /** The final price's change percent; the final price's view takes its colour. */
    public static void setPercentChange(Context context, TextView changeView, TextView valueView, String percent, boolean pending) {
        setChange(context, changeView, valueView, percent, pending);
    }

    public static void setNameText(Context context, TextView view, String name, boolean pending) {
        setText(context, view, TextFormatter.format(name), pending);
    }

    public static void setIndexName(Context context, TextView view, String name, boolean pending) {
        setText(context, view, TextFormatter.format(name), pending);
    }

    /** An index's change in points, coloured by its sign. */
    public static void setSignedValue(Context context, TextView view, String change, boolean pending) {
        setSigned(context, view, change, pending);
    }

    /** An index's change percent; the change in points takes its colour. */
    public static void setTrendText(Context context, TextView percentView, TextView changeView, String percent, boolean pending) {
        setChange(context, percentView, changeView, percent, pending);
    }

    public static void setAmountText(Context context, TextView view, String amount, boolean pending) {
        setNumber(context, view, amount, pending);
    }

    public static void setPublishmentText(Context context, TextView view, String time, boolean pending) {
        setText(context, view, TextFormatter.format(time), pending);
    }

    /** A day's maximum or minimum. */
    public static void setRangeText(Context context, TextView view, String value, boolean pending) {
        setNumber(context, view, value, pending);
    }

    /** A summary value: a number gets separators, text (the market state, a time) stays as it is. */
    public static void setSummaryText(Context context, TextView view, String value, boolean pending) {
        setNumber(context, view, value, pending);
    }

    /** A summary index change, coloured by its sign. */
    public static void setSummaryChange(Context context, TextView view, String change, boolean pending) {
        setSigned(context, view, change, pending);
    }

    private static void setNumber(Context context, TextView view, String value, boolean pending) {
        setText(context, view, TextFormatter.format(TextFormatter.formatNumber(value)), pending);
    }

    private static void setSigned(Context context, TextView view, String value, boolean pending) {
        setNumber(context, view, value, pending);
        // The colour comes from the raw value the caller passed, not from the formatted text.
        view.setTextColor(signColor(context, value));
    }

    /** The change with an up or down mark, both views in the change's colour. */
    private static void setChange(Context context, TextView changeView, TextView valueView, String change, boolean pending) {
        float sign = sign(change);
        // A positive value gets the up mark, a negative one the down mark, and zero or text gets
        // none; "-0.5" shows with the down mark.
        String mark = sign > 0 ? " \u25B2" : sign < 0 ? " \u25BC" : "";
        setText(context, changeView, TextFormatter.format(TextFormatter.formatNumber(change)) + mark, pending);
        changeView.setTextColor(signColor(context, change));
        // Both views take the same colour, so a value and its change always match.
        valueView.setTextColor(signColor(context, change));
    }

    private static int signColor(Context context, String value) {
        float sign = sign(value);
        // Exactly zero, and any value that sign cannot parse, falls to black.
        return sign > 0 ? ContextCompat.getColor(context, R.color.green)
                : sign < 0 ? ContextCompat.getColor(context, R.color.red)
                : ContextCompat.getColor(context, R.color.black);
    }

    /** The sign of a number in any digits, with separators or a percent mark; 0 for text. */
    private static float sign(String value) {
        try {
            // A value that reads "-1,234" after convertDigits becomes "-1234", signum -1, so red;
            // "2.5%" becomes "2.5", signum +1, so green.
            return Math.signum(Float.parseFloat(TextFormatter.convertDigits(value).replaceAll("[,%\\s]", "")));
        } catch (NumberFormatException e) {
            // Text such as a market state, or an empty string, lands here and counts as zero.
            return 0;
        }
    }

    /** Sets the text; after the first fill, a changed value is highlighted for a moment. */
    private static void setText(Context context, final TextView view, String text, boolean pending) {
        // Compared before setText, because after it the old text is gone.
        boolean changed = !view.getText().toString().equals(text);
        view.setText(text);
        // pending suppresses the flash on the first fill, where each value differs from the view's
        // starting text; an unchanged value never flashes.
        if (!pending && changed) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.TableBgChange));
            // Each change posts its own reset, so a value that changes twice within a second loses
            // its highlight one second after the first change.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }, HIGHLIGHT_MILLIS);
        }
    }
}
