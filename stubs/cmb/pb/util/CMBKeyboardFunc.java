// Stand-in for the CMB bank's secure-keyboard SDK (cmb.pb.util), which is not served. The SDK
// takes over the bank page's password fields with its own keyboard; this machine has no such
// keyboard, so it handles no URL and the page's links load as usual in the WebView.
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {

    public CMBKeyboardFunc(Activity activity) {
    }

    /** True when the SDK handled the URL itself; here never. */
    public boolean HandleUrlCall(WebView view, String url) {
        return false;
    }
}
