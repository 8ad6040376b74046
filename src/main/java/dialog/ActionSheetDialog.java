/*
 * Shows a bottom-anchored sheet whose rows come from two parallel lists, ids and texts, filled by
 * setItems or addItem before the dialog is first shown. onCreate turns each pair into an inflated
 * row, marks the row at selectedIndex, applies the optional text colour and wires a click that
 * dismisses the sheet, then calls the listener. Rows are built only in onCreate, which a Dialog
 * runs on its first show, so items, colour or selection changed after that don't appear; the
 * listener, read at click time, can still be changed.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.patient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with an optional title, a list of items and a cancel row. Tapping an item closes
 * the sheet and reports the item's id (addItem) or its index (array items) with its text.
 */
public class ActionSheetDialog extends Dialog {

    /** Called with the item's id (addItem) or index (setItems) and its text. */
    public interface OnItemClickListener {
        void onItemClick(int position, String text);
    }

    /** Same listener under the name some screens use. */
    public interface OnSheetItemClickListener extends OnItemClickListener {
    }

    /** Same listener under the name some screens use. */
    public interface OnItemSelectListener extends OnItemClickListener {
    }

    private final String title;
    /**
     * Parallel to itemTexts: entry i of both describes row i, and addItem always grows them
     * together.
     */
    private final List<Integer> itemIds = new ArrayList<>();
    private final List<String> itemTexts = new ArrayList<>();
    /**
     * A list index, not an item id; -1 marks no row.
     */
    private int selectedIndex = -1;
    /**
     * Parsed with Color.parseColor when rows are built; null keeps the layout's own colour.
     */
    private String itemTextColor;
    private OnItemClickListener listener;

    public ActionSheetDialog(Context context) {
        this(context, null);
    }

    public ActionSheetDialog(Context context, String title) {
        super(context, R.style.DialogActionSheet);
        this.title = title;
        setCanceledOnTouchOutside(true);
    }

    /** Replaces the items with a string array resource; each item's id is its index. */
    public void setItems(int arrayRes) {
        setItems(getContext().getResources().getStringArray(arrayRes));
    }

    public void setItemsArray(int arrayRes) {
        setItems(arrayRes);
    }

    public void setItemsRes(int arrayRes) {
        setItems(arrayRes);
    }

    public void setMenu(int arrayRes) {
        setItems(arrayRes);
    }

    /** Replaces the items; each item's id is its index. */
    public void setItems(String[] items) {
        // Clearing drops items added earlier with addItem; a later addItem appends with its own
        // id, e.g. three strings then addItem(9, ..) give ids 0, 1, 2, 9.
        itemIds.clear();
        itemTexts.clear();
        for (int i = 0; i < items.length; i++) {
            addItem(i, items[i]);
        }
    }

    public void addItem(int id, int strRes) {
        addItem(id, getContext().getString(strRes));
    }

    public void addItem(int id, String text) {
        // Ids need not be unique or match the position; the listener gets exactly the id given
        // here.
        itemIds.add(id);
        itemTexts.add(text);
    }

    /** Shows a check mark on the item at this list index; -1 marks none. */
    public void setSelectedIndex(int index) {
        // Compared with each row's list index in onCreate, so an index outside the list marks
        // nothing.
        selectedIndex = index;
    }

    public void setSelected(int index) {
        setSelectedIndex(index);
    }

    public void setSelection(int index) {
        setSelectedIndex(index);
    }

    public void setCheckedIndex(int index) {
        setSelectedIndex(index);
    }

    /** Text colour of the items, e.g. "#FF4D4D". */
    public void setItemTextColor(String color) {
        itemTextColor = color;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_action_sheet);
        Window window = getWindow();
        // Full width at the bottom of the screen, with the height following the rows.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView titleView = findViewById(R.id.dialog_sheet_title);
        // Both null and "" hide the title view.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        LinearLayout itemsLayout = findViewById(R.id.dialog_sheet_items);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < itemTexts.size(); i++) {
            final int id = itemIds.get(i);
            final String text = itemTexts.get(i);
            View row = inflater.inflate(R.layout.dialog_action_sheet_item, itemsLayout, false);
            TextView textView = row.findViewById(R.id.dialog_sheet_item_text);
            textView.setText(text);
            if (itemTextColor != null) {
                // A string Color.parseColor can't read makes it throw IllegalArgumentException
                // here, while the dialog is being created.
                textView.setTextColor(Color.parseColor(itemTextColor));
            }
            if (i == selectedIndex) {
                row.findViewById(R.id.dialog_sheet_item_check).setVisibility(View.VISIBLE);
                // Setting the selected state also lets a state-list background show the row as
                // chosen.
                row.setSelected(true);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first, so the sheet is already closing when the listener runs.
                    dismiss();
                    if (listener != null) {
                        // id and text are per-row finals captured by this listener, so each row
                        // reports its own item.
                        listener.onItemClick(id, text);
                    }
                }
            });
            itemsLayout.addView(row);
        }

        findViewById(R.id.dialog_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the item listener is not called.
                dismiss();
            }
        });
    }
}
