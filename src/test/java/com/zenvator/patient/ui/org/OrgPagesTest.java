/*
 * Loads an organisation's second web page in OrgSecondWebActivity and taps its links through
 * tapLink, checking which app screen each one starts. Links that the app handles make tapLink
 * return true and record a started intent carrying the orgId. Links starting with http return
 * false and stay in the web view. The second test walks every non-http link of one organisation's
 * page, then taps a link with an unknown scheme.
 */
package com.zenvator.patient.ui.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.zenvator.patient.R;
import com.zenvator.patient.ServerTestCase;
import com.zenvator.patient.ui.consult.HaveNoItemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class OrgPagesTest extends ServerTestCase {

    @Test
    public void secondPageShowsItsTitleAndAServiceNotOfferedOpensHaveNoItem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgSecondWebActivity.class)
                .putExtra("orgId", "o3").putExtra("orgName", "Hillview Clinic").putExtra("title", "Our services")
                .putExtra("webUrl", server.baseUrl() + "yibao-h5?orgId=o3");
        // The title extra is shown on the screen and is found anywhere in the window's text.
        OrgSecondWebActivity page = Robolectric.buildActivity(OrgSecondWebActivity.class, intent).setup().get();
        assertTrue(shownText(page.getWindow().getDecorView()).contains("Our services"));

        WebView webView = page.findViewById(R.id.webView);
        Map<String, String> links = pageLinks("yibao-h5?orgId=o3");
        // Hillview offers none of the services: each link says so.
        assertTrue(tapLink(webView, links.get("Pharmacists")));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(HaveNoItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("o3", next.getStringExtra("orgId"));
        // The no-item screen is built from the recorded intent, to check that it shows the
        // service's name and the standard message.
        HaveNoItemActivity noItem = Robolectric.buildActivity(HaveNoItemActivity.class, next).setup().get();
        String shown = shownText(noItem.getWindow().getDecorView());
        assertTrue(shown.contains("Pharmacists"));
        assertTrue(shown.contains(noItem.getString(R.string.have_no_item)));
        // An http link is loaded by the web view itself.
        assertFalse(tapLink(webView, links.get("About us")));
    }

    @Test
    public void everyServiceLinkOfTheHomePageOpensAScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgSecondWebActivity.class)
                .putExtra("orgId", "o1").putExtra("orgName", "Riverside Hospital")
                .putExtra("webUrl", server.baseUrl() + "yibao-h5?orgId=o1");
        OrgSecondWebActivity page = Robolectric.buildActivity(OrgSecondWebActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        for (Map.Entry<String, String> link : pageLinks("yibao-h5?orgId=o1").entrySet()) {
            // Links starting with http are skipped because the web view loads them and no screen
            // is started.
            if (!link.getValue().startsWith("http")) {
                assertTrue(link.getKey(), tapLink(webView, link.getValue()));
                Intent next = shadowOf(page).getNextStartedActivity();
                // The link text is the assertion message, so a failure names the link whose screen
                // lost the orgId.
                assertEquals(link.getKey(), "o1", next.getStringExtra("orgId"));
            }
        }
        // An unknown link is left to the page's screen, which shows the update tip.
        assertTrue(tapLink(webView, "newservice:?title=New"));
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("url").endsWith("yibao-h5/updatetip"));
    }
}
