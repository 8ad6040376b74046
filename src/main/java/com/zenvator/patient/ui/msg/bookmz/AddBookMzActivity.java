/*
 * Collects and submits an outpatient booking for one doctor, whose org id, doctor id, name and
 * avatar arrive as intent extras in initData. The booking type comes from an action sheet:
 * position 0 hides the friend name and card fields, and any other position shows them and makes
 * them required on submit. The card is not entered on this screen; tapping the field opens
 * AddBookMzCardActivity, and onActivityResult writes the returned card back. Submit validates the
 * input, builds an MzBean and sends AddBookMzRequest. Success shows the server's message and
 * closes, and error code 2003 shows its message and closes with RESULT_OK.
 */
package com.zenvator.patient.ui.msg.bookmz;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.MzBean;
import com.zenvator.utils.CardUtils;

import bookingapi.AddBookMzRequest;
import dialog.ActionSheetDialog;
import dialog.ActionSheetDialog.OnItemSelectListener;
import http.HttpTask;
import http.HttpTask.ResultCallback;

/**
 * 预约门诊，填写信息界面
 */
public class AddBookMzActivity extends BaseActivity implements View.OnClickListener {

    private TextView noticeView;
    private LinearLayout bookTypeLayout;
    private TextView bookTypeText;
    private EditText friendNameInput;
    private EditText cardInput;
    private Button submitButton;

    private LinearLayout friendLayout;
    private LinearLayout cardLayout;

    private String orgId;
    private String doctorId;
    private String doctorName;
    private String avatar;

    /**
     * This is an index into the action sheet items. 0 is the first item, and any other value turns
     * on the friend checks in onClick.
     */
    private int bookType = 0;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        doctorId = intent.getStringExtra("doctorId");
        doctorName = intent.getStringExtra("doctorName");
        avatar = intent.getStringExtra("avatar");
    }

    @Override
    protected void bindListeners() {
        noticeView.setOnClickListener(this);
        bookTypeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cardInput.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked because 0, from the card field, is the only request this
        // activity starts for a result.
        super.onActivityResult(requestCode, resultCode, data);
        // The card entered on AddBookMzCardActivity fills the card field.
        if (resultCode == RESULT_OK && data != null) {
            cardInput.setText(data.getStringExtra("card"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == noticeView) {
            Intent intent = new Intent(this, BookMzNoticeActivity.class);
            intent.putExtra("orgId", orgId);
            startActivity(intent);
        } else if (v == submitButton) {
            // For type 0 the name and card stay empty strings, are sent that way, and skip all
            // checks.
            String patientName = "";
            if (bookType == 1) {
                patientName = friendNameInput.getText().toString().trim();
            }

            String idCard = "";
            if (bookType == 1) {
                idCard = cardInput.getText().toString().trim();
            }
            // Checks run in order: name, non-empty card, then card format. The first failure shows
            // its hint and stops the submit; for example, a filled name with a blank card shows
            // input_friend_card_hint.
            if (bookType == 1) {
                if (TextUtils.isEmpty(patientName)) {
                    showMessage(R.string.input_friend_name_hint);
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    showMessage(R.string.input_friend_card_hint);
                    return;
                }
                if (!CardUtils.isValidCard(idCard)) {
                    showMessage(R.string.input_correct_id_card);
                    return;
                }
            }
            AddBookMzRequest httpTask = new AddBookMzRequest(this);
            MzBean bookMzBean = new MzBean();
            bookMzBean.setDoctorId(doctorId);
            bookMzBean.setDoctorName(doctorName);
            bookMzBean.setOrgId(orgId);
            bookMzBean.setBookType(bookType);
            bookMzBean.setFriendName(patientName);
            // The card number and the doctor's avatar go to the request beside the bean, not
            // inside it.
            httpTask.setParams(bookMzBean, avatar, idCard);
            httpTask.setCallback(new ResultCallback<Void>() {

                @Override
                public void onSuccess(String sysTime, String resultMsg, Void aVoid) {
                    // Success closes the screen without setting a result.
                    showError(resultMsg);
                    finish();
                }

                @Override
                public void onFailure(String sysTime, String errorMsg, int errorCode) {
                    // Only HttpTask.ERROR_CODE and 2003 are handled, and any other code leaves the
                    // screen open with nothing shown. Code 2003 also closes the screen and reports
                    // RESULT_OK to the caller.
                    switch (errorCode) {
                        case HttpTask.ERROR_CODE: {
                            showError(errorMsg);
                            break;
                        }
                        case 2003: {
                            showError(errorMsg);
                            setResult(RESULT_OK);
                            finish();
                            break;
                        }
                    }
                }
            });
            // In every request on these screens this call comes last, after the params and the
            // callback are set.
            httpTask.setShowLoading(true);
        } else if (v == cardInput) {
            Intent intent = new Intent(this, AddBookMzCardActivity.class);
            // The current text goes along so the card screen opens pre-filled.
            intent.putExtra("card", cardInput.getText().toString());
            startActivityForResult(intent, 0);
        } else if (v == bookTypeLayout) {
            ActionSheetDialog menuDialog = new ActionSheetDialog(this,
                    getString(R.string.book_type_title));
            menuDialog.setItems(R.array.book_type_items);
            menuDialog.setItemTextColor("#FF4D4D");
            menuDialog.setOnItemClickListener(new OnItemSelectListener() {

                @Override
                public void onItemClick(int position, String buttonName) {
                    // The tapped position becomes bookType directly, so the order of
                    // book_type_items decides which entry is type 0.
                    bookType = position;
                    bookTypeText.setText(buttonName);
                    // For example, position 0 sets INVISIBLE, which hides the fields but keeps
                    // their space, and position 1 sets VISIBLE.
                    int visibility = position == 0 ? View.INVISIBLE : View.VISIBLE;
                    friendLayout.setVisibility(visibility);
                    cardLayout.setVisibility(visibility);
                }
            });
            menuDialog.show();
        }
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.verify_information, true);
        // The title bar's right-hand text is reused as the link to the booking notice.
        noticeView = findViewById(R.id.title_bar_right_text);
        noticeView.setText(R.string.booking_notice);
        noticeView.setVisibility(View.VISIBLE);

        bookTypeLayout = findViewById(R.id.add_book_bookTypeLayout);
        bookTypeText = findViewById(R.id.add_book_bookType);

        friendLayout = findViewById(R.id.add_book_friendNameLayout);
        friendNameInput = findViewById(R.id.add_book_friendName);
        cardLayout = findViewById(R.id.add_book_cardLayout);
        cardInput = findViewById(R.id.add_book_card);
        submitButton = findViewById(R.id.add_book_submit);

        TextView title2 = findViewById(R.id.add_book_title2);
        TextView title3 = findViewById(R.id.add_book_title3);
        // Both notice strings are parsed as HTML so their markup renders in the text views.
        title2.setText(Html.fromHtml(getString(R.string.hint_notice2)));
        title3.setText(Html.fromHtml(getString(R.string.hint_notice3)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_book_info;
    }

}
