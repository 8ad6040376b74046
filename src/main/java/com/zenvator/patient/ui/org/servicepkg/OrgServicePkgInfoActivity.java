/*
 * Shows one service package taken from the "service_pkg" extra. initData fills the header views
 * and builds the service list, with one row per entry of the package's serviceIds and in the same
 * order. The click handler relies on that order to map a row position back to a service id. It
 * then starts ReserveServiceInfoActivity with the package id, the bought-package id and that
 * service id.
 */
package com.zenvator.patient.ui.org.servicepkg;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.ImageLoader;
import com.zenvator.utils.StringUtils;

import bean.ServicePackage;

/**
 * One service package ("service_pkg"): its picture, name, introduction and validity, and the
 * services it covers; a service opens the hospitals offering it (ReserveServiceInfoActivity).
 */
public class OrgServicePkgInfoActivity extends BaseActivity {
    private ImageView iconView;
    private TextView nameView, introView, validDaysView;
    private ListView serviceList;
    /**
     * Set in initData and read again by the row click handler, so the list order must stay tied to
     * getServiceIds().
     */
    private ServicePackage servicePackage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_org_service_pkg_info;
    }

    @Override
    protected void initViews() {
        iconView = findViewById(R.id.iv_pkg_icon);
        nameView = findViewById(R.id.tv_pkg_name);
        introView = findViewById(R.id.tv_pkg_intro);
        validDaysView = findViewById(R.id.tv_pkg_valid_days);
        serviceList = findViewById(R.id.lv_pkg_services);
    }

    @Override
    protected void initData() {
        servicePackage = (ServicePackage) getIntent().getSerializableExtra("service_pkg");
        // The package name is used both as the screen title and as the name view.
        setTitleText(servicePackage.getPkgName(), true);
        // Loads the package picture, with ic_service_pkg as the fallback drawable.
        ImageLoader.loadImage(iconView, servicePackage.getImgUrl(), R.drawable.ic_service_pkg);
        nameView.setText(servicePackage.getPkgName());
        introView.setText(servicePackage.getIntro());
        // The number of valid days is put into the service_pkg_valid_days format string.
        validDaysView.setText(getString(R.string.service_pkg_valid_days, servicePackage.getValidDays()));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (int serviceId : servicePackage.getServiceIds()) {
            // Each id is shifted by 17 to index into pkg_service_names: id 17 reads item 0 and id
            // 20 reads item 3.
            adapter.add(StringUtils.getArrayItem(this, R.array.pkg_service_names, serviceId - 17));
        }
        serviceList.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), ReserveServiceInfoActivity.class);
                intent.putExtra("pkgId", servicePackage.getId());
                intent.putExtra("buyPkgId", servicePackage.getBuyPkgId());
                // The row position indexes serviceIds directly, which holds because the adapter
                // gets exactly one row per id, added in list order.
                intent.putExtra("serviceId", servicePackage.getServiceIds().get(position));
                startActivity(intent);
            }
        });
    }
}
