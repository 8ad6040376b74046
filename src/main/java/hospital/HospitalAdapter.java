/*
 * Lists hospitals in a single-text row layout and marks one row as selected. The selected index
 * lives only in this adapter: setSelectedPosition stores it and redraws the list, and getView
 * reapplies it to each row it binds.
 */
package hospital;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import model.HospitalBean;

/** Hospitals by short name (else full name); the selected one is shown activated. */
public class HospitalAdapter extends ArrayAdapter<HospitalBean> {
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public HospitalAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_activated_1);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of the simple_list_item_activated_1 layout is a TextView, which is what makes
        // this cast hold.
        TextView view = (TextView) super.getView(position, convertView, parent);
        HospitalBean hospital = getItem(position);
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the full
        // hospital name.
        view.setText(TextUtils.isEmpty(hospital.getShortName()) ? hospital.getHospitalOrgName() : hospital.getShortName());
        // Set on every bind, true or false, because a recycled row may still carry the activated
        // state of the row it showed before.
        view.setActivated(position == selectedPosition);
        return view;
    }
}
