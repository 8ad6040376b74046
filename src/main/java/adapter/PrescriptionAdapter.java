/*
 * Binds ConsultAdvice items to listitem_consult_advice rows showing the end date, a prescription
 * label, the doctor and organisation names and the suggestion text. Views are cached in a
 * ViewHolder on the row tag. When an item has no suggestion a fixed fallback string is shown in
 * its place.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.patient.R;

import com.zenvator.utils.DateUtils;

import model.ConsultAdvice;

import display.DisplayUtils;

public class PrescriptionAdapter extends ArrayAdapter<ConsultAdvice> {
    private LayoutInflater inflater;

    private class ViewHolder {
        TextView endTime;
        TextView prescLabel;
        TextView doctorName;
        TextView orgName;
        TextView suggestion;
    }

    public PrescriptionAdapter(Context context) {
        super(context, R.layout.listitem_consult_advice);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no row to recycle, so one is inflated, its five views cached and the
        // row scaled.
        if (view == null) {
            view = this.inflater.inflate(R.layout.listitem_consult_advice, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.endTime = view.findViewById(R.id.row_advice_end_time);
            viewHolder.prescLabel = view.findViewById(R.id.row_advice_presc);
            viewHolder.doctorName = view.findViewById(R.id.row_doctor_name);
            viewHolder.orgName = view.findViewById(R.id.row_org_name);
            viewHolder.suggestion = view.findViewById(R.id.row_advice_suggestion);
            view.setTag(viewHolder);
            DisplayUtils.adapt(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ConsultAdvice consultAdvice = getItem(position);
        // The same DateUtils.formatDate helper formats the check time in HealthRecordAdapter.
        viewHolder.endTime.setText(DateUtils.formatDate(consultAdvice.getEndTime()));
        // The label shows only when the advice has a prescription.
        viewHolder.prescLabel.setVisibility(consultAdvice.isHavePresc() ? View.VISIBLE : View.GONE);
        viewHolder.doctorName.setText(consultAdvice.getDoctorName());
        viewHolder.orgName.setText(consultAdvice.getOrgName());
        String suggestion = consultAdvice.getSuggestion();
        // A null or empty suggestion is replaced by the row_advice_no_suggestion string, e.g. ""
        // shows that fallback text instead of a blank field.
        if (TextUtils.isEmpty(suggestion)) {
            suggestion = getContext().getString(R.string.row_advice_no_suggestion);
        }
        viewHolder.suggestion.setText(suggestion);
        return view;
    }
}
