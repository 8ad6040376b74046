/*
 * Shows doctor messages as list rows, each with the sender name, time, a fixed leave-message
 * label, avatar and body text. getView reuses the holder cached in a recycled view's tag and
 * rebinds every field on each call. Clicks on the avatar or the row container are forwarded with
 * the row position to the optional ItemClickListener.
 */
package app.message.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.LyBean;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.ItemClickListener;
import config.AppConfig;
import display.DisplayUtils;

/**
 * 医生消息适配器
 */
public class ChatMsgAdapter extends ArrayAdapter<MsgBean> {
    private LayoutInflater inflater;
    private ItemClickListener listener;
    private AppConfig config;

    public ChatMsgAdapter(Context context, ItemClickListener l) {
        super(context, R.layout.item_chat_message);
        inflater = LayoutInflater.from(context);
        listener = l;
        config = AppConfig.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        if (convertView == null) {
            holder = new ChatViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_message, parent, false);
            holder.timeText = convertView.findViewById(R.id.time_text);
            holder.container = convertView.findViewById(R.id.container);
            holder.nameText = convertView.findViewById(R.id.sender_name);
            holder.avatar = convertView.findViewById(R.id.head_image);
            holder.contentText = convertView.findViewById(R.id.content_text);
            holder.labelText = convertView.findViewById(R.id.tv_label);
            convertView.setTag(holder);
            DisplayUtils.scaleView(convertView);
        } else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        MsgBean bean = this.getItem(position);
        holder.nameText.setText(bean.getCreateName());
        holder.timeText.setText(DateUtils.formatTime(bean.getCreateTime(), false));
        holder.labelText.setText(R.string.msg_label_leave);
        //头像
        String src = config.getAvatarUrl(bean.getCreateBy(), 1, bean.getAvatar());
        // The avatar URL comes from config using the creator id and the avatar field, with
        // default_head as the placeholder drawable.
        ImageLoader.loadImage(holder.avatar, src, R.drawable.default_head);
        // getMsgContentObj must return an LyBean here, or the cast throws ClassCastException. A
        // non-empty doctor reply replaces the original content.
        LyBean msgBody = (LyBean) bean.getMsgContentObj();
        String msg = msgBody.getContent();
        if (!TextUtils.isEmpty(msgBody.getReplyContent())) {
            msg = msgBody.getReplyContent();
        }
        // For this one message code the row shows the message description instead of the reply or
        // the content.
        holder.contentText.setText("0000004".equals(bean.getMsgCode()) ? bean.getMsgDesc() : msg);
        // Created per bind so the captured position matches the row the recycled view now shows.
        // Both targets share it and pass the clicked view, so the listener can tell the avatar
        // from the container.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        };
        holder.avatar.setOnClickListener(clickListener);
        holder.container.setOnClickListener(clickListener);
        return convertView;
    }

    private class ChatViewHolder {
        ImageView avatar;// 头像
        TextView contentText;// 内容
        TextView nameText;// 姓名
        TextView timeText;// 日期
        LinearLayout container;// 容器
        TextView labelText;// 标签
    }

}
