/*
 * Keeps the tab row in sync from two sides: page-change and adapter-change listeners on the pager,
 * and a DataSetObserver on the current adapter that rebuilds all tabs. populate discards and
 * recreates every tab, then selectTab recolours them for the pager's current item.
 * setupWithViewPager must run first, since populate and the tab clicks use viewPager.
 */
package com.zenvator.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvator.patient.R;

import display.DisplayUtils;

/**
 * A row of tab titles for a ViewPager: one equal-width tab per page, titled by the adapter's
 * page title. The current page's tab is highlighted; clicking a tab selects its page. Tabs follow
 * the adapter's changes (pages added after setup show up).
 */
public class TabLayout extends LinearLayout {

    private ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * Any change notification from the adapter, such as notifyDataSetChanged, rebuilds the whole
     * row from scratch.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Follows adapter replacement on the pager and moves the observer to the new adapter.
        pager.addOnAdapterChangeListener(new ViewPager.OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter,
                                         @Nullable PagerAdapter newAdapter) {
                setAdapter(newAdapter);
            }
        });
        setAdapter(pager.getAdapter());
    }

    private void setAdapter(PagerAdapter newAdapter) {
        // Unregistering first means the old adapter's later changes no longer rebuild these tabs.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    private void populate() {
        // Every tab is recreated, so a count change from 3 to 4 yields four new tabs, each with a
        // click listener capturing its own index.
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = DisplayUtils.dp2px(getContext(), 10);
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            // A null title is shown as empty text.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectTab is also called directly, so the highlight updates even when the
                    // pager reports no page change, as when the tab's page is already current.
                    viewPager.setCurrentItem(position);
                    selectTab(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share: 4 tabs in 400 px are 100 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * A position outside 0 to count-1 leaves every tab unselected.
     */
    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds while populate's TextViews are the only children.
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(getContext().getColor(selected ? R.color.widget_tab_selected_text : R.color.widget_tab_text));
            tab.setBackgroundColor(getContext().getColor(selected ? R.color.widget_tab_selected_bg : R.color.widget_tab_bg));
        }
    }
}
