/*
 * Lists a user's prescription copies for the orgId passed in the intent, with pull-to-refresh and
 * paged load-more driven by the id of the last item shown. Tapping a row opens
 * PrescCopyInfoActivity, and the add button offers online or photo creation; both return a
 * PrescCopy under "prescCopy". New copies (request 0) are inserted at the top, and edited copies
 * (request 1) replace their row by id. A push broadcast updates the status of the matching row in
 * place without a reload.
 */
package com.zenvator.patient.ui.presc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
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

import dialog.ActionSheetDialog;

import http.HttpTask;

import presctask.PrescCopyListTask;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import model.PrescCopy;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import display.DisplayUtils;

public class PrescCopyListActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private Button addButton;
    private String orgId;
    private CopyAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_presc_copy_list;
    }

    @Override
    protected void initView() {
        // The title extra is optional; when it is missing or empty the default list title is used.
        String title = getIntent().getStringExtra("title");
        initTitleBar(TextUtils.isEmpty(title) ? getString(R.string.presc_copy_list_title) : title, true);
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.list_view);
        View emptyView = findViewById(R.id.layout_empty);
        listView.setEmptyView(emptyView);
        addButton = findViewById(R.id.add_button);
    }

    @Override
    protected void initData() {
        orgId = getIntent().getStringExtra("orgId");
        adapter = new CopyAdapter(this);
        listView.setAdapter(adapter);
        // The first load is not a refresh, but the adapter is still empty, so its cursor is "" and
        // the first page is fetched, with the loading dialog shown.
        loadList(false, true);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.patient.push.presc.copy");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadList(false, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadList(true, false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent i = new Intent(view.getContext(), PrescCopyInfoActivity.class);
                i.putExtra("prescCopy", (PrescCopy) adapterView.getItemAtPosition(position));
                // Request 1 tells onActivityResult to replace the row with the returned copy
                // rather than insert it.
                startActivityForResult(i, 1);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(v.getContext(), getString(R.string.presc_copy_add_title));
                dialog.addItem(0, R.string.presc_copy_online);
                dialog.addItem(1, R.string.presc_copy_photo);
                dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which, String itemText) {
                        switch (which) {
                            case 0:
                                // 在线开单
                                Intent i = new Intent(PrescCopyListActivity.this, PrescCopyOnlineActivity.class);
                                i.putExtra("orgId", orgId);
                                startActivityForResult(i, 0);
                                break;
                            case 1:
                                // 处方拍摄
                                i = new Intent(PrescCopyListActivity.this, PrescCopyPhotoActivity.class);
                                i.putExtra("orgId", orgId);
                                startActivityForResult(i, 0);
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                PrescCopy prescCopy = (PrescCopy) data.getSerializableExtra("prescCopy");
                // Results without a copy are ignored for both request codes.
                if (prescCopy == null) {
                    return;
                }
                switch (requestCode) {
                    case 0:
                        adapter.insert(prescCopy, 0);
                        // Scrolls back to the top so the newly inserted copy is visible.
                        listView.setSelection(0);
                        break;
                    case 1:
                        // Removing and then inserting at the same index keeps the row in place: a
                        // match at index 3 is removed, and the returned copy goes back in at index
                        // 3. Only the first match is replaced, and nothing is inserted when no id
                        // matches.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            PrescCopy item = adapter.getItem(i);
                            if (prescCopy.getPrescCopyId().equals(item.getPrescCopyId())) {
                                adapter.remove(item);
                                adapter.insert(prescCopy, i);
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the status string of the first row with this copy id changes; a missing or
            // unknown id leaves the list untouched.
            String prescCopyId = intent.getStringExtra("prescCopyId");
            String status = intent.getStringExtra("status");
            for (int i = 0; i < adapter.getCount(); i++) {
                PrescCopy item = adapter.getItem(i);
                if (item.getPrescCopyId().equals(prescCopyId)) {
                    item.setStatus(status);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    /**
     * Paging is keyed on the id of the last loaded copy; a refresh passes "" to start from the
     * first page. isRefresh also chooses whether the list is cleared and which refresh-layout
     * callback finishes.
     */
    public void loadList(boolean isRefresh, boolean isShowDialog) {
        PrescCopyListTask task = new PrescCopyListTask(this);
        task.setParams(isRefresh ? "" : adapter.lastPrescCopyId(), orgId);
        task.setCallback(new HttpTask.ResultCallback<List<PrescCopy>>() {
            @Override
            public void onFailure(String sysTime, String retMessage, int code) {
                showToast(retMessage);
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(String sysTime, String message, List<PrescCopy> data) {
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(data);
                // A page size of 20 is assumed: a refresh returning 12 items leaves 12 in the
                // list, so load-more is disabled.
                refreshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    // A short page, such as 7 items, marks the end of the data; exactly 20 leaves
                    // load-more open for the next page.
                    if (data.size() < 20) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }
        });
        task.request(isShowDialog);
    }

    /**
     * Binds each copy to a type, date and status row, reusing inflated rows through a tag-held
     * holder.
     */
    private class CopyAdapter extends ArrayAdapter<PrescCopy> {
        private LayoutInflater inflater;

        private CopyAdapter(@NonNull Context context) {
            super(context, R.layout.item_presc_copy);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ItemViewHolder holder;
            // Scaling and the findViewById lookups run once per inflated row, not once per bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_presc_copy, parent, false);
                holder = new ItemViewHolder();
                holder.copyTypeText = convertView.findViewById(R.id.copy_type_text);
                holder.createTimeText = convertView.findViewById(R.id.update_time_text);
                holder.statusText = convertView.findViewById(R.id.status_text);
                convertView.setTag(holder);
                DisplayUtils.scaleView(convertView);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            PrescCopy item = getItem(position);
            // Copy type and status are stored as strings and converted to ints to index the string
            // arrays.
            holder.copyTypeText.setText(StringUtils.getArrayItem(getContext(), R.array.presc_copy_type, StringUtils.parseInt(item.getCopyType(), 0)));
            holder.createTimeText.setText(DateUtils.formatDate(item.getCreateTime()));
            holder.statusText.setText(StringUtils.getArrayItem(getContext(), R.array.presc_copy_status, StringUtils.parseInt(item.getStatus(), 0)));
            return convertView;
        }

        /**
         * Cursor for the next page: the last row's id, or "" when the list is empty.
         */
        private String lastPrescCopyId() {
            return isEmpty() ? "" : getItem(getCount() - 1).getPrescCopyId();
        }

        private class ItemViewHolder {
            TextView copyTypeText;
            TextView createTimeText;
            TextView statusText;
        }
    }
}
