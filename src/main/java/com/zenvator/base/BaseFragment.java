/*
 * Inflates the fragment's layout once in onCreateView and keeps it in rootView, which findView and
 * setTitleText search. onViewCreated then calls nine hooks, all empty here: three for views,
 * initData, a setup hook, then four for listeners. Toasts and settings getters forward to single
 * implementations.
 */
package com.zenvator.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenvator.patient.R;

import config.AppConfig;

/**
 * Skeleton of the app's fragments: inflates {@link #getLayoutId()} in onCreateView, then (once the
 * view exists) calls the views hooks, the data hooks and the listeners hooks in that order.
 * Subclasses override the ones they use.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreateView; findView and setTitleText read it, so they work only after the view has
     * been created.
     */
    private View rootView;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hooks run after onCreateView has returned, so rootView is already set and findView
        // works inside every hook.
        initViews();
        bindViews();
        findViews();
        initData();
        setupViews();
        bindListeners();
        initListeners();
        setListeners();
        bindClickListeners();
    }

    // ---- Hooks ----

    protected void initViews() {
    }

    protected void bindViews() {
    }

    protected void findViews() {
    }

    protected void initData() {
    }

    protected void setupViews() {
    }

    protected void bindListeners() {
    }

    protected void initListeners() {
    }

    protected void setListeners() {
    }

    protected void bindClickListeners() {
    }

    /** A view of this fragment's layout. */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The cast is unchecked: asking for the wrong view type fails with a ClassCastException
        // where the result is assigned, not here.
        return (T) rootView.findViewById(id);
    }

    // ---- Toasts ----

    public void showToast(CharSequence text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToastRes(int resId) {
        showToast(resId);
    }

    // ---- Title: the title TextView of the fragment's own layout, when it has one ----

    public void setTitleText(int titleRes) {
        // Searches only this fragment's own layout; if the layout has no tv_title_text, the call
        // does nothing.
        TextView titleView = rootView.findViewById(R.id.tv_title_text);
        if (titleView != null) {
            titleView.setText(titleRes);
            // Visibility is forced on at each call, whatever the layout set.
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void initTitle(int titleRes) {
        setTitleText(titleRes);
    }

    // ---- The app's settings ----

    public AppConfig getConfig() {
        return AppConfig.getInstance();
    }

    public AppConfig getPreferences() {
        return getConfig();
    }

    public AppConfig getAppData() {
        return getConfig();
    }
}
