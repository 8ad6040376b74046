/*
 * Fills the about screen from the package manager. initViews sets the title and finds the three
 * views; initData then loads the app's icon and label from its ApplicationInfo and formats the
 * installed versionName into base_version_format.
 */
package com.zenvator.base;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvator.patient.R;

/** The "about" screen: the app's icon, name and version, as the package manager knows them. */
public class VersionActivity extends BaseActivity {

    private ImageView iconView;
    private TextView nameText;
    private TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_version;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.base_title_about, true);
        iconView = findViewById(R.id.version_icon);
        nameText = findViewById(R.id.version_app_name);
        versionText = findViewById(R.id.version_name);
    }

    @Override
    protected void initData() {
        PackageManager pm = getPackageManager();
        ApplicationInfo app = getApplicationInfo();
        iconView.setImageDrawable(app.loadIcon(pm));
        nameText.setText(app.loadLabel(pm));
        try {
            // Flags 0 ask only for the basic package info, which carries versionName; if the
            // lookup throws, the version text stays as the layout left it.
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionText.setText(getString(R.string.base_version_format, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
    }
}
