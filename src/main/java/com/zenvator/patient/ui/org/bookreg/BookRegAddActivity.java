/*
 * Shows the confirmation of a booking using only string extras from the launching intent, with no
 * request of its own. initViews binds the five text views and initData fills them, so initData
 * must run after initViews. initData also sets RESULT_OK at once, so the caller gets the same
 * answer whether the user taps confirm or goes back; the confirm button only finishes.
 */
package com.zenvator.patient.ui.org.bookreg;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;

/**
 * 挂号成功: confirms the slot just booked for the patient (doctor, clinic, day and time, place,
 * fee). The booking is made, so the screen answers RESULT_OK however it is left, which closes the
 * booking screens behind it.
 */
public class BookRegAddActivity extends BaseActivity {
    private TextView doctorView, clinicView, timeView, placeView, priceView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_reg_add;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_book_reg_add, true);
        doctorView = findViewById(R.id.tv_doctor);
        clinicView = findViewById(R.id.tv_clinic);
        timeView = findViewById(R.id.tv_time);
        placeView = findViewById(R.id.tv_place);
        priceView = findViewById(R.id.tv_price);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        doctorView.setText(intent.getStringExtra("doctorName"));
        clinicView.setText(intent.getStringExtra("orgName") + " " + intent.getStringExtra("clinicName"));
        // The treat date goes through DateUtils.formatDate, and the time-limit extra is appended
        // after a space as it arrives.
        timeView.setText(DateUtils.formatDate(intent.getStringExtra("treatDate")) + " " + intent.getStringExtra("timeLimit"));
        String place = intent.getStringExtra("bookPlace");
        // An empty or missing bookPlace shows the bookreg_online string instead of a place.
        placeView.setText(TextUtils.isEmpty(place) ? getString(R.string.bookreg_online) : place);
        // The price extra is put into the bookreg_price format string.
        priceView.setText(getString(R.string.bookreg_price, intent.getStringExtra("price")));
        // The result is set while the screen is being filled rather than in the button handler, so
        // the back key also returns RESULT_OK.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
