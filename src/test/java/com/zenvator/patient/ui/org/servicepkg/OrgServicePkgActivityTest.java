package com.zenvator.patient.ui.org.servicepkg;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zenvator.patient.R;
import com.zenvator.patient.ui.org.OrgTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import bean.ServicePackage;

public class OrgServicePkgActivityTest extends OrgTestCase {

    @Test
    public void itemOfABoughtPackageListsItsHospitalsWithPriceAndUsesLeft() {
        ServicePackage pkg = new ServicePackage();
        pkg.setId("sp1");
        pkg.setBuyPkgId("bp1");
        pkg.setPkgName("Family doctor package");
        pkg.setServiceIds(Arrays.asList(17, 18, 19, 20));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrgServicePkgInfoActivity.class);
        intent.putExtra("service_pkg", pkg);
        OrgServicePkgInfoActivity info = open(OrgServicePkgInfoActivity.class, intent);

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
