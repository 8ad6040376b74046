/*
 * Lists the user's saved addresses and, when started with a positive bizType, lets the user pick
 * one for a business item. Picking calls ExpressPriceRequest with the item's id, its type, the
 * address id and ext, then returns the address and the priced prescription to the caller. Adding
 * and editing open AddressEditActivity for a result, and each successful return reloads the whole
 * list from the server. If the edited or deleted address is the one the caller had selected, the
 * price is requested again without closing the screen.
 */
package com.zenvator.patient.ui.address;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import http.HttpTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;
import com.zenvator.utils.AreaUtils;
import com.zenvator.widget.swipemenulistview.SwipeMenuLayout;
import com.zenvator.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import addressapi.AddressListRequest;
import addressapi.ExpressPriceRequest;

import model.Address;
import model.Prescription;

import swipemenu.SwipeMenuCreator;
import swipemenu.SwipeMenuItem;

import display.DisplayUtils;

/**
 * 地址列表
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener {
    private SwipeMenuListView addressList;
    private TextView addButton;
    private TextView addButtonAlt;

    /**
     * These intent values are passed unchanged to the price request; selectedAddressId is the
     * caller's current choice.
     */
    private String bizId;
    private int bizType;
    private String selectedAddressId;
    private int ext;
    private AddressAdapter adapter;

    /**
     * A null address sends an empty id. The result is set only after the price request succeeds,
     * and finishAfter decides whether the screen closes with it.
     */
    private void selectAddress(final Address address, final boolean finishAfter) {
        ExpressPriceRequest task = new ExpressPriceRequest(this);
        task.addParams(bizId, bizType, address == null ? "" : address.getAddressId(), ext);
        task.setCallback(new HttpTask.ResultCallback<Prescription>() {
            @Override
            public void onSuccess(String sysTime, String resultDesc, Prescription entity) {
                Intent intent = new Intent();
                intent.putExtra("address", address);
                intent.putExtra("presc", entity);
                setResult(RESULT_OK, intent);
                if (finishAfter)
                    finish();
            }

            @Override
            public void onFailure(String sysTime, String resultDesc, int code) {
                showToast(resultDesc);
            }
        });
        task.execute(true);
    }

    /**
     * On success the adapter's contents are replaced with the server list; on failure the old rows
     * stay and a toast shows the message.
     */
    private void loadAddresses() {
        HttpTask<List<Address>> task = new AddressListRequest(this);
        task.setCallback(new HttpTask.ResultCallback<List<Address>>() {
            @Override
            public void onSuccess(String sysTime, String resultDesc, List<Address> result) {
                adapter.clear();
                adapter.addAll(result);
            }

            @Override
            public void onFailure(String sysTime, String resultDesc, int code) {
                showToast(resultDesc);
            }
        });
        task.execute(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.address_list;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.addressManage, true);
        addButton = findViewById(R.id.btn_right);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(R.string.addNew);
        addressList = findViewById(R.id.addressList);
        adapter = new AddressAdapter(this);
        View headerView = new View(this);
        // A 30dp header that cannot be selected sits above the rows; getItemAtPosition in the item
        // click listener accounts for it.
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this, 30));
        headerView.setLayoutParams(headerParams);
        addressList.addHeaderView(headerView, null, false);
        addressList.setAdapter(adapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public List<SwipeMenuItem> create(int position, int menuId) {
                List<SwipeMenuItem> menus = new ArrayList<>();
                SwipeMenuItem editItem = new SwipeMenuItem();
                editItem.setBackground(new ColorDrawable(Color.rgb(0x2E, 0x9B, 0xF0)));
                editItem.setTitle(getString(R.string.edit));
                editItem.setTitleSize(DisplayUtils.spToPx(AddressListActivity.this, 32.0F));
                editItem.setTitleColor(Color.WHITE);
                editItem.setId(1);
                editItem.setWidth(DisplayUtils.dpToPxSize(AddressListActivity.this, 43));
                menus.add(editItem);
                return menus;
            }
        };
        addressList.setMenuCreator(creator);
        addressList.setOnMenuItemClickListener(new SwipeMenuLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenuItem menu) {
                Intent intent = new Intent(AddressListActivity.this, AddressEditActivity.class);
                // Opens the editor with the row's address; its result comes back through
                // onActivityResult, the same as an add.
                intent.putExtra("address", adapter.getItem(position));
                startActivityForResult(intent, 0);
            }
        });
        View emptyView = findViewById(R.id.emptyLayout);
        addressList.setEmptyView(emptyView);
        addButtonAlt = findViewById(R.id.addAddress);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        bizId = intent.getStringExtra("bizId");
        bizType = intent.getIntExtra("bizType", 0);
        selectedAddressId = intent.getStringExtra("addressId");
        ext = intent.getIntExtra("ext", 0);
        // In selection mode the rows are enabled for clicks; otherwise getView disables each row.
        adapter.setEditable(bizType > 0);
        loadAddresses();
    }

    @Override
    protected void initListeners() {
        addButton.setOnClickListener(this);
        addButtonAlt.setOnClickListener(this);
        // The item click listener is attached only in selection mode, so plain address management
        // never sends a price request.
        if (bizType > 0) {
            addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Address address = (Address) adapterView.getItemAtPosition(i);
                    selectAddress(address, true);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String addressId = data.getStringExtra("addressId");
            Address address = (Address)data.getSerializableExtra("address");
            loadAddresses();

            // Example: the caller had selected address A and the user deletes A; the returned data
            // has id A but no address object, so selectAddress sends an empty address id, and the
            // list stays open.
            if (bizType > 0 && selectedAddressId != null && selectedAddressId.equals(addressId)) {
                setResult(RESULT_OK, data);
                selectAddress(address, false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addAddress:
            case R.id.btn_right:
                // Only the title-bar button enforces the 20-address limit; the second add button
                // skips this check.
                if (view.getId() == R.id.btn_right && adapter.getCount() == 20) {
                    showToast(R.string.maxCount20);
                    return;
                }
                Intent intent = new Intent(this, AddressEditActivity.class);
                // The first address added to an empty list starts out marked as default in the
                // editor.
                intent.putExtra("isFirst", adapter.getCount() == 0);
                startActivityForResult(intent, 0);
                break;
        }
    }

    private class AddressAdapter extends ArrayAdapter<Address> {

        private LayoutInflater inflater;
        private boolean editable;

        private AddressAdapter(Context context) {
            super(context, R.layout.address_item);
            inflater = LayoutInflater.from(context);
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.address_item, viewGroup, false);
                holder.nameText = view.findViewById(R.id.tv_name);
                holder.phoneText = view.findViewById(R.id.tv_phone);
                holder.addressText = view.findViewById(R.id.area);
                holder.defaultText = view.findViewById(R.id.defaultText);
                view.setTag(holder);
                DisplayUtils.adjustView(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Address address = getItem(i);
            holder.nameText.setText(address.getUserName());
            holder.phoneText.setText(address.getPhoneNo());
            // The displayed text is the province, city and district names followed directly by the
            // street address.
            String fullAddress = AreaUtils.getAreaName(view.getContext(), new String[]{address.getProvinceId(), address.getCityInt(), address.getAreaId()});
            fullAddress += address.getAddress();
            holder.addressText.setText(fullAddress);

            // The default badge shows only for isDefault 2, the value the editor writes for a
            // checked box.
            holder.defaultText.setVisibility(address.getIsDefault() == 2 ? View.VISIBLE : View.GONE);
            view.setEnabled(editable);
            return view;
        }

        private class ViewHolder {
            TextView nameText;
            TextView phoneText;
            TextView addressText;
            TextView defaultText;
        }
    }
}
