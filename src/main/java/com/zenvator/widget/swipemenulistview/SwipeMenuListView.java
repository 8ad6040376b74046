/*
 * Turns horizontal drags on list rows into a swipe that slides the row's menu into view, keeping
 * at most one row open. Touch handling runs in stages: dispatchTouchEvent records the down point,
 * the row under it and its offset, and closes any other open row. Then onInterceptTouchEvent or
 * onTouchEvent asks startsSwipe whether the drag is a swipe; once swiping, onTouchEvent moves the
 * row and on release settles it open or closed. MenuAdapter builds the rows and clears openRow
 * when the open row's view is rebound to another position.
 */
package com.zenvator.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import swipemenu.SwipeMenuCreator;

/**
 * A ListView whose rows swipe left to show the menu that the SwipeMenuCreator makes for them.
 * The adapter is wrapped so that every row sits in a SwipeMenuLayout; positions given to the
 * creator and the click listener are adapter positions (list headers not counted).
 */
public class SwipeMenuListView extends ListView {

    /**
     * Read by MenuAdapter each time a row is bound, so a creator set after setAdapter applies to
     * rows bound from then on; with none set, rows are given a null menu.
     */
    private SwipeMenuCreator menuCreator;
    private SwipeMenuLayout.OnMenuItemClickListener menuItemClickListener;

    /**
     * The system's minimum drag distance in pixels, scaled for the screen; horizontal travel must
     * exceed it before a swipe starts.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The row's offset at ACTION_DOWN, so dragging a row that is already open continues from its
     * open position instead of from zero.
     */
    private int downOffset;
    /**
     * True from beginSwipe until the gesture's UP or CANCEL; while true, onTouchEvent handles
     * every event itself.
     */
    private boolean swiping;
    /**
     * Row under the finger at ACTION_DOWN; null when the touch is outside any row or on a child
     * that isn't a SwipeMenuLayout, such as a header view.
     */
    private SwipeMenuLayout touchRow;
    /**
     * The one row left open by the last swipe, null when none is open.
     */
    private SwipeMenuLayout openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setOnMenuItemClickListener(SwipeMenuLayout.OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through unwrapped; any other is wrapped, so the list's own
        // adapter is the MenuAdapter and the caller's is reached through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Done here rather than in onTouchEvent because dispatch sees the down event even when a
        // child row consumes it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            touchRow = rowAt((int) ev.getX(), (int) ev.getY());
            downOffset = touchRow == null ? 0 : touchRow.getOffset();
            // Only one row is open at a time: touching elsewhere closes it.
            if (openRow != null && openRow != touchRow) {
                openRow.closeMenu();
                openRow = null;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true steals the rest of the gesture: the child that had the touch gets
        // ACTION_CANCEL and later events go to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            beginSwipe(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture that no child took, whose moves reach here directly without passing
        // through interception.
        if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            beginSwipe(ev);
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The offset grows as the finger moves left: a closed row pressed at x=300 and
                // dragged to x=220 gets 0 + (300 - 220) = 80.
                touchRow.setOffset(downOffset + (int) (downX - ev.getX()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles open when swiped past half the menu, else closed.
                if (touchRow.getOffset() * 2 > touchRow.getMenuWidth()) {
                    touchRow.openMenu();
                    openRow = touchRow;
                } else {
                    touchRow.closeMenu();
                    openRow = null;
                }
                // Reset so the next gesture starts with the list's normal scroll and click
                // handling.
                swiping = false;
                break;
            default:
                break;
        }
        // Every event of a swipe is consumed, so the list neither scrolls nor fires a click for
        // it.
        return true;
    }

    /**
     * A swipe needs a row that has a menu and horizontal travel beyond both the slop and the
     * vertical travel: with slop 16, dx 20 and dy 10 starts one, while dx 20 and dy 25 is left to
     * the list's scrolling.
     */
    private boolean startsSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return touchRow != null && touchRow.hasMenu() && dx > touchSlop && dx > dy;
    }

    // The list stops its own scroll/click handling of this gesture.
    private void beginSwipe(MotionEvent ev) {
        swiping = true;
        // A copy is turned into ACTION_CANCEL so that ListView's own handler drops its pending
        // press or scroll; the original event is left untouched, and the copy is recycled once
        // used.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private SwipeMenuLayout rowAt(int x, int y) {
        // pointToPosition counts header rows like any other, and getChildAt needs the index among
        // visible children, hence subtracting the first visible position.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    /** Wraps each row of the given adapter in a SwipeMenuLayout with the row's menu. */
    private class MenuAdapter implements WrapperListAdapter {

        /**
         * The caller's adapter; every data query and observer registration is passed straight to
         * it, so its notifyDataSetChanged refreshes this list.
         */
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled wrapper is reused, and its old content view goes back to the wrapped
            // adapter as convertView, so that adapter's own view recycling still works.
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout
                    ? (SwipeMenuLayout) convertView : new SwipeMenuLayout(getContext());
            // The recycled view is about to show another position, so it no longer counts as the
            // open row.
            if (layout == openRow) {
                openRow = null;
            }
            layout.setContentView(adapter.getView(position, layout.getContentView(), parent));
            // The creator gets the wrapped adapter's position and view type, so different item
            // types can get different menus; the position and click listener go to the layout with
            // the menu.
            layout.setMenu(position, menuCreator == null ? null
                    : menuCreator.create(position, adapter.getItemViewType(position)), menuItemClickListener);
            return layout;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passing view types through lets ListView's recycler hand each wrapper a convertView
            // whose content came from the same item type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
