/*
 * Scales inflated view trees from a 375dp design width to the real screen width, and converts dp
 * and sp values to pixels. adapt computes one factor from the display metrics and passes it to the
 * recursive scale. scale rewrites layout params, margins, paddings and text sizes in place on
 * every view down the tree. The many other one-line methods are alternate names that forward to
 * adapt, dp2px or spToPx. scale multiplies the current pixel values, so every call compounds and a
 * tree must pass through adapt exactly once.
 */
package display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Screen size helpers.
 * <p>
 * The screens were designed on a 750px wide drawing at 2x, i.e. 375dp wide. The layouts give
 * their sizes in dp of that drawing, so {@link #adapt(View)} stretches a freshly inflated view
 * tree by screenWidthDp / 375 (factor 1 on a 375dp wide screen).
 */
public class DisplayUtils {

    /** Width of the design drawing in px. */
    private static final float DESIGN_WIDTH_PX = 750f;
    /** Density of the design drawing (2x). */
    private static final float DESIGN_DENSITY = 2f;

    /**
     * Scales a freshly inflated view and its children from the design width to the screen width:
     * fixed widths and heights, margins, paddings and text sizes. Call it once per inflation.
     */
    public static void adapt(View view) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        // widthPixels / (375 * density) is the screen width in dp divided by 375. For example,
        // 1080px at density 3 is 360dp, which gives a factor of 0.96.
        float factor = dm.widthPixels / (DESIGN_WIDTH_PX / DESIGN_DENSITY * dm.density);
        // Skipping factor 1 avoids walking the whole tree when nothing would change.
        if (factor != 1f) {
            scale(view, factor);
        }
    }

    /**
     * Applies the factor depth-first. Every size here is already in px, so each product is rounded
     * back to whole pixels.
     */
    private static void scale(View view, float factor) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only positive sizes scale, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 keep their
            // meaning. With factor 0.96, a 100px width becomes 96.
            if (lp.width > 0) lp.width = Math.round(lp.width * factor);
            if (lp.height > 0) lp.height = Math.round(lp.height * factor);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.setMargins(Math.round(mlp.leftMargin * factor), Math.round(mlp.topMargin * factor),
                        Math.round(mlp.rightMargin * factor), Math.round(mlp.bottomMargin * factor));
            }
            // Setting the params again makes the view lay out with the new values.
            view.setLayoutParams(lp);
        }
        view.setPadding(Math.round(view.getPaddingLeft() * factor), Math.round(view.getPaddingTop() * factor),
                Math.round(view.getPaddingRight() * factor), Math.round(view.getPaddingBottom() * factor));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize already returns px, so the new size is set in COMPLEX_UNIT_PX and is not
            // multiplied by the density a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * factor);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), factor);
            }
        }
    }

    public static void adaptView(View view) {
        adapt(view);
    }

    public static void scaleView(View view) {
        adapt(view);
    }

    public static void autoSize(View view) {
        adapt(view);
    }

    public static void adjust(View view) {
        adapt(view);
    }

    public static void adjustView(View view) {
        adapt(view);
    }

    public static void adaptSize(View view) {
        adapt(view);
    }

    public static void autoLayout(View view) {
        adapt(view);
    }

    public static void adaptLayout(View view) {
        adapt(view);
    }

    /**
     * Only forwards to adapt and does nothing of its own with the status bar.
     */
    public static void adjustForStatusBar(View view) {
        adapt(view);
    }

    /** dp to whole px. */
    public static int dp2px(Context context, int dp) {
        // Math.round rounds halves up, so 10dp at density 2.75 (27.5px) gives 28.
        return Math.round(dp2pxFloat(context, dp));
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dpToPxSize(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int scaleSize(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int scaleWidth(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int scaleHeight(Context context, int dp) {
        return dp2px(context, dp);
    }

    /** dp to px, unrounded. */
    public static float dp2pxFloat(Context context, float dp) {
        // Multiplies dp by the display density; the int callers widen their dp to float here.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** sp (follows the user's font scale) to px, unrounded. */
    public static float spToPx(Context context, float sp) {
        // Uses the scaled density, so the result follows the user's font size setting, unlike
        // dp2pxFloat.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float scaleTextSize(Context context, float sp) {
        return spToPx(context, sp);
    }
}
