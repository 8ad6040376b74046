package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.utils.DateUtils;

import model.ConsultAdvice;

import display.DisplayUtils;

/**
 * Lists ConsultAdvice rows, caching child views in a ViewHolder stored as the view tag.
 */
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
        super(context, 2131493089);
        this.inflater = LayoutInflater.from(context);
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(2131493089, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.endTime = (TextView) view.findViewById(2131297811);
            viewHolder.prescLabel = (TextView) view.findViewById(2131297834);
            viewHolder.doctorName = (TextView) view.findViewById(2131297803);
            viewHolder.orgName = (TextView) view.findViewById(2131297845);
            viewHolder.suggestion = (TextView) view.findViewById(2131297737);
            view.setTag(viewHolder);
            DisplayUtils.adapt(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ConsultAdvice consultAdvice = getItem(position);
        viewHolder.endTime.setText(DateUtils.formatDate(consultAdvice.getEndTime()));
        // 0 is View.VISIBLE and 8 is View.GONE. The label shows only when the advice has a
        // prescription.
        viewHolder.prescLabel.setVisibility(consultAdvice.isHavePresc() ? 0 : 8);
        viewHolder.doctorName.setText(consultAdvice.getDoctorName());
        viewHolder.orgName.setText(consultAdvice.getOrgName());
        String suggestion = consultAdvice.getSuggestion();
        TextView textView = viewHolder.suggestion;
        // A null or empty suggestion is replaced by a fixed string resource, so the field is never
        // left blank.
        if (TextUtils.isEmpty(suggestion)) {
            suggestion = getContext().getString(2131756741);
        }
        textView.setText(suggestion);
        return view;
    }
}
