/*
 * Lets the user send feedback made of a type, an optional problem and some text. The problem
 * choices are fetched once at start into problemList and offered in an action sheet. The problem
 * row is shown only after type 0 is chosen, and submitting type 0 requires a problem.
 * FeedbackRequest sends the type, the trimmed text, the chosen problem's id (or "" when none is
 * chosen) and "1".
 */
package com.zenvator.patient.ui.center;

import dialog.ActionSheetDialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.LabelTextView;

import http.HttpTask;

import api.FeedbackRequest;

import java.util.ArrayList;
import java.util.List;

import model.DoctorBean;

import service.FeedbackProblemRequest;

/**
 * 问题反馈页面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private LabelTextView typeLabel, problemLabel;
    private View problemLayout;
    private EditText contentEdit;
    private Button submitButton;
    /**
     * -1 means no problem has been picked yet; the type starts at 2, the value of the first entry
     * in the type sheet.
     */
    private int selectedProblemIndex = -1, selectedType = 2;
    /**
     * Filled by the request in initData; if that request fails the list stays empty and the
     * problem sheet has no entries.
     */
    private List<DoctorBean> problemList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_submit;
    }

    @Override
    protected void initData() {
        FeedbackProblemRequest request = new FeedbackProblemRequest(this);
        request.setCallback(new HttpTask.ResultCallback<List<DoctorBean>>() {

            @Override
            public void onSuccess(String sysTime, String msg, List<DoctorBean> data) {
                // The fetched entries are appended, so problem sheet positions match the indexes
                // in problemList.
                problemList.addAll(data);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showToast(msg);
            }
        });
        request.execute(true);
    }

    @Override
    protected void setListeners() {
        submitButton.setOnClickListener(this);
        typeLabel.setOnClickListener(this);
        problemLabel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            String content = contentEdit.getText().toString().trim();
            // Order of checks: a type-0 submission without a problem is refused first, then empty
            // or whitespace-only text.
            if (selectedType == 0 && selectedProblemIndex == -1) {
                showToast(R.string.error_select_feedback_problem);
            } else if (TextUtils.isEmpty(content)) {
                showToast(R.string.error_input_feedback_content);
            } else {
                FeedbackRequest request = new FeedbackRequest(this);
                // The problem index is turned back into the DoctorBean id; with no selection an
                // empty string is sent.
                request.addParams(selectedType, content, selectedProblemIndex == -1 ? "" : problemList.get(selectedProblemIndex).getId(), "1");
                request.setCallback(new HttpTask.ResultCallback<Void>() {

                    @Override
                    public void onSuccess(String sysTime, String msg, Void data) {
                        showToast(msg);
                        finish();
                    }

                    @Override
                    public void onFailure(String sysTime, String msg, int code) {
                        showToast(msg);
                    }
                });
                request.execute(true);
            }
        } else if (v == typeLabel) {
            // 选择类型
            ActionSheetDialog dialog = new ActionSheetDialog(this, getString(R.string.label_choose_feedback_type));
            // The sheet lists value 2 first and value 0 second, which is why the checked index
            // below is 0 for type 2 and 1 for type 0.
            dialog.addItem(2, R.string.label_feedback_type_other);
            dialog.addItem(0, R.string.label_feedback_type_product_function);
            if (selectedType == 0) {
                dialog.setCheckedIndex(1);
            } else if (selectedType == 2) {
                dialog.setCheckedIndex(0);
            }
            dialog.setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int position, String text) {
                    typeLabel.setText(text);
                    selectedType = position;
                    // Choosing the first-position item shows the problem row with its arrow; any
                    // other choice hides it.
                    if (position == 0) {
                        problemLayout.setVisibility(View.VISIBLE);
                        problemLabel.setVisibility(View.VISIBLE);
                        problemLabel.showArrow();
                    } else {
                        problemLayout.setVisibility(View.GONE);
                        problemLabel.setVisibility(View.GONE);
                    }
                }
            });
            dialog.show();
        } else if (v == problemLabel) {
            // 选择问题
            ActionSheetDialog dialog = new ActionSheetDialog(this, getString(R.string.label_choose_feedback_problem));
            for (int i = 0; i < problemList.size(); i++) {
                dialog.addItem(i, problemList.get(i).getName());
            }
            // Marks the previously picked problem in the sheet, or passes -1 when none has been
            // picked.
            dialog.setCheckedIndex(selectedProblemIndex);
            dialog.setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int position, String text) {
                    selectedProblemIndex = position;
                    problemLabel.setText(text);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void initViews() {
        initTitle(R.string.title_feedback, true);
        typeLabel = findViewById(R.id.tv_feedback_type);
        typeLabel.showArrow();
        problemLabel = findViewById(R.id.tv_problem);
        problemLayout = findViewById(R.id.layout_problem);
        contentEdit = findViewById(R.id.edit_content);
        submitButton = findViewById(R.id.btn_commit);
    }
}
