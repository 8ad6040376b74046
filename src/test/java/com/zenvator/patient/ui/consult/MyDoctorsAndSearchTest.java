/*
 * Drives the doctor-list and search screens under Robolectric against the store that
 * `server.store()` exposes. It checks three things: pushes sent as broadcasts reload what is
 * shown, search keys reach the result screens, and row taps start the expected next screen. Each
 * test reads the Intent a click started with `getNextStartedActivity()` and builds the next
 * activity from it, so screens chain in the order a user would tap through them. Store data is
 * changed before the matching broadcast, so the reload has something new to show.
 */
package com.zenvator.patient.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.search.SearchDoctorActivity;
import com.zenvator.patient.ui.search.SearchIcdActivity;
import com.zenvator.patient.ui.search.SearchIcdDoctorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import model.DoctorBean;

public class MyDoctorsAndSearchTest extends ServerTestCase {

    @Test
    public void vipAndFollowedDoctorsReloadOnAPush() {
        // The final check relies on `addable` being true, because the top button then leads to
        // AddDoctorActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDoctorActivity.class).putExtra("addable", true);
        MyDoctorActivity mine = Robolectric.buildActivity(MyDoctorActivity.class, intent).setup().visible().get();
        waitFor(() -> shownText(mine.getWindow().getDecorView()).contains("Chen Jing"));

        // The follow row is added to the store before the push is sent, because the reload the
        // broadcast triggers reads the store. In the other order, the second page would not show
        // the newly followed doctor.
        JsonObject follow = new JsonObject();
        follow.addProperty("userId", "p1001");
        follow.addProperty("type", "1");
        follow.addProperty("targetId", "d1");
        server.store().add("follows", "id", follow);
        mine.sendBroadcast(new Intent("com.zenvator.patient.push.attention.change"));
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> shownText(mine.getWindow().getDecorView()).contains("Wang Fang"));

        mine.findViewById(R.id.top_theme_button).performClick();
        assertEquals(AddDoctorActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a SearchActivity with orgId "0" and an empty orgName, types the key and presses the
     * given button. It returns the Intent that press started without running it, so the caller
     * builds the result screen from it.
     */
    private Intent search(int button, String key) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("orgId", "0").putExtra("orgName", "")).setup().get();
        ((EditText) search.findViewById(R.id.edt_keyword)).setText(key);
        search.findViewById(button).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void doctorsAndDiseasesAreFoundByKey() {
        Intent doctors = search(R.id.btn_search_doctor, "wang");
        SearchDoctorActivity found = Robolectric.buildActivity(SearchDoctorActivity.class, doctors).setup().visible().get();
        waitFor(() -> shownText(found.getWindow().getDecorView()).contains("Wang Fang"));
        ListView list = found.findViewById(R.id.listview);
        // The fixture data holds one match for "wang"; the same count is checked again after the
        // push.
        assertEquals(1, list.getAdapter().getCount());
        // A VIP push reloads the list instead of adding the page shown again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        found.sendBroadcast(new Intent("com.zenvator.patient.push.vip"));
        waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs && !ShadowDialog.getLatestDialog().isShowing());
        // The count is still 1 rather than 2, so the reloaded page replaced the list instead of
        // being appended to it.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(found).getNextStartedActivity();
        // The row's Intent carries the whole DoctorBean as a Serializable extra, and its id ties
        // it back to stored doctor d1.
        assertEquals("d1", ((DoctorBean) page.getSerializableExtra("doctor_bean")).getId());

        // This uses the same search helper, this time pressing the disease (ICD) button with the
        // key "gastr".
        SearchIcdActivity diseases = Robolectric.buildActivity(SearchIcdActivity.class, search(R.id.btn_search_icd, "gastr")).setup().visible().get();
        waitFor(() -> shownText(diseases.getWindow().getDecorView()).contains("Gastritis"));
        ListView icds = diseases.findViewById(R.id.listview);
        icds.performItemClick(icds.getChildAt(0), 0, 0);
        assertTrue("Gastritis".equals(shadowOf(diseases).getNextStartedActivity().getStringExtra("icdName")));
    }

    @Test
    public void closedResultScreensNoLongerHearPushes() {
        // Each result screen is set up and then destroyed at once. Afterwards no receiver may
        // remain for the VIP action, so destroying must undo every registration that setup made.
        Robolectric.buildActivity(SearchDoctorActivity.class, new Intent().putExtra("key", "wang")).setup().destroy();
        Robolectric.buildActivity(SearchIcdDoctorActivity.class, new Intent().putExtra("icdName", "Gastritis")).setup().destroy();
        Intent vip = new Intent("com.zenvator.patient.push.vip");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(vip).isEmpty());
    }
}
