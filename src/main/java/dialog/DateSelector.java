package dialog;

import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date picker dialog that starts at a given date and reports the picked day.
 */
public class DateSelector {

    public interface OnDateSelectedListener {
        /** @param timestamp the picked day at 00:00 local time, in millis */
        void onDateSelected(long timestamp);
    }

    /** Year, month and day in that order, with any separators ("2020-01-05", "20200105", "2020年1月5日"). */
    private static final Pattern DATE = Pattern.compile("(\\d{4})\\D*(\\d{1,2})\\D*(\\d{1,2})");

    /**
     * Shows the picker at the given date, or at today when the text holds no date.
     */
    public static void show(Context context, String date, final OnDateSelectedListener listener) {
        Calendar start = Calendar.getInstance();
        Matcher m = DATE.matcher(date == null ? "" : date);
        if (m.find()) {
            start.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
        }
        new android.app.DatePickerDialog(context, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                listener.onDateSelected(picked.getTimeInMillis());
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
    }
}
