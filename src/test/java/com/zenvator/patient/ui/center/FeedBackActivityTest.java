/*
 * Tests the feedback form against the test server. open() waits for the server's problem list, and
 * pick() chooses an entry from an action sheet by its shown text. One test checks the validation
 * toasts and that nothing reaches the server's "feedback" records. The other submits a full form
 * and checks the single stored record and the closing of the screen.
 */
package com.zenvator.patient.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class FeedBackActivityTest extends ServerTestCase {

    private FeedBackActivity open() {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The problem list arrives from the server while the loading dialog shows.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /**
     * Opens the sheet by clicking a label, then clicks the item with the given text in the newest
     * dialog, so no other dialog may open in between.
     */
    private void pick(FeedBackActivity activity, int labelId, String item) {
        activity.findViewById(labelId).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), item);
    }

    @Test
    public void productFunctionNeedsAProblemAndEveryTypeNeedsContent() {
        FeedBackActivity activity = open();
        pick(activity, R.id.tv_feedback_type, activity.getString(R.string.label_feedback_type_product_function));
        activity.findViewById(R.id.btn_commit).performClick();
        // The product-function type is checked for a chosen problem before the content is checked
        // at all.
        assertEquals(activity.getString(R.string.error_select_feedback_problem), ShadowToast.getTextOfLatestToast());

        // The "other" type needs no problem, so the only remaining error is the empty content.
        pick(activity, R.id.tv_feedback_type, activity.getString(R.string.label_feedback_type_other));
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(activity.getString(R.string.error_input_feedback_content), ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt may send anything, so the store's feedback list stays empty.
        assertTrue(server.store().list("feedback", r -> true).isEmpty());
    }

    @Test
    public void filledFormIsStoredOnTheServer() {
        FeedBackActivity activity = open();
        pick(activity, R.id.tv_feedback_type, activity.getString(R.string.label_feedback_type_product_function));
        // The picker lists the problems the server holds.
        pick(activity, R.id.tv_problem, "Payment failed");
        ((EditText) activity.findViewById(R.id.edit_content)).setText("The pay button does nothing");
        // On success the screen finishes itself, which is what the next line waits for.
        activity.findViewById(R.id.btn_commit).performClick();
        waitFor(activity::isFinishing);

        List<JsonObject> stored = server.store().list("feedback", r -> true);
        assertEquals(1, stored.size());
        // The product-function type is sent as "0", and the shown problem "Payment failed" is sent
        // by its server id "fp2".
        assertEquals("0", stored.get(0).get("type").getAsString());
        assertEquals("The pay button does nothing", stored.get(0).get("content").getAsString());
        assertEquals("fp2", stored.get(0).get("problemId").getAsString());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The dialog shown while sending must be dismissed once the reply arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
