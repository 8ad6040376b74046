/*
 * Binds each state bean to a row showing the state's name and its creation time formatted by
 * DateUtils. Rows are inflated once and rebound on reuse, and they appear in the order the items
 * were added, so the caller supplies them oldest first.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;

import bean.TieredMedicalStateBean;

/** The steps of a state history, oldest first: the state and its time. */
public class TieredMedicalStateAdapter extends ArrayAdapter<TieredMedicalStateBean> {
    private final LayoutInflater inflater;

    public TieredMedicalStateAdapter(Context context) {
        // The layout given to the base class is the same one inflated in getView, which never
        // calls the base implementation.
        super(context, R.layout.listitem_state);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_state, parent, false);
        }
        TieredMedicalStateBean state = getItem(position);
        ((TextView) view.findViewById(R.id.row_state_name)).setText(state.getStatusName());
        ((TextView) view.findViewById(R.id.row_state_time)).setText(DateUtils.formatDateTime(state.getCreateTime()));
        return view;
    }
}
