/*
 * Lists VisitRoomBean rooms as checkable rows and marks the one matching the room given to
 * setSelectedRoom. A room is labelled and identified by its org-level name and id when present,
 * falling back to its plain room name and id, and the match compares these derived ids. With no
 * selection the check image is hidden and the text left unchecked.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.zenvator.patient.R;

import bean.VisitRoomBean;

import com.zenvator.widget.CheckedImageView;
import display.DisplayUtils;

public class RoomAdapter extends ArrayAdapter<VisitRoomBean> {
    private LayoutInflater inflater;
    /**
     * The setter only stores this value; rows reflect it the next time getView runs for them.
     */
    private VisitRoomBean selectedRoom;

    private class ViewHolder {
        CheckedTextView checkedText;
        CheckedImageView checkedImage;
    }

    public RoomAdapter(Context context) {
        super(context, R.layout.listitem_room);
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedRoom(VisitRoomBean room) {
        selectedRoom = room;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.listitem_room, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.checkedText = view.findViewById(R.id.row_title);
            viewHolder.checkedImage = view.findViewById(R.id.row_room_check);
            DisplayUtils.adapt(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        VisitRoomBean visitRoomBean = getItem(position);
        // The label prefers getRoomOrgName and falls back to getRoomName when that is null or
        // empty.
        String roomOrgName = TextUtils.isEmpty(visitRoomBean.getRoomOrgName()) ? visitRoomBean.getRoomName() : visitRoomBean.getRoomOrgName();
        viewHolder.checkedText.setText(roomOrgName);
        if (selectedRoom != null) {
            // Both sides use the same fallback, so a row with empty org id and room id "12"
            // matches a selection with empty org id and room id "12". equals is called on
            // selectedRoomId, so the selected room needs a non-null id from one of the two
            // getters.
            String roomId = TextUtils.isEmpty(visitRoomBean.getRoomOrgId()) ? visitRoomBean.getRoomId() : visitRoomBean.getRoomOrgId();
            String selectedRoomId = TextUtils.isEmpty(selectedRoom.getRoomOrgId()) ? selectedRoom.getRoomId() : selectedRoom.getRoomOrgId();
            viewHolder.checkedText.setChecked(selectedRoomId.equals(roomId));
            viewHolder.checkedImage.setChecked(selectedRoomId.equals(roomId));
            viewHolder.checkedImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkedText.setChecked(false);
            viewHolder.checkedImage.setVisibility(View.GONE);
        }
        return view;
    }
}
