/*
 * Lists the contacts stored under DBProvider.bjxhContactUri, newest row first, and taps open a
 * chat with the tapped contact's im_id. Two buttons open MyOrgListActivity and MyDoctorActivity,
 * the latter with "addable" set to true. The cursor is queried again on every onResume and handed
 * to the adapter, whose changeCursor closes the previous one. onDestroyView hands it null, so the
 * last cursor is released along with the view. The click handler reads from the adapter's current
 * cursor, so it relies on onResume having run first.
 */
package com.zenvator.patient.ui.consult;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.zenvator.base.BaseFragment;
import com.zenvator.nim.YbP2PMessageActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.db.DBProvider;

/**
 * The patient's own consult home: the doctors the patient consults (the contacts that message
 * sync stores), each opening its chat, and the way to the patient's organisations.
 */
public class MyConsultFragment extends BaseFragment {
    private ListView listView;
    private SimpleCursorAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_consult;
    }

    @Override
    protected void initViews() {
        listView = findView(R.id.my_consult_list);
        listView.setEmptyView(findView(R.id.my_consult_empty));
        // The adapter starts with no cursor and maps the "name" column to the row's text. Flags 0
        // registers no content observer, so new data arrives only through the query in onResume.
        adapter = new SimpleCursorAdapter(getContext(), R.layout.listitem_contact, null,
                new String[] { "name" }, new int[] { R.id.row_contact_name }, 0);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On a cursor adapter, getItem returns the cursor itself moved to that position,
                // so im_id is read from the tapped row.
                Cursor contact = (Cursor) adapter.getItem(position);
                String imId = contact.getString(contact.getColumnIndexOrThrow("im_id"));
                YbP2PMessageActivity.start(getContext(), imId, null, 1, "0", "", false);
            }
        });
        findView(R.id.my_consult_orgs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MyOrgListActivity.class));
            }
        });
        findView(R.id.my_consult_doctors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MyDoctorActivity.class).putExtra("addable", true));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sorting by _id DESC puts the most recently inserted contact at the top.
        adapter.changeCursor(getContext().getContentResolver().query(DBProvider.bjxhContactUri,
                null, null, null, "_id DESC"));
    }

    @Override
    public void onDestroyView() {
        // Passing null closes the current cursor before the view goes away.
        adapter.changeCursor(null);
        super.onDestroyView();
    }
}
