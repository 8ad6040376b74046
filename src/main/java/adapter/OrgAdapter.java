package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import model.OrgBean;

import com.zenvator.utils.ImageLoader;
import display.DisplayUtils;

/**
 * Lists organisations with a logo and short name.
 */
public class OrgAdapter extends ArrayAdapter<OrgBean> {
    private LayoutInflater inflater;

    private class ViewHolder {
        ImageView logo;
        TextView shortName;
    }

    public OrgAdapter(Context context) {
        super(context, 2131493138);
        this.inflater = LayoutInflater.from(context);
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // New rows are inflated and adapted once. Recycled rows reuse the holder stored in their
        // tag.
        if (view == null) {
            view = this.inflater.inflate(2131493138, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.logo = (ImageView) view.findViewById(2131297274);
            viewHolder.shortName = (TextView) view.findViewById(2131297280);
            view.setTag(viewHolder);
            DisplayUtils.adapt(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        OrgBean orgBean = getItem(position);
        ImageLoader.load(viewHolder.logo, orgBean.getOrgLogo(), 2131231644);
        viewHolder.shortName.setText(orgBean.getShortName());
        return view;
    }
}
