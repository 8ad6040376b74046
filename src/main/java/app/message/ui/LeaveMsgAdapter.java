/*
 * Shows a doctor's leave messages as list rows with content, an optional thumbnail, the doctor's
 * reply, a time and an expiry mark. getView caches the row views in a holder on first inflation
 * and rebinds each field on every call, choosing visibility by which fields are empty. Only the
 * thumbnail is clickable; it forwards the row position to the optional ItemClickListener. The row
 * background cycles through four drawables by position.
 */
package app.message.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.LyBean;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.ImageLoader;
import com.zenvator.widget.ItemClickListener;
import config.AppConfig;
import display.DisplayUtils;

/**
 * 医生留言列表
 */
public class LeaveMsgAdapter extends ArrayAdapter<LyBean> {
    /**
     * Indexed by position % 4 in getView, so it needs at least four entries.
     */
    private static final int[] backgrounds = new int[]{R.drawable.bg_lm_1, R.drawable.bg_lm_2,
            R.drawable.bg_lm_3, R.drawable.bg_lm_4};
    private LayoutInflater inflater;
    private ItemClickListener listener;
    private AppConfig config;

    public LeaveMsgAdapter(Context context, ItemClickListener l) {
        super(context, R.layout.list_leave_msg);
        inflater = LayoutInflater.from(context);
        listener = l;
        config = AppConfig.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LeaveViewHolder holder;
        if (convertView == null) {
            holder = new LeaveViewHolder();
            convertView = inflater.inflate(R.layout.list_leave_msg, parent, false);
            //消息内容
            holder.contentText = convertView.findViewById(R.id.desc_text);
            //图片
            holder.pictureView = convertView.findViewById(R.id.avatar);
            //回复
            holder.replyText = convertView.findViewById(R.id.reply_text);
            //时间或日期
            holder.timeText = convertView.findViewById(R.id.time_text);
            //已过期
            holder.expireText = convertView.findViewById(R.id.expire_text);
            holder.backgroundView = convertView.findViewById(R.id.bg_image_view);
            convertView.setTag(holder);
            DisplayUtils.scaleView(convertView);
        } else {
            holder = (LeaveViewHolder) convertView.getTag();
        }
        LyBean bean = this.getItem(position);
        //图片
        String picture = bean.getThumbnailPicture();
        // The thumbnail shows only when both the original picture and its thumbnail path are
        // non-empty. The thumbnail is loaded through config's image URL at 200 by 200 scaled to
        // the screen, with default_thum_icon in both drawable slots.
        if (TextUtils.isEmpty(bean.getLeavePicture()) || TextUtils.isEmpty(picture)) {
            holder.pictureView.setVisibility(View.GONE);
        } else {
            holder.pictureView.setVisibility(View.VISIBLE);
            ImageLoader.loadSizedImage(holder.pictureView, config.getImageUrl(picture), R.drawable.default_thum_icon, R.drawable.default_thum_icon, DisplayUtils.scaleWidth(this.getContext(), 200), DisplayUtils.scaleHeight(getContext(), 200));
        }
        //消息
        holder.contentText.setText(bean.getContent());
        //已过期
        holder.expireText.setVisibility(bean.isExpire() ? View.VISIBLE : View.INVISIBLE);
        //回复
        String reply = bean.getReplyContent();//医生回复留言内容
        // With no reply the reply view is hidden. Otherwise newlines become spaces, and the doctor
        // name and reply are formatted into leave_msg_right_content and parsed with Html.fromHtml,
        // so markup in that resource or in the reply is rendered.
        if (TextUtils.isEmpty(reply)) {
            holder.replyText.setVisibility(View.GONE);
        } else {
            reply = reply.replace("\n", " ");
            holder.replyText.setVisibility(View.VISIBLE);
            String desc = this.getContext().getString(R.string.leave_msg_right_content, bean.getDoctorName(), reply);
            holder.replyText.setText(Html.fromHtml(desc));
        }
        //时间或日期
        if (TextUtils.isEmpty(bean.getReplyTime())) {
            // No reply time yet, so the row shows when the message was left.
            holder.timeText.setText(DateUtils.formatTime(bean.getLeaveTime(), false));
        } else {
            // Once a reply time exists, it replaces the leave time.
            holder.timeText.setText(DateUtils.formatTime(bean.getReplyTime(), false));
        }
        // A fresh listener per bind keeps the captured position in step with recycled views.
        holder.pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        // Example: position 5 gives 5 % 4 = 1, so the row uses bg_lm_2, and the pattern repeats
        // every four rows.
        int style = position % 4;
        holder.backgroundView.setBackgroundResource(backgrounds[style]);
        return convertView;
    }

    private class LeaveViewHolder {
        TextView contentText;// 消息内容
        ImageView pictureView;// 图片
        TextView replyText;//医生回复
        TextView timeText;//留言时间
        TextView expireText;//已过期
        ImageView backgroundView;//背景图片
    }
}
