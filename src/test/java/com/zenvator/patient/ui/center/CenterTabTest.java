/*
 * Drives the home screen's "me" tab against the test server from one HomeActivity. It checks the
 * patient's name and unpaid-order badge, then clicks each row and checks the launched screen and
 * its "status" extra. It then follows the stored-articles screen into an article, goes through the
 * customer-service call flow and its runtime permission request, and finishes with the avatar pick
 * result. Every step reads launches from Robolectric's queue of started activities, and each read
 * removes one intent, so the steps must consume intents in exactly the order the app starts them.
 */
package com.zenvator.patient.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenvator.patient.HomeActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.address.AddressListActivity;
import com.zenvator.patient.ui.center.recharge.RechargeActivity;
import com.zenvator.patient.ui.consult.MyDoctorActivity;
import com.zenvator.patient.ui.medicalcard.MedicalPersonListActivity;
import com.zenvator.patient.ui.order.OrderListActivity;
import com.zenvator.patient.ui.org.tieredmedical.TieredMedicalListActivity;
import com.zenvator.ui.article.ArticleMyStoreActivity;
import com.zenvator.ui.article.ArticleTextActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import config.AppConfig;
import dialog.ActionSheetDialog;

public class CenterTabTest extends ServerTestCase {

    @Test
    public void meTabShowsThePatientAndItsRowsOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_me).performClick();
        // Runs the work the tab switch posted to the main looper, so the tab's views exist before
        // they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = home.findViewById(R.id.home_container);
        // The expected name is whatever AppConfig holds under "userName", so the tab must show the
        // logged-in user's stored name.
        assertTrue(shownText(tab).contains(AppConfig.getInstance().getString("userName")));
        // The order badge shows the server's count of unpaid orders (the seed has one).
        View badge = home.findViewById(R.id.tv_order_count);
        // The count arrives in a server reply after the tab opens, so the test waits until the
        // badge is both visible and reads exactly "1" once trimmed.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(shownText(badge).trim()));

        // Each row holds a clickable view id, the activity class it must start, and the expected
        // "status" extra, where null means no such extra. For example, pending payment sends "0"
        // and the plain "all" row sends "99". The articles row is last on purpose, because its
        // intent is reused below.
        Object[][] rows = {{R.id.profile_layout, MyProfileActivity.class, null}, {R.id.layout_all_order, OrderListActivity.class, null},
                {R.id.layout_pending_payment, OrderListActivity.class, "0"}, {R.id.layout_pending_service, OrderListActivity.class, "1"},
                {R.id.layout_all, OrderListActivity.class, "99"}, {R.id.layout_refund, OrderListActivity.class, "2"},
                {R.id.layout_my_account, MyAccountActivity.class, null}, {R.id.layout_medical_person, MedicalPersonListActivity.class, null},
                {R.id.layout_recharge, RechargeActivity.class, null}, {R.id.layout_my_doctor, MyDoctorActivity.class, null},
                {R.id.layout_badge_history, MyBookHistoryActivity.class, null}, {R.id.layout_tiered_medical, TieredMedicalListActivity.class, null},
                {R.id.layout_address, AddressListActivity.class, null}, {R.id.titlebar_imageview_right, SettingActivity.class, null},
                {R.id.layout_articles_store, ArticleMyStoreActivity.class, null}};
        // Declared outside the loop so that after the loop it holds the last row's intent, the one
        // for ArticleMyStoreActivity.
        Intent next = null;
        for (Object[] row : rows) {
            tab.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own launch only; a row that starts nothing yields null.
            next = shadowOf(home).getNextStartedActivity();
            // Comparing against null when nothing started lets this assertion report the missing
            // launch before the next line would throw on a null intent.
            assertEquals(((Class<?>) row[1]).getName(), next == null ? null : next.getComponent().getClassName());
            // getStringExtra gives null for an absent extra, which matches the null entries in the
            // table.
            assertEquals(row[2], next.getStringExtra("status"));
        }

        // The stored articles open the article.
        ArticleMyStoreActivity stored = Robolectric.buildActivity(ArticleMyStoreActivity.class, next).setup().get();
        ListView list = stored.findViewById(R.id.listView);
        // The stored articles come from the server, so the list is read only once it holds the
        // single expected entry.
        waitFor(() -> list.getCount() == 1);
        // A throwaway View stands in for the row; only position 0 and id 0 reach the item-click
        // listener.
        list.performItemClick(new View(stored), 0, 0);
        Intent article = shadowOf(stored).getNextStartedActivity();
        assertEquals(ArticleTextActivity.class.getName(), article.getComponent().getClassName());
        // The article screen is addressed by the stored article's id, "a1", not by its title.
        assertEquals("a1", article.getStringExtra("articleId"));

        // Customer service asks which number, then dials it, once the call permission is granted.
        home.findViewById(R.id.layout_call_service).performClick();
        // Clicking the row opens an action sheet of numbers, which is the newest dialog at this
        // point.
        ActionSheetDialog numbers = (ActionSheetDialog) ShadowDialog.getLatestDialog();
        clickText(numbers.getWindow().getDecorView(), "400-800-1000");
        // Robolectric records a permission request as a started activity with this action; reading
        // it here also removes it, so the later read finds the call intent instead.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // The grant is recorded on the application so later permission checks pass. Robolectric
        // does not answer the request itself, so the result is delivered by hand on the next line
        // with the same request code.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI is "tel:" followed by the chosen number exactly as listed, dashes included.
        assertEquals("tel:400-800-1000", call.getDataString());

        // A new avatar picked, cropped and uploaded is kept and announced.
        home.findViewById(R.id.image_view).performClick();
        // The picker's own intent is needed so that receiveResult can match the result to the
        // pending request.
        Intent picker = shadowOf(home).getNextStartedActivity();
        // The result list carries a local file path first and a remote URL second, and only the
        // URL is expected to be stored as the avatar.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList("/sdcard/avatar.jpg", "https://static.example/img/avatar/p1001.jpg"))));
        assertEquals("https://static.example/img/avatar/p1001.jpg", AppConfig.getInstance().getString("userAvatar"));
        // Only the most recent broadcast is checked, so the success announcement must be the last
        // broadcast the avatar flow sends.
        assertEquals("com.zenvator.patient.health.record.edit.success",
                shadowOf(home.getApplication()).getBroadcastIntents().get(shadowOf(home.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }
}
