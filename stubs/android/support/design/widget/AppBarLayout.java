// Stand-in for the Android design support library's AppBarLayout, which is not served.
// SmartRefreshLayout looks for it inside a CoordinatorLayout around its content (DesignUtil); the
// JVM needs the types to load that check. The app has no app bar, so no listener is ever called.
package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
