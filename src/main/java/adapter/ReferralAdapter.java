/*
 * Binds TieredMedicalBean referral items to rows with the receiving organisation's logo and name,
 * the transferring organisation's name, the referring doctor, the creation date-time and a status
 * label. The status string is parsed to an int index that selects both the label text from the
 * row_referral_status string array loaded in the constructor and the background from statusIcons.
 * The two arrays are therefore read at the same position for each status.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.patient.R;

import com.zenvator.utils.StringUtils;

import model.TieredMedicalBean;

import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import display.DisplayUtils;

public class ReferralAdapter extends ArrayAdapter<TieredMedicalBean> {
    private LayoutInflater inflater;
    /**
     * Loaded once from resources; entry i is the text shown with statusIcons[i].
     */
    private String[] statusTexts;
    // Background drawables indexed by referral status
    private static final int[] statusIcons = {R.drawable.bg_status_referral_pending, R.drawable.bg_status_referral_accepted, R.drawable.bg_status_referral_closed, R.drawable.bg_status_referral_closed};

    private class ViewHolder {
        ImageView logo;
        TextView recOrgName;
        TextView statusLabel;
        TextView traOrgName;
        TextView refDoctorName;
        TextView createTime;
    }

    public ReferralAdapter(Context context) {
        super(context, R.layout.listitem_referral);
        this.inflater = LayoutInflater.from(context);
        // Reads the string array at construction so getView does no resource lookup per row.
        this.statusTexts = context.getResources().getStringArray(R.array.row_referral_status);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.listitem_referral, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.logo = view.findViewById(R.id.row_referral_logo);
            viewHolder.recOrgName = view.findViewById(R.id.row_referral_rec_org);
            viewHolder.refDoctorName = view.findViewById(R.id.row_doctor_name);
            viewHolder.statusLabel = view.findViewById(R.id.row_referral_status);
            viewHolder.traOrgName = view.findViewById(R.id.row_referral_tra_org);
            viewHolder.createTime = view.findViewById(R.id.row_referral_time);
            view.setTag(viewHolder);
            DisplayUtils.adapt(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        TieredMedicalBean tieredMedicalBean = getItem(position);
        viewHolder.recOrgName.setText(tieredMedicalBean.getRecOrgShortName());
        viewHolder.traOrgName.setText(tieredMedicalBean.getTraOrgShortName());
        viewHolder.refDoctorName.setText(tieredMedicalBean.getRefDoctorName());
        ImageLoader.load(viewHolder.logo, tieredMedicalBean.getRecOrgLogo(), R.drawable.ic_row_org_logo);
        viewHolder.createTime.setText(DateUtils.formatDateTime(tieredMedicalBean.getCreateTime()));
        // The label is visible only for a non-empty status; text and background are still set
        // below in either case.
        viewHolder.statusLabel.setVisibility(!TextUtils.isEmpty(tieredMedicalBean.getStatus()) ? View.VISIBLE : View.GONE);
        // Passes 0 as the fallback index. Example: status "1" selects the accepted background and
        // statusTexts[1]; "2" and "3" share the closed background but keep separate texts.
        int statusIndex = StringUtils.parseInt(tieredMedicalBean.getStatus(), 0);
        viewHolder.statusLabel.setBackgroundResource(statusIcons[statusIndex]);
        viewHolder.statusLabel.setText(this.statusTexts[statusIndex]);
        return view;
    }
}
