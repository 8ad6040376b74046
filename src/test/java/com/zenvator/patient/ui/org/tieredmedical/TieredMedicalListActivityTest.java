/*
 * Drives the tiered-medical referral screens against the referrals held in the server's store. The
 * first test checks that the list shows the two current referrals and that a row opens its detail.
 * From there the detail's state link opens the state list, and the list's own link opens the
 * history of ended referrals. The second test changes a stored referral's status. It then checks
 * that a broadcast naming that refId reloads the list, and that a detail now showing Cancelled
 * hands its result back so the list drops the row. Every check on loaded content goes through
 * waitFor, because rows and texts appear only after the server answers.
 */
package com.zenvator.patient.ui.org.tieredmedical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ui.org.OrgTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import config.AppConfig;

public class TieredMedicalListActivityTest extends OrgTestCase {

    /**
     * Opens the list with a plain intent and returns only once the ListView counts three entries,
     * so each test starts from a loaded list rather than an empty adapter.
     */
    private TieredMedicalListActivity openList() {
        TieredMedicalListActivity activity = open(TieredMedicalListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TieredMedicalListActivity.class));
        ListView list = activity.findViewById(R.id.doctor_list);
        waitFor(() -> list.getCount() == 3); // the header row and the two current referrals
        return activity;
    }

    @Test
    public void recordOpensItsDetailAndStateHistory() {
        TieredMedicalListActivity activity = openList();
        ListView list = activity.findViewById(R.id.doctor_list);
        String shown = shownText(list);
        // Both current statuses must be shown, while the cancelled referral is kept out of the
        // current list; it turns up only in the history checked at the end.
        assertTrue(shown, shown.contains("Awaiting acceptance") && shown.contains("Accepted"));
        assertFalse(shown, shown.contains("Cancelled"));

        clickRow(list, "Wang Fang");
        TieredMedicalDetailActivity detail = openNext(activity, TieredMedicalDetailActivity.class);
        waitFor(() -> shownText(detail.getWindow().getDecorView()).contains("Accepted"));
        assertTrue(shownText(detail.getWindow().getDecorView()).contains("Riverside Hospital"));

        detail.findViewById(R.id.tv_state_link).performClick();
        TieredMedicalStateActivity states = openNext(detail, TieredMedicalStateActivity.class);
        ListView stateList = states.findViewById(R.id.doctor_list);
        // getChildCount counts the rows actually laid out, so two means both state entries were
        // loaded and drawn.
        waitFor(() -> stateList.getChildCount() == 2);
        assertTrue(shownText(stateList).contains("Accepted by Eastgate Health"));

        // The history link is on the list screen, not the detail, so it is clicked on the first
        // activity, which stays open beneath the detail and state screens.
        activity.findViewById(R.id.link_text).performClick();
        TieredMedicalHistoryListActivity history = openNext(activity, TieredMedicalHistoryListActivity.class);
        ListView historyList = history.findViewById(R.id.doctor_list);
        waitFor(() -> historyList.getChildCount() == 1);
        assertTrue(shownText(historyList).contains("Cancelled"));
    }

    @Test
    public void pushedChangeReloadsTheListAndTheDetailResultPatchesItsRow() {
        TieredMedicalListActivity activity = openList();
        ListView list = activity.findViewById(R.id.doctor_list);
        JsonObject accepted = new JsonObject();
        accepted.addProperty("status", "1");
        server.store().update("referrals", "refId", "rf1", accepted);
        // The broadcast names rf1, whose stored status was just set to "1"; after the reload no
        // row may still read Awaiting acceptance.
        activity.sendBroadcast(new Intent(AppConfig.getBroadcastAction(26)).putExtra("tieredMedicalRefId", "rf1"));
        waitFor(() -> !shownText(list).contains("Awaiting acceptance"));

        // The referral is cancelled meanwhile: its detail hands it back and the list drops it.
        JsonObject cancelled = new JsonObject();
        cancelled.addProperty("status", "2");
        server.store().update("referrals", "refId", "rf1", cancelled);
        // Chen Jing's row is then expected to be the one that disappears, so it stands for rf1,
        // whose status was just set to "2".
        clickRow(list, "Chen Jing");
        TieredMedicalDetailActivity detail = openNext(activity, TieredMedicalDetailActivity.class);
        waitFor(() -> shownText(detail.getWindow().getDecorView()).contains("Cancelled"));
        // The detail is finished and its result given to the list, which then counts only the
        // header and the one remaining referral.
        detail.finish();
        returnResult(detail, activity);
        assertEquals(2, list.getCount());
        assertFalse(shownText(list).contains("Chen Jing"));
    }
}
