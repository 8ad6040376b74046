/*
 * Holds a checked flag, shows it through state_checked in its drawable state so the default
 * widget_checked_bg background can react, and pushes the same value to every Checkable descendant
 * found by walking nested layouts. toggle flips the flag through setChecked.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.zenvator.patient.R;

/**
 * A LinearLayout with a checked state. The state goes to its drawable state (state_checked) and
 * to the Checkable views inside it. Without a background of its own it gets one that shows the
 * state. Clicking does not toggle it; the owner does.
 */
public class CheckedLinearLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public CheckedLinearLayout(Context context) {
        this(context, null);
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.widget_checked_bg);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
        // Children are set even when this layout's flag did not change, so a child changed on its
        // own is brought back in line.
        checkChildren(this, checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // extraSpace + 1 reserves the slot that mergeDrawableStates fills with state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    private static void checkChildren(ViewGroup group, boolean checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A Checkable child is set but not descended into; a Checkable layout such as another
            // CheckedLinearLayout passes the value on itself.
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            } else if (child instanceof ViewGroup) {
                // Plain ViewGroups are searched recursively, so Checkable views at any depth are
                // reached.
                checkChildren((ViewGroup) child, checked);
            }
        }
    }
}
