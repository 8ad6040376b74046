/*
 * Validates an 18-character resident ID number with three checks that must all pass: its shape,
 * the birth date inside it, and its weighted check character.
 */
package com.zenvator.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks of Chinese resident ID card numbers.
 */
public class CardUtils {

    /**
     * Weights for the first 17 digits, position by position.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True for an 18-character ID card number: 17 digits and a check character (digit or X),
     * a real birth date (characters 7-14, yyyyMMdd, from 1900 and not in the future) and a matching check
     * character (ISO 7064 mod 11-2).
     */
    public static boolean isValidCard(String card) {
        if (card == null) {
            return false;
        }
        // Upper-casing lets a lowercase x as the check character pass.
        card = card.trim().toUpperCase(Locale.US);
        if (!card.matches("\\d{17}[\\dX]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing turns impossible dates, such as a 30th of February, into a
        // ParseException.
        format.setLenient(false);
        try {
            Date birth = format.parse(card.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(card.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum mod 11 picks the expected character. A sum of 100 gives 100 % 11 = 1,
        // so the last character must be '0'.
        return CHECK_CODES[sum % 11] == card.charAt(17);
    }
}
