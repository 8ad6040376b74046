/*
 * Drives the organisation detail screen and the organisation lists against the test server,
 * checking what each action stores and which screen or system effect follows. The detail screen is
 * built from an intent or an app link, and its more-button menu follows, unfollows and pins a
 * shortcut. Each step waits for the toast or dialog that the previous reply produces before it
 * clicks again, because the menu offers follow or unfollow according to the state the server last
 * returned. The second test carries the link's follow into the followed list, then opens the
 * member list and the search with their extras.
 */
package com.zenvator.patient.ui.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.consult.MyOrgListActivity;
import com.zenvator.patient.ui.search.SearchOrgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrgDetailTest extends ServerTestCase {

    /**
     * Counts rows of the server's follows collection whose targetId matches the given id, so each
     * follow or unfollow shows as a change of one.
     */
    private int follows(String orgId) {
        return server.store().list("follows", r -> r.get("targetId").getAsString().equals(orgId)).size();
    }

    @Test
    public void followAndUnfollowAreStoredAndAnnouncedAndTheShortcutIsAdded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgDetailActivity.class)
                .putExtra("orgId", "o2").putExtra("name", "Eastgate Health").putExtra("logo", "");
        OrgDetailActivity detail = Robolectric.buildActivity(OrgDetailActivity.class, intent).setup().visible().get();
        // The web view loads the organisation page with the orgId and the session token appended;
        // the expected URL fixes the order of the query parameters and the empty sep value.
        assertEquals(server.baseUrl() + "yibao-h5?orgId=o2&token=tok-p1001&sep=",
                shadowOf((WebView) detail.findViewById(R.id.org_com_web)).getLastLoadedUrl());
        // Waits for the loading dialog of the first requests to close, so the menu is opened only
        // after the follow state has arrived.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        detail.findViewById(R.id.moreButton).performClick();
        clickMenuItem(detail.getString(R.string.str_follow));
        waitFor(() -> detail.getString(R.string.str_follow_org_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, follows("o2"));
        // The follow sends the first broadcast of this test, so get(0) is its intent, and its
        // action must be the attention-change one.
        assertEquals("com.zenvator.patient.push.attention.change",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // The follow state is asked again; then the menu offers to unfollow.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.moreButton).performClick();
        clickMenuItem(detail.getString(R.string.str_unfollow));
        waitFor(() -> detail.getString(R.string.str_unfollow_org_success).equals(ShadowToast.getTextOfLatestToast()));
        // No row for the organisation remains after the unfollow, so the count drops back to zero.
        assertEquals(0, follows("o2"));

        detail.findViewById(R.id.moreButton).performClick();
        clickMenuItem(detail.getString(R.string.str_create_shortcut));
        // The shortcut's short label is the name extra; get(0) relies on this being the only
        // pinned shortcut.
        assertEquals("Eastgate Health", detail.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getShortLabel());
    }

    @Test
    public void appLinkFollowsAtOnceAndTheOrgListsOpenTheDetail() {
        // The app link carries the same three values as query parameters, with the space
        // percent-encoded, and opening the detail this way follows the organisation without any
        // menu tap.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zenvator://org?orgId=o1&name=Riverside%20Hospital&logo="));
        Robolectric.buildActivity(OrgDetailActivity.class, link).setup();
        // The follow made from the link reaches the store only after the reply, so its count is
        // polled.
        waitFor(() -> follows("o1") == 1);

        // My organisations: the followed ones.
        MyOrgListActivity mine = Robolectric.buildActivity(MyOrgListActivity.class).setup().get();
        // Without an orgId extra the list shows the followed organisations, so the single follow
        // made above gives one row.
        ListView list = mine.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The click only records the started intent, so the detail screen's class and organisation
        // id are read from it rather than run.
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(OrgDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("o1", opened.getStringExtra("orgId"));

        // With an organisation: its members.
        Intent members = new Intent(RuntimeEnvironment.getApplication(), MyOrgListActivity.class).putExtra("orgId", "o1");
        MyOrgListActivity memberList = Robolectric.buildActivity(MyOrgListActivity.class, members).setup().get();
        // With an orgId extra the same activity lists the organisation's members, found here by a
        // member's name anywhere in the window's text.
        waitFor(() -> shownText(memberList.getWindow().getDecorView()).contains("Hillview Clinic"));

        // Search by name.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchOrgActivity.class).putExtra("key", "east");
        // The key extra is searched as soon as the screen opens, and the fragment matches exactly
        // one organisation in the fixture data.
        SearchOrgActivity found = Robolectric.buildActivity(SearchOrgActivity.class, search).setup().get();
        ListView rows = found.findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // The picked row's name is passed on to the next screen as the name extra.
        assertEquals("Eastgate Health", shadowOf(found).getNextStartedActivity().getStringExtra("name"));
    }
}
