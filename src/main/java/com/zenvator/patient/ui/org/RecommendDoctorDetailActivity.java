/*
 * Shows the recommended-doctor web page and turns two custom link schemes into native screens. A
 * counseldoctor link opens DYActivity with orgId and orgName from the query. A doctordetail link
 * builds a DoctorBean holding only the id and orgId and opens DoctorInfoActivity.
 */
package com.zenvator.patient.ui.org;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvator.patient.R;

import com.zenvator.base.LoadUrlActivity;
import com.zenvator.patient.ui.consult.DYActivity;
import com.zenvator.patient.ui.consult.DoctorInfoActivity;

import model.DoctorBean;

/**
 * @Description: 推荐医生详情
 */
public class RecommendDoctorDetailActivity extends LoadUrlActivity {

    @Override
    protected boolean handleUrl(String url) {
        // Any other scheme, or a URL with no scheme, returns false, which reports the URL as not
        // handled here.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("counseldoctor".equals(scheme)) {
            // 咨询医生
            Intent intent = new Intent(this, DYActivity.class);
            intent.putExtra("orgId", uri.getQueryParameter("orgId"));
            intent.putExtra("orgName", uri.getQueryParameter("orgName"));
            startActivity(intent);
            return true;
        } else if ("doctordetail".equals(scheme)) {
            // 医生详情
            Intent intent = new Intent(this, DoctorInfoActivity.class);
            DoctorBean doctorBean = new DoctorBean();
            doctorBean.setId(uri.getQueryParameter("doctorId"));
            doctorBean.setOrgId(uri.getQueryParameter("orgId"));
            intent.putExtra("doctor_bean", doctorBean);
            intent.putExtra("orgName", uri.getQueryParameter("orgName"));
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    protected void loadContent(String title, String url, String newUrl) {
        // The title and url arguments are ignored: the page is always yibao-h5/doctorDetail under
        // the "ip_port" config value, with ?orgId= added only when that extra is non-empty, and
        // newUrl is passed as "".
        String newTitle = getString(R.string.title_recommend_doctor);
        url = getConfig().getStringValue("ip_port") + "yibao-h5/doctorDetail";
        String orgId = getIntent().getStringExtra("orgId");
        if (!TextUtils.isEmpty(orgId)) {
            url = url + "?orgId=" + orgId;
        }
        super.loadContent(newTitle, url, "");
    }
}
