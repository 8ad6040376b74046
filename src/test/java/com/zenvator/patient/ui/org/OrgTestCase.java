/*
 * Shared steps for tests of the organisation's service screens: open the home page, tap a link by
 * its text, and build the screen that the tap starts so its own requests run. openFromHomePage
 * relies on openNext, which waits for the recorded intent, checks its class and builds the
 * activity through open. returnResult and clickRow then move results and clicks between such
 * screens. The fixed organisation name and avatar given to the home page are the values that every
 * opened screen must carry on.
 */
package com.zenvator.patient.ui.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Screens of the organisation's services, opened as their callers open them. */
public abstract class OrgTestCase extends ServerTestCase {

    /** Taps the link of the organisation's home page; returns the screen it opens, with the page's extras. */
    protected <T extends Activity> T openFromHomePage(String orgId, String link, Class<T> type) {
        // The checks after the tap prove that the opened screen copies the orgId and name from
        // these home-page extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgSecondWebActivity.class)
                .putExtra("orgId", orgId).putExtra("orgName", "Riverside Hospital").putExtra("orgAvatar", "logo.png")
                .putExtra("webUrl", server.baseUrl() + "yibao-h5?orgId=" + orgId);
        OrgSecondWebActivity page = Robolectric.buildActivity(OrgSecondWebActivity.class, intent).setup().get();
        // The tap must be taken by the app rather than the web view, or no screen would start.
        assertTrue(tapLink(page.findViewById(R.id.webView), pageLinks("yibao-h5?orgId=" + orgId).get(link)));
        T screen = openNext(page, type);
        assertEquals(orgId, screen.getIntent().getStringExtra("orgId"));
        assertEquals("Riverside Hospital", screen.getIntent().getStringExtra("orgName"));
        return screen;
    }

    /** Starts the activity with the intent; its caller waits for what the replies show. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity starts next (waiting for it), which must be of this type. */
    protected static <T extends Activity> T openNext(Activity from, Class<T> type) {
        // The screen may be started only after a server reply, so the intent is awaited with peek,
        // which leaves it queued until get takes it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Hands the result the picker finished with back to the screen that opened it. */
    protected static void returnResult(Activity picker, Activity caller) {
        ShadowActivity shadow = shadowOf(picker);
        // The picker must already have finished, so its result code and result intent are final.
        assertTrue(picker.isFinishing());
        // The picker's launch intent is given as the request the caller started, which lets the
        // caller match it to its request code.
        shadowOf(caller).receiveResult(picker.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // Idling the main looper runs onActivityResult and anything it posts before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list that shows this text. */
    protected static void clickRow(ListView list, String text) {
        // Only laid-out children are searched, so the row must be on screen; its adapter position
        // is the first visible position plus the child index, e.g. child 2 with position 3 first
        // gives position 5.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findText(row, text) != null) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
