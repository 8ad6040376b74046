package com.zenvator.patient;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Server tests of the "me" screens, which hand their fields to the one-field editors. */
public abstract class CenterTestCase extends ServerTestCase {

    /** Waits until the latest request's loading dialog is gone, i.e. its reply was handled. */
    protected static void waitForReply() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Runs the screen the caller just started for a result (an editor with an "et_content"
     * field, typed into when text is not null, saved with the title bar's right button) and
     * hands its result back to the caller. Returns the started screen.
     */
    protected static Activity finishStarted(Activity caller, String text) {
        ShadowActivity shadow = shadowOf(caller);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        Activity screen = startedActivity(started.intent);
        if (text != null) {
            ((EditText) screen.findViewById(com.zenvator.patient.R.id.et_content)).setText(text);
            screen.findViewById(com.zenvator.patient.R.id.btn_right).performClick();
        }
        shadow.receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    @SuppressWarnings("unchecked")
    protected static Activity startedActivity(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
