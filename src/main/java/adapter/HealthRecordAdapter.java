/*
 * Renders PhysicalCheckRecord items as rows of a health-record list. The one-argument constructor
 * delegates to the two-argument one with the divider shown. The divider visibility chosen there is
 * applied only when a row is first inflated, because it is the same for every item. getView then
 * sets the type and recorder labels from the recorder type, the formatted check date, the names,
 * the picture indicator and a status badge whose text and background depend on the status code.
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

import model.PhysicalCheckRecord;

import com.zenvator.utils.DateUtils;
import display.DisplayUtils;

public class HealthRecordAdapter extends ArrayAdapter<PhysicalCheckRecord> {
    private LayoutInflater inflater;
    /**
     * Holds View.VISIBLE or View.GONE for the view with id line, fixed by the two-argument
     * constructor.
     */
    private int lineVisibility;

    private class ViewHolder {
        TextView recordName;
        TextView statusLabel;
        TextView recordType;
        TextView checkTime;
        TextView recorderLabel;
        TextView hospitalName;
        TextView roomName;
        ImageView picIcon;
    }

    public HealthRecordAdapter(Context context) {
        // Defaults showLine to true, so rows from this constructor show the divider.
        this(context, true);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            itemView = this.inflater.inflate(R.layout.listitem_health_record, viewGroup, false);
            // Set only at inflation; recycled rows keep the value because the field never changes
            // after construction.
            itemView.findViewById(R.id.line).setVisibility(this.lineVisibility);
            viewHolder.recordName = itemView.findViewById(R.id.row_record_name);
            viewHolder.recordType = itemView.findViewById(R.id.row_record_type);
            viewHolder.checkTime = itemView.findViewById(R.id.row_record_check_time);
            viewHolder.statusLabel = itemView.findViewById(R.id.row_record_status);
            viewHolder.recorderLabel = itemView.findViewById(R.id.row_record_recorder_label);
            viewHolder.hospitalName = itemView.findViewById(R.id.row_org_name);
            viewHolder.roomName = itemView.findViewById(R.id.row_record_room);
            viewHolder.picIcon = itemView.findViewById(R.id.row_record_pic);
            itemView.setTag(viewHolder);
            DisplayUtils.adapt(itemView);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            itemView = view;
        }
        PhysicalCheckRecord physicalCheckRecord = getItem(position);
        // Recorder type 4 gets the check type label, the check-center label and a hidden room
        // name. Any other type gets the medical labels and a visible room. Both branches set the
        // room's visibility, so a recycled row never keeps the previous item's state.
        if (4 == physicalCheckRecord.getRecorderType()) {
            viewHolder.recordType.setText(R.string.row_record_type_check);
            viewHolder.recorderLabel.setText(R.string.row_record_check_center_label);
            viewHolder.roomName.setVisibility(View.GONE);
        } else {
            viewHolder.recordType.setText(R.string.row_record_type_medical);
            viewHolder.recorderLabel.setText(R.string.row_record_hospital_label);
            viewHolder.roomName.setVisibility(View.VISIBLE);
        }
        viewHolder.checkTime.setText(DateUtils.formatDate(physicalCheckRecord.getCheckTime()));
        viewHolder.recordName.setText(physicalCheckRecord.getHealthRecordName());
        viewHolder.hospitalName.setText(physicalCheckRecord.getHospitalName());
        viewHolder.roomName.setText(physicalCheckRecord.getRoomName());
        viewHolder.picIcon.setVisibility(physicalCheckRecord.isHavePic() ? View.VISIBLE : View.GONE);
        String status = physicalCheckRecord.getStatus();
        // Made visible before the chain because the final else hides it. Status "0", "2", "3" and
        // "4" each get their own text and background, e.g. "3" gets the read text and read
        // background. Null, "1" or any other value hides the badge.
        viewHolder.statusLabel.setVisibility(View.VISIBLE);
        if ("0".equals(status)) {
            viewHolder.statusLabel.setText(R.string.row_record_status_pending);
            viewHolder.statusLabel.setBackgroundResource(R.drawable.bg_status_record_pending);
        } else if ("2".equals(status)) {
            viewHolder.statusLabel.setText(R.string.row_record_status_reading);
            viewHolder.statusLabel.setBackgroundResource(R.drawable.bg_status_record_reading);
        } else if ("3".equals(status)) {
            viewHolder.statusLabel.setText(R.string.row_record_status_read);
            viewHolder.statusLabel.setBackgroundResource(R.drawable.bg_status_record_read);
        } else if ("4".equals(status)) {
            viewHolder.statusLabel.setText(R.string.row_record_status_refused);
            viewHolder.statusLabel.setBackgroundResource(R.drawable.bg_status_record_refused);
        } else {
            viewHolder.statusLabel.setVisibility(View.GONE);
        }
        return itemView;
    }

    public HealthRecordAdapter(Context context, boolean showLine) {
        super(context, R.layout.listitem_health_record);
        this.inflater = LayoutInflater.from(context);
        // The boolean is turned into a visibility constant once: false gives View.GONE.
        this.lineVisibility = showLine ? View.VISIBLE : View.GONE;
    }
}
