/*
 * Builds the menu as a vertical LinearLayout inside a focusable PopupWindow. addItem appends one
 * TextView per call, in call order, and each item's click listener holds its id. The listener
 * field is read only when an item is clicked, so it can be set before or after items are added.
 * show places the window below the anchor view.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvator.patient.R;

import display.DisplayUtils;

/**
 * A drop-down list of text items under an anchor view. Clicking an item closes the menu and
 * reports the item's id to the listener.
 */
public class PopupMenu {

    /** Item click; implement either method (onItemClick is the one called). */
    public interface OnPopupItemClickListener {
        /** Returns whether the click was handled. */
        default boolean onItemClick(int id) {
            // Implementing only onPopupItemClick works because this default forwards to it;
            // implementing neither returns false. addItem's click handler does not use the
            // returned value.
            return onPopupItemClick(id);
        }

        default boolean onPopupItemClick(int id) {
            return false;
        }
    }

    /** Same as OnPopupItemClickListener. */
    public interface ItemClickListener extends OnPopupItemClickListener {
    }

    private final Context context;
    private final View anchor;
    private final LinearLayout itemsLayout;
    private final PopupWindow popup;
    private OnPopupItemClickListener listener;

    public PopupMenu(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setBackgroundColor(context.getColor(R.color.widget_popup_bg));
        // The last argument makes the window focusable, so it takes key input such as Back while
        // open.
        popup = new PopupWindow(itemsLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the menu.
        popup.setBackgroundDrawable(new ColorDrawable(context.getColor(R.color.widget_popup_bg)));
        popup.setOutsideTouchable(true);
    }

    public void addItem(final int id, String title) {
        TextView item = new TextView(context);
        item.setText(title);
        item.setTextColor(context.getColor(R.color.widget_popup_text));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Vertical padding is 12 dp converted by DisplayUtils.dp2px, and horizontal padding is
        // twice that.
        int padding = DisplayUtils.dp2px(context, 12);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes before the listener runs, so the listener may open another
                // window or screen.
                popup.dismiss();
                if (listener != null) {
                    listener.onItemClick(id);
                }
            }
        });
        itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        popup.showAsDropDown(anchor);
    }
}
