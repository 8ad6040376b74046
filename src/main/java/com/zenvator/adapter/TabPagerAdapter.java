/*
 * Feeds a ViewPager from an in-memory list of pages whose views the caller builds up front. addTab
 * appends a page and notifies the pager. instantiateItem attaches the stored view to the container
 * and returns that same view as the page key. That is why isViewFromObject is an identity check
 * and why destroyItem can simply remove the object as a view.
 */
package com.zenvator.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of (title, view) pages; the titles are the page titles a TabLayout
 * shows. Pages can be added after the adapter is set on the ViewPager.
 */
public class TabPagerAdapter extends PagerAdapter {

    /** One page: its title and view. */
    public static class Tab {
        private final String title;
        private final View view;

        public Tab(String title, View view) {
            this.title = title;
            this.view = view;
        }

        public String getTitle() {
            return title;
        }

        public View getView() {
            return view;
        }
    }

    private final List<Tab> tabs = new ArrayList<>();

    public TabPagerAdapter() {
    }

    public void addTab(String title, View view) {
        tabs.add(new Tab(title, view));
        // Without this notification, a pager that already holds the adapter would keep its old
        // page count and would not show the new tab.
        notifyDataSetChanged();
    }

    public void addPage(String title, View view) {
        addTab(title, view);
    }

    public Tab getTab(int position) {
        return tabs.get(position);
    }

    /**
     * Same as getTab; a position outside 0..getCount()-1 throws from the list.
     */
    public Tab getHolder(int position) {
        return getTab(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = tabs.get(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
