/*
 * Lays out two children by hand: the row content fills the width, and the menu row sits just to
 * its right, outside the visible area. Opening uses only setTranslationX on both children by the
 * same offset, clamped to the menu's measured width, so layout positions never change while
 * swiping. setMenu rebuilds the buttons and records the adapter position that clicks report.
 */
package com.zenvator.widget.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import swipemenu.SwipeMenuItem;

/**
 * One row of a SwipeMenuListView: the adapter's row view, with the menu items lined up just past
 * its right edge. Swiping left shifts both by up to the menu's width, which reveals the menu.
 */
public class SwipeMenuLayout extends ViewGroup {

    /** Called when a menu item is clicked; position is the adapter position of the row. */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenuItem item);
    }

    private View contentView;
    private final LinearLayout menuView;
    private int position;
    /**
     * Kept within 0 to getMenuWidth() by setOffset and re-applied on every layout.
     */
    private int offset;
    private OnMenuItemClickListener listener;

    public SwipeMenuLayout(Context context) {
        super(context);
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        // Added at construction so it always exists; content views are inserted at index 0, before
        // it.
        addView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    /** Puts the adapter's row view in (replacing the previous one) and closes the menu. */
    public void setContentView(View view) {
        // Passing the view already held skips the remove and add, so a recycled row keeps its
        // content attached.
        if (view != contentView) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            addView(view, 0);
        }
        setOffset(0);
    }

    public int getPosition() {
        return position;
    }

    /** Rebuilds the menu buttons for the row at this adapter position. */
    public void setMenu(int position, List<SwipeMenuItem> items, OnMenuItemClickListener l) {
        this.position = position;
        this.listener = l;
        // Old buttons are cleared first. With null items the row has no menu, so hasMenu() is
        // false and the offset clamps to 0.
        menuView.removeAllViews();
        if (items == null) {
            return;
        }
        for (final SwipeMenuItem item : items) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
            }
            button.setBackground(item.getBackground());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    if (listener != null) {
                        // The position field is read at click time, so a row rebound to another
                        // position reports the new one. The menu closes before the listener runs.
                        listener.onMenuItemClick(SwipeMenuLayout.this.position, item);
                    }
                }
            });
            // A positive item width is used in pixels; otherwise the button wraps its text.
            int width = item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT;
            menuView.addView(button, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        requestLayout();
    }

    public boolean hasMenu() {
        return menuView.getChildCount() > 0;
    }

    /** The menu's width in pixels (0 before the first measure or without a menu). */
    public int getMenuWidth() {
        return hasMenu() ? menuView.getMeasuredWidth() : 0;
    }

    /** How far the row is swiped left, in pixels (0 = closed). */
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        // Example: with a 240 px menu, 300 clamps to 240 and -20 clamps to 0. Before the first
        // measure the width is 0, so every offset becomes 0 and openMenu has no effect.
        this.offset = Math.max(0, Math.min(offset, getMenuWidth()));
        if (contentView != null) {
            contentView.setTranslationX(-this.offset);
        }
        menuView.setTranslationX(-this.offset);
    }

    public boolean isOpen() {
        return offset > 0;
    }

    public void openMenu() {
        setOffset(getMenuWidth());
    }

    public void closeMenu() {
        setOffset(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (contentView != null) {
            LayoutParams lp = contentView.getLayoutParams();
            // A fixed positive height in the content's layout params is used exactly; MATCH_PARENT
            // or WRAP_CONTENT lets the content size itself.
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            height = contentView.getMeasuredHeight();
        }
        // The menu is as tall as the content and as wide as its buttons need, which is the width
        // getMenuWidth reports.
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Takes the full given width whatever the spec mode, and the content's height; with no
        // content the row is 0 tall.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (contentView != null) {
            contentView.layout(0, 0, width, height);
        }
        // Spans x = width to width + menu width, just past the right edge, so it is seen only when
        // translated left.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        // Clamps the offset again against the newly measured menu width, so a menu that shrank
        // does not stay over-opened.
        setOffset(offset);
    }
}
