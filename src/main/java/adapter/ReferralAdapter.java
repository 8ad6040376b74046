package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.utils.StringUtils;

import model.TieredMedicalBean;

import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import display.DisplayUtils;

public class ReferralAdapter extends ArrayAdapter<TieredMedicalBean> {
    private LayoutInflater inflater;
    private String[] statusTexts;
    // Background drawables indexed by referral status
    private static final int[] statusIcons = {2131231791, 2131231789, 2131231793, 2131231793};

    private class ViewHolder {
        ImageView logo;
        TextView recOrgName;
        TextView statusLabel;
        TextView traOrgName;
        TextView refDoctorName;
        TextView createTime;
    }

    public ReferralAdapter(Context context) {
        super(context, 2131493182);
        this.inflater = LayoutInflater.from(context);
        // String array looked up by the same status index as statusIcons.
        this.statusTexts = context.getResources().getStringArray(2130903088);
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(2131493182, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.logo = (ImageView) view.findViewById(2131296785);
            viewHolder.recOrgName = (TextView) view.findViewById(2131297850);
            viewHolder.refDoctorName = (TextView) view.findViewById(2131297803);
            viewHolder.statusLabel = (TextView) view.findViewById(2131298014);
            viewHolder.traOrgName = (TextView) view.findViewById(2131297915);
            viewHolder.createTime = (TextView) view.findViewById(2131297778);
            view.setTag(viewHolder);
            DisplayUtils.adapt(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        TieredMedicalBean tieredMedicalBean = getItem(position);
        viewHolder.recOrgName.setText(tieredMedicalBean.getRecOrgShortName());
        viewHolder.traOrgName.setText(tieredMedicalBean.getTraOrgShortName());
        viewHolder.refDoctorName.setText(tieredMedicalBean.getRefDoctorName());
        ImageLoader.load(viewHolder.logo, tieredMedicalBean.getRecOrgLogo(), 2131231644);
        viewHolder.createTime.setText(DateUtils.formatDateTime(tieredMedicalBean.getCreateTime()));
        // An empty status hides the label, but the lookup below still runs.
        viewHolder.statusLabel.setVisibility(!TextUtils.isEmpty(tieredMedicalBean.getStatus()) ? 0 : 8);
        // The parsed status must fall in 0 to 3, because it indexes both the four-entry
        // statusIcons and statusTexts.
        int statusIndex = StringUtils.parseInt(tieredMedicalBean.getStatus(), 0);
        viewHolder.statusLabel.setBackgroundResource(statusIcons[statusIndex]);
        viewHolder.statusLabel.setText(this.statusTexts[statusIndex]);
        return view;
    }
}
