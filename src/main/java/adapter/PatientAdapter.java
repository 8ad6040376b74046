package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.utils.ImageLoader;

import model.DoctorBean;

import config.AppConfig;
import display.DisplayUtils;

/**
 * Lists DoctorBean rows. Whether the clinic name is shown is fixed when the adapter is
 * constructed.
 */
public class PatientAdapter extends ArrayAdapter<DoctorBean> {
    private boolean showClinic;
    private LayoutInflater inflater;
    private AppConfig imageHelper;

    private class ViewHolder {
        TextView clinicName;
        ImageView avatar;
        TextView name;
        TextView disPatientTag;
        TextView apptTypeTag1;
        TextView apptTypeTag3;
        TextView relationTag;
        TextView hospitalName;
        TextView roomName;
        TextView title;
        TextView exports;
    }

    /**
     * The one-argument form never shows the clinic name.
     */
    public PatientAdapter(Context context) {
        this(context, false);
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            itemView = this.inflater.inflate(2131493110, viewGroup, false);
            viewHolder.avatar = (ImageView) itemView.findViewById(2131296836);
            viewHolder.name = (TextView) itemView.findViewById(2131297878);
            viewHolder.disPatientTag = (TextView) itemView.findViewById(2131297793);
            viewHolder.apptTypeTag1 = (TextView) itemView.findViewById(2131297742);
            viewHolder.apptTypeTag3 = (TextView) itemView.findViewById(2131297743);
            viewHolder.title = (TextView) itemView.findViewById(2131298021);
            viewHolder.hospitalName = (TextView) itemView.findViewById(2131297841);
            viewHolder.roomName = (TextView) itemView.findViewById(2131297989);
            viewHolder.title = (TextView) itemView.findViewById(2131298021);
            viewHolder.relationTag = (TextView) itemView.findViewById(2131298030);
            viewHolder.exports = (TextView) itemView.findViewById(2131297818);
            viewHolder.clinicName = (TextView) itemView.findViewById(2131297768);
            itemView.setTag(viewHolder);
            DisplayUtils.adapt(itemView);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            itemView = view;
        }
        DoctorBean doctorBean = getItem(position);
        String relationType = doctorBean.getRelationType();
        // Relation types "0", "1" and "2" show the tag, and null or any other value hides it. Both
        // branches set visibility because rows are recycled.
        if ("0".equals(relationType) || "1".equals(relationType) || "2".equals(relationType)) {
            viewHolder.relationTag.setText(2131756725);
            viewHolder.relationTag.setVisibility(0);
        } else {
            viewHolder.relationTag.setVisibility(8);
        }
        // Only sets the clinic name visible. When showClinic is false, its visibility stays as
        // inflated.
        if (this.showClinic) {
            viewHolder.clinicName.setVisibility(0);
            viewHolder.clinicName.setText(doctorBean.getClinicName());
        }
        viewHolder.name.setText(doctorBean.getName());
        // The flag is compared as a string, and only "1" shows the tag.
        viewHolder.disPatientTag.setVisibility("1".equals(doctorBean.isDisPatient()) ? 0 : 8);
        // A null type list hides both appointment tags. Otherwise each tag shows when the list
        // contains 1 or 3 respectively.
        if (doctorBean.getApptTypeList() != null) {
            viewHolder.apptTypeTag1.setVisibility(doctorBean.getApptTypeList().contains(1) ? 0 : 8);
            viewHolder.apptTypeTag3.setVisibility(doctorBean.getApptTypeList().contains(3) ? 0 : 8);
        } else {
            viewHolder.apptTypeTag1.setVisibility(8);
            viewHolder.apptTypeTag3.setVisibility(8);
        }
        viewHolder.hospitalName.setText(doctorBean.getHospitalName());
        viewHolder.title.setText(doctorBean.getTitle());
        String roomName = doctorBean.getRoomName();
        viewHolder.roomName.setText(roomName);
        // The room name is hidden when it is null or empty.
        viewHolder.roomName.setVisibility(TextUtils.isEmpty(roomName) ? 8 : 0);
        viewHolder.exports.setText(doctorBean.getExports());
        String avatarUrl = this.imageHelper.getAvatarUrl(doctorBean.getId(), 1, doctorBean.getAvatar());
        ImageLoader.load(viewHolder.avatar, avatarUrl, 2131231640);
        return itemView;
    }

    /**
     * The inflater comes from the same context passed to super. The AppConfig instance is fetched
     * once and used for every avatar URL.
     */
    public PatientAdapter(Context context, boolean showClinic) {
        super(context, 2131493110);
        this.showClinic = showClinic;
        this.inflater = LayoutInflater.from(getContext());
        this.imageHelper = AppConfig.getInstance();
    }
}
