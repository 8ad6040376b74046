/*
 * Opens the platform date picker preset to the parsed date and converts the day the user sets into
 * millis.
 */
package dialog;

import android.content.Context;
import android.widget.DatePicker;

import com.zenvator.utils.DateUtils;

import java.util.Calendar;

/**
 * Date picker dialog that starts at a given date and reports the picked day.
 */
public class DateSelector {

    public interface OnDateSelectedListener {
        /** @param timestamp the picked day at 00:00 local time, in millis */
        void onDateSelected(long timestamp);
    }

    /**
     * Shows the picker at the given date, or at today when the text holds no date.
     */
    public static void show(Context context, String date, final OnDateSelectedListener listener) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(DateUtils.parseDate(date, start.getTimeInMillis()));
        new android.app.DatePickerDialog(context, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear drops the time of day that getInstance took from now, so set leaves
                // midnight of that day in the default time zone; picking 5 March gives 5 March at
                // 00:00:00.000.
                picked.clear();
                picked.set(year, month, dayOfMonth);
                listener.onDateSelected(picked.getTimeInMillis());
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
    }
}
