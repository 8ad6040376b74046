/*
 * Adds helpers for tests that start a one-field editor from a caller activity and feed its result
 * back. finishStarted peeks at the caller's pending start and builds that editor with
 * startedActivity. It then fills and saves the editor, after which returnResult consumes the same
 * start and delivers the editor's result code and intent to the caller, in that order.
 */
package com.zenvator.patient;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Server tests of the "me" screens, which hand their fields to the one-field editors. */
public abstract class CenterTestCase extends ServerTestCase {

    /**
     * Runs the editor the caller just started for a result (its "et_content" field, saved with
     * the title bar's right button) and hands its result back to the caller. Returns the editor.
     */
    protected static Activity finishStarted(Activity caller, String text) {
        // Peeking leaves the start in the queue so returnResult can still consume it; taking it
        // here would leave returnResult with the next start or none.
        ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        Activity screen = startedActivity(started.intent);
        ((EditText) screen.findViewById(com.zenvator.patient.R.id.et_content)).setText(text);
        screen.findViewById(com.zenvator.patient.R.id.btn_right).performClick();
        returnResult(caller, screen);
        return screen;
    }

    /** Hands the result of the screen (started by the caller for a result) back to the caller. */
    protected static void returnResult(Activity caller, Activity screen) {
        // Consumes the oldest pending start, which must be the intent the screen was built from
        // for receiveResult to match the request.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    protected static Activity startedActivity(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must name an explicit
            // class; an implicit intent has no component and this line throws.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }
}
