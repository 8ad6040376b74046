/*
 * Builds and submits a purchase order for the prescription passed in the launching intent under
 * "presc". initData fills the medicine list, clears the delivery and price fields through
 * resetDelivery, and then loadData fetches the buy notes, saved address and prices from the
 * server. The shared prescription object holds the current address, the delivery mode in bySelf
 * ("" unset, "1" self pickup, otherwise express) and the prices, and the refresh methods redraw
 * the views from it. Changing the delivery mode, the medicine-form checkbox or the address each
 * requests fresh prices, and submission hands the prescription to PrescBuyer, which ends the
 * screen with a buyStatus result.
 */
package com.zenvator.patient.ui.presc;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.custom.CustomTextViewActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.address.AddressListActivity;
import com.zenvator.utils.AreaUtils;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.CheckedImageView;

import prescloader.PrescBuyer;
import prescloader.PrescLoader;

import adapter.MedicineDetailAdapter;

import model.Address;
import model.Prescription;

import addressapi.ExpressPriceRequest;
import pricerequest.SelfPickupPriceRequest;

import display.DisplayUtils;

import dialog.ActionSheetDialog;
import dialog.DialogHelper;

import http.HttpTask;

/**
 * 新增处方购买订单
 */
public class PrescOrderAddActivity extends BaseActivity implements
		View.OnClickListener {

	private View expressLayout;
	private View addressInfoView, emptyAddressView;
	private TextView userNameText, phoneNoText;
	private TextView addressText;

	private View medicineFormLayout, medicineFormOpenLayout;
	private TextView medicineFormTitleText, medicineFormSubtitleText, medicineFormPriceText, prescNumPriceText, prescNumText;
	private CheckedImageView medicineFormCheckBox;
	private View helpView, expressPriceLayout;
	private TextView packagePriceText, expressPriceText, totalPriceText;

	private TextView submitButton;

	private Prescription prescription;
	private View buyManualLayout;
	private TextView buyManualText;
	private View deliveryMethodView;
	private TextView deliveryMethodText;

	/** 处方药品列表 */
	private MedicineDetailAdapter medicineAdapter;
	private ListView medicineListView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_presc_order_add;
	}

	@Override
	protected void initViews() {
		initTitle(R.string.title_presc_confirm_order, true);

		buyManualLayout = findViewById(R.id.buyManualLayout);
		buyManualText = findViewById(R.id.buyManualText);
		deliveryMethodView = findViewById(R.id.deliveryMethodView);
		deliveryMethodText = findViewById(R.id.deliveryMethodText);

		// 配送信息
		expressLayout = findViewById(R.id.expressLayout);
		emptyAddressView = findViewById(R.id.emptyAddressView);
		addressInfoView = findViewById(R.id.addressInfoView);
		userNameText = findViewById(R.id.userNameText);
		phoneNoText = findViewById(R.id.phoneNoText);
		addressText = findViewById(R.id.addressText);

		// 处方信息
		medicineListView = findViewById(R.id.medicineListView);
		medicineFormLayout = findViewById(R.id.medicineFormLayout);
		medicineFormTitleText = findViewById(R.id.medicineFormTitle);
		medicineFormOpenLayout = findViewById(R.id.medicineFormOpenLayout);
		medicineFormSubtitleText = findViewById(R.id.medicineFormSubtitle);
		medicineFormPriceText = findViewById(R.id.medicineFormPriceText);
		medicineFormCheckBox = findViewById(R.id.medicineFormCheckBox);
		helpView = findViewById(R.id.helpView);
		prescNumPriceText = findViewById(R.id.prescNumPriceText);
		prescNumText = findViewById(R.id.prescNumText);

		expressPriceLayout = findViewById(R.id.expressPriceLayout);
		packagePriceText = findViewById(R.id.packagePriceText);
		expressPriceText = findViewById(R.id.expressPriceText);
		totalPriceText = findViewById(R.id.totalPriceText);

		submitButton = findViewById(R.id.purchaseButton);
	}

	@Override
	protected void initData() {
		// The "presc" extra must be present: every later step dereferences prescription without a
		// null check.
		prescription = (Prescription) getIntent().getSerializableExtra("presc");
		medicineAdapter = new MedicineDetailAdapter(this, prescription.getPrescType());
		medicineAdapter.addAll(prescription.getMedicineList());
		medicineListView.setAdapter(medicineAdapter);

		int prescType = prescription.getPrescType();
		// Only type 1 shows the medicine-form section, and the checkbox starts checked, so
		// openAddressList and the first price request include the form until the user unchecks it.
		if (prescType == 1) {
			medicineFormLayout.setVisibility(View.VISIBLE);
			medicineFormTitleText.setText(StringUtils.getArrayItem(this, R.array.label_medicine_form_value, prescription.getMedicineForm()));
			medicineFormSubtitleText.setText(StringUtils.getArrayItem(this, R.array.label_medicine_form_subtitle, prescription.getMedicineForm()));

			medicineFormCheckBox.setChecked(true);
		}

		// Type 1 lists use 1dp dividers on a gray background; any other type uses 20dp gaps on a
		// transparent background.
		medicineListView.setDividerHeight(DisplayUtils.dp2px(this, prescType == 1 ? 1 : 20));
		medicineListView.setBackgroundResource(prescType == 1 ? R.color.bg_gray2 : android.R.color.transparent);

		// resetDelivery runs first so that prescription holds a non-null Address and blank prices
		// before the server answers; loadData replaces both on success.
		resetDelivery();
		loadData();
	}

	@Override
	protected void initListeners() {
		deliveryMethodView.setOnClickListener(this);
		emptyAddressView.setOnClickListener(this);
		addressInfoView.setOnClickListener(this);
		medicineFormCheckBox.setOnClickListener(this);
		helpView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Passes bizType 27, the same business code the price requests send. "ext" carries the
	 * medicine form only while the box is checked, otherwise 0, so the address screen can price
	 * with the same form choice. The reply arrives in onActivityResult.
	 */
	private void openAddressList() {
		Intent intent = new Intent(this, AddressListActivity.class);
		intent.putExtra("bizId", prescription.getPrescId());
		intent.putExtra("bizType", 27);
		intent.putExtra("addressId", prescription.getAddress().getAddressId());
		intent.putExtra("ext", medicineFormCheckBox.isChecked() ? prescription.getMedicineForm() : 0);

		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK replies are handled, and the request code is not checked. A null
		// "address" extra clears every address field, which brings back the empty-address view and
		// makes an express submission prompt again.
		if (resultCode == RESULT_OK) {
			Address address = prescription.getAddress();
			// 选择的地址信息
			Address selectAddress = (Address) data.getSerializableExtra("address");
			Prescription price = (Prescription) data.getSerializableExtra("presc");

			if (selectAddress != null) {
				address.setAddressId(selectAddress.getAddressId());
				// The stored address text is the area name looked up from the province, city and
				// area ids, followed by the street part.
				address.setAddress(AreaUtils.getAreaName(this, new String[] { selectAddress.getProvinceId(), selectAddress.getCityInt(), selectAddress.getAreaId() }) + selectAddress.getAddress());
				address.setUserName(selectAddress.getUserName());
				address.setPhoneNo(selectAddress.getPhoneNo());
			} else {
				address.setAddressId(null);
				address.setAddress(null);
				address.setUserName(null);
				address.setPhoneNo(null);
			}
			refreshAddressView();

			// The "presc" extra carries prices recomputed for the new address; when it is absent,
			// the previous prices stay on screen.
			if (price != null) {
				prescription.setPrice(price);

				refreshPriceView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.emptyAddressView || vId == R.id.addressInfoView) {
			openAddressList();
		} else if (vId == R.id.deliveryMethodView) {
			// Two choices, 1 for self pickup and 0 for express. The value the listener receives is
			// stored as the bySelf string, which loadPrice, loadData and submission compare
			// against "1" and "0".
			ActionSheetDialog asDialog = new ActionSheetDialog(this, getString(R.string.label_choice_delivery_method));
			asDialog.addItem(1, R.string.label_delivery_with_self);
			asDialog.addItem(0, R.string.label_delivery_with_kd);
			asDialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
				@Override
				public void onItemClick(int position, String itemText) {
					prescription.getAddress().setBySelf(String.valueOf(position));

					if (position == 1) {
						deliveryMethodText.setText(R.string.label_delivery_with_self);
						expressLayout.setVisibility(View.GONE);
						expressPriceLayout.setVisibility(View.GONE);
					} else {
						deliveryMethodText.setText(R.string.label_delivery_with_kd);
						expressLayout.setVisibility(View.VISIBLE);
						expressPriceLayout.setVisibility(View.VISIBLE);
					}
					// The delivery mode decides which price request runs, so prices are reloaded
					// with the current checkbox state.
					loadPrice(medicineFormCheckBox.isChecked());
				}
			});
			asDialog.show();
		} else if (vId == R.id.medicineFormCheckBox) {
			// Toggling is allowed only when the prescription's medicine form is 1. loadPrice
			// receives the requested new state, and the box is set to it only in a successful
			// price callback, so a failed request leaves it as it was.
			if (prescription.getMedicineForm() == 1) {
				loadPrice(!medicineFormCheckBox.isChecked());
			} else {
				showToast(R.string.msg_medicine_form_can_not_check);
			}
		} else if (vId == R.id.helpView) {
			Intent intent = new Intent(this, CustomTextViewActivity.class);
			intent.putExtra("title", getString(R.string.label_medicine_form));
			intent.putExtra("content", getString(R.string.content_medicine_form));
			startActivity(intent);
		} else if (vId == R.id.purchaseButton) {
			Address address = prescription.getAddress();
			// Submission needs a delivery mode. Express ("0") also needs an addressId; without
			// one, a confirm dialog opens the address list on its positive button.
			if ("".equals(address.getBySelf())) {
				showToast(R.string.label_choice_delivery_method);
				return;
			}

			if ("0".equals(address.getBySelf()) && TextUtils.isEmpty(address.getAddressId())) {
				DialogHelper.showConfirmDialog(this, getString(R.string.msg_delivery_no_address),
					getString(R.string.label_dialog_ok), getString(R.string.action_address_add),
					getString(R.string.label_dialog_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								openAddressList();
							}
						}
					});
				return;
			}

			// PrescBuyer receives the prescription and the checkbox state. The screen finishes
			// with buyStatus 3 on onSuccess, 1 on onOrderCreated, and 2 after the code-2003 dialog
			// is dismissed.
			PrescBuyer purchaseLoader = new PrescBuyer(this);
			purchaseLoader.setParams(prescription, this.medicineFormCheckBox.isChecked());
			purchaseLoader.setCallback(new HttpTask.ResultCallback<String>() {
				@Override
				public void onFail(String sysTime, String message, int code) {
					// HttpTask.ERROR_CODE shows the server message. Code 2002 reloads the whole
					// prescription after its dialog. Any other code is ignored here.
					switch (code) {
						case HttpTask.ERROR_CODE:
							showMessage(message);
							break;
						case 2002:
							DialogHelper.showMessageDialog(PrescOrderAddActivity.this, getString(R.string.msg_dialog_no_medicine_price), getString(R.string.label_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									loadData();
								}
							});
							break;
						case 2003:
							DialogHelper.showMessageDialog(PrescOrderAddActivity.this, getString(R.string.msg_dialog_can_not_supply_all_medicine), getString(R.string.label_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.putExtra("buyStatus", 2);
									setResult(RESULT_OK, intent);
									finish();
								}
							});
							break;
						default:
							break;
					}
				}

				@Override
				public void onSuccess(String sysTime, String message, String orderId) {
					Intent intent = new Intent();
					intent.putExtra("orderId", orderId);
					intent.putExtra("buyStatus", 3);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			purchaseLoader.setBuyCallback(new PrescBuyer.BuyCallback() {

				@Override
				public void onBuyFail(String sysTime, String message, int errCode) {
					showMessage(message);
				}

				@Override
				public void onPriceChanged(String sysTime, Prescription result) {
					if (result != null) {
						prescription.setPrice(result);

						refreshPriceView();
					}
				}

				@Override
				public void onOrderCreated(String sysTime, String orderId) {
					Intent intent = new Intent();
					intent.putExtra("orderId", orderId);
					intent.putExtra("buyStatus", 1);
					setResult(RESULT_OK, intent);
					finish();
				}

			});
			purchaseLoader.start(true);
		}
	}

	/**
	 * Loads the prescription by type and id. On success, the buy notes, the isOpenForm flag, the
	 * address and the prices are copied into the shared prescription before the views are
	 * refreshed.
	 */
	private void loadData() {
		PrescLoader loader = new PrescLoader(this, prescription.getPrescType());
		loader.setPrescId(prescription.getPrescId());
		loader.setCallback(new HttpTask.ResultCallback<Prescription>() {

			@Override
			public void onFail(String sysTime, String message, int code) {
				showMessage(message);
			}

			@Override
			public void onSuccess(String sysTime, String message, Prescription result) {
				String buyManual = result.getBuyManual();
				prescription.setBuyManual(buyManual);
				prescription.setIsOpenForm(result.getIsOpenForm());
				// The notes row is hidden when the text is empty, but the label is still
				// formatted.
				buyManualLayout.setVisibility(TextUtils.isEmpty(buyManual) ? View.GONE : View.VISIBLE);
				buyManualText.setText(getString(R.string.label_buy_manual_value, buyManual));

				Address address = result.getAddress();
				prescription.setAddress(address);
				// "" shows the choose-a-method prompt, "1" shows self pickup, and any other value
				// shows express. The address and express-fee rows are visible only when bySelf is
				// exactly "0".
				if ("".equals(address.getBySelf())) {
					deliveryMethodText.setText(R.string.label_choice_delivery_method);
				} else if ("1".equals(address.getBySelf())) {
					deliveryMethodText.setText(R.string.label_delivery_with_self);
				} else {
					deliveryMethodText.setText(R.string.label_delivery_with_kd);
				}
				int expressVisibility = "0".equals(address.getBySelf()) ? View.VISIBLE : View.GONE;
				expressLayout.setVisibility(expressVisibility);
				expressPriceLayout.setVisibility(expressVisibility);
				refreshAddressView();

				prescription.setPrice(result);
				refreshPriceView();
			}
		});
		loader.start(true);
	}

	/**
	 * check selects the form to price with. For example, with medicine form 1, check=true sends 1
	 * and check=false sends 0, meaning no form. The method returns with a toast while no delivery
	 * mode is chosen.
	 */
	private void loadPrice(final boolean check) {
		int medicineForm = 0;
		if (check) {
			medicineForm = prescription.getMedicineForm();
		}

		String bySelf = prescription.getAddress().getBySelf();
		if ("".equals(bySelf)) {
			showToast(R.string.label_choice_delivery_method);
			return;
		}
		// Self pickup is priced without an address. The express branch also sends the addressId,
		// which may still be empty.
		if ("1".equals(bySelf)) {
            // 自己到店带取
			SelfPickupPriceRequest selfPickupPriceRequest = new SelfPickupPriceRequest(this);
			selfPickupPriceRequest.setParams(prescription.getPrescId(), 27, medicineForm);
			selfPickupPriceRequest.setCallback(new HttpTask.ResultCallback<Prescription>() {
				@Override
				public void onFail(String sysTime, String message, int code) {
					showMessage(message);
				}

				@Override
				public void onSuccess(String sysTime, String message, Prescription result) {
					if (result != null) {
						// The checkbox follows the requested state only when a non-null result
						// arrives.
						medicineFormCheckBox.setChecked(check);
						prescription.setPrice(result);
						refreshPriceView();
					}
				}
			});
			selfPickupPriceRequest.start(true);
		} else {
			ExpressPriceRequest expressPriceRequest = new ExpressPriceRequest(this);
			expressPriceRequest.setParams(prescription.getPrescId(), 27, prescription.getAddress().getAddressId(), medicineForm);
			expressPriceRequest.setCallback(new HttpTask.ResultCallback<Prescription>() {
				@Override
				public void onFail(String sysTime, String message, int code) {
					showMessage(message);

					// An express price failure blanks the fees and total, plus the type-1 form,
					// count and count-price fields, so stale amounts are not shown. A self-pickup
					// failure leaves the prices as they were.
					prescription.setExpressPrice("");
					prescription.setPackagePrice("");
					if (prescription.getPrescType() == 1) {
						prescription.setMedicineFormPrice("");
						prescription.setPrescNumPrice("");
						prescription.setPrescNum(0);
					}
					prescription.setTotlePrice("");
					refreshPriceView();
				}

				@Override
				public void onSuccess(String sysTime, String message, Prescription result) {
					if (result != null) {
						medicineFormCheckBox.setChecked(check);
						prescription.setPrice(result);
						refreshPriceView();
					}
				}
			});
			expressPriceRequest.start(true);
		}
	}

	/**
	 * Installs a fresh Address, shows the express label with the express rows visible, and blanks
	 * every price field that refreshPriceView draws.
	 */
	private void resetDelivery() {
		prescription.setAddress(new Address());
		deliveryMethodText.setText(R.string.label_delivery_with_kd);
		expressLayout.setVisibility(View.VISIBLE);
		expressPriceLayout.setVisibility(View.VISIBLE);

		refreshAddressView();

		prescription.setExpressPrice("");
		prescription.setPackagePrice("");
		if (prescription.getPrescType() == 1) {
			prescription.setMedicineFormPrice("");
			prescription.setPrescNumPrice("");
			prescription.setPrescNum(0);
		}
		prescription.setTotlePrice("");
		refreshPriceView();
	}

	private void refreshAddressView() {
		Address address = prescription.getAddress();
		// A null or empty addressId shows the empty-address prompt in place of the name, phone and
		// address rows.
		if (TextUtils.isEmpty(address.getAddressId())) {
			addressInfoView.setVisibility(View.GONE);
			emptyAddressView.setVisibility(View.VISIBLE);
		} else {
			emptyAddressView.setVisibility(View.GONE);
			addressInfoView.setVisibility(View.VISIBLE);
			userNameText.setText(address.getUserName());
			phoneNoText.setText(address.getPhoneNo());
			addressText.setText(address.getAddress());
		}
	}

	/**
	 * The type-1 rows are redrawn only for type 1. The form-open row follows isOpenForm == 1, and
	 * the form price shows only while the box is checked. A count of 0 renders as an empty string
	 * in the quantity label.
	 */
	private void refreshPriceView() {
		if (prescription.getPrescType() == 1) {
			medicineFormOpenLayout.setVisibility(prescription.getIsOpenForm() == 1 ? View.VISIBLE : View.GONE);
			medicineFormPriceText.setVisibility(this.medicineFormCheckBox.isChecked() ? View.VISIBLE : View.GONE);
			medicineFormPriceText.setText(getString(R.string.label_price_text, prescription.getMedicineFormPrice()));
			prescNumPriceText.setText(getString(R.string.label_price_text, prescription.getPrescNumPrice()));
			prescNumText.setText(getString(R.string.label_medicine_num, prescription.getPrescNum() == 0 ? "" : String.valueOf(prescription.getPrescNum())));
		}
		totalPriceText.setText(getString(R.string.label_price_text, prescription.getTotlePrice()));

		packagePriceText.setText(getString(R.string.label_price_text, prescription.getPackagePrice()));
		expressPriceText.setText(getString(R.string.label_price_text, prescription.getExpressPrice()));
	}
}
