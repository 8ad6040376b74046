/*
 * Binds each ScheduleDetail to a reusable appointment row. The first call for a row inflates the
 * layout, caches its child views in a ViewHolder kept in the view's tag and scales the row with
 * DisplayUtils. Later calls for a recycled row read that holder back. Every call then writes the
 * clinic, doctor, number, place, formatted treatment time, doctor avatar and status icon from the
 * item at that position. getLastItem gives callers the final entry, or null when the adapter holds
 * nothing.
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

import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;

import model.ScheduleDetail;

import config.AppConfig;
import display.DisplayUtils;

public class AppointmentAdapter extends ArrayAdapter<ScheduleDetail> {
    private LayoutInflater inflater;

    /**
     * Child views of one inflated row, kept in the row's tag so findViewById runs once per row
     * rather than once per bind.
     */
    private class ViewHolder {
        ImageView avatar;
        TextView clinicName;
        TextView doctorName;
        TextView place;
        TextView appointNum;
        TextView time;
        ImageView statusIcon;
    }

    public AppointmentAdapter(Context context) {
        super(context, R.layout.listitem_appointment);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the item at getCount() - 1. The isEmpty check comes first because with zero items
     * that index would be -1.
     */
    public ScheduleDetail getLastItem() {
        if (isEmpty()) {
            return null;
        }
        return getItem(getCount() - 1);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no row to recycle, so one is built; otherwise the holder
        // stored on creation is read back from the tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.listitem_appointment, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.avatar = view.findViewById(R.id.row_appointment_avatar);
            viewHolder.clinicName = view.findViewById(R.id.row_appointment_clinic);
            viewHolder.doctorName = view.findViewById(R.id.row_doctor_name);
            viewHolder.time = view.findViewById(R.id.row_appointment_time);
            viewHolder.place = view.findViewById(R.id.row_appointment_place);
            viewHolder.appointNum = view.findViewById(R.id.row_appointment_num);
            viewHolder.statusIcon = view.findViewById(R.id.row_appointment_new);
            view.setTag(viewHolder);
            DisplayUtils.adapt(view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        ScheduleDetail scheduleDetail = getItem(position);
        viewHolder.clinicName.setText(scheduleDetail.getClinicName());
        viewHolder.doctorName.setText(scheduleDetail.getDoctorName());
        viewHolder.appointNum.setText(scheduleDetail.getAppointNum());
        // Appointment type 3 shows a fixed online-place string instead of the item's place; any
        // other type, e.g. 1, shows getPlace().
        if (scheduleDetail.getApptType() == 3) {
            viewHolder.place.setText(R.string.row_appointment_online_place);
        } else {
            viewHolder.place.setText(scheduleDetail.getPlace());
        }
        String timeText = DateUtils.formatTreatTime(getContext(), scheduleDetail.getTreatDate(), scheduleDetail.getTimeLimit());
        viewHolder.time.setText(timeText);
        AppConfig appConfig = AppConfig.getInstance();
        // The URL comes from AppConfig using the doctor id, the constant 1 and the item's avatar
        // value, the same call shape PatientAdapter uses; the doctor placeholder drawable is
        // passed as the fallback.
        ImageLoader.load(viewHolder.avatar, appConfig.getAvatarUrl(scheduleDetail.getDoctorId(), 1, scheduleDetail.getDoctorAvatar()), R.drawable.ic_row_doctor_avatar);
        // Only status "0" shows the icon. Null or any other value hides it, and both cases are
        // set so a recycled row keeps no stale state.
        viewHolder.statusIcon.setVisibility("0".equals(scheduleDetail.getStatus()) ? View.VISIBLE : View.GONE);
        return view;
    }
}
