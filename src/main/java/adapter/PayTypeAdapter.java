/*
 * Reuses the platform's single-choice row and only replaces its text with the pay type's name; the
 * checked state is left to the list that shows the rows.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bean.PayType;

/** The pay types of the recharge screen, one checkable row each showing the name. */
public class PayTypeAdapter extends ArrayAdapter<PayType> {

    public PayTypeAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_single_choice);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills it with the item's toString();
        // PayType does not override toString, so the text must be overwritten with the pay name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getPayName());
        return view;
    }
}
