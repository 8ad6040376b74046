/*
 * Holds department names as plain one-line rows; setData swaps the whole list at once.
 */
package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The departments a doctor works in, by name, for a grid. */
public class DepartmentAdapter extends ArrayAdapter<String> {

    public DepartmentAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    /** Replaces the departments; null clears them. */
    public void setData(List<String> departments) {
        clear();
        // Skipping null leaves the list empty after clear(), instead of handing null to addAll.
        if (departments != null) {
            addAll(departments);
        }
    }
}
