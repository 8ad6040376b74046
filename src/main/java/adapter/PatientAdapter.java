/*
 * Binds DoctorBean items to listitem_doctor rows: name, title, hospital, room, exports text and
 * avatar, plus tags for the relation type, the disPatient flag and the appointment types the
 * doctor offers. The showClinic flag fixed at construction decides whether getView shows and fills
 * the clinic name. The constructor fetches the AppConfig instance once, and getView uses it to
 * build each avatar URL.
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

import com.zenvator.utils.ImageLoader;

import model.DoctorBean;

import config.AppConfig;
import display.DisplayUtils;

public class PatientAdapter extends ArrayAdapter<DoctorBean> {
    /**
     * When true every bind makes the clinic view visible and sets its text; when false getView
     * leaves that view as the layout defines it.
     */
    private boolean showClinic;
    private LayoutInflater inflater;
    private AppConfig config;

    private class ViewHolder {
        TextView clinicName;
        ImageView avatar;
        TextView name;
        TextView disPatientTag;
        TextView registerTag;
        TextView onlineTag;
        TextView relationTag;
        TextView hospitalName;
        TextView roomName;
        TextView title;
        TextView exports;
    }

    public PatientAdapter(Context context) {
        // Defaults showClinic to false.
        this(context, false);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            itemView = this.inflater.inflate(R.layout.listitem_doctor, viewGroup, false);
            viewHolder.avatar = itemView.findViewById(R.id.row_doctor_avatar);
            viewHolder.name = itemView.findViewById(R.id.row_name);
            viewHolder.disPatientTag = itemView.findViewById(R.id.row_doctor_tag_outpatient);
            viewHolder.registerTag = itemView.findViewById(R.id.row_doctor_tag_register);
            viewHolder.onlineTag = itemView.findViewById(R.id.row_doctor_tag_online);
            viewHolder.title = itemView.findViewById(R.id.row_title);
            viewHolder.hospitalName = itemView.findViewById(R.id.row_doctor_hospital);
            viewHolder.roomName = itemView.findViewById(R.id.row_doctor_room);
            viewHolder.relationTag = itemView.findViewById(R.id.row_doctor_relation);
            viewHolder.exports = itemView.findViewById(R.id.row_doctor_exports);
            viewHolder.clinicName = itemView.findViewById(R.id.row_doctor_clinic);
            itemView.setTag(viewHolder);
            DisplayUtils.adapt(itemView);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            itemView = view;
        }
        DoctorBean doctorBean = getItem(position);
        String relationType = doctorBean.getRelationType();
        // Relation types "0", "1" and "2" share one member label; null or any other value hides
        // the tag.
        if ("0".equals(relationType) || "1".equals(relationType) || "2".equals(relationType)) {
            viewHolder.relationTag.setText(R.string.row_doctor_relation_member);
            viewHolder.relationTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.relationTag.setVisibility(View.GONE);
        }
        if (this.showClinic) {
            viewHolder.clinicName.setVisibility(View.VISIBLE);
            viewHolder.clinicName.setText(doctorBean.getClinicName());
        }
        viewHolder.name.setText(doctorBean.getName());
        // isDisPatient is compared with the string "1"; null or any other value hides the tag.
        viewHolder.disPatientTag.setVisibility("1".equals(doctorBean.isDisPatient()) ? View.VISIBLE : View.GONE);
        // The list is checked for the values 1 and 3, which drive the register and online tags.
        // Example: [1, 3] shows both, [3] only the online tag, and a null list hides both.
        if (doctorBean.getApptTypeList() != null) {
            viewHolder.registerTag.setVisibility(doctorBean.getApptTypeList().contains(1) ? View.VISIBLE : View.GONE);
            viewHolder.onlineTag.setVisibility(doctorBean.getApptTypeList().contains(3) ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.registerTag.setVisibility(View.GONE);
            viewHolder.onlineTag.setVisibility(View.GONE);
        }
        viewHolder.hospitalName.setText(doctorBean.getHospitalName());
        viewHolder.title.setText(doctorBean.getTitle());
        String roomName = doctorBean.getRoomName();
        viewHolder.roomName.setText(roomName);
        // Null or empty room names hide the view; visibility is set on both paths so a recycled
        // row matches its current item.
        viewHolder.roomName.setVisibility(TextUtils.isEmpty(roomName) ? View.GONE : View.VISIBLE);
        viewHolder.exports.setText(doctorBean.getExports());
        // Same argument shape as in AppointmentAdapter: doctor id, the constant 1 and the avatar
        // value.
        String avatarUrl = this.config.getAvatarUrl(doctorBean.getId(), 1, doctorBean.getAvatar());
        ImageLoader.load(viewHolder.avatar, avatarUrl, R.drawable.ic_row_doctor_avatar);
        return itemView;
    }

    public PatientAdapter(Context context, boolean showClinic) {
        super(context, R.layout.listitem_doctor);
        this.showClinic = showClinic;
        // getContext() already returns the context the super call just stored, so this matches
        // inflating from the constructor's argument.
        this.inflater = LayoutInflater.from(getContext());
        this.config = AppConfig.getInstance();
    }
}
