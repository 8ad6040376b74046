/*
 * Lists a patient's cards and lets the user add, delete or, in select mode, pick one. Intent
 * extras set the patient, organisation, select mode and sourceType; loadData fetches the list into
 * MedicalCardAdapter, and every successful add on a child screen triggers another loadData through
 * onActivityResult. sourceType picks the title, header and empty text as well as the rules in
 * onClick for which add screen opens, and outside select mode it decides what result the screen
 * hands back after a load or delete. Swiping a row offers a single delete action that removes the
 * card on the server and then from the adapter.
 */
package com.zenvator.patient.ui.medicalcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import dialog.ActionSheetDialog;

import http.HttpTask;

import model.MedicalCardInfo;
import model.PatientInfo;

import request.CardListRequest;
import request.DeleteCardRequest;

import swipemenu.SwipeMenuCreator;
import swipemenu.SwipeMenuItem;

import display.DisplayUtils;

/**
 * 就诊卡列表
 */
public class ManageMedicalCardActivity extends BaseActivity implements View.OnClickListener {
    private MedicalCardAdapter adapter;
    /**
     * When true, rows are enabled and tapping one returns its card and closes; results from loads
     * and deletes are then left alone.
     */
    private boolean selectMode;
    private PatientInfo person;
    private String orgId, orgName;
    /**
     * 0 by default; 1 and 2 change the add rules and the returned result, and 2 also swaps the
     * header and the empty text.
     */
    private int sourceType;
    private SwipeMenuListView listView;
    private TextView addButton;
    /**
     * Inflated with the list as parent but not attached, so it can be added as a header only in
     * the branch that wants it.
     */
    private View introHeader;
    private EmptyLayout emptyLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manage_medical_card;
    }

    @Override
    protected void initView() {
        addButton = findViewById(R.id.tv_title_bar_extra2);
        addButton.setText(R.string.add_card);
        listView = findViewById(R.id.lv_card_list);
        emptyLayout = findViewById(R.id.cpv);
        emptyLayout.setEmptyText(R.string.no_medical_card);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        listView.setEmptyView(emptyLayout);

        // 门诊卡引导
        introHeader = LayoutInflater.from(this).inflate(R.layout.header_medical_card_intro, listView, false);
        DisplayUtils.scaleView(introHeader);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        selectMode = intent.getBooleanExtra("isSelect", false);
        sourceType = intent.getIntExtra("sourceType", 0);

        person = (PatientInfo) intent.getSerializableExtra("person");
        // Without a "person" extra the list is for the signed-in user, built from the config's
        // "userId" and "userName".
        if (person == null) {
            person = new PatientInfo();
            person.setRelPatientId(getConfig().getString("userId"));
            person.setPatientName(getConfig().getString("userName"));
        }

        if (sourceType == 2) {
            setTitleBar(R.string.get_yicard, true);
            // Added before setAdapter, which older platform versions require; sourceType 2 gets a
            // blank non-selectable header in place of the intro, so both modes have exactly one
            // header row.
            listView.addHeaderView(new View(this), null, false);
            emptyLayout.setEmptyText(R.string.no_card_to_collect);
        } else {
            setTitleBar(R.string.manage_cards, true);
            listView.addHeaderView(introHeader, null, false);
            emptyLayout.setEmptyText(R.string.no_medical_card);
        }

        adapter = new MedicalCardAdapter(this, selectMode);
        listView.setAdapter(adapter);
        loadData();
    }

    // 获取卡列表
    private void loadData() {
        CardListRequest request = new CardListRequest(this);
        request.setParams(orgId, sourceType, person.getRelPatientId());
        request.setCallback(new HttpTask.ResultCallback<ArrayList<MedicalCardInfo>>() {
            @Override
            public void onFailure(String sysTime, String msg, int code) {
                showMessage(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, ArrayList<MedicalCardInfo> list) {
                // Replaces the whole list, so repeated loads never duplicate cards.
                adapter.clear();
                adapter.addAll(list);

                // Showing the add button only here, after the list is in the adapter, lets the add
                // rules in onClick work on fetched data.
                addButton.setVisibility(View.VISIBLE);

                // 普通卡管理模式时才设置返回值
                if (selectMode) {
                    return;
                }

                switch (sourceType) {
                    case 1:
                        // Writes onto the launching intent and returns it, so the caller gets its
                        // own extras back plus "pcardCnt", for example 2 for two cards.
                        getIntent().putExtra("pcardCnt", list.size());
                        setResult(RESULT_OK, getIntent());
                        break;
                    case 2:
                        // Returns the first card's number, or an empty string when the list is
                        // empty.
                        getIntent().putExtra("yicard", list.isEmpty() ? "" : list.get(0).getCard());
                        setResult(RESULT_OK, getIntent());
                        break;
                    default:
                        break;
                }
            }
        });
        request.setOnPostRequestListener(new HttpTask.PostRequestListener() {
            @Override
            public void onPostRequest() {
                // Redraws the empty view from the request's post-request hook, so its state
                // follows the load.
                emptyLayout.invalidate();
            }
        });
        request.start(true);
    }

    @Override
    protected void initListener() {
        addButton.setOnClickListener(this);
        introHeader.setOnClickListener(this);

        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty view's network-broken state retries the same load.
                loadData();
            }
        });
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public List<SwipeMenuItem> create(final int position, int itemViewType) {
                List<SwipeMenuItem> list = new ArrayList<>();
                SwipeMenuItem deleteItem = new SwipeMenuItem();
                // Every row gets the same single red delete item with id 1; position and view type
                // are not used.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
                deleteItem.setWidth(DisplayUtils.scaleSize(ManageMedicalCardActivity.this, 30));
                deleteItem.setTitle(getString(R.string.delete));
                deleteItem.setTitleSize(DisplayUtils.scaleTextSize(ManageMedicalCardActivity.this, 34.0F));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setId(1);
                list.add(deleteItem);
                return list;
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenuItem menu) {
                // Captures the card before the request, so the success handler removes that card
                // object rather than whatever sits at the position later.
                final MedicalCardInfo card = adapter.getItem(position);
                DeleteCardRequest request = new DeleteCardRequest(ManageMedicalCardActivity.this);
                request.setParams(card.getOrgId(), card.getPatientId());
                request.setCallback(new HttpTask.ResultCallback<Void>() {
                    @Override
                    public void onFailure(String sysTime, String msg, int code) {
                        showMessage(msg);
                    }

                    @Override
                    public void onSuccess(String sysTime, String msg, Void obj) {
                        showMessage(msg);
                        adapter.remove(card);

                        // 普通卡管理模式时才设置返回值
                        if (selectMode) {
                            return;
                        }

                        // Outside select mode, sourceType 1 reports the remaining count, for
                        // example 1 after deleting one of two cards, while sourceType 2 returns
                        // RESULT_OK with no data.
                        switch (sourceType) {
                            case 1:
                                Intent intent = new Intent();
                                intent.putExtra("pcardCnt", adapter.getCount());
                                setResult(RESULT_OK, intent);
                                break;
                            case 2:
                                setResult(RESULT_OK);
                                break;
                            default:
                                break;
                        }
                    }
                });
                request.start(true);
            }
        });

        if (selectMode) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads through the list rather than the adapter, so the position is resolved
                    // with the header row counted.
                    MedicalCardInfo card = (MedicalCardInfo) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    intent.putExtra("cardType", card.getCardType());
                    intent.putExtra("card", card.getCard());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both add screens return RESULT_OK only after a successful save, so each new card
        // triggers one reload; the returned data is not used.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == addButton) {
            switch (sourceType) {
                // sourceType 0: with no cards the user chooses from both kinds; otherwise the
                // first card's view type and the card count decide.
                case 0:
                    if (adapter.isEmpty()) {
                        ActionSheetDialog menuDialog = new ActionSheetDialog(this, getString(R.string.add_medical_card));
                        menuDialog.addItem(1, R.string.med_card);
                        menuDialog.addItem(2, R.string.security_card);
                        menuDialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position, String menu) {
                                // Passes the tapped item's position straight to launchAddCard,
                                // which opens a screen only for 1 or 2.
                                launchAddCard(position);
                            }
                        });
                        menuDialog.show();
                    } else {
                        // Only the first card's type is read: type 1 there counts as a security
                        // card, while a medical card is assumed when the first is type 2 or there
                        // is more than one card.
                        boolean hasSecurityCard = adapter.getItemViewType(0) == 1;
                        boolean hasMedicalCard = adapter.getItemViewType(0) == 2 || adapter.getCount() > 1;

                        // Example: a first card of type 2 with orgId set gives hasSecurityCard
                        // false and hasMedicalCard true, so the menu is skipped and the
                        // security-card screen opens; the same list with no orgId shows the menu
                        // instead.
                        if (!hasSecurityCard && (!hasMedicalCard || TextUtils.isEmpty(orgId))) {
                            ActionSheetDialog menuDialog = new ActionSheetDialog(this, getString(R.string.add_medical_card));
                            menuDialog.addItem(1, R.string.med_card);
                            menuDialog.addItem(2, R.string.security_card);
                            menuDialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position, String menu) {
                                    launchAddCard(position);
                                }
                            });
                            menuDialog.show();
                        } else {
                            if (!hasSecurityCard) {
                                launchAddCard(1);
                            } else if (hasMedicalCard && !TextUtils.isEmpty(orgId)) {
                                showToast(R.string.medical_card_cannot_add);
                            } else {
                                launchAddCard(2);
                            }
                        }
                    }
                    break;
                case 1:
                    // sourceType 1 only ever opens the medical-card screen, and only when no orgId
                    // is set or the list is empty.
                    if (TextUtils.isEmpty(orgId) || adapter.isEmpty()) {
                        launchAddCard(2);
                    } else {
                        showToast(R.string.security_card_cannot_add);
                    }
                    break;
                case 2:
                    // sourceType 2 allows at most one card, added through the security-card
                    // screen.
                    if (adapter.isEmpty()) {
                        launchAddCard(1);
                    } else {
                        showToast(R.string.one_card_at_most);
                    }
                    break;
                default:
                    break;
            }
        } else if (view == introHeader) {
            startActivity(new Intent(this, MedicalCardIntroActivity.class));
        }
    }

    /**
     * addType 1 opens the security-card screen and 2 the medical-card screen with this screen's
     * organisation; both use request code 0, so onActivityResult reloads either way, and any other
     * value does nothing.
     */
    private void launchAddCard(int addType) {
        Intent intent = new Intent();
        intent.putExtra("person", person);

        switch (addType) {
            case 1:
                intent.setClass(ManageMedicalCardActivity.this, AddSecurityCardActivity.class);
                startActivityForResult(intent, 0);
                break;
            case 2:
                intent.setClass(ManageMedicalCardActivity.this, AddMedicalCardActivity.class);
                // A non-empty orgId here locks the organisation on the add screen.
                intent.putExtra("orgId", orgId);
                intent.putExtra("orgName", orgName);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    private static class MedicalCardAdapter extends ArrayAdapter<MedicalCardInfo> {
        private LayoutInflater inflater;
        private boolean selectMode;

        private MedicalCardAdapter(Context context, boolean selectMode) {
            // The layout passed to super is not used for rows, since getView inflates its own.
            super(context, R.layout.item_medical_card);
            inflater = LayoutInflater.from(context);
            this.selectMode = selectMode;
        }

        /** Card types 1 and 2 are the view types, 0 the empty list's. */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // An empty adapter answers 0 rather than calling getItem; each cardType must stay
            // within 0 to 2, the range getViewTypeCount allows, or view recycling breaks.
            return isEmpty() ? 0 : getItem(position).getCardType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated, scaled once and tagged with their holder; recycled rows reuse
            // the holder, and since recycling is per view type they already carry that type's
            // colours.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_medical_card, parent, false);
                holder = new ViewHolder();
                holder.stripe = convertView.findViewById(R.id.item_medical_card_stripe);
                holder.cardBackground = convertView.findViewById(R.id.item_medical_card_background);
                holder.patientName = convertView.findViewById(R.id.tv_patient_name);
                holder.orgName = convertView.findViewById(R.id.tv_org_short_name);
                holder.cardNumber = convertView.findViewById(R.id.tv_card_number);
                convertView.setTag(holder);
                DisplayUtils.scaleView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MedicalCardInfo card = getItem(position);
            // Rows are clickable only in select mode.
            convertView.setEnabled(selectMode);

            switch (getItemViewType(position)) {
                case 1:
                    holder.cardBackground.setBackgroundResource(R.drawable.bkgd_card_green);
                    holder.stripe.setBackgroundResource(R.drawable.stripe_green);
                    break;
                case 2:
                    holder.cardBackground.setBackgroundResource(R.drawable.bkgd_card_red);
                    holder.stripe.setBackgroundResource(R.drawable.stripe_red);
                    break;
                // Other card types keep whatever background the layout gives.
                default:
                    break;
            }
            holder.patientName.setText(card.getPatName());
            holder.orgName.setText(card.getOrgShortName());
            holder.cardNumber.setText(card.getCard());

            return convertView;
        }

        private class ViewHolder {
            View stripe;
            View cardBackground;
            TextView patientName;
            TextView orgName;
            TextView cardNumber;
        }
    }
}
