/*
 * Tests ManageMedicalCardActivity, which lists a person's medical cards by source type and
 * organisation and adds or deletes them, against CenterTestCase's server. The open helper builds
 * the screen for a person and waits for the server's reply, count subtracts header rows from the
 * adapter, and cards reads the stored cards straight from the server. The first test checks the
 * filtering, the order of rows, the extras set on the result intent and the intro header. The
 * second adds a security card, then a visit card at an organisation picked from a search screen,
 * then deletes that visit card again.
 */
package com.zenvator.patient.ui.medicalcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.CenterTestCase;
import com.zenvator.patient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import model.PatientInfo;

public class ManageMedicalCardActivityTest extends CenterTestCase {

    /**
     * The person carries only an id and a name; the screen loads its cards during setup, and
     * waitForReply makes counts read afterwards reflect that load.
     */
    private ManageMedicalCardActivity open(String relPatientId, int sourceType, String orgId) {
        PatientInfo person = new PatientInfo();
        person.setRelPatientId(relPatientId);
        person.setPatientName("Li Xiaoyu");
        Intent intent = new Intent().putExtra("person", person).putExtra("sourceType", sourceType).putExtra("orgId", orgId);
        ManageMedicalCardActivity activity = Robolectric.buildActivity(ManageMedicalCardActivity.class, intent).setup().get();
        waitForReply();
        return activity;
    }

    /**
     * The list has header rows, such as the intro header at position 0, so they are subtracted to
     * count cards only.
     */
    private static int count(Activity activity) {
        ListView list = activity.findViewById(R.id.lv_card_list);
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private List<JsonObject> cards(String patientId) {
        return server.store().list("cards", r -> r.get("patientId").getAsString().equals(patientId));
    }

    @Test
    public void listsThePersonsCardsBySourceTypeAndOrganisation() {
        ManageMedicalCardActivity all = open("p1001", 0, "");
        assertEquals(2, count(all));
        ListView list = all.findViewById(R.id.lv_card_list);
        // populateItems makes the list create its row views; comparing the two card numbers'
        // offsets in the shown text checks their order.
        shadowOf(list).populateItems();
        assertTrue(shownText(list).indexOf("SC11010500001") < shownText(list).indexOf("RH000123"));

        ManageMedicalCardActivity visit = open("p1001", 1, "o1");
        assertEquals(1, count(visit));
        // With sourceType 1 and organisation "o1" one card is listed, and the result intent
        // reports that count as pcardCnt; "o2" has none, and sourceType 2 returns the card number
        // under "yicard".
        assertEquals(1, shadowOf(visit).getResultIntent().getIntExtra("pcardCnt", 0));
        assertEquals(0, count(open("p1001", 1, "o2")));
        ManageMedicalCardActivity eCard = open("p1001", 2, "");
        assertEquals("SC11010500001", shadowOf(eCard).getResultIntent().getStringExtra("yicard"));

        // The intro header opens the intro page.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(MedicalCardIntroActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addSecurityCardThenVisitCardAtAPickedOrganisationThenDelete() {
        ManageMedicalCardActivity activity = open("rp1", 0, "");
        assertEquals(0, count(activity));
        // With no security card held, add first offers a dialog of card kinds.
        activity.findViewById(R.id.tv_title_bar_extra2).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Medical insurance card");
        // The security card screen is built from the intent the list started for a result.
        Activity security = startedActivity(shadowOf(activity).peekNextStartedActivityForResult().intent);
        security.findViewById(R.id.fl_card_row).performClick();
        // The row click starts an input screen, and finishStarted completes it with the card
        // number; the title bar's extra action then saves the card.
        finishStarted(security, "SC44030400077");
        security.findViewById(R.id.tv_title_bar_extra2).performClick();
        waitFor(security::isFinishing);
        // The saved screen's result goes back to the list, which reloads; the card count then
        // rises to one.
        returnResult(activity, security);
        waitForReply();
        assertEquals(1, count(activity));

        // With the security card held, add goes straight to a visit card.
        activity.findViewById(R.id.tv_title_bar_extra2).performClick();
        // Because a security card now exists, add skips the kind dialog and opens
        // AddMedicalCardActivity directly.
        Activity visit = startedActivity(shadowOf(activity).peekNextStartedActivityForResult().intent);
        assertEquals(AddMedicalCardActivity.class, visit.getClass());
        visit.findViewById(R.id.fl_org_row).performClick();
        Activity search = startedActivity(shadowOf(visit).peekNextStartedActivityForResult().intent);
        // The organisations load without a loading dialog: wait for their rows.
        ListView orgs = search.findViewById(R.id.lv_org);
        // The organisation search shows no loading dialog, so the test waits for rows instead of a
        // reply.
        waitFor(() -> orgs.getAdapter().getCount() > 0);
        int eastgate = 0;
        // Rows come in the server's order, so the position is found by matching the item's name.
        while (!"Eastgate Health".equals(orgs.getAdapter().getItem(eastgate))) {
            eastgate++;
        }
        orgs.performItemClick(null, eastgate, 0);
        returnResult(visit, search);
        visit.findViewById(R.id.fl_medical_card_row).performClick();
        finishStarted(visit, "EG-5521");
        visit.findViewById(R.id.tv_title_bar_extra2).performClick();
        waitFor(visit::isFinishing);
        returnResult(activity, visit);
        waitForReply();
        assertEquals(2, count(activity));
        // The second stored card belongs to the organisation picked from the search, "o2".
        assertEquals("o2", cards("rp1").get(1).get("orgId").getAsString());

        ListView list = activity.findViewById(R.id.lv_card_list);
        // Position headers+1 is the second card row, the visit card; its Delete needs no
        // confirmation here, as the direct waitForReply shows.
        clickText(list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list), "Delete");
        waitForReply();
        assertEquals(1, cards("rp1").size());
        assertEquals(1, count(activity));
    }
}
