/*
 * Lets the user enter a card number and returns it. The field is pre-filled from the caller's card
 * extra, and confirm sends the trimmed, non-empty text back under the same key with RESULT_OK.
 */
package com.zenvator.patient.ui.msg.bookmz;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

/**
 * 输入就诊时身份证合号码的界面
 */
public class AddBookMzCardActivity extends BaseActivity {

    private TextView confirmButton;
    private EditText cardInput;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String card = intent.getStringExtra("card");
        // This reads cardInput, so initViews must already have assigned it when initData runs.
        cardInput.setText(card);
    }

    @Override
    protected void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String card = cardInput.getText().toString().trim();
                // Blank or whitespace-only input shows a hint and keeps the screen open with no
                // result set.
                if (TextUtils.isEmpty(card)) {
                    showMessage(R.string.input_id_card);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("card", card);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        initTitleBar(R.string.id_card, true);
        // The title bar's right-hand text serves as the confirm button.
        confirmButton = findViewById(R.id.title_bar_right_text);
        confirmButton.setText(R.string.confirm_button);
        confirmButton.setVisibility(View.VISIBLE);

        cardInput = findViewById(R.id.book_mz_card_edit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_mz_card;
    }

}
