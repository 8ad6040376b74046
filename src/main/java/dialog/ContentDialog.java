/*
 * Holds a context and a text, and each show call builds a new AlertDialog with that text as its
 * message and one close button, which only dismisses it.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.zenvator.patient.R;

/**
 * Shows a (possibly long, scrolling) text with a close button.
 */
public class ContentDialog {

    private final Context context;
    private String content;

    public ContentDialog(Context context) {
        this.context = context;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(content)
                .setPositiveButton(R.string.content_dialog_close, null)
                .show();
    }
}
