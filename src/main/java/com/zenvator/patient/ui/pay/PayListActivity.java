/*
 * Lists the pay items handed over by PayActivity under a header showing the service object's
 * avatar, name and business type name. When content text is given, a footer reveals it on tap.
 * Items whose isAvail parses to 0 are drawn disabled and cannot be clicked. Tapping an item puts
 * its price into the confirm button's caption, and confirm returns the checked item as RESULT_OK
 * under "payListTypeBean". Back and the recharge link also return RESULT_OK, but with no data,
 * which PayActivity treats as a signal to close. patientAccount and needPrice are only passed on
 * to RechargeActivity.
 */
package com.zenvator.patient.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.recharge.RechargeActivity;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.StringUtils;

import display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import model.PayTypeBean;

/**
 * Module: 支付渠道
 */
public class PayListActivity extends BaseActivity {

    private ImageView headImageView;
    private TextView serviceNameView;
    private TextView bizTypeView;
    private ListView payListView;
    private Button confirmButton;

    private LinearLayout expandLayout;
    private LinearLayout hiddenLayout;
    private TextView contentView;
	private View footerView;

    private PayItemAdapter adapter;

    private float patientAccount;
    private float needPrice;
    private TextView rechargeView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_list;
    }

    @Override
    protected void bindViews() {
        initTitleBar(R.string.payment_nav_title, true);

        // The title bar's right-hand text view is turned into the recharge link.
        rechargeView = findViewById(R.id.tv_nav_right);
        rechargeView.setVisibility(View.VISIBLE);
        rechargeView.setText(R.string.my_recharge);

        payListView = findViewById(R.id.pay_list_pls);

        LayoutInflater inflater = LayoutInflater.from(this);
        View headView = inflater.inflate(R.layout.list_item_pay_head, payListView, false);
        headImageView = headView.findViewById(R.id.head_img_iv);
        serviceNameView = headView.findViewById(R.id.service_name_tv);
        bizTypeView = headView.findViewById(R.id.biz_type_tv);
        // The header is not selectable and occupies list position 0, so list positions are one
        // ahead of adapter positions.
        payListView.addHeaderView(headView, null, false);

		// Inflated here but attached only in initData, and only when content is non-empty.
		footerView = inflater.inflate(R.layout.list_item_pay_footer, payListView, false);
        expandLayout = footerView.findViewById(R.id.expand_ll);
        hiddenLayout = footerView.findViewById(R.id.hidden_ll);
        contentView = footerView.findViewById(R.id.content_tv);

        confirmButton = findViewById(R.id.confirm_btn);
    }

    @Override
    protected void bindListeners() {
        rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens recharge and closes with RESULT_OK but no intent, which makes PayActivity
                // close as well.
                Intent intent = new Intent(v.getContext(), RechargeActivity.class);
                intent.putExtra("patientAccount", patientAccount);
                intent.putExtra("needPrice", needPrice);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        });

        expandLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // One-way: the expand row hides itself and shows the hidden content, with no path
                // back.
                v.setVisibility(View.GONE);
                hiddenLayout.setVisibility(View.VISIBLE);
			}
        });

        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header, so the list position can be used as
                // it is.
                PayTypeBean item = (PayTypeBean) parent.getItemAtPosition(position);
                String priceText;
                // Type "1" items show a count of 1 instead of a price. The caption reads next_step
                // followed by the price in full-width parentheses.
                if ("1".equals(item.getPayType())) {
                    priceText = StringUtils.formatCount(view.getContext(), "1");
                } else {
                    priceText = StringUtils.formatPrice(view.getContext(), item
                            .getPriceOrCount(), R.string._financial_lable);
                }
                confirmButton.setText(getString(R.string.next_step) + "（" + priceText + "）");
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the ListView's checked position, which is INVALID_POSITION while
                // nothing is checked.
                int pos = payListView.getCheckedItemPosition();
                if (pos == ListView.INVALID_POSITION) {
                    showToast(R.string.remind_please_select);
                } else {
                    // the list header takes position 0
                    PayTypeBean payItem = adapter.getItem(pos-1);
                    Intent intent = new Intent();
                    intent.putExtra("payListTypeBean", payItem);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
	    // The result is set before super.onBackPressed finishes the activity, so it is delivered
	    // to PayActivity.
	    setResult(RESULT_OK);
	    super.onBackPressed();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String serviceObjId = intent.getStringExtra("serviceObjId");
        String serviceObjName = intent.getStringExtra("serviceObjName");
		String serviceObjHeadUrl = intent.getStringExtra("serviceObjHeadSculpture");
        int bizType = intent.getIntExtra("bizType", 0);
        patientAccount = intent.getFloatExtra("patientAccount", 0f);
        ArrayList<PayTypeBean> payItemList = (ArrayList<PayTypeBean>) intent.getSerializableExtra("payItemList");
        String content = intent.getStringExtra("content");
        needPrice = intent.getFloatExtra("needPrice", 0f);

        String headUrl;
        int headImgRes;
        // bizType 21 and 23 use the doctor avatar and URL lookup; every other type uses the
        // organisation ones. When the URL is empty, the placeholder is set directly without
        // loading.
        if (bizType == 21 || bizType == 23) {
            headImgRes = R.drawable.patient_icon_head_doctor;
            headUrl = getAppManager().getDoctorHeadUrl(serviceObjHeadUrl);

        } else {
            headImgRes = R.drawable.patient_icon_head_org;
            headUrl = getAppManager().getHeadUrl(serviceObjId, 1, serviceObjHeadUrl);
        }

        if (TextUtils.isEmpty(headUrl)) {
            headImageView.setImageResource(headImgRes);
        } else {
	        ImageLoader.display(headImageView, headUrl, headImgRes);
        }

        serviceNameView.setText(serviceObjName);
        bizTypeView.setText(getAppManager().getBizTypeName(bizType));

        if (!TextUtils.isEmpty(content)) {
            // Added before setAdapter, as older ListView versions only accept footers added before
            // the adapter is set.
            payListView.addFooterView(footerView , null , false);
            expandLayout.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }

        adapter = new PayItemAdapter(this, payItemList);
        payListView.setAdapter(adapter);
    }

    /**
     * Rows reuse their views through a holder stored as the view's tag. Availability comes from
     * isEnabled, which ListView also checks before allowing a click.
     */
    private static class PayItemAdapter extends ArrayAdapter<PayTypeBean> {

        private LayoutInflater inflater;

        private PayItemAdapter(Context context, List<PayTypeBean> objects) {
            super(context, R.layout.list_item_pay_type, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_pay_type, parent, false);
                holder = new PayItemHolder();
                holder.icon = convertView.findViewById(R.id.pay_type_iv);
                holder.nameView = convertView.findViewById(R.id.tv_pay_name);
                holder.orgView = convertView.findViewById(R.id.tv_org_name);
                holder.priceView = convertView.findViewById(R.id.tv_pay_price);
                convertView.setTag(holder);
                // Applied only when a row is first inflated; recycled rows are already sized.
                DisplayUtils.autoSize(convertView);
            } else {
                holder = (PayItemHolder) convertView.getTag();
            }

            PayTypeBean item = getItem(position);
            // An unparsable type becomes -1. That value matches no case in the switch below, so
            // the organisation and price texts are not set for it.
            int payType = StringUtils.toInt(item.getPayType(), -1);
            boolean avail = isEnabled(position);
            holder.nameView.setEnabled(avail);
            holder.orgView.setEnabled(avail);
            holder.priceView .setEnabled(avail);
            // ImageView keeps this level, so it also applies to the drawable set on the next line.
            holder.icon.setImageLevel(payType);
            holder.icon.setImageResource(
                    avail ? R.drawable.a_pay_logo_bg : R.drawable.a_pay_nologo_bg);

            holder.nameView.setText(item.getPayName());
            switch (payType) {
                // these pay types show the organization name
                case 0:
                case 3:
                case 4:
                case 5:
                    holder.orgView.setVisibility(View.VISIBLE);
                    holder.orgView.setText(item.getOrgShortName());
                    if (avail) {
                        holder.priceView.setText(StringUtils.formatPrice(getContext(),
                                item.getPriceOrCount(), R.string.type_unit_yuan));
                    } else {
                        // Reason 1 or 3 shows the no-account tip and any other number shows the
                        // generic tip. A non-numeric reason makes parseInt throw.
                        int reason = Integer.parseInt(item.getReason());
                        if (reason == 1 || reason == 3) {
                            holder.priceView.setText(R.string.paylist_tip_no_account);
                        } else {
                            holder.priceView.setText(R.string.paylist_tip_other);
                        }
                    }
                    break;

                // Type 1 always shows its priceOrCount inside the to-pay tip, whether or not it is
                // available.
                case 1:
                    holder.orgView.setVisibility(View.GONE);
                    holder.priceView.setText(getContext().getString(R.string.paylist_tip_to_pay, item.getPriceOrCount()));
                    break;

                case 2:
                    holder.orgView.setVisibility(View.GONE);
                    if (avail) {
                        holder.priceView.setText(StringUtils.formatPrice(getContext(),
                                item.getPriceOrCount(), R.string.type_unit_yuan));
                    } else {
                        holder.priceView.setText(R.string.paylist_tip_no_account);
                    }
                    break;
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // A missing or unparsable isAvail falls back to 0, which disables the row.
            int isAvail = StringUtils.toInt(getItem(position).getIsAvail(), 0);
            return isAvail != 0;
        }

        private class PayItemHolder {
            ImageView icon;
            TextView nameView;
            TextView orgView;
            TextView priceView;
        }
    }
}
