/*
 * Shows notification rows with the sender's avatar, name, description, time and a new-message tag.
 * getView caches the row views in a holder on first inflation and rebinds every field on each
 * call; rows have no click handling here. moveToTop lets callers bring an updated message from an
 * existing sender to the first row.
 */
package app.message.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import config.AppConfig;
import display.DisplayUtils;

/**
 * 通知列表适配器
 */
public class MsgAdapter extends ArrayAdapter<MsgBean> {
    private LayoutInflater inflater;
    private AppConfig config;

    public MsgAdapter(Context context) {
        super(context, R.layout.list_message);
        inflater = LayoutInflater.from(context);
        config = AppConfig.getInstance();
    }

    /**
     * Replaces the first row whose sender matches bean but whose creation time differs, and moves
     * bean to the top. With no such row, bean is not added. bean.getCreateBy() must be non-null.
     */
    public void moveToTop(MsgBean bean) {
        if (bean == null) {
            return;
        }
        for (int i = 0; i < this.getCount(); i++) {
            MsgBean oldBean = this.getItem(i);
            // Rows with the same creation time are skipped, so an unchanged bean already in the
            // list is not moved, and the scan goes on to later rows. bean.getCreateTime() must
            // also be non-null. Example: [a@t1, b@t1] with a@t2 gives [a@t2, b@t1].
            if (bean.getCreateBy().equals(oldBean.getCreateBy()) && !bean.getCreateTime().equals(oldBean.getCreateTime())) {
                // Removes and then inserts at 0, each refreshing the list under ArrayAdapter's
                // default; return stops after the first match.
                this.remove(oldBean);
                this.insert(bean, 0);
                return;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgViewHolder holder;
        if (convertView == null) {
            holder = new MsgViewHolder();
            convertView = inflater.inflate(R.layout.list_message, parent, false);
            holder.avatar = convertView.findViewById(R.id.avatar);
            holder.nameText = convertView.findViewById(R.id.name_text);
            holder.timeText = convertView.findViewById(R.id.date_text);
            holder.descText = convertView.findViewById(R.id.desc_text);
            holder.newTag = convertView.findViewById(R.id.new_tag);
            convertView.setTag(holder);
            DisplayUtils.scaleView(convertView);
        } else {
            holder = (MsgViewHolder) convertView.getTag();
        }
        MsgBean bean = this.getItem(position);
        holder.descText.setText(bean.getMsgDesc());
        holder.nameText.setText(bean.getCreateName());
        // GONE rather than INVISIBLE, so rows without the tag close up its space.
        holder.newTag.setVisibility(bean.isNew() ? View.VISIBLE : View.GONE);
        holder.timeText.setText(DateUtils.formatTime(bean.getCreateTime(), true));
        //头像
        String src = config.getAvatarUrl(bean.getCreateBy(), 1, bean.getAvatar());
        ImageLoader.loadImage(holder.avatar, src, R.drawable.default_head);
        return convertView;
    }

    private class MsgViewHolder {
        ImageView avatar;// 头像
        TextView nameText;// 姓名
        TextView newTag;// 新消息标签
        TextView timeText;// 日期或时间
        TextView descText;// 消息描述
    }
}
