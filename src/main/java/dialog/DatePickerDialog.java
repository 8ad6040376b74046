/*
 * Forwards to DateSelector.show and passes the picked day's millis unchanged to this class's own
 * listener type. The listener must not be null, since it is called without a check when a day is
 * set.
 */
package dialog;

import android.content.Context;

/**
 * Same picker as {@link DateSelector}, under the name and listener type some screens use.
 */
public class DatePickerDialog {

    public interface OnDateSelectListener {
        /** @param millis the picked day at 00:00 local time */
        void onDateSelected(long millis);
    }

    public static void show(Context context, String date, final OnDateSelectListener listener) {
        DateSelector.show(context, date, new DateSelector.OnDateSelectedListener() {
            @Override
            public void onDateSelected(long timestamp) {
                listener.onDateSelected(timestamp);
            }
        });
    }
}
