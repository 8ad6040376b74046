/*
 * Draws count dots of one radius in a centred row, the dot at the selected index in the active
 * paint and the rest inactive. setCount changes the size, so it requests layout as well as a
 * redraw; setSelection only redraws. onMeasure and onDraw use the same row-width formula, so the
 * drawn row matches the measured width.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenvator.patient.R;

/**
 * A row of dots, one per page, the current page's dot in the active colour.
 */
public class CircleFlowIndicator extends View {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int selection;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activePaint.setColor(context.getColor(R.color.widget_indicator_active));
        inactivePaint.setColor(context.getColor(R.color.widget_indicator_inactive));
        radius = getResources().getDimension(R.dimen.widget_indicator_radius);
        spacing = getResources().getDimension(R.dimen.widget_indicator_spacing);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /** Selects the dot at this index (sic: "Seletion"). */
    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // count dots of 2*radius plus count-1 gaps: count 3, radius 4 and spacing 6 give 24 + 12 =
        // 36 plus padding. Math.max keeps count 0 at zero width instead of one negative gap.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * spacing;
        // x starts at the first dot's centre: the left padding, half the space left over beside
        // the row, then one radius.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // A selection outside 0..count-1 matches no dot, so all dots are drawn inactive.
            canvas.drawCircle(x, y, radius, i == selection ? activePaint : inactivePaint);
            x += 2 * radius + spacing;
        }
    }
}
