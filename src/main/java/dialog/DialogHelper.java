/*
 * Builds AlertDialogs through one private build method: either kept by an instance that the caller
 * shows and dismisses, or shown at once by the static helpers. Two-button forms send both buttons
 * to the same listener, which tells them apart by its which argument. One-button forms pass a null
 * negative label, so no negative button is added. Most static methods only fill in defaults and
 * delegate: cancelable true, no title, or the OK label from resources.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zenvator.patient.R;

/**
 * Alert dialogs. Rule for every two-button form: the first label is the positive button
 * (the listener gets {@link DialogInterface#BUTTON_POSITIVE}), the second the negative one
 * ({@link DialogInterface#BUTTON_NEGATIVE}). An empty title shows no title.
 */
public class DialogHelper {

    /**
     * Built once in the constructor, so repeated show and dismiss calls reuse the same dialog.
     */
    private final AlertDialog dialog;

    /** A two-button dialog kept by the caller, shown with {@link #show()}. */
    public DialogHelper(Context context, String title, String msg, String positive, String negative,
                        DialogInterface.OnClickListener listener) {
        // This form is always cancelable.
        dialog = build(context, title, msg, positive, negative, true, listener);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static void showConfirmDialog(Context context, String title, String msg, String positive, String negative,
                                         boolean cancelable, DialogInterface.OnClickListener listener) {
        build(context, title, msg, positive, negative, cancelable, listener).show();
    }

    public static void showConfirmDialog(Context context, String title, String msg, String positive, String negative,
                                         DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, title, msg, positive, negative, true, listener);
    }

    public static void showDialog(Context context, String title, String msg, String positive, String negative,
                                  DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, title, msg, positive, negative, listener);
    }

    public static void showConfirm(Context context, String title, String msg, String positive, String negative,
                                   DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, title, msg, positive, negative, listener);
    }

    /** One (positive) button. */
    public static void showAlert(Context context, String title, String msg, String button,
                                 DialogInterface.OnClickListener listener) {
        build(context, title, msg, button, null, true, listener).show();
    }

    public static void showMessageDialog(Context context, String msg, String button,
                                         DialogInterface.OnClickListener listener) {
        // A null title means no title is shown.
        showAlert(context, null, msg, button, listener);
    }

    /** One "OK" button. */
    public static void showTip(Context context, String msg, String title, DialogInterface.OnClickListener listener) {
        // Argument order is message before title, unlike the other helpers.
        showAlert(context, title, msg, context.getString(R.string.dialog_helper_ok), listener);
    }

    private static AlertDialog build(Context context, String title, String msg, String positive, String negative,
                                     boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(positive, listener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Only null skips the negative button; showAlert passes null to get a single button.
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        // Created but not shown, so the constructor form can show it later.
        return builder.create();
    }
}
