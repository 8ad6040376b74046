/*
 * Runs a single-line editor set up entirely from intent extras in initData: input type, allowed
 * characters, an optional letters-and-Chinese filter with a length limit, the verification type
 * and the starting text. The save button calls submit, which trims the text and checks it by
 * verifyType only when it is not empty. A failed check shows an error toast and keeps the screen
 * open; otherwise the trimmed text is returned as content.
 */
package com.zenvator.custom;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.CardUtils;

/**
 * Edits one line of text and returns it as "content" (RESULT_OK). Extras: title, hint, content,
 * maxLength, inputType (class bits 0 means text), verifyType (0 = ID card number, 1 = e-mail,
 * checked when not empty), limitDigits (the characters allowed) and onlyEnglishChina (letters and
 * Chinese characters only). The title bar's right button saves.
 */
public class CustomSimpleEditTextActivity extends BaseActivity {
    public static final int VERIFY_ID_CARD = 0;
    public static final int VERIFY_EMAIL = 1;

    protected String title;
    protected EditText editText;
    /**
     * Compared with VERIFY_ID_CARD and VERIFY_EMAIL; the default of -1 matches neither, so no
     * check runs.
     */
    private int verifyType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_simple_edit_text;
    }

    @Override
    protected void initViews() {
        editText = findViewById(R.id.et_content);
        TextView saveView = findViewById(R.id.btn_right);
        saveView.setText(R.string.save);
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        setTitle(title, true);
        editText.setHint(intent.getStringExtra("hint"));
        int inputType = intent.getIntExtra("inputType", InputType.TYPE_CLASS_TEXT);
        // A type with no class bits, such as a lone TYPE_TEXT_FLAG_CAP_WORDS, gets the text class
        // added so the field still takes text; a type that already has a class, such as number,
        // stays as given.
        if ((inputType & InputType.TYPE_MASK_CLASS) == 0) {
            inputType |= InputType.TYPE_CLASS_TEXT;
        }
        editText.setInputType(inputType);
        String digits = intent.getStringExtra("limitDigits");
        if (!TextUtils.isEmpty(digits)) {
            // This key listener is set after setInputType and limits typed characters to those in
            // the string.
            editText.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
        int maxLength = intent.getIntExtra("maxLength", 0);
        // A maxLength of 0 or less means no length limit.
        InputFilter lengthFilter = maxLength > 0 ? new InputFilter.LengthFilter(maxLength) : null;
        if (intent.getBooleanExtra("onlyEnglishChina", false)) {
            InputFilter letters = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                    // Removes every character outside ASCII letters and the range U+4E00 to U+9FA5
                    // from the inserted text, so typing ab1中 inserts ab中; the result is always a
                    // string, never null, so it always replaces the source.
                    return source.subSequence(start, end).toString().replaceAll("[^a-zA-Z\\u4e00-\\u9fa5]", "");
                }
            };
            // The letter filter runs before the length filter, so the limit counts only the
            // characters that are kept.
            editText.setFilters(lengthFilter == null ? new InputFilter[]{letters} : new InputFilter[]{letters, lengthFilter});
        } else if (lengthFilter != null) {
            editText.setFilters(new InputFilter[]{lengthFilter});
        }
        verifyType = intent.getIntExtra("verifyType", -1);
        String content = intent.getStringExtra("content");
        if (content != null) {
            editText.setText(content);
            editText.setSelection(editText.length());
        }
    }

    /** The trimmed text. */
    protected String getContent() {
        return editText.getText().toString().trim();
    }

    /** Checks the text by verifyType, then returns it. */
    protected void submit() {
        String content = getContent();
        // An empty text skips both checks and is returned as it is.
        if (!TextUtils.isEmpty(content)) {
            if (verifyType == VERIFY_ID_CARD && !CardUtils.isValidCard(content)) {
                showToast(R.string.error_id_card_format);
                return;
            }
            if (verifyType == VERIFY_EMAIL && !Patterns.EMAIL_ADDRESS.matcher(content).matches()) {
                showToast(R.string.error_email_format);
                return;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("content", content);
        setResult(RESULT_OK, intent);
        finish();
    }
}
