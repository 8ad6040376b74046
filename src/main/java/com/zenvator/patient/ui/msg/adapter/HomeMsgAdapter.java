/*
 * Fills message list rows from a cursor whose columns are looked up by name. changeCursor hands
 * the cursor to the superclass and then caches each column index, and bindView reads every row
 * through those cached indexes. newView inflates the row through the superclass and keeps its
 * child views in a ViewHolder tag, so bindView does no lookups. Rows of business type 0 take their
 * title from the cursor and an avatar URL built by AppConfig. Every other type takes both its icon
 * and its title from AppConfig by type.
 */
package com.zenvator.patient.ui.msg.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.CircleImageView;

import config.AppConfig;
import display.DisplayUtils;

public class HomeMsgAdapter extends SimpleCursorAdapter {
    /**
     * These column positions are set by bindColumns. They start at 0 and are refreshed only when a
     * cursor goes through changeCursor, so a cursor must arrive that way before bindView reads it.
     */
    private int dateIndex;
    private int descIndex;
    private int bizTypeIndex;
    private int titleIndex;
    private int readCountIndex;
    private int customerIndex;
    private int imgIndex;

    private AppConfig config = AppConfig.getInstance();

    public HomeMsgAdapter(Context context) {
        // bindView below sets the title and description itself and does not call super, so this
        // column mapping is not what fills those views.
        super(context, R.layout.listitem_home_message, null, new String[] { "msg_desc",
                "msg_title" }, new int[] { R.id.listitem_message_desc, R.id.listitem_message_title }, FLAG_REGISTER_CONTENT_OBSERVER);
    }

    /**
     * A null cursor leaves the previous indexes in place. getColumnIndex gives -1 for a column the
     * cursor lacks.
     */
    private void bindColumns(Cursor cursor) {
        if(null == cursor) {
            return;
        }

        dateIndex = cursor.getColumnIndex("date");
        descIndex = cursor.getColumnIndex("msg_desc");
        bizTypeIndex = cursor.getColumnIndex("msg_biz_type");
        titleIndex = cursor.getColumnIndex("msg_title");
        readCountIndex = cursor.getColumnIndex("readcount");
        customerIndex = cursor.getColumnIndex("customer_id");
        imgIndex = cursor.getColumnIndex("img");
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.description.setText(cursor.getString(descIndex));
        String dateTime = cursor.getString(dateIndex);
        // The date column holds a number as text. Empty or null shows a blank time, and text that
        // Long.parseLong cannot read throws NumberFormatException.
        holder.time.setText(TextUtils.isEmpty(dateTime) ? "" : DateUtils.formatTime(Long.parseLong(dateTime), true));

        int msgBizType = cursor.getInt(bizTypeIndex);
        // url stays empty unless the type is 0. The two branches differ in the title, the URL and
        // the fallback drawable handed to ImageLoader.
        String url = "";
        int defaultResId = R.drawable.default_head_icon;
        if(0 == msgBizType) {
            // 聊天相关的头像
            holder.title.setText(cursor.getString(titleIndex));
            String customerId = cursor.getString(customerIndex);
            String userImgId = cursor.getString(imgIndex);
            url = config.getAvatarUrl(customerId, 1, userImgId);
        } else {
            // 其他的头像
            defaultResId = config.getMsgIcon(msgBizType);
            holder.title.setText(config.getMsgTitle(msgBizType));
        }

        ImageLoader.display(holder.avatar, url, defaultResId);
        // Only type 0 rows get a border. It is set on every bind so a recycled view does not keep
        // the previous row's setting.
        holder.avatar.setDrawBorder(0 == msgBizType);

        int readCount = cursor.getInt(readCountIndex);
        // Every type except 0, 9 and 10 hides the subtitle and shows the badge only when readcount
        // is non-zero. These three types show no badge, as a new row, even on a recycled row.
        if ((0 != msgBizType) && (9 != msgBizType)
                && (10 != msgBizType)) {
            // The subtitle is hidden only in this branch. For types 0, 9 and 10 its visibility is
            // left as the layout or the recycled row had it.
            holder.subtitle.setVisibility(View.GONE);
            // For example, type 3 with readcount 2 shows the badge, type 3 with readcount 0 hides
            // it, and type 9 hides it whatever readcount holds.
            if (readCount == 0) {
                holder.unreadBadge.setVisibility(View.GONE);
            } else {
                holder.unreadBadge.setVisibility(View.VISIBLE);
            }
        } else {
            holder.unreadBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // Indexes are refreshed after super.changeCursor so they match the new cursor before the
        // next bindView.
        bindColumns(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();

        holder.avatar = view.findViewById(R.id.listitem_community_avatar);
        holder.subtitle = view.findViewById(R.id.listitem_message_subtitle);
        holder.unreadBadge = view.findViewById(R.id.listitem_message_unread_badge);
        holder.title = view.findViewById(R.id.listitem_message_title);
        holder.time = view.findViewById(R.id.listitem_message_time);
        holder.description = view.findViewById(R.id.listitem_message_desc);

        view.setTag(holder);

        // adjustView runs once per inflated row, not on each rebind.
        DisplayUtils.adjustView(view);

        return view;
    }

    private class ViewHolder {
        CircleImageView avatar;
        TextView title;
        TextView time;
        TextView description;
        TextView subtitle;
        TextView unreadBadge;
    }
}
