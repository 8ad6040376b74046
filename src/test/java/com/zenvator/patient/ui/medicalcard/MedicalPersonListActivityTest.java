/*
 * Tests MedicalPersonListActivity, the list of persons a user manages, against CenterTestCase's
 * server. open builds the list and waits for its load, row renders one row as a SwipeMenuLayout at
 * an adapter position past the headers, and persons reads every stored person from the server. The
 * tests cover a delete that is offered only on other persons and asks first, adding a person after
 * a server precheck and then editing them, the precheck refusing once the list is full, and select
 * mode returning the picked person.
 */
package com.zenvator.patient.ui.medicalcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenvator.patient.CenterTestCase;
import com.zenvator.patient.R;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import model.PatientInfo;

public class MedicalPersonListActivityTest extends CenterTestCase {

    private MedicalPersonListActivity open(Intent intent) {
        MedicalPersonListActivity activity = Robolectric.buildActivity(MedicalPersonListActivity.class, intent).setup().get();
        waitForReply();
        return activity;
    }

    /** The row of the list at the adapter position (headers not counted), as the list shows it. */
    private static SwipeMenuLayout row(ListView list, int position) {
        // getView is called with a null convertView, so every call renders a fresh row from the
        // adapter's current data.
        return (SwipeMenuLayout) list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /**
     * Every stored person in store order, so index 2 is the person added in the second test.
     */
    private List<JsonObject> persons() {
        return server.store().list("persons", r -> true);
    }

    @Test
    public void deleteIsOfferedOnOtherPersonsOnlyAndAsksFirst() {
        MedicalPersonListActivity activity = open(new Intent());
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // The first row has no swipe menu, so it cannot be deleted; the second row is the
        // fixture's other person.
        assertFalse(row(list, 0).hasMenu());
        assertTrue(shownText(row(list, 1)).contains("Li Xiaoyu"));

        clickText(row(list, 1), "Delete");
        // Delete opens an alert, and only its positive button sends the request; the store then
        // drops to one person before the list reloads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> persons().size() == 1);
        waitForReply();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void addAfterThePrecheckThenEdit() {
        MedicalPersonListActivity activity = open(new Intent());
        // The add action first asks the server for the precheck; the info screen starts only after
        // that reply.
        activity.findViewById(R.id.actionText).performClick();
        waitForReply();
        MedicalPersonInfoActivity info = (MedicalPersonInfoActivity) startedActivity(shadowOf(activity).peekNextStartedActivityForResult().intent);
        // Saving an empty form is refused with a toast asking for the name.
        info.findViewById(R.id.actionText).performClick();
        assertEquals("Please enter the name", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.nameItem).performClick();
        finishStarted(info, "Zhang Wei");
        info.findViewById(R.id.identityTypeItem).performClick();
        // The identity type is picked from a dialog before the identity number is entered.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ID card");
        info.findViewById(R.id.identityCardItem).performClick();
        finishStarted(info, "440304199001014565");
        info.findViewById(R.id.contactItem).performClick();
        finishStarted(info, "13600006006");
        info.findViewById(R.id.actionText).performClick();
        waitFor(info::isFinishing);
        // The saved person is the third in the store, with the entered name and identity number.
        JsonObject added = persons().get(2);
        assertEquals("Zhang Wei", added.get("patientName").getAsString());
        assertEquals("440304199001014565", added.get("identityCard").getAsString());
        returnResult(activity, info);
        waitForReply();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // Edit the new person's contact number.
        PatientInfo person = (PatientInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + 2);
        // Position headers+2 is the new person; the click starts the info screen with that
        // person's relPatientId.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        Intent edit = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(person.getRelPatientId(), ((PatientInfo) edit.getSerializableExtra("person")).getRelPatientId());
        info = (MedicalPersonInfoActivity) startedActivity(edit);
        // The edit screen loads the person from the server before its fields are changed.
        waitForReply();
        info.findViewById(R.id.contactItem).performClick();
        finishStarted(info, "13600007007");
        info.findViewById(R.id.actionText).performClick();
        waitFor(info::isFinishing);
        assertEquals("13600007007", persons().get(2).get("contactNumber").getAsString());

        // Full: the server's precheck refuses another one.
        server.store().add("persons", "relPatientId", persons().get(1));
        // Two more entries copied from an existing person fill the store, so the next precheck
        // returns a refusal, which the screen shows as a toast.
        server.store().add("persons", "relPatientId", persons().get(1));
        activity.findViewById(R.id.actionText).performClick();
        waitForReply();
        assertEquals("You can add at most 5 persons", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectModeReturnsThePickedPerson() {
        PatientInfo own = new PatientInfo();
        own.setRelPatientId("p1001");
        // In select mode, opened with the user's own person, a tap at headers+1 finishes the list
        // and returns that row's person, "rp1", in the result.
        MedicalPersonListActivity activity = open(new Intent().putExtra("isSelect", true).putExtra("person", own));
        ListView list = activity.findViewById(R.id.listView);
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        assertTrue(activity.isFinishing());
        assertEquals("rp1", ((PatientInfo) shadowOf(activity).getResultIntent().getSerializableExtra("person")).getRelPatientId());
    }
}
