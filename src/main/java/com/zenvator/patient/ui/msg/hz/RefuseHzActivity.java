/*
 * Edit screen for entering a refusal reason for the message passed in as the "msgBean" extra. On
 * submit it sends the reply and returns the updated message to the caller.
 */
package com.zenvator.patient.ui.msg.hz;

import android.content.Intent;
import android.text.TextUtils;

import http.HttpTask;
import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MsgBean;

import patient.service.ConsultationReply;

public class RefuseHzActivity extends CustomEditTextActivity {

    @Override
    public void initEditView(String title, int contentId, String hint, String content, int total) {
        // The caller's arguments are ignored except content; the title, label, hint and the limit
        // of 150 are fixed here.
        super.initEditView(getString(R.string.hz_to_refuse), R.string.refuse_reason, getString(R.string.refuse_type_idea), content,
                150);
    }

    @Override
    protected void onSubmit(String content) {
        // Empty input only shows a tip and keeps the screen open.
        if (TextUtils.isEmpty(content)) {
            showToastRes(R.string.refuse_reason_tip);
        } else {
            MsgBean msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
            ConsultationReply cReply = new ConsultationReply(this);
            cReply.addParams(msgBean, true, content);
            cReply.setCallback(new HttpTask.ResultCallback<MsgBean>() {
                @Override
                public void onFailure(String sysTime, String message, int code) {
                    showToast(message);
                }

                @Override
                public void onSuccess(String sysTime, String message, MsgBean msgBean) {
                    showToast(message);
                    // 更新消息
                    Intent intent = new Intent();
                    // This key must match the "msgBean" read in HzMsgActivity.onActivityResult.
                    intent.putExtra("msgBean", msgBean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            cReply.execute(true);
        }
    }
}
