/*
 * Formats values for display from strings that may be empty or non-numeric. String-array lookups
 * give "" for an index out of range, number parsers fall back to a default, and the price and
 * money formats round numeric text to two decimals through toDecimal before putting it into a
 * format resource. The many same-argument methods (getArrayString, getArrayText, toInt and so on)
 * forward to one implementation each, so a change there covers them all. formatIdentityCard masks
 * the middle of a number; buildDrawable reads one drawable from a typed array.
 */
package com.zenvator.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zenvator.patient.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Text helpers: string-array lookups, number parsing and the price/count/money formats.
 */
public class StringUtils {

    /** Item {@code index} of a string-array resource, or "" when the index is out of range. */
    public static String getArrayItem(Context context, int arrayRes, int index) {
        String[] items = context.getResources().getStringArray(arrayRes);
        // A null entry is treated like a missing one so callers never receive null.
        if (index < 0 || index >= items.length || items[index] == null) {
            return "";
        }
        return items[index];
    }

    public static String getArrayString(Context context, int arrayRes, int index) {
        return getArrayItem(context, arrayRes, index);
    }

    public static String getArrayText(Context context, int arrayRes, int index) {
        return getArrayItem(context, arrayRes, index);
    }

    public static String getStringArrayItem(Context context, int arrayRes, int index) {
        return getArrayItem(context, arrayRes, index);
    }

    public static String format(Context context, int arrayRes, int index) {
        return getArrayItem(context, arrayRes, index);
    }

    public static String formatType(Context context, int arrayRes, int index) {
        return getArrayItem(context, arrayRes, index);
    }

    /**
     * Name of a sex code. The code is the position in the sex picker's list (R.array.sex_label):
     * "0" male, "1" female. Unknown codes give "".
     */
    public static String getSexName(Context context, String sex) {
        // Sex text that is empty or not a number parses to -1, which getArrayItem maps to "".
        return getArrayItem(context, R.array.utils_sex_names, parseInt(sex, -1));
    }

    public static String getSexText(Context context, String sex) {
        return getSexName(context, sex);
    }

    /** The number in {@code text}, or {@code def} when it is empty or not an integer. */
    public static int parseInt(String text, int def) {
        if (TextUtils.isEmpty(text)) {
            return def;
        }
        try {
            // trim lets " 7 " parse as 7; decimal text such as "7.5" is not an integer and gives
            // def.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int toInt(String text, int def) {
        return parseInt(text, def);
    }

    public static int toIntOrDefault(String text, int def) {
        return parseInt(text, def);
    }

    public static int toInt(String text) {
        return parseInt(text, 0);
    }

    public static float parseFloat(String text, float def) {
        if (TextUtils.isEmpty(text)) {
            return def;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The price put into the format resource {@code fmtRes} (one %s argument). A numeric price is
     * written with two decimals ("12" gives "12.00"); an empty price gives "".
     */
    public static String formatPrice(Context context, String price, int fmtRes) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        // Example: price "12" becomes "12.00" through toDecimal and fills the %s of fmtRes; text
        // that is not a number is inserted unchanged.
        return context.getString(fmtRes, toDecimal(price));
    }

    /**
     * The price formatted with {@code fmtRes}, then put into {@code outerRes} (one %s argument
     * each). An empty price gives "".
     */
    public static String formatPrice(Context context, String price, int fmtRes, int outerRes) {
        String text = formatPrice(context, price, fmtRes);
        // The inner format's "" for an empty price keeps the outer format from being filled with
        // nothing.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return context.getString(outerRes, text);
    }

    /** Two decimals: 12.5f gives "12.50". */
    public static String formatPrice(float price) {
        // Locale.US fixes '.' as the decimal point whatever the device language.
        return String.format(Locale.US, "%.2f", price);
    }

    /** A count with the default count format ("3 times"); "" for an empty count. */
    public static String formatCount(Context context, String count) {
        return formatCount(context, count, R.string.utils_format_count);
    }

    /** A count put into the format resource {@code fmtRes}; "" for an empty count. */
    public static String formatCount(Context context, String count, int fmtRes) {
        if (TextUtils.isEmpty(count)) {
            return "";
        }
        return context.getString(fmtRes, count.trim());
    }

    /** An amount of money with two decimals in the money format; empty counts as 0. */
    public static String formatMoney(Context context, String amount) {
        // An empty amount shows as "0.00"; "3.456" rounds half up to "3.46".
        return context.getString(R.string.utils_format_money, TextUtils.isEmpty(amount) ? "0.00" : toDecimal(amount));
    }

    /** A number without a trailing ".0": 3.0 gives "3", 2.5 gives "2.5". */
    public static String formatNumber(double number) {
        // Example: 3.0 equals its rint, so the long cast gives "3"; 2.50 is not whole, and
        // stripTrailingZeros then toPlainString gives "2.5" without exponent notation.
        if (number == Math.rint(number) && !Double.isInfinite(number)) {
            return String.valueOf((long) number);
        }
        return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
    }

    /** An ID card number with all but the first and last four characters masked. */
    public static String formatIdentityCard(String card) {
        if (card == null) {
            return "";
        }
        card = card.trim();
        // With eight characters or fewer nothing lies between the kept ends, so the text is
        // returned unmasked; "ABCDEFGHIJ" becomes "ABCD**GHIJ".
        if (card.length() <= 8) {
            return card;
        }
        StringBuilder sb = new StringBuilder(card.substring(0, 4));
        for (int i = 4; i < card.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(card.substring(card.length() - 4)).toString();
    }

    /** Drawable {@code index} of an array of drawables, or null when the index is out of range. */
    public static Drawable buildDrawable(Context context, int arrayRes, int index) {
        TypedArray array = context.getResources().obtainTypedArray(arrayRes);
        try {
            if (index < 0 || index >= array.length()) {
                return null;
            }
            return array.getDrawable(index);
        } finally {
            // recycle runs in finally, also after the early null return, because a TypedArray must
            // be handed back once read.
            array.recycle();
        }
    }

    /** A numeric text with two decimals; other text is returned as it is. */
    private static String toDecimal(String text) {
        try {
            // BigDecimal works on the decimal text, so HALF_UP turns "1.005" into "1.01" with no
            // binary rounding involved.
            return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
