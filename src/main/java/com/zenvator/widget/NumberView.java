/*
 * Keeps the count in a field and mirrors it into the middle TextView through showNumber, the only
 * place the value changes. The minus and plus views from the inflated layout change it by one per
 * click. The value can be read with getNumber but not set from outside.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.patient.R;

/**
 * A counter: "-" number "+". Starts at 0 and never goes below 0.
 */
public class NumberView extends LinearLayout {

    private final TextView numberText;
    private int number;

    public NumberView(Context context) {
        this(context, null);
    }

    public NumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_number_view, this, true);
        numberText = findViewById(R.id.widget_number_text);
        findViewById(R.id.widget_number_minus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 0 the minus click is ignored, which keeps the count from going negative.
                if (number > 0) {
                    showNumber(number - 1);
                }
            }
        });
        findViewById(R.id.widget_number_plus).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumber(number + 1);
            }
        });
        // Writes 0 into the text so the view matches the field before the first click.
        showNumber(0);
    }

    public int getNumber() {
        return number;
    }

    private void showNumber(int value) {
        number = value;
        numberText.setText(String.valueOf(value));
    }
}
