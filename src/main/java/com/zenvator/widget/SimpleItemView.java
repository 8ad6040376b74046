/*
 * Inflates a fixed row layout and keeps references to the title, content and arrow views. The
 * title is set only from XML, while the content can also change through the setters. setEnabled is
 * overridden so the row's enabled state also drives the content view and the arrow.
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
 * A settings-style row: title on the left, content text on the right and an arrow while the row
 * is enabled. XML: app:sivTitle, android:text, android:hint.
 */
public class SimpleItemView extends LinearLayout {

    private final TextView titleView;
    private final TextView contentView;
    private final View arrowView;

    public SimpleItemView(Context context) {
        this(context, null);
    }

    public SimpleItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_simple_item_view, this, true);
        titleView = findViewById(R.id.widget_item_title);
        contentView = findViewById(R.id.widget_item_content);
        arrowView = findViewById(R.id.widget_item_arrow);

        // Absent attributes read as null, which leaves the title or content empty and shows no
        // hint. The array is recycled after the three reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleItemView);
        titleView.setText(a.getText(R.styleable.SimpleItemView_sivTitle));
        contentView.setText(a.getText(R.styleable.SimpleItemView_android_text));
        contentView.setHint(a.getText(R.styleable.SimpleItemView_android_hint));
        a.recycle();
    }

    public void setContentText(CharSequence text) {
        contentView.setText(text);
    }

    public void setContentText(int resId) {
        contentView.setText(resId);
    }

    /** The content text, "" when there is none. */
    public String getContentText() {
        return contentView.getText().toString();
    }

    /** A disabled row hides its arrow and greys its content. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        contentView.setEnabled(enabled);
        // INVISIBLE rather than GONE keeps the arrow's space, so the content text does not shift
        // when the row is toggled.
        arrowView.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }
}
