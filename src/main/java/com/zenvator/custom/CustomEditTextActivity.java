/*
 * Hosts a multi-line text editor. initData reads the intent extras and calls showEditor, which
 * adds the multi-line text class to the requested input type and passes on to initEditView to set
 * the title, label, hint, text and length limit. A text watcher keeps the count in the form
 * length/maxLength, and the save button passes the text through saveContent to onSubmit, which
 * returns it. maxLength is written by initEditView and read by the watcher.
 */
package com.zenvator.custom;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.SimpleTextWatcher;

/**
 * Edits a longer text with a character count and returns it as "content" (RESULT_OK). Extras:
 * title, hint, content, maxLength (default 200), inputType. Subclasses change the editor through
 * showEditor or initEditView and the save through saveContent or onSubmit.
 */
public class CustomEditTextActivity extends BaseActivity {
    private static final int DEFAULT_MAX_LENGTH = 200;

    protected EditText editText;
    protected TextView labelText;
    private TextView countText;
    /**
     * The limit shown after the slash; initEditView sets it before setting the text, so the
     * watcher already sees it on that first change.
     */
    private int maxLength;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_edit_text;
    }

    @Override
    protected void initViews() {
        labelText = findViewById(R.id.tv_label);
        editText = findViewById(R.id.et_content);
        countText = findViewById(R.id.tv_count);
        TextView saveView = findViewById(R.id.btn_right);
        saveView.setText(R.string.save);
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the text untrimmed.
                saveContent(editText.getText().toString());
            }
        });
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example, 37 characters with a limit of 200 shows 37/200.
                countText.setText(s.length() + "/" + maxLength);
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        showEditor(intent.getStringExtra("title"), intent.getIntExtra("inputType", 0), intent.getStringExtra("hint"),
                intent.getStringExtra("content"), intent.getIntExtra("maxLength", DEFAULT_MAX_LENGTH));
    }

    /** Sets the input type, then the rest through initEditView. */
    public void showEditor(String title, int inputType, String hint, String content, int maxLength) {
        // The caller's flags are ORed in, so the text class and the multi-line flag always stay
        // set; inputType 0 gives plain multi-line text.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | inputType);
        // Label id 0 hides the label above the field.
        initEditView(title, 0, hint, content, maxLength);
    }

    /** Title, the label above the field (a string resource, 0 for none), hint, text and limit. */
    public void initEditView(String title, int labelId, String hint, String content, int total) {
        setTitle(title, true);
        labelText.setVisibility(labelId == 0 ? View.GONE : View.VISIBLE);
        if (labelId != 0) {
            labelText.setText(labelId);
        }
        maxLength = total;
        // Replaces any earlier filters; the LengthFilter cuts inserted text beyond total,
        // including the initial content.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(total)});
        editText.setHint(hint);
        editText.setText(content == null ? "" : content);
        // Puts the cursor after the existing text.
        editText.setSelection(editText.length());
        countText.setText(editText.length() + "/" + total);
    }

    protected void saveContent(String text) {
        onSubmit(text);
    }

    /** Returns the text to the caller. */
    protected void onSubmit(String content) {
        Intent intent = new Intent();
        intent.putExtra("content", content);
        setResult(RESULT_OK, intent);
        finish();
    }
}
