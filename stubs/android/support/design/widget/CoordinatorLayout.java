// Stand-in for the Android design support library's CoordinatorLayout, which is not served.
// SmartRefreshLayout checks whether its content is one (DesignUtil); the app uses none.
package android.support.design.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }
}
