/*
 * Shows one P2P session and sends texts into it through the NIM message service. start packs the
 * account, an optional anchor message and the consult details into the intent. initData reads the
 * account, titles the screen with the contact name, registers the observer and fills the adapter.
 * The observer then reloads the whole list whenever a message for this account arrives, until
 * onDestroy removes that same instance. Every resume clears the session's unread count through
 * NimManager.
 */
package com.zenvator.nim;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.base.BaseActivity;
import com.zenvator.patient.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat with a doctor: the session's messages, oldest first, and a text box that sends. Opening
 * it clears the session's unread count. Sent texts carry the consult type and organisation for the
 * doctor's side (remote extension cType, orgId, orgName).
 */
public class YbP2PMessageActivity extends BaseActivity {
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_ANCHOR = "anchor";
    private static final String EXTRA_CONSULT_TYPE = "consultType";
    private static final String EXTRA_ORG_ID = "orgId";
    private static final String EXTRA_ORG_NAME = "orgName";

    private String account;
    private ListView listView;
    private EditText inputView;
    private ArrayAdapter<IMMessage> adapter;
    /**
     * account is read in initData before this observer is registered, so it is set whenever
     * onEvent runs; messages of other sessions are ignored.
     */
    private final Observer<IMMessage> messageObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (account.equals(message.getSessionId())) {
                // The reload goes to the UI thread because loadMessages changes the adapter and
                // the ListView.
                runOnUiThread(YbP2PMessageActivity.this::loadMessages);
            }
        }
    };

    /**
     * Opens the chat with the IM account.
     *
     * @param anchor      a message of the session to show, or null for the latest
     * @param consultType 1 chat with a doctor, 5 pharmacist, 6 (JZActivity's) doctor on duty
     * @param clearTop    closes the screens above an open chat instead of opening another
     */
    public static void start(Context context, String account, IMMessage anchor, int consultType, String orgId,
                             String orgName, boolean clearTop) {
        Intent intent = new Intent(context, YbP2PMessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        // The message goes in as a Serializable extra and is read back with getSerializableExtra
        // in initData.
        intent.putExtra(EXTRA_ANCHOR, anchor);
        intent.putExtra(EXTRA_CONSULT_TYPE, consultType);
        intent.putExtra(EXTRA_ORG_ID, orgId);
        intent.putExtra(EXTRA_ORG_NAME, orgName);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_p2p_message;
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.p2p_message_list);
        inputView = findViewById(R.id.p2p_message_input);
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // This depends on NimManager.init having run. The title falls back to the account when the
        // doctor has no named contact row.
        setTitle(NimManager.getInstance().getContactName(account), true);
        NIMClient.getService(MsgService.class).observeMessage(messageObserver, true);
        // This needs the adapter made in initViews. It scrolls to the newest message first; the
        // anchor search below runs afterwards, so a found anchor replaces that position.
        loadMessages();
        IMMessage anchor = (IMMessage) getIntent().getSerializableExtra(EXTRA_ANCHOR);
        // Items are matched by uuid rather than by object. The loop does not stop at a match, so
        // the last matching position is selected; with no match the list stays on the newest
        // message.
        for (int i = 0; anchor != null && i < adapter.getCount(); i++) {
            if (anchor.getUuid().equals(adapter.getItem(i).getUuid())) {
                listView.setSelection(i);
            }
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.p2p_message_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input made only of spaces counts as empty and send
                // does nothing.
                send(inputView.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on creation, so returning to the screen clears the
        // count again.
        NimManager.getInstance().clearUnread(account);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the same observer that initData registered with true, so a destroyed screen stops
        // reloading.
        NIMClient.getService(MsgService.class).observeMessage(messageObserver, false);
    }

    private void send(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, text);
        Map<String, Object> extension = new HashMap<>();
        // cType defaults to 1 (chat with a doctor) when no consult type was passed; orgId and
        // orgName go in as null when missing.
        extension.put("cType", getIntent().getIntExtra(EXTRA_CONSULT_TYPE, 1));
        extension.put("orgId", getIntent().getStringExtra(EXTRA_ORG_ID));
        extension.put("orgName", getIntent().getStringExtra(EXTRA_ORG_NAME));
        message.setRemoteExtension(extension);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        // The box is cleared as soon as the message is handed to sendMessage, without waiting for
        // a result. A message whose status is fail is later shown by the adapter inside the
        // p2p_send_failed text.
        inputView.setText("");
    }

    private void loadMessages() {
        List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageList(account, SessionTypeEnum.P2P);
        adapter.clear();
        adapter.addAll(messages);
        // The list is oldest first, so the last index is the newest message.
        listView.setSelection(adapter.getCount() - 1);
    }

    /** Tips centred and grey, the doctor's texts on the left, the patient's on the right. */
    private static class MessageAdapter extends ArrayAdapter<IMMessage> {

        MessageAdapter(Context context) {
            super(context, R.layout.item_p2p_message, R.id.p2p_message_text);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses item_p2p_message and fills p2p_message_text. The
            // lines below then override that view's text, gravity and colour.
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(R.id.p2p_message_text);
            IMMessage message = getItem(position);
            textView.setText(message.getStatus() == MsgStatusEnum.fail
                    ? getContext().getString(R.string.p2p_send_failed, message.getContent()) : message.getContent());
            if (message.getMsgType() == MsgTypeEnum.tip) {
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getContext().getColor(R.color.base_text_secondary));
            } else {
                // Gravity and colour are set on both branches because a recycled view keeps the
                // values of the row it showed before.
                textView.setGravity(message.getDirect() == MsgDirectionEnum.In ? Gravity.START : Gravity.END);
                textView.setTextColor(getContext().getColor(R.color.base_text_primary));
            }
            return view;
        }
    }
}
