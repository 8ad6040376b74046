/*
 * Converts between the server's digit-string moments, epoch milliseconds and the text the screens
 * show. Every string input goes through parse, which reduces the text to its digits and reads it
 * as epoch milliseconds or as a zero-padded server moment. The formatters then render the Date in
 * the device's time zone. String formatters that can't read their input return it unchanged (null
 * gives ""), so a screen shows raw text instead of failing.
 */
package com.zenvator.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.patient.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them and as the screens show them.
 * <p>
 * The server writes a moment as 17 digits, "yyyyMMddHHmmssSSS"; shorter forms (8 digits
 * "yyyyMMdd", 10, 12 or 14 digits) are read as its leading part, the missing fields being 0.
 * Text with separators ("2024-01-05 10:30") is read by its digits, and 13 plain digits are epoch
 * milliseconds. Methods taking a long take epoch milliseconds.
 */
public class DateUtils {

    /** The server form of a moment. */
    private static final String API_PATTERN = "yyyyMMddHHmmssSSS";
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String TIME = "HH:mm";

    // ---- parsing ----

    /** The moment written in {@code text} in epoch milliseconds, or {@code def}. */
    public static long parseDate(String text, long def) {
        Date date = parse(text);
        return date == null ? def : date.getTime();
    }

    /**
     * Identical to parseDate.
     */
    public static long parseTime(String text, long def) {
        return parseDate(text, def);
    }

    /** Same as parseDate: server times compare as milliseconds, whatever their length. */
    public static long toLong(String text, long def) {
        return parseDate(text, def);
    }

    /**
     * Returns null for null, empty or unreadable text and never throws; callers map null to their
     * default.
     */
    private static Date parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        text = text.trim();
        // Separators are dropped: "2024-01-05 10:30" gives "202401051030", 12 digits.
        String digits = text.replaceAll("[^0-9]", "");
        int n = digits.length();
        // Thirteen digits count as epoch milliseconds only when the text is nothing but digits, so
        // "1704422400000" is read as milliseconds.
        if (n == 13 && n == text.length()) {
            return new Date(Long.parseLong(digits));
        }
        // Fewer than 8 digits hold no full date. More than 17 can't fit the pattern. Thirteen
        // digits with separators are refused rather than guessed.
        if (n < 8 || n > 17 || n == 13) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(API_PATTERN, Locale.US);
        // Strict mode refuses out-of-range fields such as month 13 or hour 25 instead of rolling
        // them over.
        format.setLenient(false);
        try {
            // Zero padding to 17 digits fills the missing trailing fields: "202401051030" becomes
            // "20240105103000000", 10:30:00.000 on 5 January 2024.
            return format.parse((digits + "000000000").substring(0, 17));
        } catch (ParseException e) {
            return null;
        }
    }

    // ---- server form ----

    /** The server form of a moment: "yyyyMMddHHmmssSSS". */
    public static String toApiDate(long millis) {
        // Uses the device's time zone, the same zone parse reads server moments in, so a round
        // trip keeps the moment.
        return format(millis, API_PATTERN);
    }

    /** The raw server form of a picked date (birthday); same as toApiDate. */
    public static String formatRawDate(long millis) {
        return toApiDate(millis);
    }

    /** The day as the server filters by it: "yyyyMMdd". */
    public static String formatDay(long millis) {
        // Eight digits, which parse reads back as that day's local midnight.
        return format(millis, "yyyyMMdd");
    }

    // ---- display ----

    /** "yyyy-MM-dd"; text that is no date is returned as it is. */
    public static String formatDate(String text) {
        return format(text, DATE);
    }

    /** As formatTime(text, true) when brief, else formatDate(text). */
    public static String formatDate(String text, boolean brief) {
        return brief ? formatTime(text, true) : formatDate(text);
    }

    public static String formatDate(long millis) {
        return format(millis, DATE);
    }

    /**
     * Identical to formatDate(long).
     */
    public static String formatMillis(long millis) {
        return format(millis, DATE);
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String formatDateTime(String text) {
        return format(text, DATE_TIME);
    }

    public static String formatDateTime(long millis) {
        return format(millis, DATE_TIME);
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String formatTime(String text) {
        // Same output as formatDateTime(String).
        return format(text, DATE_TIME);
    }

    /**
     * Brief (list rows): "HH:mm" today, "MM-dd" earlier this year, "yyyy-MM-dd" before;
     * otherwise "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(String text, boolean brief) {
        Date date = parse(text);
        if (date == null) {
            return text == null ? "" : text;
        }
        return formatTime(date.getTime(), brief);
    }

    public static String formatTime(long millis, boolean brief) {
        if (!brief) {
            return format(millis, DATE_TIME);
        }
        if (isToday(millis)) {
            return format(millis, TIME);
        }
        // The calendar first gives the current year and is then moved to millis, so a moment from
        // last year shows as "yyyy-MM-dd".
        Calendar day = getCalendar();
        int thisYear = day.get(Calendar.YEAR);
        day.setTimeInMillis(millis);
        return format(millis, day.get(Calendar.YEAR) == thisYear ? "MM-dd" : DATE);
    }

    /** Label of a schedule day: "MM-dd" and the short weekday, e.g. "01-05 Fri". */
    public static String formatLabel(long millis) {
        // The weekday follows the device's locale, while the date digits use Locale.US.
        return format(millis, "MM-dd") + " " + new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A booked visit: the date and the half-day of {@code timeLimit} ("1" morning, "2" afternoon,
     * "3" evening); any other time limit shows the full date and time. Empty date gives "".
     */
    public static String formatTreatTime(Context context, String treatDate, String timeLimit) {
        if (TextUtils.isEmpty(treatDate)) {
            return "";
        }
        int label;
        if ("1".equals(timeLimit)) {
            label = R.string.utils_time_morning;
        } else if ("2".equals(timeLimit)) {
            label = R.string.utils_time_afternoon;
        } else if ("3".equals(timeLimit)) {
            label = R.string.utils_time_evening;
        } else {
            // With no known half-day, the time of day is shown instead.
            return formatDateTime(treatDate);
        }
        return formatDate(treatDate) + " " + context.getString(label);
    }

    /**
     * A visit time: with {@code isHour} the date and the hour ("yyyy-MM-dd HH:mm"), otherwise the
     * date and its half-day (before 12 morning, before 18 afternoon, else evening).
     */
    public static String formatFaceTime(Context context, String faceTime, boolean isHour) {
        Date date = parse(faceTime);
        if (date == null) {
            return faceTime == null ? "" : faceTime;
        }
        if (isHour) {
            return format(date.getTime(), DATE_TIME);
        }
        Calendar calendar = getCalendar();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // 11:59 is morning, 12:00 to 17:59 is afternoon, and 18:00 onward is evening.
        int label = hour < 12 ? R.string.utils_time_morning
                : hour < 18 ? R.string.utils_time_afternoon : R.string.utils_time_evening;
        return format(date.getTime(), DATE) + " " + context.getString(label);
    }

    /**
     * "from - to" as dates. Each end is epoch milliseconds, or a server date read as a number
     * (8, 14 or 17 digits).
     */
    public static String formatPeriod(Context context, long from, long to) {
        return context.getString(R.string.utils_format_period, formatDate(toMillis(from)), formatDate(toMillis(to)));
    }

    private static long toMillis(long value) {
        // The digit count decides how value is read. Present-day epoch milliseconds have 13
        // digits, so they are never taken as a server date.
        int n = String.valueOf(value).length();
        if (n == 8 || n == 14 || n == 17) {
            // 20240105 becomes that day's local midnight. A value that doesn't parse, such as
            // 20241399, falls through and is treated as milliseconds.
            Date date = parse(String.valueOf(value));
            if (date != null) {
                return date.getTime();
            }
        }
        return value;
    }

    // ---- calendar ----

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar nowCalendar() {
        return getCalendar();
    }

    public static boolean isToday(long millis) {
        Calendar now = getCalendar();
        Calendar day = getCalendar();
        day.setTimeInMillis(millis);
        // Same calendar day in the default time zone: both the year and the day of year must
        // match.
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    private static String format(long millis, String pattern) {
        // A new formatter on every call, because SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    private static String format(String text, String pattern) {
        Date date = parse(text);
        if (date == null) {
            return text == null ? "" : text;
        }
        return format(date.getTime(), pattern);
    }
}
