/*
 * Shows each IcdBean's name in a single-view row, inflating and scaling a row only when the list
 * passes no recycled view.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.patient.R;

import bean.IcdBean;

import display.DisplayUtils;

public class IcdAdapter extends ArrayAdapter<IcdBean> {
    private LayoutInflater inflater;

    public IcdAdapter(Context context) {
        super(context, R.layout.listitem_icd);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.listitem_icd, viewGroup, false);
            DisplayUtils.adapt(view);
        }
        ((TextView) view).setText(getItem(position).getIcdName());
        return view;
    }
}
