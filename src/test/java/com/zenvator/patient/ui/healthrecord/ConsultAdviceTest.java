/*
 * Follows one consult advice from the list into its detail, rates it, opens its prescription and
 * returns a changed prescription to the detail. It then checks the rating on the server's
 * follow-up, the in-place row update, and that reopening with a prescription does not duplicate
 * it. `tapRow` links the screens: it clicks a data row and hands back the Intent that was started,
 * which the next activity is built from. The second detail is built from the same advice bean,
 * with the returned prescription already attached.
 */
package com.zenvator.patient.ui.healthrecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.presc.PrescInfoActivity;
import com.zenvator.patient.ui.presc.PrescOrderAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;

import model.ConsultAdvice;
import model.Prescription;
import server.Store;

public class ConsultAdviceTest extends ServerTestCase {

    /**
     * Adds the header count so that row 0 means the first data row. It builds that row's view from
     * the adapter and passes the position as both position and id. It returns the next started
     * Intent, or null if the click started nothing.
     */
    private static Intent tapRow(Activity activity, int listId, int row) {
        ListView list = activity.findViewById(listId);
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void adviceIsListedLoadedRatedAndItsPrescriptionRowReplaced() {
        ConsultAdviceListActivity list = Robolectric.buildActivity(ConsultAdviceListActivity.class).setup().get();
        waitFor(() -> ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount() == 3); // and a header
        Intent toDetail = tapRow(list, R.id.list_view, 0);

        ConsultAdviceDetailActivity detail = Robolectric.buildActivity(ConsultAdviceDetailActivity.class, toDetail).setup().get();
        waitFor(() -> shownText(detail.getWindow().getDecorView()).contains("Steam inhalation twice a day")
                && shownText(detail.getWindow().getDecorView()).contains("Licorice root, Platycodon root"));
        clickText(detail.getWindow().getDecorView(), "Satisfied");
        // Tapping "Satisfied" is expected to store doctorEva "0" on follow-up f1, and the wait
        // ends only once the server holds that value.
        waitFor(() -> Store.str(server.store().find("followUps", "id", "f1"), "doctorEva").equals("0"));

        Intent toPresc = tapRow(detail, R.id.prescription_list_view, 0);
        assertEquals(PrescInfoActivity.class.getName(), toPresc.getComponent().getClassName());
        PrescInfoActivity presc = Robolectric.buildActivity(PrescInfoActivity.class, toPresc).setup().get();
        waitFor(() -> shownText(presc.getWindow().getDecorView()).contains("Platycodon root"));
        presc.findViewById(R.id.foot_panel_buy_button).performClick();
        assertEquals(PrescOrderAddActivity.class.getName(), shadowOf(presc).getNextStartedActivity().getComponent().getClassName());
        // The returned prescription is the one taken from the Intent that opened the prescription
        // screen, with buy status set to 3. The detail receives it as a RESULT_OK result and must
        // replace the matching row: the count stays 1 and the item now reads 3.
        Prescription returned = (Prescription) toPresc.getSerializableExtra("presc");
        returned.setBuyStatus(3);
        shadowOf(detail).receiveResult(toPresc, Activity.RESULT_OK, new Intent().putExtra("presc", returned));
        ListView prescs = detail.findViewById(R.id.prescription_list_view);
        assertEquals(1, prescs.getAdapter().getCount());
        assertEquals(3, ((Prescription) prescs.getAdapter().getItem(0)).getBuyStatus());

        // Opened with its prescription, the detail still lists it once after the server's load.
        ConsultAdvice withPresc = (ConsultAdvice) toDetail.getSerializableExtra("consultAdviceBean");
        withPresc.setPrescList(new ArrayList<>(Collections.singletonList(returned)));
        ConsultAdviceDetailActivity again = Robolectric.buildActivity(ConsultAdviceDetailActivity.class,
                new Intent().putExtra("consultAdviceBean", withPresc)).setup().get();
        // The unrated view is hidden once the server's load shows the advice as already rated. The
        // count below is therefore taken after that load has merged its prescriptions with the one
        // the Intent carried.
        waitFor(() -> again.findViewById(R.id.un_rated_view).getVisibility() == View.GONE);
        assertEquals(1, ((ListView) again.findViewById(R.id.prescription_list_view)).getAdapter().getCount());
    }
}

