/*
 * Replaces TextView's drawing with one drawText call per character, spaced so all gaps between
 * characters are equal and the last one ends at the right padding edge.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for short labels: one line of text is spread over the whole width, its characters
 * evenly spaced from the left edge to the right one (longer text draws as usual).
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        TextPaint paint = getPaint();
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        float textWidth = paint.measureText(text);
        // Falls back to normal drawing for a single character, wrapped text, or text wider than
        // the room. The length check also keeps the gap division from dividing by zero.
        if (text.length() < 2 || getLineCount() > 1 || textWidth > available) {
            super.onDraw(canvas);
            return;
        }
        // super.onDraw is skipped, so the text color and drawable state must be put on the paint
        // by hand.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        // Example: 200 px of room, text 80 px wide, 5 characters gives gap = 120 / 4 = 30 px
        // between each pair.
        float gap = (available - textWidth) / (text.length() - 1);
        float x = getPaddingLeft();
        float y = getBaseline();
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            canvas.drawText(ch, x, y, paint);
            x += paint.measureText(ch) + gap;
        }
    }
}
