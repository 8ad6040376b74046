/*
 * Shows appointment records as list rows whose layout depends on each record's state code. getView
 * inflates the row views once per recycled view and caches them in a holder. It then switches on
 * the state (1 to 9) to one bind method. Each bind method first sets which sections are visible,
 * then calls bindCommonFields to fill the shared fields and reset colours, card views and the
 * action bar, and finally writes its own status, badge and description text. Only state 2 wires
 * click handlers, which report the row position to the ItemClickListener. replaceById swaps a
 * record in place by its id.
 */
package app.message.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MzBean;
import com.zenvator.utils.DateUtils;
import com.zenvator.widget.ItemClickListener;
import config.AppConfig;
import display.DisplayUtils;

/**
 * 预约列表
 */
public class AppointmentAdapter extends ArrayAdapter<MzBean> {

    private LayoutInflater inflater;
    /**
     * Used only by the handlers wired in state 2; may be null, and each handler checks before
     * calling it.
     */
    private ItemClickListener listener;
    /**
     * Resolved once from app_color in the constructor and applied to the row text in states 6 and
     * 8.
     */
    private int highlightColor;//颜色
    /**
     * Singleton settings store; bindCommonFields reads the user's own name from it for self
     * bookings.
     */
    private AppConfig config;

    public AppointmentAdapter(Context context, ItemClickListener l) {
        super(context, R.layout.list_appointment);
        config = AppConfig.getInstance();
        inflater = LayoutInflater.from(context);
        listener = l;
        highlightColor = context.getResources().getColor(R.color.app_color);
    }


    /**
     * Fills the fields every state shares and resets views that a recycled row may carry over from
     * another state: the action bar is disabled with its listener cleared, and both card views are
     * hidden. Callers that need those views active, as bindAccepted does, must set them after this
     * call, since it overwrites them.
     */
    private void bindCommonFields(AppointmentViewHolder holder, MzBean bean) {
        //预约登记时间
        holder.timeText.setText(DateUtils.formatTime(bean.getHandleTime(), false));
        //医生名字
        holder.doctorName.setText(bean.getDoctorName());
        //就诊时间
        holder.faceTime.setText(DateUtils.formatFaceTime(this.getContext(), bean.getFaceTime(), "1".equals(bean.getIsHour())));
        //就诊地址
        holder.address.setText(bean.getAddress());
        //备注
        if (!TextUtils.isEmpty(bean.getRemark())) {
            // A null or empty remark falls back to the shared placeholder string, as the card
            // number does below.
            holder.remarkText.setText(bean.getRemark());
        } else {
            holder.remarkText.setText(R.string.not);
        }
        // Book type 0 takes the logged-in user's name from config, and type 1 takes the friend's
        // name from the record; no other value sets this text.
        if (bean.getBookType() == 0) {//自己
            holder.bookerName.setText(config.getString("userName"));
        } else if (bean.getBookType() == 1) {//亲友
            holder.bookerName.setText(bean.getFriendName());
        }
        // Reset to inert so a row recycled from state 2 does not keep its click target.
        holder.actionLayout.setEnabled(false);
        holder.actionLayout.setOnClickListener(null);
        if (TextUtils.isEmpty(bean.getPcard())) {
            holder.pcardText.setText(R.string.not);
        } else {
            holder.pcardText.setText(bean.getPcard());
        }
        // Both card views start hidden; only bindAccepted turns one of them back on.
        holder.pcardPending.setVisibility(View.GONE);
        holder.pcardBar.setVisibility(View.GONE);
        int state = bean.getState();
        Resources res = this.getContext().getResources();
        // States 6 and 8 are the ones bound by bindFinished and bindDone. Every other state resets
        // to black, which is needed because a recycled row may still carry the highlight.
        if (state == 6 || state == 8) {//已完成
            holder.bookerName.setTextColor(highlightColor);
            holder.doctorName.setTextColor(highlightColor);
            holder.faceTime.setTextColor(highlightColor);
            holder.address.setTextColor(highlightColor);
            holder.remarkText.setTextColor(highlightColor);
            holder.pcardText.setTextColor(highlightColor);
            holder.statusText.setTextColor(highlightColor);
            holder.reasonLabel.setTextColor(highlightColor);
            holder.descText.setTextColor(highlightColor);
        } else {
            holder.bookerName.setTextColor(res.getColor(R.color.text_black));
            holder.doctorName.setTextColor(res.getColor(R.color.text_black));
            holder.faceTime.setTextColor(res.getColor(R.color.text_black));
            holder.address.setTextColor(res.getColor(R.color.text_black));
            holder.remarkText.setTextColor(res.getColor(R.color.text_black));
            holder.pcardText.setTextColor(res.getColor(R.color.text_black));
            holder.statusText.setTextColor(res.getColor(R.color.text_black));
            holder.reasonLabel.setTextColor(res.getColor(R.color.text_black));
            holder.descText.setTextColor(res.getColor(R.color.text_black));
        }
    }

    /**
     * 已提交
     */
    private void bindNew(AppointmentViewHolder holder, MzBean bean) {
        // Visibility is set before bindCommonFields, which fills the shared fields and never
        // changes the visibility of these six views.
        holder.badge.setVisibility(View.VISIBLE);
        holder.badge.setBackgroundResource(R.drawable.hospital_submit_white);
        holder.bottomBar.setVisibility(View.GONE);
        holder.reasonLabel.setVisibility(View.GONE);
        holder.reasonDivider.setVisibility(View.GONE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.cancelLayout.setVisibility(View.GONE);
        this.bindCommonFields(holder, bean);
        holder.statusText.setText(R.string.appointment_tag_submit);
        holder.badge.setText(R.string.br_msg_8);
        holder.descText.setText(bean.getMsgDesc());
    }

    /**
     * 约号成功
     */
    private void bindAccepted(AppointmentViewHolder holder, MzBean bean, final int position) {
        // State 2 is the only state that shows the cancel section and hides the description.
        // statusText and badge are set before bindCommonFields here, which works because that
        // method changes only the status colour and never the badge.
        holder.badge.setVisibility(View.VISIBLE);
        holder.badge.setBackgroundResource(R.drawable.hospital_confirm_yellow);
        holder.bottomBar.setVisibility(View.VISIBLE);
        holder.reasonLabel.setVisibility(View.GONE);
        holder.reasonDivider.setVisibility(View.GONE);
        holder.descText.setVisibility(View.GONE);
        holder.cancelLayout.setVisibility(View.VISIBLE);
        holder.statusText.setText(R.string.appointment_tag_wait);
        holder.badge.setText(R.string.br_msg_7);
        this.bindCommonFields(holder, bean);
        // Overrides the card fields bindCommonFields just wrote. With no card number the text
        // reads unbound and the pending icon shows; with one, the clickable card bar shows
        // instead.
        if (TextUtils.isEmpty(bean.getPcard())) {
            holder.pcardText.setText(R.string.tag_un_bind);
            holder.pcardBar.setVisibility(View.GONE);
            holder.pcardPending.setVisibility(View.VISIBLE);
        } else {
            holder.pcardText.setText(bean.getPcard());
            holder.pcardBar.setVisibility(View.VISIBLE);
            holder.pcardPending.setVisibility(View.GONE);
        }
        // One listener per bind captures this row's position and holder, so it is recreated each
        // time getView binds the row.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
                // After notifying the listener, a click on the card bar switches the row to the
                // unbound look locally; the record itself is not changed here.
                if (v == holder.pcardBar) {
                    holder.pcardText.setText(R.string.tag_un_bind);
                    holder.pcardBar.setVisibility(View.GONE);
                    holder.pcardPending.setVisibility(View.VISIBLE);
                }
            }
        };
        holder.primaryButton.setOnClickListener(clickListener);
        holder.secondaryButton.setOnClickListener(clickListener);
        // Re-enables the action bar that bindCommonFields disabled; this must come after that call
        // or it would be undone.
        holder.actionLayout.setEnabled(true);
        holder.actionLayout.setOnClickListener(clickListener);
        holder.pcardBar.setOnClickListener(clickListener);
    }

    /**
     * 已支付
     */
    private void bindPaid(AppointmentViewHolder holder, MzBean bean) {
        // State 3 differs from state 1 in its badge drawable and text, its wait status text, and
        // in showing the content section.
        holder.badge.setVisibility(View.VISIBLE);
        holder.badge.setBackgroundResource(R.drawable.hospital_hidden_white);
        holder.bottomBar.setVisibility(View.VISIBLE);
        holder.reasonLabel.setVisibility(View.GONE);
        holder.reasonDivider.setVisibility(View.GONE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.cancelLayout.setVisibility(View.GONE);
        this.bindCommonFields(holder, bean);
        holder.statusText.setText(R.string.appointment_tag_wait);
        holder.badge.setText(R.string.br_msg_6);
        holder.descText.setText(bean.getMsgDesc());
    }

    /**
     * 退号(显示原因)
     */
    private void bindReasonShown(AppointmentViewHolder holder, MzBean bean) {
        // State 4 shows the reason label and divider. The description joins the reason-content
        // prefix, a space and getReason(), so a null reason is printed as the text null by string
        // concatenation.
        holder.badge.setVisibility(View.VISIBLE);
        holder.badge.setBackgroundResource(R.drawable.hospital_submit_white);
        holder.bottomBar.setVisibility(View.VISIBLE);
        holder.reasonLabel.setVisibility(View.VISIBLE);
        holder.reasonDivider.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.cancelLayout.setVisibility(View.GONE);
        this.bindCommonFields(holder, bean);
        holder.statusText.setText(R.string.appointment_tag_wait);
        holder.badge.setText(R.string.br_msg_8);
        holder.reasonLabel.setText(R.string.msg_reason);
        holder.descText.setText(this.getContext().getString(R.string.msg_reason_content) + " " + bean.getReason());
    }

    /**
     * 退号(拒绝)
     */
    private void bindRefused(AppointmentViewHolder holder, MzBean bean) {
        // State 5 puts the record's message description in the reason label and formats
        // getRefuse() into the br_appointment_fail string for the description.
        holder.badge.setVisibility(View.VISIBLE);
        holder.badge.setBackgroundResource(R.drawable.hospital_refuse_white);
        holder.bottomBar.setVisibility(View.VISIBLE);
        holder.reasonLabel.setVisibility(View.VISIBLE);
        holder.reasonDivider.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.cancelLayout.setVisibility(View.GONE);
        this.bindCommonFields(holder, bean);
        holder.statusText.setText(R.string.appointment_tag_wait);
        holder.badge.setText(R.string.msg_cancel_failed);
        holder.reasonLabel.setText(bean.getMsgDesc());
        holder.descText.setText(this.getContext().getString(R.string.br_appointment_fail, bean.getRefuse()));
    }

    /**
     * 完成订单
     */
    private void bindFinished(AppointmentViewHolder holder, MzBean bean) {
        // State 6 is marked by the highlight colour that bindCommonFields applies, together with
        // its own badge drawable and text.
        holder.badge.setVisibility(View.VISIBLE);
        holder.badge.setBackgroundResource(R.drawable.hospital_end_white);
        holder.bottomBar.setVisibility(View.VISIBLE);
        holder.reasonLabel.setVisibility(View.GONE);
        holder.reasonDivider.setVisibility(View.GONE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.cancelLayout.setVisibility(View.GONE);
        this.bindCommonFields(holder, bean);
        holder.statusText.setText(R.string.appointment_tag_wait);
        holder.badge.setText(R.string.br_msg_13);
        holder.descText.setText(bean.getMsgDesc());
    }

    /**
     * 退号完成(失败)
     */
    private void bindRefuseDetail(AppointmentViewHolder holder, MzBean bean) {
        // State 7 fills the same badge, reason and description texts as state 5, but hides the
        // content section and uses the submit status text.
        holder.badge.setVisibility(View.VISIBLE);
        holder.badge.setBackgroundResource(R.drawable.hospital_refuse_white);
        holder.bottomBar.setVisibility(View.GONE);
        holder.reasonLabel.setVisibility(View.VISIBLE);
        holder.reasonDivider.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.cancelLayout.setVisibility(View.GONE);
        this.bindCommonFields(holder, bean);
        holder.statusText.setText(R.string.appointment_tag_submit);
        holder.badge.setText(R.string.msg_cancel_failed);
        holder.reasonLabel.setText(bean.getMsgDesc());
        holder.descText.setText(this.getContext().getString(R.string.br_appointment_fail, bean.getRefuse()));
    }

    /**
     * 退号完成(成功)
     */
    private void bindDone(AppointmentViewHolder holder, MzBean bean) {
        // State 8 matches state 6 except that the content section is hidden and the status text is
        // the submit one.
        holder.badge.setVisibility(View.VISIBLE);
        holder.badge.setBackgroundResource(R.drawable.hospital_end_white);
        holder.bottomBar.setVisibility(View.GONE);
        holder.reasonLabel.setVisibility(View.GONE);
        holder.reasonDivider.setVisibility(View.GONE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.cancelLayout.setVisibility(View.GONE);
        this.bindCommonFields(holder, bean);
        holder.statusText.setText(R.string.appointment_tag_submit);
        holder.badge.setText(R.string.br_msg_13);
        holder.descText.setText(bean.getMsgDesc());
    }

    /**
     * 已无号
     */
    private void bindEmpty(AppointmentViewHolder holder, MzBean bean) {
        // State 9 is the only state that hides the badge, and it shows a fixed confirmation string
        // instead of the record's description.
        holder.badge.setVisibility(View.GONE);
        holder.bottomBar.setVisibility(View.VISIBLE);
        holder.reasonLabel.setVisibility(View.GONE);
        holder.reasonDivider.setVisibility(View.GONE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.cancelLayout.setVisibility(View.GONE);
        this.bindCommonFields(holder, bean);
        holder.statusText.setText(R.string.appointment_tag_wait);
        holder.descText.setText(R.string.appointment_confirm_msg);
    }

    /**
     * 替换指定id的数据
     */
    public void replaceById(MzBean bean) {
        // Scans from the top and replaces only the first record whose id equals bean's; with no
        // match nothing is added. bean.getMzId() must be non-null, since equals is called on it.
        for (int i = 0; i < this.getCount(); i++) {
            MzBean oldBean = this.getItem(i);
            if (bean.getMzId().equals(oldBean.getMzId())) {
                // Removing and then inserting at the same index keeps the position. For [A, B, C]
                // with B matched at 1, remove gives [A, C] and insert at 1 gives [A, B', C]. With
                // ArrayAdapter's default notify-on-change, each call refreshes the list.
                this.remove(oldBean);
                this.insert(bean, i);
                break;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppointmentViewHolder holder;
        // Views are looked up once per inflated row and kept in the tag. A recycled convertView
        // reuses that holder, which is why every bind method resets state-specific views rather
        // than assuming defaults.
        if (convertView == null) {
            holder = new AppointmentViewHolder();
            convertView = inflater.inflate(R.layout.list_appointment, parent, false);
            //预约状态
            holder.statusText = convertView.findViewById(R.id.name_text);
            //预约登记时间
            holder.timeText = convertView.findViewById(R.id.time_text);
            //水印标签
            holder.badge = convertView.findViewById(R.id.badge);
            //内容
            holder.bottomBar = convertView.findViewById(R.id.container);
            //预约人
            holder.bookerName = convertView.findViewById(R.id.booker_name);
            //医生名字
            holder.doctorName = convertView.findViewById(R.id.doctor);
            //就诊时间
            holder.faceTime = convertView.findViewById(R.id.face_time);
            //就诊地址
            holder.address = convertView.findViewById(R.id.address_text);
            //备注
            holder.remarkText = convertView.findViewById(R.id.remark_text);
            //操作bar
            holder.actionLayout = convertView.findViewById(R.id.appointment_layout);
            //绑定就诊卡
            holder.pcardText = convertView.findViewById(R.id.pcard_text);
            //就诊卡待绑定图标
            holder.pcardPending = convertView.findViewById(R.id.pcard_pending);
            //绑定就诊卡视图
            holder.pcardBar = convertView.findViewById(R.id.pcard_bar);
            //消息描述
            holder.descText = convertView.findViewById(R.id.content_text);
            //拒绝原因
            holder.reasonLabel = convertView.findViewById(R.id.reason_tag);
            // Shown and hidden together with reasonLabel in every bind method.
            holder.reasonDivider = convertView.findViewById(R.id.reason_divider);
            //取消预约
            holder.cancelLayout = convertView.findViewById(R.id.cancel_layout);
            // Both buttons get a listener only in bindAccepted. It passes the clicked view to the
            // listener, so the listener can tell the buttons apart.
            holder.primaryButton = convertView.findViewById(R.id.confirm_button);
            holder.secondaryButton = convertView.findViewById(R.id.cancel_action_button);
            convertView.setTag(holder);
            // Runs only on first inflation, so a recycled row is not scaled again.
            DisplayUtils.scaleView(convertView);
        } else {
            holder = (AppointmentViewHolder) convertView.getTag();
        }
        MzBean bean = this.getItem(position);
        // States outside 1 to 9 hit default and leave the views as inflated or as last bound.
        switch (bean.getState()) {
            case 1:
                this.bindNew(holder, bean);
                break;
            case 2:
                this.bindAccepted(holder, bean, position);
                break;
            case 3:
                this.bindPaid(holder, bean);
                break;
            case 4:
                this.bindReasonShown(holder, bean);
                break;
            case 5:
                this.bindRefused(holder, bean);
                break;
            case 6:
                this.bindFinished(holder, bean);
                break;
            case 7:
                this.bindRefuseDetail(holder, bean);
                break;
            case 8:
                this.bindDone(holder, bean);
                break;
            case 9:
                this.bindEmpty(holder, bean);
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * 预约条目视图
     */
    private class AppointmentViewHolder {
        TextView timeText;// 登记时间
        TextView statusText;// 消息状态
        TextView badge;// 水印标签
        LinearLayout bottomBar;// 内容
        TextView bookerName;// 预约人姓名
        TextView doctorName;// 医生姓名
        TextView faceTime;// 就诊时间
        TextView address;// 就诊地址
        TextView remarkText;// 备注
        /**
         * Enabled and clickable only in state 2.
         */
        LinearLayout actionLayout;// 动作组件
        TextView pcardText;// 就诊卡
        /**
         * pcardPending and pcardBar are alternatives: bindAccepted shows exactly one of them, and
         * every other state hides both.
         */
        View pcardPending;// 就诊卡待绑定
        RelativeLayout pcardBar;// 绑定就诊卡
        TextView reasonLabel;// 拒绝标签
        View reasonDivider;// 分隔线
        TextView descText;// 消息描述
        LinearLayout cancelLayout;// 取消布局
        TextView primaryButton;// 主要按钮
        TextView secondaryButton;// 次要按钮

    }
}
