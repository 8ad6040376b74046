/*
 * Lists the account's patient records. A tapped record is either opened for viewing and editing,
 * or, when the screen is started with "isSelect" true, returned to the caller.
 * LoadPersonListRequest fills a PersonAdapter, and every RESULT_OK from a child screen runs
 * loadData again. Swipe-to-delete is offered for records whose relPatientId differs from the
 * stored userId; a delete calls DeletePersonRequest and then removes the row locally.
 * selectedPerson, from the "person" extra, is the caller's current choice, and selecting or
 * deleting it decides what result is sent back.
 */
package com.zenvator.patient.ui.medicalcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dialog.DialogHelper;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.StringUtils;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import model.PatientInfo;

import request.DeletePersonRequest;
import request.LoadPersonListRequest;
import request.PersonListPrecheckRequest;

import swipemenu.SwipeMenuCreator;
import swipemenu.SwipeMenuItem;

import display.DisplayUtils;

/**
 * 患者人员管理
 */
public class MedicalPersonListActivity extends BaseActivity {

    /**
     * True when the caller wants a record picked and returned instead of opened.
     */
    private boolean selectMode;
    /**
     * The caller's current choice, or null; used to skip returning an unchanged selection and to
     * report its deletion.
     */
    private PatientInfo selectedPerson;
    private TextView addButton;
    private SwipeMenuListView listView;
    private EmptyLayout emptyLayout;
    private PersonAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medical_person_list;
    }

    @Override
    protected void initView() {
        setTitle(R.string.person_list, true);
        addButton = findViewById(R.id.actionText);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(R.string.add_person);

        listView = findViewById(R.id.listView);
        adapter = new PersonAdapter(this);

        // Empty, non-selectable header. It shifts list positions by one, which the item click
        // handles by using parent.getItemAtPosition.
        View headView = new View(this);
        listView.addHeaderView(headView, null, false);
        listView.setHeaderDividersEnabled(false); // 去掉head 和item之间分割线

        listView.setAdapter(adapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public List<SwipeMenuItem> create(int position, int viewType) {
                PatientInfo info = adapter.getItem(position);
                List<SwipeMenuItem> menuItems = new ArrayList<>();

                // The delete item is added only for records other than the stored userId's own.
                // The user's own record gets an empty menu.
                if (!info.getRelPatientId().equals(getUserStore().getValue("userId"))) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem();
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    deleteItem.setWidth(DisplayUtils.dp2px(MedicalPersonListActivity.this, 30));
                    deleteItem.setTitle(getString(R.string.delete));
                    deleteItem.setTitleSize(DisplayUtils.dp2pxFloat(MedicalPersonListActivity.this, 34f));
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setId(1);
                    menuItems.add(deleteItem);
                }
                return menuItems;
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenuItem menuItem) {
                // Final so the dialog and request callbacks can use the record later.
                final PatientInfo person = adapter.getItem(position);
                DialogHelper.showConfirmDialog(MedicalPersonListActivity.this, getString(R.string.tip), getString(R.string.delete_confirm_tips_msg),
                        getString(R.string.btn_confirm), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    DeletePersonRequest request = new DeletePersonRequest(MedicalPersonListActivity.this);
                                    request.setParams(person.getRelPatientId());
                                    request.setCallback(new HttpTask.ResultCallback<Void>() {
                                        @Override
                                        public void onFailure(String sysTime, String errMsg, int code) {
                                            showToast(errMsg);
                                        }

                                        @Override
                                        public void onSuccess(String sysTime, String msg, Void data) {
                                            showToast(msg);
                                            // The row is removed from the adapter instead of
                                            // reloading the whole list.
                                            adapter.remove(person);

                                            // If the deleted record was the caller's selection,
                                            // RESULT_OK is set with no data so the caller learns
                                            // it is gone. The screen stays open.
                                            if (null != selectedPerson && selectedPerson.getRelPatientId().equals(person.getRelPatientId())) {
                                                setResult(RESULT_OK);
                                            }
                                        }
                                    });
                                    request.start(true);
                                }

                            }
                        }
                );
            }
        });


        emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.empty_person_tips_msg);
        listView.setEmptyView(emptyLayout);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        selectMode = intent.getBooleanExtra("isSelect", false);
        selectedPerson = (PatientInfo) intent.getSerializableExtra("person");
        loadData();
    }

    /**
     * Replaces the rows with the server list: clear first, then addAll, so repeated loads do not
     * duplicate entries. On failure the old rows stay and a toast is shown.
     */
    private void loadData() {
        HttpTask<List<PatientInfo>> loadPersonTask = new LoadPersonListRequest(this);
        loadPersonTask.setCallback(new HttpTask.ResultCallback<List<PatientInfo>>() {
            @Override
            public void onFailure(String sysTime, String errMsg, int code) {
                showToast(errMsg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<PatientInfo> data) {
                adapter.clear();
                adapter.addAll(data);
            }
        });

        // The empty layout is redrawn once the request finishes.
        loadPersonTask.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onPostRequest() {
                emptyLayout.invalidate();
            }
        });
        loadPersonTask.start(true);
    }

    @Override
    protected void initListener() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A precheck request runs first, and the add screen opens only if it succeeds;
                // otherwise the server's message is shown.
                HttpTask<Void> request = new PersonListPrecheckRequest(v.getContext());

                request.setCallback(new HttpTask.ResultCallback<Void>() {
                    @Override
                    public void onFailure(String sysTime, String errMsg, int code) {
                        showToast(errMsg);
                    }

                    @Override
                    public void onSuccess(String sysTime, String msg, Void data) {
                        Intent addIntent = new Intent(MedicalPersonListActivity.this, MedicalPersonInfoActivity.class);
                        addIntent.putExtra("orgId", getIntent().getStringExtra("orgId"));
                        startActivityForResult(addIntent, 0);
                    }
                });
                request.start(true);
            }
        });

        // Tapping the network-error state retries the load.
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PatientInfo selected = (PatientInfo) parent.getItemAtPosition(position);
                // In selection mode a different record is returned with RESULT_OK. Tapping the
                // already selected record sets no result, and the screen closes either way.
                if (selectMode) {
                    if (null == selectedPerson || !selectedPerson.getRelPatientId().equals(selected.getRelPatientId())) {
                        Intent data = new Intent();
                        data.putExtra("person", selected);
                        setResult(RESULT_OK, data);
                    }
                    finish();
                } else {
                    // Outside selection mode the record opens in the detail screen, which returns
                    // RESULT_OK after a save.
                    Intent infoIntent = new Intent(MedicalPersonListActivity.this, MedicalPersonInfoActivity.class);
                    infoIntent.putExtra("orgId", getIntent().getStringExtra("orgId"));
                    infoIntent.putExtra("person", selected);
                    startActivityForResult(infoIntent, 0);
                }
            }
        });
    }

    /**
     * Any RESULT_OK, whatever the request code, reloads the list so added or edited records
     * appear.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    /**
     * Row adapter that binds name, ID type, formatted ID number and phone for each PatientInfo.
     */
    private class PersonAdapter extends ArrayAdapter<PatientInfo> {
        private LayoutInflater inflater;

        private PersonAdapter(@NonNull Context context) {
            // The layout id given to the superclass is not used for rows, because getView inflates
            // the rows itself.
            super(context, R.layout.item_person_layout);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            PersonViewHolder holder;
            View itemView;
            // View-holder pattern: lookups and adjustForStatusBar run only when a row is first
            // inflated, and recycled rows get their holder back from the tag.
            if (null == convertView) {
                itemView = inflater.inflate(R.layout.item_person_layout, parent, false);
                holder = new PersonViewHolder();
                holder.nameText = itemView.findViewById(R.id.nameText);
                holder.typeText = itemView.findViewById(R.id.identityTypeText);
                holder.cardText = itemView.findViewById(R.id.identityCardText);
                holder.contactText = itemView.findViewById(R.id.contactNumberText);
                itemView.setTag(holder);

                DisplayUtils.adjustForStatusBar(itemView);
            } else {
                itemView = convertView;
                holder = (PersonViewHolder) itemView.getTag();
            }

            PatientInfo info = getItem(position);
            holder.nameText.setText(info.getPatientName());
            // The type label comes from the id_type_option array by index, with a full-width colon
            // appended before the number.
            holder.typeText.setText(StringUtils.getArrayItem(getContext(), R.array.id_type_option, info.getIdentityType()) + "：");
            holder.cardText.setText(StringUtils.formatIdentityCard(info.getIdentityCard()));
            holder.contactText.setText(info.getContactNumber());
            return itemView;
        }

        private class PersonViewHolder {
            private TextView nameText, typeText, cardText, contactText;
        }
    }
}
