// Stand-in for SmartRefreshLayout's DesignUtil, which hooks the support design library's
// CoordinatorLayout and AppBarLayout: that library is not served, and the app has neither view.
package com.scwang.smart.refresh.layout.util;

import android.view.View;

import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.listener.CoordinatorLayoutListener;

/** The refresh layout asks it about each content view; with no CoordinatorLayout there is nothing to hook. */
public class DesignUtil {

    /**
     * The body is empty, so the listener is never attached or called.
     */
    public static void checkCoordinatorLayout(View content, RefreshKernel kernel, CoordinatorLayoutListener listener) {
    }
}
