package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import bean.VisitRoomBean;

import com.zenvator.widget.CheckedImageView;
import display.DisplayUtils;

/**
 * Lists rooms and marks the one matching the selected room.
 */
public class RoomAdapter extends ArrayAdapter<VisitRoomBean> {
    private LayoutInflater inflater;
    private VisitRoomBean selectedRoom;

    private class ViewHolder {
        CheckedTextView checkedText;
        CheckedImageView checkedImage;
    }

    public RoomAdapter(Context context) {
        super(context, 2131493167);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Rows are not refreshed here. The new selection appears only when getView next runs.
     */
    public void setSelectedRoom(VisitRoomBean room) {
        selectedRoom = room;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(2131493167, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.checkedText = (CheckedTextView) view.findViewById(2131298021);
            viewHolder.checkedImage = (CheckedImageView) view.findViewById(2131296858);
            DisplayUtils.adapt(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        VisitRoomBean visitRoomBean = getItem(position);
        // The org name is shown when present, and otherwise the room name.
        String roomOrgName = TextUtils.isEmpty(visitRoomBean.getRoomOrgName()) ? visitRoomBean.getRoomName() : visitRoomBean.getRoomOrgName();
        viewHolder.checkedText.setText(roomOrgName);
        if (selectedRoom != null) {
            // Both sides use the same rule to find their ID: the org ID if it is non-empty, and
            // otherwise the room ID.
            String roomId = TextUtils.isEmpty(visitRoomBean.getRoomOrgId()) ? visitRoomBean.getRoomId() : visitRoomBean.getRoomOrgId();
            String selectedRoomId = TextUtils.isEmpty(selectedRoom.getRoomOrgId()) ? selectedRoom.getRoomId() : selectedRoom.getRoomOrgId();
            viewHolder.checkedText.setChecked(selectedRoomId.equals(roomId));
            viewHolder.checkedImage.setChecked(selectedRoomId.equals(roomId));
            viewHolder.checkedImage.setVisibility(0);
        } else {
            viewHolder.checkedText.setChecked(false);
            viewHolder.checkedImage.setVisibility(8);
        }
        return view;
    }
}
