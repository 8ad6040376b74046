/*
 * Picks a payment channel for a service order. On start it shows a loading dialog, and once that
 * dialog is visible it requests the available and unavailable pay items for the service object,
 * bizType, source and price. The response fills the item lists and needPrice. dispatchPayItems
 * then does one of four things: returns an item at once, closes with a toast, offers a recharge,
 * or opens PayListActivity so the user can pick. A chosen item always leaves through
 * finishWithPayItem, which returns it with a prompt text matched to bizType as RESULT_OK.
 */
package com.zenvator.patient.ui.pay;

import dialog.DialogHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.center.recharge.RechargeActivity;

import http.HttpTask;
import request.DataRequest;
import model.PayTypeBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Module: 支付渠道
 */
public class PayActivity extends BaseActivity {

    private String content;
    private String serviceObjId;
    private String serviceObjName;
	private String serviceObjHeadUrl;
    private int bizType;
    private String price;
    private String sourceId;

    /**
     * Available items followed by unavailable ones, in that order. This combined list is what
     * PayListActivity displays, and it is cleared before each refill.
     */
    private ArrayList<PayTypeBean> payItemList = new ArrayList<PayTypeBean>();
    private ArrayList<PayTypeBean> payAvailItemList = new ArrayList<PayTypeBean>();
    private ArrayList<PayTypeBean> payNoAvailItemList = new ArrayList<PayTypeBean>();

    private Dialog loadingDialog;
    /**
     * Read from the theme in bindViews. Both stay 0 when the theme defines no window animation
     * style.
     */
    private int enterAnimRes;
    private float patientAccount;
    /**
     * Smallest amount among items whose pay type is neither "0" nor "1". The value -1 means none
     * was found yet, and it stays -1 if no such item exists.
     */
    private float needPrice = -1;
    private int exitAnimRes;

    @Override
    public boolean keepsActionBar() {
        return true;
    }

    @Override
    public void finish() {
		super.finish();
        // Called after super.finish so the theme's window enter and exit animations replace the
        // default closing transition.
        overridePendingTransition(enterAnimRes, exitAnimRes);
	}

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initData() {
        // Must be created here, because bindListeners attaches its show listener and shows it.
        loadingDialog = HttpTask.createLoadingDialog(this);
        Intent intent = getIntent();
        serviceObjId = intent.getStringExtra("serviceObjId");
        serviceObjName = intent.getStringExtra("serviceObjName");
		serviceObjHeadUrl = intent.getStringExtra("serviceObjHeadSculpture");
        bizType = intent.getIntExtra("bizType", 0);
        price = intent.getStringExtra("price");
        sourceId = intent.getStringExtra("sourceId");
    }

    @Override
    protected void bindListeners() {
        // The request is started from onShow, so it only begins once the dialog is on screen;
        // onFinish below dismisses it.
        loadingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                loadData();
            }
        });
        loadingDialog.show();
    }

    // Load data from the network
    private void loadData() {
        DataRequest request = new DataRequest(this);
        request.setParams(serviceObjId, bizType, sourceId, price);
        request.setCallback(new HttpTask.ResultCallback<HashMap<String, Object>>() {
            @Override
            public void onFailure(String sysTime, String message, int code) {
                // 2002 closes with RESULT_OK and no pay item. 2001 and any other code show the
                // message and close with no result.
                switch (code) {
                    case HttpTask.ERROR_CODE:
                    default:
                        showToastText(message);
                        finish();
                        break;
                    case 2002:
                        setResult(RESULT_OK, new Intent());
                        finish();
                        break;
                }
            }

            @Override
            public void onSuccess(String sysTime, String message, HashMap<String, Object> result) {
                payItemList.clear();
                // Both lists are replaced by the server's instances rather than merged into the
                // old ones.
                payAvailItemList = (ArrayList<PayTypeBean>) result.get("payAvailItemList");
                payNoAvailItemList = (ArrayList<PayTypeBean>) result.get("payNoAvailItemList");
                content = (String) result.get("content");
                // The map value must be a Float, since this cast unboxes it through Float.
                patientAccount = (float) result.get("patientAccount");

                payItemList.addAll(payAvailItemList);
                payItemList.addAll(payNoAvailItemList);
                for (PayTypeBean payItem : payItemList) {
                    String payType = payItem.getPayType();
                    // Example: a type "2" item at "30.5" and a type "3" item at "12". The first
                    // sets needPrice to 30.5 because needPrice is still negative. The second sets
                    // it to 12 because 12 < 30.5. Float.parseFloat throws on a non-numeric
                    // priceOrCount.
                    if (!TextUtils.isEmpty(payType)
                            && !payType.equals("0") && !payType.equals("1")) {
                        float amount = Float.parseFloat(payItem.getPriceOrCount());
                        if (amount < needPrice || needPrice < 0) {
                            needPrice = amount;
                        }
                    }
                }

                dispatchPayItems();
            }
        });
        request.setOnPostRequestListener(new HttpTask.PostRequestListener(){

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }

        });
        request.setShowDialog(false);
    }

    /**
     * 派遣支付项
     */
    private void dispatchPayItems() {
        // Branches on how many pay items the server marked available.
        switch (payAvailItemList.size()) {
            case 0:
                // Case of a single unavailable item of type "0". Reason "1" or "3" shows the
                // no-amount toast, reason "2" shows the no-all-pay toast, and any other reason
                // shows no toast. In every case the activity closes without a result.
                if (payNoAvailItemList.size() == 1) {
                    PayTypeBean payItem = payNoAvailItemList.get(0);
                    if (payItem.getPayType().equals("0")) {
                        if (payItem.getReason().equals("1") || payItem.getReason().equals("3")) {
                            showToast(R.string.msg_prompt_no_amount_pay);
                        } else if (payItem.getReason().equals("2")) {
                            showToast(R.string.msg_prompt_no_all_pay);
                        }
                        finish();
                        return;
                    }
                }

                // Set to true if any unavailable item has a type other than "0" or "1". Only then
                // is the recharge dialog offered instead of closing.
                boolean hasPay = false;
                for (PayTypeBean payItem : payNoAvailItemList) {
                    if (!payItem.getPayType().equals("0") && !payItem.getPayType().equals("1")) {
                        hasPay = true;
                        break;
                    }
                }

                if (!hasPay) {
                    showToast(R.string.msg_prompt_no_usable_pay);
                    finish();
                } else {
                    DialogHelper.showConfirmDialog(this,
                            getString(R.string.payment_alert),
                            getString(R.string.payment_has_no_usable_pay),
                            getString(R.string.recharge),
                            getString(R.string.cancel),
                            false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which){
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            finish();
                                            break;
                                        // Opens recharge with the balance and needPrice, with the
                                        // amount locked. It then closes this activity without
                                        // setting a result.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Intent intent = new Intent(PayActivity.this, RechargeActivity.class);
                                            intent.putExtra("patientAccount", patientAccount);
                                            intent.putExtra("needPrice", needPrice);
                                            intent.putExtra("accountEditable", false);
                                            startActivity(intent);
                                            finish();
                                            break;
                                    }
                                }
                            });
                }
                break;
            case 1:
                // A lone available item of type "1" or "2" is returned without asking. Any other
                // type goes to the list.
                PayTypeBean payItem = payAvailItemList.get(0);
                if (payItem.getPayType().equals("1") || payItem.getPayType().equals("2")) {
                    finishWithPayItem(payItem);
                } else {
                    // 要求用户选择支付
                    openPayList();
                }
                break;
            case 2:
                PayTypeBean first = payAvailItemList.get(0);
                PayTypeBean second = payAvailItemList.get(1);
                // A pair made of one type "1" and one type "2" item, in either order. The type "2"
                // item wins only when its priceOrCount is exactly the string "0"; otherwise the
                // type "1" item is returned. For example, a value of "0.00" does not count as zero
                // here.
                if (first.getPayType().equals("1") && second.getPayType().equals("2")) {
                    if (second.getPriceOrCount().equals("0")) {
                        finishWithPayItem(second);
                        break;
                    }
                    finishWithPayItem(first);
                } else if (first.getPayType().equals("2") && second.getPayType().equals("1")) {
                    if (first.getPriceOrCount().equals("0")) {
                        finishWithPayItem(first);
                        break;
                    }
                    finishWithPayItem(second);
                } else {
                    // 要求用户选择支付
                    openPayList();
                }
                break;
            // Three or more available items always go to the list.
            default:
                // 要求用户选择支付
                openPayList();
                break;
        }

    }

    private void openPayList() {
        // Hands the whole combined list, the balance, content and needPrice to the list screen
        // under request code 0.
        Intent intent = new Intent(PayActivity.this, PayListActivity.class);
        intent.putExtra("serviceObjId", serviceObjId);
        intent.putExtra("serviceObjName", serviceObjName);
		intent.putExtra("serviceObjHeadSculpture", serviceObjHeadUrl);
        intent.putExtra("bizType", bizType);
        intent.putExtra("patientAccount", patientAccount);
        intent.putExtra("payItemList", payItemList);
        intent.putExtra("content", content);
        intent.putExtra("needPrice", needPrice);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PayListActivity returns RESULT_OK without data on back or recharge, and that path closes
        // this activity too. Any other result code leaves this activity open.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                PayTypeBean payItem = (PayTypeBean) data.getSerializableExtra("payListTypeBean");
                finishWithPayItem(payItem);
            } else {
                finish();
            }
        }
    }

    /**
     * Returns the item under "payListTypeBean" together with a "payTip" message. The caller reads
     * both keys.
     */
    private void finishWithPayItem(PayTypeBean payItem) {
        Intent intent = new Intent();
        intent.putExtra("payListTypeBean", payItem);
        String payTip;
		// bizType 4 gives the immediate-consultation tip and 22 gives the pictures-and-files tip.
		// For 2, 5 and 20 the tip depends on pay type: "0" gives the reservation tip and "1" gives
		// go-to-hospital. Any other type depends on whether priceOrCount is "0" (no payment
		// needed) or not (payment needed). Every remaining bizType gets the reservation tip.
		switch (bizType) {
		case 4:
		    payTip = getString(R.string.payment_prompt_pay_success_for_immediate_consultation);
			break;

		case 2:
		case 5:
		case 20:
			if (payItem.getPayType().equals("0")) {
			    payTip = getString(R.string.booking_prompt_successful_reservation);
			} else if (payItem.getPayType().equals("1")){
			    payTip = getString(R.string.payment_prompt_speed_to_hospital);
			} else {
				if (payItem.getPriceOrCount().equals("0")) {
					payTip = getString(R.string.payment_prompt_pay_s_need_no_pay);
				} else {
					payTip = getString(R.string.payment_prompt_pay_s_need_payment);
				}
			}
			break;

		case 22:
			payTip = getString(R.string.payment_prompt_for_pics_files_consultation);
			break;

		default:
			payTip = getString(R.string.booking_prompt_successful_reservation);
			break;
		}

        intent.putExtra("payTip", payTip);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void bindViews() {
        // Obtain the default transition animation from current theme
        int[] attributes = new int[] {
                android.R.attr.windowAnimationStyle
        };
        // Reads the theme's window animation style resource first, then reads that style's enter
        // and exit animations. Each TypedArray is recycled as soon as it has been read.
        TypedArray ta = getTheme().obtainStyledAttributes(attributes);
        int resId = ta.getResourceId(0, 0);
        ta.recycle();
        attributes = new int[] {
                android.R.attr.windowEnterAnimation,
                android.R.attr.windowExitAnimation
        };
        ta = getTheme().obtainStyledAttributes(resId, attributes);

        // get animation of the defined windowEnterAnimation & windowExitAnimation
        this.enterAnimRes = ta.getResourceId(0, 0);
        this.exitAnimRes = ta.getResourceId(1, 0);
        ta.recycle();
    }

}
