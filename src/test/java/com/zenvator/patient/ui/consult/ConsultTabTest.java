/*
 * Tests the consult tab inside HomeActivity. The tab shows one of two content fragments:
 * MyConsultFragment for the personal home, or OrgConsultFragment for an organisation chosen as
 * home. The choice is kept in AppConfig and copied to the patient record on the server, so it
 * survives a new HomeActivity. homeOf reads that content fragment through the fragment tree. Other
 * tests drive the organisation page's web links, the screen that picks a home, and a pinned
 * shortcut that reopens an organisation through LauncherActivity.
 */
package com.zenvator.patient.ui.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.gson.JsonObject;
import com.zenvator.nim.YbP2PMessageActivity;
import com.zenvator.patient.HomeActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.db.DBProvider;
import com.zenvator.patient.ui.home.SelectHomeActivity;
import com.zenvator.patient.ui.login.LauncherActivity;
import com.zenvator.patient.ui.org.OrgConsultFragment;
import com.zenvator.patient.ui.org.OrgDetailActivity;
import com.zenvator.patient.ui.org.OrgSecondWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import config.AppConfig;
import server.Store;

public class ConsultTabTest extends ServerTestCase {

    private static Fragment homeOf(HomeActivity home) {
        // Relies on the activity's first fragment being the ConsultFragment, and fails with a
        // ClassCastException otherwise. The home is the child fragment held in R.id.content.
        ConsultFragment consult = (ConsultFragment) home.getSupportFragmentManager().getFragments().get(0);
        return consult.getChildFragmentManager().findFragmentById(R.id.content);
    }

    private static String shown(Activity activity) {
        return shownText(activity.getWindow().getDecorView());
    }

    @Test
    public void personalHomeListsTheConsultedDoctorsAndScans() {
        ContentValues contact = new ContentValues();
        contact.put("name", "Wang Fang");
        contact.put("im_id", "doc_d1");
        // The contact is inserted through the app's content provider before the screen is built.
        // The list must show it right after setup, with no wait.
        RuntimeEnvironment.getApplication().getContentResolver().insert(DBProvider.bjxhContactUri, contact);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(homeOf(home) instanceof MyConsultFragment);
        assertTrue(shown(home).contains("Wang Fang"));

        ListView doctors = home.findViewById(R.id.my_consult_list);
        // Row 0 opens the chat with the contact's im_id as the "account" extra.
        doctors.performItemClick(doctors.getChildAt(0), 0, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(YbP2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("doc_d1", chat.getStringExtra("account"));

        // rl_my_call opens the CaptureActivity scanner, and my_consult_orgs opens the organisation
        // list.
        home.findViewById(R.id.rl_my_call).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.my_consult_orgs).performClick();
        assertEquals(MyOrgListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedScreenShowsOneContentFragment() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // After the screen is recreated, the consult fragment must hold exactly one child.
        // Restoring state must not add a second content fragment on top of the restored one.
        controller.recreate();
        ConsultFragment consult = (ConsultFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, consult.getChildFragmentManager().getFragments().size());
        assertTrue(homeOf(controller.get()) instanceof MyConsultFragment);
    }

    @Test
    public void organisationHomeLinksOpenTheirScreensAndTheBackLinkReturnsHome() {
        // Saving o1 as the consult state before the screen is built makes it open on that
        // organisation's home.
        AppConfig.getInstance().saveConsultState("o1", "Riverside Hospital", "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(homeOf(home) instanceof OrgConsultFragment);
        assertTrue(shown(home).contains("Riverside Hospital"));
        WebView page = home.findViewById(R.id.org_com_web);
        // The organisation page's links are looked up by their text and then tapped in the web
        // view.
        Map<String, String> links = pageLinks("yibao-h5/?orgId=o1&isIndex=1");

        // tapLink returning true means the app handled the link itself. Here it starts DYActivity
        // with the organisation's id and name.
        assertTrue(tapLink(page, links.get("Pharmacists")));
        Intent dy = shadowOf(home).getNextStartedActivity();
        assertEquals(DYActivity.class.getName(), dy.getComponent().getClassName());
        assertEquals("o1", dy.getStringExtra("orgId"));
        assertEquals("Riverside Hospital", dy.getStringExtra("orgName"));

        assertTrue(tapLink(page, links.get("About us")));
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(OrgSecondWebActivity.class.getName(), about.getComponent().getClassName());
        // Other links open OrgSecondWebActivity, titled with the link's text.
        assertEquals("About us", about.getStringExtra("title"));

        home.findViewById(R.id.iv_search).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("o1", search.getStringExtra("orgId"));

        // The "My consult" link switches back to the personal home in place. The home id "0" is
        // saved locally at once, while the server copy arrives later, hence the wait.
        assertTrue(tapLink(page, links.get("My consult")));
        assertTrue(homeOf(home) instanceof MyConsultFragment);
        assertEquals("0", AppConfig.getInstance().getCurrentHome().getHomeId());
        waitFor(() -> "0".equals(Store.str(server.store().patient(), "consultHome")));
    }

    @Test
    public void titlePicksAFollowedOrganisationKeptAcrossRestartsAndMoreAddsItsShortcut() {
        // Following o2 gives the picker two homes to offer, as the count of 2 below shows.
        server.store().add("follows", "id", follow("o2"));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.rl_org_home).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectHomeActivity.class.getName(), pick.getComponent().getClassName());

        SelectHomeActivity select = Robolectric.buildActivity(SelectHomeActivity.class, pick).setup().get();
        ListView homes = select.findViewById(R.id.select_home_list);
        waitFor(() -> homes.getAdapter().getCount() == 2);
        assertTrue(shown(select).contains("Eastgate Health"));
        // Picks the second row. The picker finishes with RESULT_OK, and that result is handed to
        // the home screen by hand.
        homes.performItemClick(homes.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, null);
        // The fragment is checked only after a pause and resume, so the new home is expected to be
        // in place once the screen resumes.
        controller.pause().resume();
        assertTrue(homeOf(home) instanceof OrgConsultFragment);
        waitFor(() -> "o2".equals(Store.str(server.store().patient(), "consultHome")));

        // A restart shows the same home.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // A new HomeActivity reads the saved home, so it opens on the same organisation.
        assertTrue(homeOf(again) instanceof OrgConsultFragment);
        assertTrue(shown(again).contains("Eastgate Health"));

        // The fragment's own more button (the title bar has a view of the same id).
        again.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.ll_more).performClick();
        // Picking the menu item must pin exactly one shortcut.
        clickMenuItem(again.getString(R.string.title_add_shortcut));
        List<ShortcutInfo> pinned = again.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The shortcut opens the organisation through LauncherActivity and HomeActivity.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, pinned.get(0).getIntent()).setup().get();
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The HomeActivity started by the launcher goes straight on to the organisation's detail
        // page with "orgId" o2.
        Intent detail = shadowOf(opened).getNextStartedActivity();
        assertEquals(OrgDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("o2", detail.getStringExtra("orgId"));
    }

    /**
     * Builds a follow record for patient p1001 that targets the organisation, with type "4" as the
     * record is stored.
     */
    private static JsonObject follow(String orgId) {
        JsonObject follow = new JsonObject();
        follow.addProperty("userId", "p1001");
        follow.addProperty("type", "4");
        follow.addProperty("targetId", orgId);
        return follow;
    }
}
