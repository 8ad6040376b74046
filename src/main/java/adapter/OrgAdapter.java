/*
 * Shows each OrgBean as a row with a logo and short name, caching both views in a ViewHolder
 * stored in the row's tag and reusing them when the list recycles a row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.patient.R;

import model.OrgBean;

import com.zenvator.utils.ImageLoader;
import display.DisplayUtils;

public class OrgAdapter extends ArrayAdapter<OrgBean> {
    private LayoutInflater inflater;

    private class ViewHolder {
        ImageView logo;
        TextView shortName;
    }

    public OrgAdapter(Context context) {
        super(context, R.layout.listitem_org);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available, so the layout is inflated, its views
        // cached and the row scaled once.
        if (view == null) {
            view = this.inflater.inflate(R.layout.listitem_org, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.logo = view.findViewById(R.id.row_org_logo);
            viewHolder.shortName = view.findViewById(R.id.row_org_short_name);
            view.setTag(viewHolder);
            DisplayUtils.adapt(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        OrgBean orgBean = getItem(position);
        // The logo is loaded on every bind, not only at inflation, so a recycled row's image is
        // replaced by the current item's; ic_row_org_logo is passed as the placeholder.
        ImageLoader.load(viewHolder.logo, orgBean.getOrgLogo(), R.drawable.ic_row_org_logo);
        viewHolder.shortName.setText(orgBean.getShortName());
        return view;
    }
}
