/*
 * Fetches the patient's unsent messages from the server, stores each new one and turns it into
 * local side effects. parseResponse walks the noticeMsgs and operMsgs arrays in that order and
 * hands each object to handleMessage. handleMessage skips a message already stored with the same
 * createTime, saves it through MessageStore and counts it toward the notification. It then
 * dispatches on msgBiztype to broadcasts, consult-state updates, NIM SDK local or sent messages,
 * or contact-table writes. After every message is handled, notifyNewMessages queues a receipt for
 * the collected msgIds and raises at most one notification and one broadcast; msgIds, newMsgCount,
 * firstMsg and lastSyncTime carry state between these steps.
 */
package msgtask;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.nim.NimManager;
import com.zenvator.patient.HomeActivity;
import com.zenvator.patient.R;
import com.zenvator.patient.bean.db.LyBean;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.patient.db.DBProvider;
import com.zenvator.utils.DateUtils;
import com.zenvator.utils.JsonUtils;
import com.zenvator.utils.LogUtils;
import com.zenvator.utils.MsgCountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ChatSessionManager;
import http.HttpTask;
import model.DoctorInfo;
import bean.ServicePackage;
import model.VisitInfo;
import storage.MessageStore;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import config.AppConfig;

/**
 * 消息任务
 */
public class UnSendMessageTask extends HttpTask {
    /**
     * Singleton whose updateConsultState is called with the IM account read from a message's
     * msgContent IMID and a state value chosen per msgCode in handleMessage.
     */
    private NimManager imManager;
    /**
     * Top-level array names read from the response, in this order; all noticeMsgs are handled
     * before any operMsgs, so firstMsg comes from noticeMsgs whenever that array holds a counted
     * message.
     */
    private static final String[] messageKeys = new String[]{"noticeMsgs", "operMsgs"};
    // 消息点管理
    private MsgCountManager notifier;
    /**
     * Looks up and saves messages for deduplication and parses typed payloads (visit, LyBean,
     * service package) out of msgContent.
     */
    private MessageStore messageDao;
    /**
     * Sync time of the latest response, set before any message is handled so the 0207110 branch
     * compares each overTime against this response's time.
     */
    private String lastSyncTime;
    /**
     * IDs of every saved message in the current response, counted or not; cleared at the start of
     * parseResponse and sent back as receipts.
     */
    private List<String> msgIds = new ArrayList<>();
    /**
     * Number of saved messages that pass the unread filter in handleMessage; exactly one gives a
     * message-specific notification, any larger count gives the generic text.
     */
    private int newMsgCount = 0;
    /**
     * First counted message; only its msgDesc and msgBiztype are read, and only when newMsgCount
     * is exactly one.
     */
    private JsonObject firstMsg = null;

    /**
     * Targets the getUnSendMessageList path on the endpoint named by the "ip_port" key and sends
     * the configured userId as patientId, so that id must already be stored when the task is
     * built.
     */
    public UnSendMessageTask(Context context) {
        super(context, "ip_port", "message-controller-web/message/patient/getUnSendMessageList");
        addParam("patientId", getConfig().getString("userId"));
        imManager = NimManager.getInstance();
        notifier = MsgCountManager.getInstance();
        messageDao = MessageStore.getInstance();
    }

    /**
     * Runs once after all messages of a response are handled. Receipts go out as a separate
     * MsgReceiptTask queued on ChatSessionManager. Example: with newMsgCount 1 the text is
     * firstMsg's msgDesc (falling back to notif_new_msg) and bizType is its msgBiztype; with 3 the
     * text stays notif_new_msg and bizType stays -1.
     */
    private void notifyNewMessages() {
        // 通知客户端收到消息ID
        if (msgIds.size() > 0) {
            MsgReceiptTask receipt = new MsgReceiptTask(this.getContext());
            receipt.setMsgIds(msgIds);
            ChatSessionManager.getInstance().addTask(receipt);
        }

        // 通知消息
        if (newMsgCount > 0) {
            int bizType = -1;
            String content = this.getResString(R.string.notif_new_msg);
            if (newMsgCount == 1) {
                content = JsonUtils.getStringOrDefault(firstMsg, "msgDesc", content);
                bizType = JsonUtils.getInt(firstMsg, "msgBiztype", -1);
            }
            // Tapping the notification opens HomeActivity with pushMsg=newMsg as the marker extra.
            Intent intent = new Intent(this.getContext(), HomeActivity.class);
            intent.putExtra("pushMsg", "newMsg");
            notifier.showNotification(bizType, this.getResString(R.string.app_name), content,intent);
        }

        // 收到新消息 发广播
        if(newMsgCount>0){
        	// Fires under the same condition as the notification, after it, so a response holding
        	// only types 9, 10 or above 34 sends neither.
        	this.getContext().sendBroadcast(new Intent("com.zenvator.patient.push.new.msg"));
        }

    }

    /**
     * Handles one message: dedupe, persist, count, then dispatch by msgBiztype. A missing
     * msgBiztype becomes -1, matches no case, and so is only saved, counted and receipted.
     */
    private void handleMessage(JsonObject message) {
        final String createTime = JsonUtils.getString(message, "createTime");
        final int bizType = JsonUtils.getInt(message, "msgBiztype", -1);
        String bizId = JsonUtils.getString(message, "bizId");
        // The lookup key is the pair (msgBiztype, bizId); a later message about the same business
        // object with a different createTime counts as new and is saved again.
        MsgBean currentMsg = messageDao.getMsg(bizType, bizId);
        // 已保存过相同的消息则跳过
        boolean sameMsg = currentMsg != null && createTime.equals(currentMsg.getCreateTime());
        if (sameMsg) {
            // A duplicate returns before its msgId is added, so it gets no receipt and is not
            // counted.
            return;
        }

        // Saved before dispatch; the returned bean is forwarded in the bizType 4 broadcast.
        MsgBean msgBean = messageDao.saveMsg(message, true);
        // 是否计入新消息提醒
        boolean unReadMsg = bizType != 9 && bizType != 10 && bizType <= 34;
        // 记录第一条新消息，用于通知内容
        if (unReadMsg) {
            // Example: bizType 5 counts, 9 and 10 do not, 35 does not, and a missing type (-1)
            // does count because -1 <= 34.
            newMsgCount++;
            if (firstMsg == null) {
                firstMsg = message;
            }
        }

        // Every saved message is receipted, including types 9, 10 and above 34 that do not count
        // toward the notification.
        msgIds.add(JsonUtils.getString(message, "msgId"));

        String fromId = JsonUtils.getString(message, "createBy");
        String msgCode = JsonUtils.getString(message, "msgCode");

        // 消息内容
        JsonObject msgContent = JsonUtils.getObject(message, "msgContent");
        // An absent msgContent becomes an empty object so every field read below runs against an
        // object.
        if (msgContent == null) {
            msgContent = new JsonObject();
        }

        // Looked up for every message, although some cases broadcast only fixed action strings and
        // others none.
        String action = AppConfig.getPushAction(bizType);
        switch (bizType) {
            // Every bizType 2 message first sends the generic action; msgCode then picks at most
            // one of three consult-close paths, each setting the IMID's consult state to 1.
            case 2:
                getContext().sendBroadcast(new Intent(action));
                if ("0205030".equals(msgCode) || "0205040".equals(msgCode) || "0205050".equals(msgCode) || "0205070".equals(msgCode)
                        || "0205080".equals(msgCode) || "0205090".equals(msgCode) || "0205110".equals(msgCode) || "0205120".equals(msgCode)) {
                    String msgImid = JsonUtils.getString(msgContent, "IMID");
                    imManager.updateConsultState(msgImid, 1);
                    // 消息提示
                    IMMessage tipMsg = MessageBuilder.createTipMessage(msgImid, SessionTypeEnum.P2P);
                    tipMsg.setContent(getResString(R.string.msg_tip_consult_close));
                    tipMsg.setStatus(MsgStatusEnum.unread);
                    NIMClient.getService(MsgService.class).saveMessageToLocal(tipMsg, true);

                    String doctorName = JsonUtils.getString(msgContent, "doctorName");
                    Intent cloudIntent = new Intent("com.zenvator.patient.push.consult.change");
                    cloudIntent.putExtra("doctorId", fromId);
                    cloudIntent.putExtra("doctorName", doctorName);
                    getContext().sendBroadcast(cloudIntent);
                } else if ("0205010".equals(msgCode)) {
                    // Writes refuseMessage as an incoming unread text from the doctor's IM
                    // account, then saves the refusal tip after it.
                    String msgImid = JsonUtils.getString(msgContent, "IMID");
                    imManager.updateConsultState(msgImid, 1);

                    IMMessage textMessage = MessageBuilder.createTextMessage(msgImid, SessionTypeEnum.P2P, JsonUtils.getString(msgContent, "refuseMessage"));
                    textMessage.setDirect(MsgDirectionEnum.In);
                    textMessage.setFromAccount(msgImid);
                    textMessage.setStatus(MsgStatusEnum.unread);
                    NIMClient.getService(MsgService.class).saveMessageToLocal(textMessage, true);

                    // 消息提示
                    IMMessage refusedTip = MessageBuilder.createTipMessage(msgImid, SessionTypeEnum.P2P);
                    refusedTip.setContent(getResString(R.string.msg_refused_return));
                    refusedTip.setStatus(MsgStatusEnum.unread);
                    NIMClient.getService(MsgService.class).saveMessageToLocal(refusedTip, true);
                } else if ("0205020".equals(msgCode) || "0205060".equals(msgCode)) {
                    // Same state change as the first branch, but no tip and no doctorName extra.
                    String msgImid = JsonUtils.getString(msgContent, "IMID");
                    imManager.updateConsultState(msgImid, 1);
                    Intent cloudIntent = new Intent("com.zenvator.patient.push.consult.change");
                    cloudIntent.putExtra("doctorId", fromId);
                    getContext().sendBroadcast(cloudIntent);
                }
                break;
            case 3:
                // Three independent msgCode checks follow in order; 0203160 passes both the
                // contact step and the consult-change step.
                getContext().sendBroadcast(new Intent(action));
                if ("0203010".equals(msgCode)) {
                    // Doctors come from msgContent.list; elements that are not objects are skipped
                    // and an absent list yields an empty doctorList extra.
                    ArrayList<DoctorInfo> docList = new ArrayList<>();
                    JsonArray list = JsonUtils.getArray(msgContent, "list");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JsonObject item = JsonUtils.getObjectAt(list, i);
                            if (item != null) {
                                DoctorInfo doctor = new DoctorInfo();
                                doctor.setDoctorId(JsonUtils.getString(item, "doctorId"));
                                doctor.setDoctorName(JsonUtils.getString(item, "doctorName"));
                                doctor.setIMID(JsonUtils.getString(item, "IMID"));
                                doctor.setPrice(JsonUtils.getString(item, "price"));
                                docList.add(doctor);
                            }
                        }
                    }
                    Intent intent = new Intent("com.zenvator.patient.push.hz.change");
                    intent.putExtra("doctorList",docList);
                    getContext().sendBroadcast(intent);
                }

                // 保存会诊相关医生的联系人信息
                if("0203160".equals(msgCode)){
                    // The attending doctor is stored with 0, so no bjxh_state or flag is written;
                    // only the list entry whose doctorId equals createBy is stored with 3, and the
                    // loop stops at that first match.
                    JsonObject attendDoctor = JsonUtils.getObject(msgContent,"doctor");
                    if(attendDoctor!=null){
                        saveDoctorContact(JsonUtils.getString(attendDoctor,"attendDoctorName"),JsonUtils.getString(attendDoctor,"attendDoctorId"),
                                JsonUtils.getString(attendDoctor,"attendIMID"),JsonUtils.getString(attendDoctor,"attendAvatar"),0);
                    }
                    JsonArray array = JsonUtils.getArray(msgContent,"list");
                    if(array!=null){
                        for(int i=0; i<array.length();i++){
                            JsonObject doctor = JsonUtils.getObjectAt(array,i);
                            if(doctor!=null){
                               String doctorId = JsonUtils.getString(doctor,"doctorId");
                                if(doctorId.equals(fromId)){
                                    saveDoctorContact(JsonUtils.getString(doctor,"doctorName"),doctorId,
                                            JsonUtils.getString(doctor,"IMID"),JsonUtils.getString(doctor,"avatar"),3);
                                    break;
                                }
                            }
                        }
                    }
                }

                if ("0203030".equals(msgCode) || "0203080".equals(msgCode) || "0203090".equals(msgCode) || "0203100".equals(msgCode)||"0203160".equals(msgCode)) {
                    String msgImid = JsonUtils.getString(msgContent, "IMID");
                    // 0203160 sets state 3; the other four codes set 0.
                    imManager.updateConsultState(msgImid,"0203160".equals(msgCode) ? 3 : 0);
                    if("0203080".equals(msgCode)||"0203090".equals(msgCode)||"0203100".equals(msgCode)){
                        // 使用业务中的当前医生
                        JsonObject business = JsonUtils.getObject(msgContent,"business");
                        if(null == business){
                            break;
                        }
                        fromId = JsonUtils.getString(business,"currentDoctorId");
                        if(TextUtils.isEmpty(fromId)){
                            break;
                        }
                    }
                    Intent cloudIntent = new Intent("com.zenvator.patient.push.consult.change");
                    cloudIntent.putExtra("doctorId", fromId);
                    getContext().sendBroadcast(cloudIntent);
                }
                break;

            case 20:
                getContext().sendBroadcast(new Intent(action));
                // The report-read change is broadcast in addition to the generic action, only for
                // these three codes.
                if ("0220020".equals(msgCode) || "0220030".equals(msgCode) || "0220040".equals(msgCode)) {
                    Intent checkupIntent = new Intent("com.zenvator.patient.push.report.read.change");
                    getContext().sendBroadcast(checkupIntent);
                }
                break;
            case 31:
                // The parsed visit travels as the extra; no generic broadcast precedes it.
                VisitInfo visit = messageDao.parseVisit(msgContent);
                Intent visitInfoIntent = new Intent(action);
                visitInfoIntent.putExtra("visit", visit);
                getContext().sendBroadcast(visitInfoIntent);
                break;
            case 28:
                Intent billStatusIntent = new Intent(action);
                billStatusIntent.putExtra("orderId", JsonUtils.getString(msgContent, "orderId"));
                getContext().sendBroadcast(billStatusIntent);
                break;
            case 4:
                Intent yssyIntent = new Intent(action);
                // Carries createBy and the bean saved above.
                yssyIntent.putExtra("doctorId", fromId);
                yssyIntent.putExtra("msgBean", msgBean);
                getContext().sendBroadcast(yssyIntent);
                break;
            case 5:
                LyBean ly = messageDao.parseLyBean(msgContent);
                Intent lyIntent = new Intent(action);
                lyIntent.putExtra("lyBean", ly);
                getContext().sendBroadcast(lyIntent);
                break;
            case 30:
                Intent packageIntent = new Intent(action);
                ServicePackage servicePackage= messageDao.parseServicePackage(msgContent);
                packageIntent.putExtra("service_pkg",servicePackage);
                getContext().sendBroadcast(packageIntent);
                break;
            case 34:
            	String reserveId = JsonUtils.getString(msgContent, "reserveId");
            	Intent reservationIntent = new Intent(action);
            	reservationIntent.putExtra("reserveId", reserveId);
                getContext().sendBroadcast(reservationIntent);
                break;
            // These types need only the generic action broadcast; any bizType not listed in the
            // switch gets no broadcast at all.
            case 8:
            case 11:
            case 21:
            case 22:
            case 23:
            case 24:
                getContext().sendBroadcast(new Intent(action));
                break;
            case 27:
                // Both branches read bizId from the top-level message rather than msgContent; the
                // copy branch also reads status there.
                if ("0227060".equals(msgCode) || "0227070".equals(msgCode)) {
                    Intent copyIntent = new Intent("com.zenvator.patient.push.presc.copy");
                    copyIntent.putExtra("prescCopyId", JsonUtils.getString(message, "bizId"));
                    copyIntent.putExtra("status", JsonUtils.getString(message, "status"));
                    getContext().sendBroadcast(copyIntent);
                } else {
                    Intent prescIntent = new Intent(action);
                    prescIntent.putExtra("prescId", JsonUtils.getString( message, "bizId"));
                    getContext().sendBroadcast(prescIntent);
                }
                break;
            case 7:
                getContext().sendBroadcast(new Intent(action));
                // The vip broadcast follows the generic one and needs a non-empty createBy and one
                // of two codes.
                if (!TextUtils.isEmpty(fromId) && !TextUtils.isEmpty(msgCode)
                        && ("0201010".equals(msgCode) || "0201040".equals(msgCode))) {
                    Intent vipIntent = new Intent("com.zenvator.patient.push.vip");
                    vipIntent.putExtra("doctorId", fromId);
                    getContext().sendBroadcast(vipIntent);
                }
                break;
            // Types 9 and 10 both end by broadcasting a consult change for msgContent.doctorId,
            // skipped when that id is empty; neither counts toward the notification.
            case 9: {
                if (msgCode.equals("0207060")) {
                    String msgImid = JsonUtils.getString(msgContent, "IMID");
                    imManager.updateConsultState(msgImid, 0);
                }
                String doctorId = JsonUtils.getString(msgContent, "doctorId");
                if (TextUtils.isEmpty(doctorId)) {
                    break;
                }
                Intent consultIntent = new Intent("com.zenvator.patient.push.consult.change");
                consultIntent.putExtra("doctorId", doctorId);
                getContext().sendBroadcast(consultIntent);
                break;
            }
            case 10: {
                if (msgCode.equals("0207070")) {
                    String msgImid = JsonUtils.getString(msgContent, "IMID");
                    imManager.updateConsultState(msgImid, 0);
                }
                if ("0207110".equals(msgCode)) {
                    // 同步时间未到截止时间则不处理
                    String overTime = JsonUtils.getString(msgContent, "overTime");
                    // This block runs only once the sync time has reached overTime. An overTime
                    // that does not parse becomes 0, so the block runs for any non-negative sync
                    // time.
                    if (DateUtils.toLong(lastSyncTime, 0L) < DateUtils.toLong(overTime, 0L)) {
                        break;
                    }
                    String msgImid = JsonUtils.getString(msgContent, "IMID");
                    if (TextUtils.isEmpty(msgImid)) {
                        break;
                    }
                    // The state is set only after both guards pass. Either guard's break leaves
                    // the switch, so the doctorId broadcast below is skipped too.
                    imManager.updateConsultState(msgImid, 5);
                    // This path writes three IM messages in order: a tip sent to the server with
                    // extension notify=true and cType=5, then two local-only messages marked
                    // success.
                    SessionTypeEnum sessionType = SessionTypeEnum.P2P;
                    // 发送带扩展字段的提示消息
                    IMMessage notifyMsg = MessageBuilder.createTipMessage(msgImid, sessionType);
                    notifyMsg.setContent(getResString(R.string.msg_consult_over_notify));
                    Map<String, Object> extension = new HashMap<>(2);
                    extension.put("notify", Boolean.TRUE);
                    extension.put("cType", 5);
                    notifyMsg.setRemoteExtension(extension);
                    NIMClient.getService(MsgService.class).sendMessage(notifyMsg, false);
                    // 本地保存不计未读数的提示消息
                    IMMessage tipMsg = MessageBuilder.createTipMessage(msgImid, sessionType);
                    tipMsg.setContent(getResString(R.string.msg_consult_over_tip));
                    MsgStatusEnum success = MsgStatusEnum.success;
                    tipMsg.setStatus(success);
                    // Unread counting is disabled only for this tip; the text message below gets
                    // no such config.
                    CustomMessageConfig config = new CustomMessageConfig();
                    config.enableUnreadCount = false;
                    tipMsg.setConfig(config);
                    NIMClient.getService(MsgService.class).saveMessageToLocal(tipMsg, true);
                    // 本地保存一条对方发来的文本消息
                    IMMessage textMessage = MessageBuilder.createTextMessage(msgImid, sessionType,
                            getResString(R.string.msg_consult_over_doctor_text));
                    textMessage.setDirect(MsgDirectionEnum.In);
                    textMessage.setFromAccount(msgImid);
                    textMessage.setStatus(success);
                    NIMClient.getService(MsgService.class).saveMessageToLocal(textMessage, true);
                }
                String doctorId = JsonUtils.getString(msgContent, "doctorId");
                if (TextUtils.isEmpty(doctorId)) {
                    break;
                }
                Intent consultIntent = new Intent("com.zenvator.patient.push.consult.change");
                consultIntent.putExtra("doctorId", doctorId);
                getContext().sendBroadcast(consultIntent);
                break;
            }
            case 25:
                Intent orgIntent = new Intent(action);
                orgIntent.putExtra("orgId", JsonUtils.getString(msgContent, "orgId"));
                getContext().sendBroadcast(orgIntent);
                break;
            case 26:
                Intent tieredIntent = new Intent(action);
                tieredIntent.putExtra("tieredMedicalRefId", JsonUtils.getString(message, "bizId"));
                getContext().sendBroadcast(tieredIntent);
                break;
            
        }

    }

    /**
     * Upserts one contact row keyed by im_id at bjxhContactUri: a matching row is updated,
     * otherwise a row is inserted. bjxh 0 writes no state or flag, so an update keeps the row's
     * earlier values; 1 adds isConsult and 3 adds isConsultation. Example: a call with 3 writes
     * bjxh_state=3 and isConsultation=true beside name, customer_id, im_id, type "1" and img.
     */
    private void saveDoctorContact(String name,String id,String imId,String img,int bjxh){
        ContentValues contentValues = new ContentValues();
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(DBProvider.bjxhContactUri, null,
                "im_id =?", new String[] { imId }, null);
        contentValues.put("name",name);
        contentValues.put("customer_id",id);
        contentValues.put("im_id",imId);
        contentValues.put("type", "1");
        contentValues.put("img",img);
        // 为0时不写入会诊状态
        if(bjxh!=0){
            contentValues.put("bjxh_state",bjxh);
        }
        if(bjxh==1){
            contentValues.put("isConsult",true);
        }else if(bjxh==3){
            contentValues.put("isConsultation",true);
        }
        // A null cursor is treated as no match and leads to an insert.
        if(cursor!=null&&cursor.getCount()!=0){
            getContext().getContentResolver().update(DBProvider.bjxhContactUri, contentValues,
                    "im_id =?", new String[] { imId });
        }else{
            getContext().getContentResolver().insert(DBProvider.bjxhContactUri, contentValues);
        }
        // The cursor is closed only after the write, once its count has been read.
        if(cursor!=null){
            cursor.close();
        }
    }

    /**
     * msgIds is reset and syncTime recorded before handling, so receipts and overTime checks
     * reflect only this response. A missing key counts as zero entries and null elements are
     * skipped. If data is not valid JSON, the exception is logged and no message is handled or
     * notified.
     */
    @Override
    protected void parseResponse(String code, String data, String syncTime, String msg) {
        try {
            JsonObject root = new JsonObject(data);
            msgIds.clear();
            lastSyncTime = syncTime;
            for (String key : messageKeys) {
                JsonArray list = JsonUtils.getArray(root, key);
                for (int i = 0, size = list == null ? 0 : list.length(); i < size; i++) {
                    JsonObject message = JsonUtils.getObjectAt(list, i);
                    if (message != null) {
                        handleMessage(message);
                    }
                }
            }
            // Called once per response after both arrays, so one response yields at most one
            // receipt task, one notification and one broadcast.
            notifyNewMessages();
        } catch (JsonException e) {
            LogUtils.e(e);
        }
    }

    /**
     * A failed parse takes no action: nothing is saved, receipted or notified.
     */
    @Override
    protected void onParseFailed(String code, String data, String syncTime, String msg) {
    }
}
