/*
 * Shows DBProvider.homeMsgListUri as a list and keeps it current. A ContentObserver on that uri
 * re-queries on every change notification, and each query replaces the adapter's cursor. Message
 * sync is queued on ChatSessionManager at the first load and again whenever the fragment becomes
 * visible. Rows that the sync writes reach the list through the observer, not through a callback.
 * Taps dispatch on the row's msg_biz_type, and the observer registered in initData is unregistered
 * in onDestroyView before the cursor is released.
 */
package com.zenvator.patient.ui.msg;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvator.base.BaseFragment;
import com.zenvator.nim.YbP2PMessageActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.db.DBProvider;
import com.zenvator.patient.ui.msg.adapter.HomeMsgAdapter;
import com.zenvator.patient.ui.msg.hz.HzMsgActivity;
import com.zenvator.patient.ui.msg.sz.SzMsgActivity;
import com.zenvator.patient.ui.msg.vip.VipMsgActivity;
import com.zenvator.widget.EmptyLayout;

import msgtask.UnSendMessageTask;
import net.ChatSessionManager;

/**
 * The messages tab: one row per chat and per message type (DBProvider's home list), kept up to
 * date as the store changes. Showing the tab fetches the server's new messages. A row opens the
 * chat (type 0), the consultations (3), the VIP messages (7) or the list of its type.
 */
public class MessageFragment extends BaseFragment {
    private HomeMsgAdapter adapter;
    /**
     * The main-looper handler makes onChange, and so the cursor swap, run on the UI thread
     * whichever thread sent the notification.
     */
    private final ContentObserver homeListObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadHomeList();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initViews() {
        ListView listView = findView(R.id.msg_home_list);
        EmptyLayout emptyLayout = findView(R.id.msg_home_empty);
        emptyLayout.setEmptyText(R.string.msg_list_empty);
        listView.setEmptyView(emptyLayout);
        adapter = new HomeMsgAdapter(getContext());
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // notifyForDescendants is false, so only notifications for this exact uri trigger a
        // reload. Registering before the first query means a change made during the sync is not
        // missed.
        getContext().getContentResolver().registerContentObserver(DBProvider.homeMsgListUri, false, homeListObserver);
        loadHomeList();
        // Syncing after the first query lets stored rows show at once, while new ones arrive later
        // through the observer.
        syncMessages();
    }

    @Override
    protected void initListeners() {
        ListView listView = findView(R.id.msg_home_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRow((Cursor) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a sync; hiding the tab does nothing.
        if (!hidden) {
            syncMessages();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the cursor is released keeps a late notification from attaching a
        // new cursor that nothing would later close.
        getContext().getContentResolver().unregisterContentObserver(homeListObserver);
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    private void syncMessages() {
        ChatSessionManager.getInstance().addTask(new UnSendMessageTask(getContext()));
    }

    private void loadHomeList() {
        // changeCursor closes the previous cursor, so repeated reloads leave only the newest one
        // open.
        adapter.changeCursor(getContext().getContentResolver().query(DBProvider.homeMsgListUri, null, null, null, null));
    }

    private void openRow(Cursor cursor) {
        Context context = getContext();
        // The column must exist in the home list query, since getColumnIndexOrThrow throws
        // otherwise.
        int bizType = cursor.getInt(cursor.getColumnIndexOrThrow("msg_biz_type"));
        // Type 0 opens the chat by the row's im_id; types 2, 3 and 7 each have their own screen.
        // Any other type opens MsgListActivity with the type, so for example a row of type 4 lands
        // there with msgBizType 4.
        switch (bizType) {
            case 0:
                YbP2PMessageActivity.start(context, cursor.getString(cursor.getColumnIndexOrThrow("im_id")), null, 1,
                        "", "", false);
                return;
            case 2:
                startActivity(new Intent(context, SzMsgActivity.class));
                return;
            case 3:
                startActivity(new Intent(context, HzMsgActivity.class));
                return;
            case 7:
                startActivity(new Intent(context, VipMsgActivity.class));
                return;
            default:
                startActivity(new Intent(context, MsgListActivity.class).putExtra("msgBizType", bizType));
        }
    }
}
