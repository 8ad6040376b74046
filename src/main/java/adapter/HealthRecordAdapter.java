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

/**
 * Lists PhysicalCheckRecord rows with a status badge and labels that depend on the recorder type.
 */
public class HealthRecordAdapter extends ArrayAdapter<PhysicalCheckRecord> {
    private LayoutInflater inflater;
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

    /**
     * The one-argument form shows the divider line.
     */
    public HealthRecordAdapter(Context context) {
        this(context, true);
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        View itemView;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            itemView = this.inflater.inflate(2131493119, viewGroup, false);
            // The divider is set only at inflation. This suffices because lineVisibility is fixed
            // for the adapter's lifetime.
            itemView.findViewById(R.id.line).setVisibility(this.lineVisibility);
            viewHolder.recordName = (TextView) itemView.findViewById(2131297961);
            viewHolder.recordType = (TextView) itemView.findViewById(2131297954);
            viewHolder.checkTime = (TextView) itemView.findViewById(2131297953);
            viewHolder.statusLabel = (TextView) itemView.findViewById(2131297959);
            viewHolder.recorderLabel = (TextView) itemView.findViewById(2131297844);
            viewHolder.hospitalName = (TextView) itemView.findViewById(2131297845);
            viewHolder.roomName = (TextView) itemView.findViewById(2131297991);
            viewHolder.picIcon = (ImageView) itemView.findViewById(2131296852);
            itemView.setTag(viewHolder);
            DisplayUtils.adapt(itemView);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            itemView = view;
        }
        PhysicalCheckRecord physicalCheckRecord = getItem(position);
        // Recorder type 4 uses its own labels and hides the room name. Every other type shows the
        // room.
        if (4 == physicalCheckRecord.getRecorderType()) {
            viewHolder.recordType.setText(2131756400);
            viewHolder.recorderLabel.setText(2131756402);
            viewHolder.roomName.setVisibility(8);
        } else {
            viewHolder.recordType.setText(2131756731);
            viewHolder.recorderLabel.setText(2131755488);
            viewHolder.roomName.setVisibility(0);
        }
        viewHolder.checkTime.setText(DateUtils.formatDate(physicalCheckRecord.getCheckTime()));
        viewHolder.recordName.setText(physicalCheckRecord.getHealthRecordName());
        viewHolder.hospitalName.setText(physicalCheckRecord.getHospitalName());
        viewHolder.roomName.setText(physicalCheckRecord.getRoomName());
        viewHolder.picIcon.setVisibility(physicalCheckRecord.isHavePic() ? 0 : 8);
        String status = physicalCheckRecord.getStatus();
        // Made visible first because a recycled row may have been hidden. Status "0", "2", "3" and
        // "4" each set text and background, and null or any other value hides the badge.
        viewHolder.statusLabel.setVisibility(0);
        if ("0".equals(status)) {
            viewHolder.statusLabel.setText(2131755892);
            viewHolder.statusLabel.setBackgroundResource(2131231635);
        } else if ("2".equals(status)) {
            viewHolder.statusLabel.setText(2131756536);
            viewHolder.statusLabel.setBackgroundResource(2131231615);
        } else if ("3".equals(status)) {
            viewHolder.statusLabel.setText(2131756570);
            viewHolder.statusLabel.setBackgroundResource(2131231628);
        } else if ("4".equals(status)) {
            viewHolder.statusLabel.setText(2131756314);
            viewHolder.statusLabel.setBackgroundResource(2131231609);
        } else {
            viewHolder.statusLabel.setVisibility(8);
        }
        return itemView;
    }

    public HealthRecordAdapter(Context context, boolean showLine) {
        super(context, 2131493119);
        this.inflater = LayoutInflater.from(context);
        // Maps the flag to View.VISIBLE (0) or View.GONE (8).
        this.lineVisibility = showLine ? 0 : 8;
    }
}
