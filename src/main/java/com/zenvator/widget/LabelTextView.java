/*
 * Inflates a fixed row layout into this horizontal LinearLayout and keeps references to its four
 * children; every setter forwards to one of them. The three XML attributes are read once in the
 * constructor, and later changes go through the setters. Nothing in this class hides the arrow
 * again once it is shown.
 */
package com.zenvator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.patient.R;

/**
 * A form row: a label on the left, the value text (or its hint) on the right, an optional red dot
 * after the label and an optional arrow at the end. XML: app:ltvLabel, android:text, android:hint.
 */
public class LabelTextView extends LinearLayout {

    private final TextView labelView;
    private final View redPointView;
    private final TextView textView;
    private final View arrowView;

    public LabelTextView(Context context) {
        this(context, null);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_label_text_view, this, true);
        labelView = findViewById(R.id.widget_label);
        redPointView = findViewById(R.id.widget_label_red_point);
        textView = findViewById(R.id.widget_label_text);
        arrowView = findViewById(R.id.widget_label_arrow);

        // Absent attributes come back as null, which TextView shows as empty text or no hint. The
        // TypedArray is recycled right after the three reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelTextView);
        labelView.setText(a.getText(R.styleable.LabelTextView_ltvLabel));
        textView.setText(a.getText(R.styleable.LabelTextView_android_text));
        textView.setHint(a.getText(R.styleable.LabelTextView_android_hint));
        a.recycle();
    }

    public void setLabel(int resId) {
        labelView.setText(resId);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * Returns a plain String, so any styling spans in the label are dropped, while getText returns
     * the value's CharSequence as it is.
     */
    public String getLabel() {
        return labelView.getText().toString();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setHint(int resId) {
        textView.setHint(resId);
    }

    public void setHint(String hint) {
        textView.setHint(hint);
    }

    /**
     * Applies to the value text only; the label is unaffected.
     */
    public void setMaxLines(int maxLines) {
        textView.setMaxLines(maxLines);
    }

    /** Visibility of the value text. */
    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
    }

    /** Visibility of the red dot after the label. */
    public void setRedPointShow(int visibility) {
        redPointView.setVisibility(visibility);
    }

    /** Shows the arrow that marks the row as clickable. */
    public void showArrow() {
        arrowView.setVisibility(VISIBLE);
    }

    /** Marks the row as one the user can change (shows the arrow). */
    public void setEditable() {
        // Same effect as showArrow; no editable flag is recorded.
        showArrow();
    }
}
