/*
 * Lets the user choose a reservation organization and enter a room, then returns both to the
 * caller. initData fills the label and room field from intent extras and keeps serviceId, orgId
 * and buyPkgId only to forward them to ReserveOrgListActivity when the label is tapped. That
 * activity's result replaces reserveOrg and the label text. Confirm returns the current reserveOrg
 * and, when typed, the room.
 */
package com.zenvator.patient.ui.org.reserve;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.LabelTextView;

import model.ReserveOrgInfo;

public class ReserveOrgActivity extends BaseActivity {

    private TextView confirmView;
    private LabelTextView orgLabel;
    private EditText roomInput;

    private ReserveOrgInfo reserveOrg;
    private int serviceId;
    private String orgId;
    private String buyPkgId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reserve_org;
    }

    @Override
    protected void initViews() {
        confirmView = findViewById(R.id.confirm);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText(R.string.confirm);
        orgLabel = findViewById(R.id.org_layout);
        orgLabel.showArrow();
        roomInput = findViewById(R.id.room);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        setTitleText(intent.getStringExtra("title"), true);
        reserveOrg = (ReserveOrgInfo) intent.getSerializableExtra("reserveOrgBean");
        // With no bean passed, an empty ReserveOrgInfo is used so that confirm and the picker
        // always receive an object, and the label keeps its layout text.
        if (reserveOrg != null) {
            orgLabel.setText(reserveOrg.getHospitalName());
        } else {
            reserveOrg = new ReserveOrgInfo();
        }
        String room = intent.getStringExtra("room");
        serviceId = intent.getIntExtra("serviceId", 0);
        orgId = intent.getStringExtra("orgId");
        buyPkgId = intent.getStringExtra("buyPkgId");

        roomInput.setText(room);
    }

    @Override
    protected void bindListeners() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("reserveOrgBean", reserveOrg);
                String room = roomInput.getText().toString();
                // The room extra is added only when non-empty, so for blank input the caller finds
                // no "room" extra rather than an empty string.
                if (!TextUtils.isEmpty(room)) {
                    intent.putExtra("room", room);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        orgLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ReserveOrgListActivity.class);
                intent.putExtra("title", getString(R.string.select_test_org));
                intent.putExtra("serviceId", serviceId);
                intent.putExtra("orgId", orgId);
                intent.putExtra("buyPkgId", buyPkgId);
                // The current selection is forwarded so the picker can show its check mark on the
                // matching row.
                intent.putExtra("reserveOrgBean", reserveOrg);
                startActivityForResult(intent, 0);
            }
        });
        roomInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                roomInput.setCursorVisible(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the picker launched from the label. Its returned bean replaces
        // reserveOrg, and the new hospital name is shown.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            reserveOrg = (ReserveOrgInfo)data.getSerializableExtra("reserveOrgBean");
            orgLabel.setText(reserveOrg.getHospitalName());
        }
    }
}
