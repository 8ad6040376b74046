/*
 * Swaps three child panels (loading, empty content, net-broken) so that exactly one is visible,
 * and records which one in state. showResult picks the result panel from checkNetwork and
 * NetworkUtils.isAvailable. The end of loading arrives by three paths: an explicit invalidate(),
 * the DataSetObserver registered on the list's adapter, and setVisibility(VISIBLE). That last path
 * finds the AdapterView whose empty view this is by walking the view tree from the root. Header
 * views sit in their own container above the panels, and state changes never touch them.
 */
package com.zenvator.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.patient.R;
import com.zenvator.utils.NetworkUtils;

/**
 * The view a list shows while it has no rows (ListView.setEmptyView). It starts in the loading
 * state; when the load is over it shows the empty text (and image, if made visible), or, when
 * network checking is on and there is no network, a "network broken" view whose click goes to
 * the setOnNetBrokenClickListener listener. The load counts as over at invalidate() (screens call
 * it after a request finishes), when the list's data changes or its adapter is replaced, or when
 * the screen shows this view itself without a list. Extra views (headers) can sit on top.
 */
public class EmptyLayout extends LinearLayout {

    /**
     * State codes for showState; each one maps to exactly one visible panel.
     */
    private static final int LOADING = 1;
    private static final int EMPTY = 2;
    private static final int NET_BROKEN = 3;

    private LinearLayout headerContainer;
    private View loadingView;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private View netBrokenView;

    // 0 while the super constructor runs (it may call invalidate()).
    private int state;
    private boolean checkNetwork = true;
    private OnClickListener netBrokenListener;

    private AdapterView<?> list;
    private Adapter watchedAdapter;
    /**
     * Any notification from the watched adapter, changed or invalidated, is taken as a finished
     * load and picks empty or net-broken. It does not count rows, because the AdapterView itself
     * hides its empty view while it has rows.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showResult();
        }

        @Override
        public void onInvalidated() {
            showResult();
        }
    };

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_empty_layout, this, true);
        headerContainer = findViewById(R.id.widget_empty_headers);
        loadingView = findViewById(R.id.widget_empty_loading);
        emptyView = findViewById(R.id.widget_empty_content);
        emptyImage = findViewById(R.id.widget_empty_image);
        emptyText = findViewById(R.id.widget_empty_text);
        netBrokenView = findViewById(R.id.widget_empty_net_broken);
        netBrokenView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry starts: back to loading until the next result.
                showState(LOADING);
                // The listener runs after the switch to loading, so it can start the retry request
                // and later call invalidate() to show the result.
                if (netBrokenListener != null) {
                    netBrokenListener.onClick(v);
                }
            }
        });
        // Starting in loading also makes state non-zero, which from here on lets invalidate() move
        // to a result.
        showState(LOADING);
    }

    public void setEmptyText(int resId) {
        emptyText.setText(resId);
    }

    public void setEmptyImageVisibility(int visibility) {
        emptyImage.setVisibility(visibility);
    }

    /** With true (the default) a finished load without network shows the net-broken view. */
    public void setCheckNetwork(boolean checkNetwork) {
        this.checkNetwork = checkNetwork;
    }

    public void setOnNetBrokenClickListener(OnClickListener listener) {
        this.netBrokenListener = listener;
    }

    /** Called after a request finishes: leaves loading for the empty or net-broken state. */
    @Override
    public void invalidate() {
        // The normal redraw always happens. Once the layout is built, each call also switches to
        // empty or net-broken, whatever the current state.
        super.invalidate();
        if (state != 0) {
            showResult();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only becoming visible is handled. AdapterView toggles its empty view this way on adapter
        // or data changes, which is the moment to re-find the list and re-hook its adapter.
        if (visibility == VISIBLE) {
            watchList();
        }
    }

    /** Shows a view on top of the empty content (safe to call again after removeHeader). */
    public void addHeader(View view) {
        headerContainer.addView(view);
    }

    /** Takes the view out again; does nothing if it isn't here. */
    public void removeHeader(View view) {
        headerContainer.removeView(view);
    }

    /**
     * addCustomView, addExtraView and attachView, and their remove pairs, all forward to the
     * header container, so any of them can remove a view added by another.
     */
    public void addCustomView(View view) {
        addHeader(view);
    }

    public void removeCustomView(View view) {
        removeHeader(view);
    }

    public void addExtraView(View view) {
        addHeader(view);
    }

    public void removeExtraView(View view) {
        removeHeader(view);
    }

    public void attachView(View view) {
        addHeader(view);
    }

    public void detachView(View view) {
        removeHeader(view);
    }

    /**
     * Example: with checkNetwork true and isAvailable false the result is NET_BROKEN. With
     * checkNetwork false the network is never queried and EMPTY is shown.
     */
    private void showResult() {
        showState(checkNetwork && !NetworkUtils.isAvailable(getContext()) ? NET_BROKEN : EMPTY);
    }

    private void showState(int newState) {
        // Each panel is GONE unless it matches, so exactly one of the three takes space.
        state = newState;
        loadingView.setVisibility(newState == LOADING ? VISIBLE : GONE);
        emptyView.setVisibility(newState == EMPTY ? VISIBLE : GONE);
        netBrokenView.setVisibility(newState == NET_BROKEN ? VISIBLE : GONE);
    }

    // The list that shows this view calls setVisibility whenever its adapter is set or its data
    // changes. Follows that list's adapter: a data change or a new adapter ends the loading.
    private void watchList() {
        // Searches again only when nothing is cached or the cached list no longer names this view
        // as its empty view, which avoids a tree walk on every visibility change.
        if (list == null || list.getEmptyView() != this) {
            list = findList(getRootView());
        }
        if (list == null) {
            // Shown by the screen itself (no list), which does so once its load is over.
            if (state == LOADING) {
                showResult();
            }
            return;
        }
        Adapter adapter = list.getAdapter();
        // Same adapter, including both null: it is already observed, and its data changes reach
        // dataObserver instead.
        if (adapter == watchedAdapter) {
            return;
        }
        // A previous adapter means this is a replacement, so the old one stops being observed and
        // the swap counts as a finished load. The first adapter seen does not end loading.
        if (watchedAdapter != null) {
            watchedAdapter.unregisterDataSetObserver(dataObserver);
            showResult();
        }
        watchedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    /**
     * Depth-first search in child order that returns the first AdapterView whose empty view is
     * this layout, or null. Example: root, then content frame, then a ListView with emptyView set
     * to this is found on the third level.
     */
    private AdapterView<?> findList(View view) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getEmptyView() == this) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdapterView<?> found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
