/*
 * Fetches the booking notice text for the org id passed in the intent and shows it in a scroll
 * view. The callbacks use the two views found in initViews, and on failure only the error is
 * shown.
 */
package com.zenvator.patient.ui.msg.bookmz;

import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

import bookingapi.BookMzNoticeRequest;
import http.HttpTask.ResultCallback;

/**
 * 预约门诊注意事项界面
 */
public class BookMzNoticeActivity extends BaseActivity {

    private ScrollView scrollView;
    private TextView noticeText;

    private String orgId;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        
        BookMzNoticeRequest httpTask = new BookMzNoticeRequest(this);
        httpTask.setParams(orgId);
        httpTask.setCallback(new ResultCallback<String>() {

            @Override
            public void onSuccess(String sysTime, String resultMsg, String notice) {
                // The background is set only once a notice arrives, so a failed load keeps the
                // layout's own background.
                scrollView.setBackgroundResource(R.color.activity_background);
                noticeText.setText(notice);
            }

            @Override
            public void onFailure(String sysTime, String errorMsg, int errorCode) {
                showError(errorMsg);
            }
        });
        httpTask.setShowLoading(true);
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.booking_notice, true);
        scrollView = findViewById(R.id.book_mz_notice_root);
        // In this layout the notice text view has the id listitem_message_desc.
        noticeText = findViewById(R.id.listitem_message_desc);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_mz_notice;
    }

}
