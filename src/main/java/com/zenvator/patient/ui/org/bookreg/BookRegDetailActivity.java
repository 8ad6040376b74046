/*
 * Shows one booking passed in the "model" extra and lets the user cancel it on the server.
 * initData casts the extra and fills in the doctor, the formatted treat time and the place. The
 * cancel button sends BookRegCancelRequest with the booking's id. Only a successful reply sets
 * RESULT_OK and closes the screen; a failure shows the server message and leaves the screen open,
 * so the user can try again.
 */
package com.zenvator.patient.ui.org.bookreg;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;

import bookregapi.BookRegCancelRequest;
import http.HttpTask;
import model.ScheduleDetail;

/**
 * 挂号详情: one clinic booking of the history (extra "model", a ScheduleDetail whose timeLimit is
 * the half-day "1".."3"). Cancelling it answers RESULT_OK, which the history shows as cancelled.
 */
public class BookRegDetailActivity extends BaseActivity {
    /**
     * Set in initData and read later by the cancel handler for its id, so initData must run before
     * a tap.
     */
    private ScheduleDetail booking;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_reg_detail;
    }

    @Override
    protected void initData() {
        setTitle(R.string.title_book_reg_detail, true);
        // The three views are filled from this object; apptType 3 shows the bookreg_online string
        // in place of the booking's place.
        booking = (ScheduleDetail) getIntent().getSerializableExtra("model");
        ((TextView) findViewById(R.id.tv_doctor)).setText(booking.getDoctorName());
        ((TextView) findViewById(R.id.tv_time)).setText(DateUtils.formatTreatTime(this, booking.getTreatDate(), booking.getTimeLimit()));
        ((TextView) findViewById(R.id.tv_place)).setText(booking.getApptType() == 3 ? getString(R.string.bookreg_online) : booking.getPlace());
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookRegCancelRequest request = new BookRegCancelRequest(v.getContext());
                // Only the booking's id is sent to the server.
                request.setParams(booking.getId());
                request.setCallback(new HttpTask.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(String sysTime, String msg, Void result) {
                        showMessage(msg);
                        // The result is set before finish so that it is delivered to the history
                        // screen.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String sysTime, String msg, int type) {
                        // On failure there is no result and no finish; the booking stays shown as
                        // it was.
                        showMessage(msg);
                    }
                });
                request.execute(true);
            }
        });
    }
}
