/*
 * Lets the user choose one of their prescriptions from a paged list and submit it as a
 * prescription copy for the orgId passed in the intent. PrescListTask appends pages in list order,
 * keyed on the last prescription id, and pull-to-refresh is turned off, so the list only grows at
 * its end. Selection is a single adapter position set by each row's checkbox; submit sends that
 * prescription through PrescCopySubmitTask and returns the created copy under "prescCopy" before
 * finishing.
 */
package com.zenvator.patient.ui.presc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.CheckedImageView;

import http.HttpTask;

import presctask.PrescCopySubmitTask;
import presctask.PrescListTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import model.PrescCopy;
import model.Prescription;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import display.DisplayUtils;

public class PrescCopyOnlineActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private Button submitButton;
    private String orgId;
    private OnlineAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presc_copy_online;
    }

    @Override
    protected void initView() {
        initTitleBar(R.string.presc_copy_online, true);
        refreshLayout = findViewById(R.id.refresh_layout);
        // Only load-more is used here, so rows keep their positions and the stored selection index
        // stays valid.
        refreshLayout.setEnableRefresh(false);
        listView = findViewById(R.id.list_view);
        View emptyView = findViewById(R.id.layout_empty);
        listView.setEmptyView(emptyView);
        submitButton = findViewById(R.id.submit_button);
    }

    @Override
    protected void initData() {
        orgId = getIntent().getStringExtra("orgId");
        adapter = new OnlineAdapter(this);
        listView.setAdapter(adapter);
        // The adapter is empty at this point, so the cursor is "" and the first page is requested,
        // with the dialog shown.
        loadList(true);
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadList(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // 显示处方详情
                Intent i = new Intent(view.getContext(), PrescInfoActivity.class);
                // Opens the prescription details with show_button false, for viewing only.
                i.putExtra("presc", (Prescription) adapterView.getItemAtPosition(position));
                i.putExtra("show_button", false);
                startActivityForResult(i, 0);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否选择
                int selected = adapter.getSelectedPosition();
                if (selected == -1) {
                    showToast(R.string.presc_copy_none_selected);
                    return;
                }
                Prescription presc = adapter.getItem(selected);
                PrescCopySubmitTask task = new PrescCopySubmitTask(v.getContext());
                // Sends the selected prescription's id together with orgId and the fixed "0"
                // argument.
                task.setSubmitParams("0", orgId, presc.getPrescId());
                task.setCallback(new HttpTask.ResultCallback<PrescCopy>() {
                    @Override
                    public void onFailure(String sysTime, String retMessage, int code) {
                        showToast(retMessage);
                    }

                    @Override
                    public void onSuccess(String sysTime, String message, PrescCopy data) {
                        showToast(R.string.presc_copy_submit_success);
                        Intent i = new Intent();
                        i.putExtra("prescCopy", data);
                        // The caller receives the created copy; PrescCopyListActivity inserts it
                        // at the top for its request 0.
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    }
                });
                task.request(true);
            }
        });
    }

    /**
     * Appends the next page after the last loaded prescription; a page of fewer than 20 items ends
     * paging.
     */
    public void loadList(boolean isShowDialog) {
        PrescListTask task = new PrescListTask(PrescCopyOnlineActivity.this);
        task.setLastPrescId(adapter.lastPrescId());
        task.setCallback(new HttpTask.ResultCallback<List<Prescription>>() {
            @Override
            public void onFailure(String sysTime, String retMessage, int code) {
                showToast(retMessage);
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String sysTime, String message, List<Prescription> data) {
                adapter.addAll(data);
                if (data.size() < 20) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        task.request(isShowDialog);
    }

    private class OnlineAdapter extends ArrayAdapter<Prescription> {
        private LayoutInflater inflater;
        /**
         * Adapter position of the checked row; -1 until a checkbox is tapped, which submit
         * rejects.
         */
        private int selectedPosition = -1;

        private OnlineAdapter(@NonNull Context context) {
            super(context, R.layout.item_presc_copy);
            inflater = LayoutInflater.from(context);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_presc_online, parent, false);
                holder = new ViewHolder();
                holder.prescTypeText = convertView.findViewById(R.id.presc_type_text);
                holder.doctorText = convertView.findViewById(R.id.doctor_text);
                holder.createTimeText = convertView.findViewById(R.id.update_time_text);
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
                DisplayUtils.scaleView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Prescription item = getItem(position);
            // The listener is rebound on every bind because recycled rows would otherwise keep the
            // position from their earlier bind.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing one position and redrawing keeps the selection single: tapping row 2
                    // and then row 5 unchecks row 2 on the redraw.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
            holder.prescTypeText.setText(StringUtils.getArrayItem(getContext(), R.array.prescription_type, item.getPrescType()));
            // Shows the doctor name with the organisation name in full-width parentheses.
            holder.doctorText.setText(item.getDoctorName() + "（" + item.getOrgName() + "）");
            holder.createTimeText.setText(DateUtils.formatDate(item.getCreateTime()));
            holder.checkBox.setChecked(position == selectedPosition);
            return convertView;
        }

        /**
         * Cursor for the next page: the last row's prescription id, or "" when nothing has been
         * loaded yet.
         */
        private String lastPrescId() {
            return isEmpty() ? "" : getItem(getCount() - 1).getPrescId();
        }

        private class ViewHolder {
            TextView prescTypeText;
            TextView doctorText;
            TextView createTimeText;
            CheckedImageView checkBox;
        }
    }
}
