/*
 * Turns a JSON object of day keys into plain one-line text rows; setCalendar rebuilds the whole
 * list on every call.
 */
package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Iterator;

import json.JsonObject;

/**
 * A doctor's consult calendar, one row per day: the calendar is a JSON object of day → the
 * hours the doctor consults that day, shown as "day  hours" in the object's order.
 */
public class CalendarAdapter extends ArrayAdapter<String> {

    public CalendarAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setCalendar(JsonObject calendar) {
        // Clearing first makes repeated calls replace the rows rather than append; for example
        // {"Mon":"9-12"} yields the single row "Mon  9-12", with two spaces.
        clear();
        for (Iterator<String> days = calendar.keys(); days.hasNext(); ) {
            String day = days.next();
            add(day + "  " + calendar.optString(day));
        }
    }
}
