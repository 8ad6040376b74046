/*
 * Tests the service-package screen: a ViewPager with a My packages tab and an On offer tab, and,
 * from a package, the list of hospitals for one of its services with price and uses left. The
 * first test removes bp1 so that My packages is empty, then checks that swiping on to the next tab
 * shows exactly one more dialog. The second test goes from tab to package to service to hospitals.
 */
package com.zenvator.patient.ui.org.servicepkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.zenvator.patient.R;
import com.zenvator.patient.ui.org.OrgTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrgServicePkgActivityTest extends OrgTestCase {

    @Test
    public void swipingFromAnEmptyTabAsksForTheNextTabOnce() {
        server.store().remove("buyPackages", "buyPkgId", "bp1");
        OrgServicePkgActivity packages = openFromHomePage("o1", "Service packages", OrgServicePkgActivity.class);
        ViewPager pager = packages.findViewById(R.id.view_pager);
        // The dialog count before the drag is the baseline: one more afterwards means the next tab
        // was asked for once, not once per scroll step.
        int shown = ShadowDialog.getShownDialogs().size();
        // "My packages" stays empty; the drag towards "On offer" is many scroll steps.
        pager.beginFakeDrag();
        for (int i = 0; i < 5; i++) {
            // Negative offsets drag towards the next page, and five steps give several scroll
            // events from the empty tab.
            pager.fakeDragBy(-20);
        }
        pager.endFakeDrag();
        pager.setCurrentItem(1, false);
        waitFor(() -> shownText(packages.getWindow().getDecorView()).contains("Family doctor package"));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void packagesByTabThenAnItemsHospitalsWithPriceAndUsesLeft() {
        OrgServicePkgActivity packages = openFromHomePage("o1", "Service packages", OrgServicePkgActivity.class);
        View screen = packages.getWindow().getDecorView();
        waitFor(() -> shownText(screen).contains("Family doctor package"));
        assertTrue(shownText(screen).contains("In use"));
        // The offered package is not shown until the second tab loads.
        assertFalse(shownText(screen).contains("Inpatient care package"));
        ViewPager pager = packages.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        waitFor(() -> shownText(screen).contains("Inpatient care package"));

        // Child 0 is the My packages page, which is still attached after the pager moves to tab 1.
        ListView mine = pager.getChildAt(0).findViewById(R.id.list_view);
        clickRow(mine, "Family doctor package");
        OrgServicePkgInfoActivity info = openNext(packages, OrgServicePkgInfoActivity.class);
        clickRow(info.findViewById(R.id.lv_pkg_services), "Specialist appointment");
        ReserveServiceInfoActivity hospitals = openNext(info, ReserveServiceInfoActivity.class);
        ListView list = hospitals.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 2);
        String shown = shownText(list);
        // Two uses at Riverside, one taken by an earlier reservation; Eastgate has no limit.
        assertTrue(shown, shown.contains("Riverside General Hospital\n¥0.00\n1 left\n"));
        assertTrue(shown, shown.contains("Eastgate Community Health Centre\n¥20.00\nNo limit\n"));
    }
}
