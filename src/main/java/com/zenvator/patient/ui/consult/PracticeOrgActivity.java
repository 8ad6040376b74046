/*
 * Shows a doctor's practice organisations, fetched by PracticeOrgService for the doctorId extra.
 * The result is a map: its firstPractice entry becomes row 0 when present, and its otherPractice
 * list follows. The adapter's hasFirst flag records whether row 0 came from firstPractice, so only
 * that row gets the marker. While the list is empty the EmptyLayout is shown, and clicking it in
 * its network-broken state runs loadData again.
 */
package com.zenvator.patient.ui.consult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.Map;

import http.HttpTask;
import model.PracticeOrgBean;
import service.PracticeOrgService;
import display.DisplayUtils;

/**
 * 执业机构
 */
@SuppressWarnings("unchecked")
public class PracticeOrgActivity extends BaseActivity {
    private ListView listView;
    private EmptyLayout emptyLayout;
    private PracticeOrgAdapter practiceAdapter;

    /**
     * Each call builds a new request that shows the loading dialog. The previous rows stay until a
     * success clears them.
     */
    private void loadData() {
        PracticeOrgService httpTask = new PracticeOrgService(this);
        httpTask.setDoctorId(getIntent().getStringExtra("doctorId"));
        httpTask.setResultCallback(new HttpTask.ResultCallback<Map<String, Object>>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showError(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, Map<String, Object> resultMap) {
                practiceAdapter.clear();
                // Both map values are cast unchecked, which the class-level SuppressWarnings
                // covers. A missing key yields null and is skipped below.
                PracticeOrgBean first = (PracticeOrgBean) resultMap.get("firstPractice");
                ArrayList<PracticeOrgBean> other = (ArrayList<PracticeOrgBean>) resultMap.get("otherPractice");
                // hasFirst is set before any row is added, so the row 0 bound afterwards sees the
                // right value. With no firstPractice, the first of the other organisations takes
                // row 0 without a marker.
                practiceAdapter.hasFirst = first != null;
                if (first != null) {
                    practiceAdapter.add(first);
                }
                if (other != null) {
                    practiceAdapter.addAll(other);
                }
            }
        });
        // Runs once the request is done and invalidates the empty layout so it redraws.
        httpTask.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onPostRequest() {
                emptyLayout.invalidate();
            }
        });
        httpTask.execute(true);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.practice_org_title, true);

        listView = findViewById(R.id.list_view);
        emptyLayout = findViewById(R.id.error_layout);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        practiceAdapter = new PracticeOrgAdapter(this);
        listView.setAdapter(practiceAdapter);

        loadData();
    }

    @Override
    protected void bindListeners() {
        // Retry path: the empty layout's broken-network click repeats the same request.
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_practice_org;
    }

    /**
     * An ArrayAdapter holding the rows. The layout id passed to super is not used for binding,
     * because getView inflates practice_org_item itself.
     */
    private static class PracticeOrgAdapter extends ArrayAdapter<PracticeOrgBean> {

        private LayoutInflater inflater;
        // Whether row 0 is the main practice.
        private boolean hasFirst;

        private PracticeOrgAdapter(Context context) {
            super(context, R.layout.practice_org_item);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: a new row is inflated, its views are cached in the tag once, and
            // DisplayUtils.adaptLayout runs only on fresh rows. Recycled rows reuse the cached
            // holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.practice_org_item, parent, false);
                holder = new ViewHolder();
                holder.oneLevelNameView = convertView.findViewById(R.id.line_left);
                holder.secLevelNameView = convertView.findViewById(R.id.line_center);
                holder.firstItemMarkerView = convertView.findViewById(R.id.line_center_top);
                convertView.setTag(holder);
                DisplayUtils.adaptLayout(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PracticeOrgBean item = getItem(position);
            holder.oneLevelNameView.setText(item.getOneLevelName());
            holder.secLevelNameView.setText(item.getSecLevelName());
            // The marker appears on row 0 only, when that row is the main practice. Visibility is
            // set on every bind because a recycled view keeps its previous state.
            holder.firstItemMarkerView.setVisibility(position == 0 && hasFirst ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private class ViewHolder {
            TextView oneLevelNameView;
            TextView secLevelNameView;
            TextView firstItemMarkerView;
        }
    }
}
