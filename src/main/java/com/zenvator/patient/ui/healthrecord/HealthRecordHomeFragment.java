/*
 * Runs the health-record home tab. One home request fills the patient header, an abnormal-record
 * list and a medical-advice list, and the parsed UserBean is kept for the click handlers. Data
 * reloads on pull-to-refresh without a progress dialog, on any ACTION_HEALTH_RECORD_UPDATE
 * broadcast, and when a child started with request code 1 returns RESULT_OK. Uploading is a
 * two-step chain: the chooser started with code 0 returns a recorder type, then the edit screen
 * opens with code 1.
 */
package com.zenvator.patient.ui.healthrecord;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import http.HttpTask;

import advicerequest.UpdateAdviceReadTask;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zenvator.base.BaseFragment;
import com.zenvator.patient.R;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.PayActions;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.LabelTextView;

import adapter.PrescriptionAdapter;
import adapter.HealthRecordAdapter;

import java.util.ArrayList;
import java.util.Map;

import model.PhysicalCheckRecord;
import model.UserBean;

import recordrequest.GetHealthRecordHomeTask;

public class HealthRecordHomeFragment extends BaseFragment implements View.OnClickListener {
	
	private SmartRefreshLayout refreshLayout;
	private ImageView ivAvatar; // 头像
	private TextView tvName; // 姓名
	private TextView tvSex; // 性别
	private TextView tvAge; // 年龄
	private Button btnPatientInfo; // 基本信息
	
	private LinearLayout llUpload; // 记录上传
	private LinearLayout llAddPhysical; // 添加检查
	private LinearLayout llReportRead; // 报告解读
	
	private LabelTextView ltvRecord; // 检查记录
	private ListView lvRecord;
	private HealthRecordAdapter recordAdapter;
	private LabelTextView ltvAdvice; // 医嘱
	private ListView lvAdvice;
	private PrescriptionAdapter adviceAdapter;
	
	/**
	 * Null until the first home load succeeds. The advice click handler checks for null, and the
	 * patient-info button passes it as is.
	 */
	private UserBean userBean; // 病患信息
	
	/**
	 * Unlike the detail screen, this receiver reloads on every broadcast of the action regardless
	 * of extras, showing progress.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadHomeData(true);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_health_record_home;
	}

	@Override
	protected void findViews() {
		setTitleText(R.string.str_health_record);
		
		this.refreshLayout = findView( R.id.refreshLayout);
	
		this.ivAvatar = findView( R.id.health_record_iv_avatar);
		this.tvName = findView( R.id.health_record_tv_name);
		this.tvAge = findView( R.id.health_record_tv_age);
		this.tvSex = findView( R.id.health_record_tv_sex);
		this.btnPatientInfo = findView( R.id.health_record_btn_patient);
		
		this.llUpload = findView( R.id.health_record_upload);
		this.llAddPhysical = findView( R.id.health_record_ll_add_physical);
		this.llReportRead = findView( R.id.health_record_ll_report_read);
		
		// Both sections reuse the same child ids, so each lookup is done inside its section view v
		// rather than across the whole fragment.
		View v = findView( R.id.health_record_exception);
		this.ltvRecord = v.findViewById( R.id.item_view_iv_icon);
		this.ltvRecord.showArrow();
		this.ltvRecord.setLabel( R.string.exception_record);
		this.lvRecord = v.findViewById( R.id.base_lv_items);
		this.lvRecord.setEmptyView( v.findViewById( R.id.base_tv_empty));
		
		TextView tv = v.findViewById( R.id.base_lv_empty_default_text);
		tv.setText( R.string.health_record_abnormal_empty_hint);
		
		v = findView( R.id.health_record_advice);
		this.ltvAdvice = v.findViewById( R.id.item_view_iv_icon);
		this.ltvAdvice.showArrow();
		this.ltvAdvice.setLabel( R.string.medical_advice);
		this.lvAdvice = v.findViewById( R.id.base_lv_items);
		this.lvAdvice.setEmptyView( v.findViewById( R.id.base_tv_empty));
		
		tv = v.findViewById( R.id.base_lv_empty_default_text);
		tv.setText( R.string.exception_empty_hint);
	}

	@Override
	protected void setupViews() {
		this.recordAdapter = new HealthRecordAdapter(getContext(), false);
		this.lvRecord.setAdapter(recordAdapter);
		this.adviceAdapter = new PrescriptionAdapter(getContext());
		this.lvAdvice.setAdapter(adviceAdapter);
		
		// Shows the cached user name at once. A successful load overwrites it with the server's
		// patient name.
		this.tvName.setText(getConfig().getString("userName"));
		
		IntentFilter filter = new IntentFilter();
		filter.addAction( PayActions.ACTION_HEALTH_RECORD_UPDATE);
		// Registered on the host context. The matching unregister is in onDestroy.
		getContext().registerReceiver( receiver, filter);
		
		loadHomeData(true);
	}

	@Override
	protected void initListeners() {
		this.refreshLayout.setOnRefreshListener( new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				loadHomeData( false);
			}
		});
		
		this.ivAvatar.setOnClickListener(this);
		this.btnPatientInfo.setOnClickListener(this);
		this.llUpload.setOnClickListener(this);
		this.llAddPhysical.setOnClickListener(this);
		this.llReportRead.setOnClickListener(this);
		
		// 检查记录
		this.ltvRecord.setOnClickListener(this);
		this.lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Started with startActivity, so the detail's RESULT_OK is not seen here. Updates
				// after an edit or delete arrive through the broadcast instead.
				PhysicalCheckRecord record = (PhysicalCheckRecord) parent.getItemAtPosition(position);
				Intent it = new Intent(getContext(), HealthRecordDetailActivity.class);
				it.putExtra( "id", record.getId());
				startActivity(it);
			}
		});
		
		// 检查医嘱
		this.ltvAdvice.setOnClickListener(this);
		this.lvAdvice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(getContext(), ConsultAdviceDetailActivity.class);
				it.putExtra( "consultAdviceBean", adviceAdapter.getItem(position));
				startActivity(it);
			}
		});
	}

	/**
	 * showProgress is passed straight to execute. Callers pass true for first load, broadcasts and
	 * returns, and false for pulls.
	 */
	private void loadHomeData(boolean showProgress) {
		HttpTask<Map<String, Object>> request = new GetHealthRecordHomeTask( getContext());
		request.setCallback( new HttpTask.ResultCallback<Map<String, Object>>() {
			@Override
			public void onFail(String sysTime, String errorMsg, int code) {
				showToast(errorMsg);
				refreshLayout.finishRefresh( false);
			}
			
			@Override
			public void onSuccess(String sysTime, String msg, Map<String, Object> data) {
				userBean = (UserBean) data.get("userBean");
				tvName.setText(userBean.getPatientName());
				
				// An empty age leaves the age text from the previous load in place.
				if (!TextUtils.isEmpty(userBean.getAge())) {
					tvAge.setText( getString( R.string.age_yes, userBean.getAge()));
				}
				tvSex.setText(StringUtils.getSexText(getContext(), userBean.getSex()));
				
				String avatar = userBean.getAvatar();
				// The avatar URL is saved to config under "userAvatar" on every successful load.
				getConfig().putString("userAvatar",avatar);
				ImageLoader.displayImage( ivAvatar, avatar, R.drawable.icon_patient_default);
				
				// Both lists are cleared before refilling, so a missing list in the response
				// leaves that section showing its empty view.
				recordAdapter.clear();
				adviceAdapter.clear();
				
				// 检查记录
				ArrayList recordList = (ArrayList) data.get("recordList");
				if (recordList != null) {
					recordAdapter.addAll( recordList);
				}
				
				// 医嘱信息
				ArrayList adviceList = (ArrayList) data.get("adviceList");
				if (adviceList != null) {
					adviceAdapter.addAll( adviceList);
					
					// The red point shows unless the read flag is "1". It is updated only when the
					// response contains an advice list.
					ltvAdvice.setRedPointShow("1".equals(userBean.getUpdateReadFlag()) ? View.GONE : View.VISIBLE);
				}

				refreshLayout.finishRefresh();
			}
		});
		request.execute( showProgress);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if ( requestCode == 0) {
				// Code 0 comes from the upload chooser, and its result must carry a recorder type
				// (0 if absent). The edit screen is then opened with code 1, whose OK reloads this
				// tab.
				int type = data.getIntExtra( "recorderType", 0);
				Intent it = new Intent( getContext(), EditHealthRecordActivity.class);
				it.putExtra( "recorderType", type);
				startActivityForResult( it, 1);
			} else if ( requestCode == 1) {
				loadHomeData( true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.llUpload) { // 上传记录与检查
			startActivityForResult( new Intent( v.getContext(), UploadAllRecordActivity.class),0);
		} else if (v == this.llAddPhysical) { // 添加体检异常
			Intent it = new Intent(getContext(), AddPhysicalCheckActivity.class);
			it.putExtra( "recorderType", 4);
			// Started without a request code, so the add-check screen's result does not trigger a
			// reload here.
			startActivity(it);
		} else if (v == this.llReportRead) { // 报告解读
			startActivityForResult( new Intent( getContext(), ReportReadAllActivity.class), 1);
		} else if (v == this.btnPatientInfo) {
			Intent it = new Intent(getContext(), PatientBaseInfoActivity.class);
			it.putExtra( "userBean", this.userBean);
			startActivityForResult( it, 1);
		} else if (v == this.ltvRecord) { // 检查记录
			Intent it = new Intent( getContext(), HealthRecordTabsActivity.class);
			startActivityForResult( it, 1);
		} else if (v == this.ltvAdvice) { // 医嘱
			// 首页数据未加载时不更新已读状态
			if (userBean != null && !"1".equals(userBean.getUpdateReadFlag())) {
				// The point is hidden and the flag set locally before the server call, which runs
				// without progress and whose result is not handled. The advice list opens either
				// way.
				this.ltvAdvice.setRedPointShow(View.GONE);
				this.userBean.setUpdateReadFlag("1");
				
				UpdateAdviceReadTask request = new UpdateAdviceReadTask(getContext());
				request.execute( false);
			}
			
			startActivityForResult( new Intent( getContext(), ConsultAdviceListActivity.class), 1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setupViews, using the same host context.
		getContext().unregisterReceiver( receiver);
	}
}
