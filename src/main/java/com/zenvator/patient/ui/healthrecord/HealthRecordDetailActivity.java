/*
 * Shows one health record fetched by the "id" extra, lets the user edit or delete it from the
 * title menu, open its read-report list, or request a report-reading service that leads to an
 * order screen. loadRecordDetail fills the views and stores the record in recordBean, which the
 * edit and delete handlers read. An ACTION_HEALTH_RECORD_UPDATE broadcast carrying the same id
 * triggers a fresh load. Every child screen is started with request code 0, and any RESULT_OK from
 * one makes this screen pass that result to its caller and close.
 */
package com.zenvator.patient.ui.healthrecord;

import dialog.ActionSheetDialog;
import dialog.DialogHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.order.OrderServiceDetailActivity;
import com.zenvator.patient.ui.org.readreport.ReportReadListActivity;
import com.zenvator.photopicker.PhotoGridActivity;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.PayActions;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.ItemClickListener;
import com.zenvator.widget.JustifyTextView;

import java.util.Map;

import model.DoctorBean;
import model.OrderServiceBean;
import model.PhysicalCheckRecord;

import photo.PictureGridAdapter;

import orderrequest.GetReportReadServiceTask;

import patient.healthrecord.DeleteRecordFile;
import recordrequest.GetHealthRecordDetailTask;

public class HealthRecordDetailActivity extends BaseActivity implements View.OnClickListener {

	// 标题
	private ImageView ivTitleRight;
	private JustifyTextView tvTimeLabel;
	private TextView tvCheckTime;

	private JustifyTextView tvHospitalLabel;
	private TextView tvHospital;

	private JustifyTextView tvRoomLabel;
	private TextView tvRoom;

	private JustifyTextView tvDescriptionLabel;
	private View descriptionLayout;

	private TextView tvDescription; // 检查描述

	private LinearLayout llReport; // 检验报告
	private LinearLayout llReadItem;
	private TextView tvReadCount; // 已读数量
	private TextView tvRecordName;

	private GridView gridView;
	private PictureGridAdapter pictureAdapter;

	// 底部
	private Button btnBottom;

	/**
	 * Set once from the intent in initData. It is the key for the detail request, the delete
	 * request, the service request and the broadcast filter.
	 */
	private String healthRecordId; // 要操作的对象信息编号
	private DoctorBean doctorBean;  // 需要请求服务的工作人员
	private String orgId;
	private String orgName;
	/**
	 * Defaults to false when the extra is absent. It controls both the bottom button's visibility
	 * and whether a click on it does anything.
	 */
	private boolean isSelect; // 是否显示底部申请按钮
	private boolean isEdit;
	/**
	 * Null until the first detail request succeeds. It is replaced on every later reload.
	 */
	private PhysicalCheckRecord recordBean; // 当前健康记录

	/**
	 * Matching on the id means only updates to the record shown here cause a reload. A broadcast
	 * with no "healthRecordId" extra, like the one this screen sends after a delete, is ignored
	 * here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("healthRecordId");
			if (!TextUtils.isEmpty(id) && id.equals(healthRecordId)) {
				loadRecordDetail();
			}
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_health_record_detail;
	}
	
	@Override
	protected void initViews() {
		this.ivTitleRight = findViewById(R.id.title_iv_right);
		this.ivTitleRight.setImageResource(R.drawable.icon_title_right);
		
		this.tvTimeLabel = findViewById(R.id.health_record_tv_title0);
		this.tvCheckTime = findViewById(R.id.health_record_tv_checkTime);

		this.tvHospitalLabel = findViewById(R.id.health_record_tv_title1);
		this.tvHospital = findViewById(R.id.health_record_tv_hospital);

		this.tvRoomLabel = findViewById(R.id.health_record_tv_title2);
		this.tvRoom = findViewById(R.id.health_record_tv_room);

		this.tvDescriptionLabel = findViewById(R.id.health_record_tv_title3);

		this.descriptionLayout = findViewById(R.id.health_record_lv_description);
		
		this.tvDescription = findViewById(R.id.health_record_tv_description);
		
		this.llReport = findViewById(R.id.health_record_ll_report);
		this.llReadItem = findViewById(R.id.health_record_read_item);
		this.tvReadCount = findViewById(R.id.health_record_tv_readCount);
		this.tvRecordName = findViewById(R.id.health_record_tv_recordName);

		this.gridView = findViewById(R.id.myGridView);
		
		this.btnBottom = findViewById(R.id.bottom_btn);
	}

	@Override
	protected void initData() {
		// Registered here and unregistered in onDestroy. The two calls must stay paired, or the
		// receiver leaks or the unregister throws.
		IntentFilter filter = new IntentFilter();
		filter.addAction( PayActions.ACTION_HEALTH_RECORD_UPDATE);
		registerReceiver( receiver, filter);
		
		// Only taps on the item image view react. They open the photo viewer with type 3 and the
		// adapter's whole picture list, not just the tapped picture.
		this.pictureAdapter = new PictureGridAdapter(this, 2, new ItemClickListener() {
			@Override
			public void onItemClick( View view, int position) {
				if (view.getId() == R.id.item_iv_img) {
					Intent it = new Intent( view.getContext(), PhotoGridActivity.class);
					it.putExtra( "type", 3);
					it.putExtra( "pictureList", pictureAdapter.getPictureList());
					startActivity( it);
				}
			}
		});
		this.gridView.setAdapter(this.pictureAdapter);
		
		Intent intent = getIntent();
		setTitleText(intent.getStringExtra("title"),true);
		// Read before loadRecordDetail runs, because the request and the receiver's filter both
		// depend on it.
		this.healthRecordId = intent.getStringExtra("id");
		this.orgId = intent.getStringExtra( "orgId");
		this.orgName = intent.getStringExtra( "orgName");
		this.doctorBean = (DoctorBean) intent.getSerializableExtra( "select_doctor_key");
		// The title menu is shown unless the caller passes false. The bottom button is shown only
		// if the caller passes isSelect true.
		this.isEdit = intent.getBooleanExtra("isEdit", true);
		this.isSelect = intent.getBooleanExtra( "isSelect", false);
		
		loadRecordDetail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so an OK from the edit screen, the read list or the
		// order screen all end up here. The child's data intent is forwarded unchanged.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void initListeners() {
		this.ivTitleRight.setOnClickListener(this);
		this.llReadItem.setOnClickListener(this);
		this.btnBottom.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == this.llReadItem) {
			Intent it = new Intent(this, ReportReadListActivity.class);
			it.putExtra("id", this.healthRecordId);
			it.putExtra("orgId", this.orgId);
			it.putExtra("orgName", this.orgName);
			// Started with request code 0, so an OK result from the list closes this screen
			// through onActivityResult.
			startActivityForResult(it, 0);
		} else if (v == this.ivTitleRight) {
			ActionSheetDialog dialog = new ActionSheetDialog(this);
			dialog.addItem(0, R.string.str_edit);
			dialog.addItem(1, R.string.str_delete);
			dialog.setOnItemClickListener( new ActionSheetDialog.OnItemClickListener() {
				@Override
				public void onItemClick(int position, String text) {
					if (position == 0) { // 编辑
						// Editing does nothing until a detail load has succeeded.
						if ( recordBean != null) {
							// When the local database counts any entry under this record id,
							// editing is refused with a toast and the edit screen is not opened.
							if ( getDbManager().queryCount( "healthRecordId", healthRecordId) > 0) {
								showToastRes( R.string.str_checking_record_cannot_edit);
								return;
							}
							
							Intent it = new Intent( HealthRecordDetailActivity.this, EditHealthRecordActivity.class);
							it.putExtra( "healthRecordBean", recordBean);
							startActivityForResult( it, 0);
						}
					} else if (position == 1) { // 删除
						// 检查记录还是记录文件
						String message = getString( (4 == recordBean.getRecorderType())?R.string.confirm_delete_check_record:R.string.confirm_delete_record);
						DialogHelper.showDialog( HealthRecordDetailActivity.this, getString(R.string.notice), message, getString(R.string.confirm), getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Only the confirm button sends the delete. Cancel or
										// dismiss leaves everything unchanged.
										if (which == DialogInterface.BUTTON_POSITIVE) {
											DeleteRecordFile request = new DeleteRecordFile(HealthRecordDetailActivity.this);
											request.addParams( healthRecordId);
											request.setCallback( new HttpTask.ResultCallback<Void>() {
												@Override
												public void onFail(String sysTime, String errorMsg, int code) {
													showToast(errorMsg);
												}
												
												@Override
												public void onSuccess(String sysTime, String msg, Void data) {
													// The broadcast carries no id, so this screen's own
													// receiver ignores it. Other listeners of the
													// action, such as the home fragment, do reload.
													sendBroadcast( new Intent( PayActions.ACTION_HEALTH_RECORD_UPDATE));
													showToast( msg);
													// RESULT_OK without data tells the caller the record
													// is gone, and this screen finishes.
													setResult( RESULT_OK);
													finish();
												}
											});
											request.execute( true);
										}
									}
								});
						
					}
				}
			});
			dialog.show();
		} else if (v == btnBottom) {
			if ( isSelect) {
				GetReportReadServiceTask request = new GetReportReadServiceTask( this);
				// Both the doctor from the "select_doctor_key" extra and orgId from the intent are
				// sent with the record id.
				request.setDoctorAndOrg( doctorBean.getDoctorId(), orgId);
				request.setRecordId( healthRecordId);
				request.setCallback( new HttpTask.ResultCallback<Map<String, Object>>() {
					@Override
					public void onFail( String sysTime, String errorMsg, int code) {
						showToast( errorMsg);
					}
					
					@Override
					public void onSuccess( String sysTime, String msg, Map<String, Object> data) {
						Intent it = new Intent(HealthRecordDetailActivity.this, OrderServiceDetailActivity.class);
						it.putExtra("serviceObjId", doctorBean.getDoctorId());
						it.putExtra( "bizType", 20);
						// The service name and OrderServiceBean come from the response map under
						// those keys. They are passed on with the doctor, org and record ids and
						// bizType 20.
						it.putExtra( "serviceName", data.get( "serviceName").toString());
						it.putExtra( "orderServiceBean", (OrderServiceBean) data.get( "orderServiceBean"));
						it.putExtra( "sourceId", orgId);
						it.putExtra( "infoId", healthRecordId);
						// Request code 0, so completing the order (RESULT_OK) also closes this
						// screen.
						startActivityForResult( it, 0);
					}
				});
				request.execute(true);
			}
		}
	}

	/**
	 * Runs at start and on each matching update broadcast. Any failure shows the message and
	 * closes the screen. Code 2010 also returns RESULT_OK with isDelete=true.
	 */
	private void loadRecordDetail() {
		GetHealthRecordDetailTask request = new GetHealthRecordDetailTask(this);
		request.setRecordId(this.healthRecordId);
		request.setCallback(new HttpTask.ResultCallback<PhysicalCheckRecord>() {
			@Override
			public void onFail(String sysTime, String errorMsg, int code) {
				showToast(errorMsg);
				if ( code == 2010) {
					Intent intent = new Intent();
					intent.putExtra( "isDelete", true);
					setResult( RESULT_OK, intent);
				}
				finish();
			}

			@Override
			public void onSuccess(String sysTime, String msg, PhysicalCheckRecord data) {
				// Kept in a field because the title-menu handlers read it later.
				recordBean = data;

				// Only type 4 relabels the time, hospital, room and description labels. Other
				// types keep the labels from the layout, and only the bottom button text differs.
				if ( 4 == recordBean.getRecorderType()) { // 体检异常
					tvTimeLabel.setText(R.string.check_time);
					tvHospitalLabel.setText(R.string.check_center);
					tvRoomLabel.setText(R.string.check_item);
					tvDescriptionLabel.setText(R.string.check_description);

					btnBottom.setText( R.string.apply_for_copy);
				} else {
					btnBottom.setText( R.string.report_reading_apply);
				}

				// Visibility is set only after a load succeeds, so until then the menu icon and
				// the button keep their layout defaults.
				ivTitleRight.setVisibility(isEdit ? View.VISIBLE : View.GONE);
				btnBottom.setVisibility(isSelect ? View.VISIBLE : View.GONE);

				// Replaces the title taken from the intent extra with the record's file name.
				setTitleText(recordBean.getFileName(), true);

				tvCheckTime.setText(DateUtils.formatDate(recordBean.getCheckTime()));
				
				tvHospital.setText(recordBean.getHospitalName());
				tvRoom.setText(recordBean.getRoomName());
				
				String desc = recordBean.getDescripiton();
				// A null or empty description shows the "none" string, so the description row is
				// never blank.
				tvDescription.setText( TextUtils.isEmpty(desc) ? getString(R.string.none) : desc);
				
				descriptionLayout.setVisibility(View.VISIBLE);
				tvDescription.setVisibility(View.VISIBLE);
				
				String count = data.getReportCount();
				// A null or non-numeric count parses to 0. For example, "3" shows the report
				// section with text "3", while "0" or null hides it.
				if (StringUtils.toInt(count, 0) > 0) {
					tvReadCount.setText(count);
					llReport.setVisibility(View.VISIBLE);
				} else {
					llReport.setVisibility(View.GONE);
				}
				
				tvRecordName.setText(recordBean.getHealthRecordName());
				
				pictureAdapter.setData(recordBean.getPicList());
				// Hidden when the record has no pictures, so no empty grid takes up space.
				gridView.setVisibility(pictureAdapter.isEmpty() ? View.GONE : View.VISIBLE);
			}
		});
		request.execute(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData.
		unregisterReceiver(this.receiver);
	}
}
