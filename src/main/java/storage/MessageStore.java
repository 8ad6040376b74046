/*
 * Keeps the server's business messages in DbHelper's msg table and reads them back as MsgBean
 * objects. saveMsg maps a server JSON object onto a bean and then either overwrites the row with
 * the same type and bizId or inserts a new one. The query methods turn rows back into beans
 * through toBean. Every write calls notifyHomeList, so any cursor registered on the home URIs
 * reloads. All callers share one instance, held in a static field that init sets; getInstance
 * returns null until init has run.
 */
package storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenvator.patient.bean.db.LyBean;
import com.zenvator.patient.bean.db.MsgBean;
import com.zenvator.patient.db.DBProvider;
import com.zenvator.patient.db.DbHelper;

import com.zenvator.utils.DateUtils;
import com.zenvator.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import bean.ServicePackage;
import model.VisitInfo;

import json.JsonObject;

/**
 * The local store of the server's business messages (table msg of DbHelper's database). One row
 * per message type and bizId: a newer message of the same business replaces the stored one. The Application must call {@link #init(Context)} before the first getInstance().
 */
public class MessageStore {
    /**
     * Each call to init replaces this field, and the field is read and written without locking.
     */
    private static MessageStore instance;

    private final DbHelper dbHelper;
    private final ContentResolver resolver;

    private MessageStore(Context context) {
        dbHelper = new DbHelper(context);
        resolver = context.getContentResolver();
    }

    /** Opens the store on the application context; called from the Application's onCreate. */
    public static void init(Context context) {
        // The store lives as long as the process, so it holds the application context rather than
        // whatever Activity or Service called init.
        instance = new MessageStore(context.getApplicationContext());
    }

    public static MessageStore getInstance() {
        return instance;
    }

    /** The stored message of this type and business, the newest if several; null if none. */
    public MsgBean getMsg(int bizType, String bizId) {
        // The rows are ordered by date, newest first, with _id DESC as the tie-break, and the
        // limit is "1". If two rows carry the same date, the one inserted later wins.
        Cursor cursor = dbHelper.getReadableDatabase().query(DbHelper.TABLE_MSG, null,
                "msg_biz_type = ? AND biz_id = ?", new String[] { String.valueOf(bizType), bizId },
                null, null, "date DESC, _id DESC", "1");
        // The finally block closes the cursor even when toBean throws on a missing column.
        try {
            return cursor.moveToFirst() ? toBean(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * This is an alias of getMsg and behaves the same way.
     */
    public MsgBean findMsgBean(int bizType, String bizId) {
        return getMsg(bizType, bizId);
    }

    /**
     * Stores a message from the server (keys msgId, msgBiztype, msgCode, bizId, msgTitle, msgDesc,
     * msgContent, createBy, createName, createTime, avatar, status). msgContent is kept as JSON text.
     * A stored message with the same type and non-empty bizId is overwritten.
     *
     * @param isNew whether it counts as unread until its list is read
     */
    public MsgBean saveMsg(JsonObject serverMsg, boolean isNew) {
        MsgBean msg = new MsgBean();
        msg.setMsgId(JsonUtils.getString(serverMsg, "msgId"));
        // -1 is handed to getInt as the default, for a message that has no msgBiztype.
        msg.setMsgBizType(JsonUtils.getInt(serverMsg, "msgBiztype", -1));
        msg.setMsgCode(JsonUtils.getString(serverMsg, "msgCode"));
        msg.setBizId(JsonUtils.getString(serverMsg, "bizId"));
        msg.setMsgTitle(JsonUtils.getString(serverMsg, "msgTitle"));
        msg.setMsgDesc(JsonUtils.getString(serverMsg, "msgDesc"));
        msg.setMsgContent(JsonUtils.getString(serverMsg, "msgContent"));
        msg.setCreateBy(JsonUtils.getString(serverMsg, "createBy"));
        msg.setCreateName(JsonUtils.getString(serverMsg, "createName"));
        msg.setCreateTime(JsonUtils.getString(serverMsg, "createTime"));
        msg.setAvatar(JsonUtils.getString(serverMsg, "avatar"));
        msg.setStatus(JsonUtils.getString(serverMsg, "status"));
        msg.setNew(isNew);

        // When bizId is empty the lookup is skipped, so each such message is inserted as a new row
        // and never overwrites an earlier one.
        MsgBean stored = TextUtils.isEmpty(msg.getBizId()) ? null : getMsg(msg.getMsgBizType(), msg.getBizId());
        if (stored != null) {
            // The bean takes the stored row's _id so that updateMsg overwrites that row. All
            // columns are rewritten, and is_new comes from this call's isNew, so an already read
            // message can be flagged new again.
            msg.setId(stored.getId());
            updateMsg(msg);
        } else {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
            // value becomes the bean's id. Only this branch notifies here, because the update
            // branch already notifies through updateMsg.
            msg.setId(dbHelper.getWritableDatabase().insert(DbHelper.TABLE_MSG, null, toValues(msg)));
            notifyHomeList();
        }
        return msg;
    }

    /** Writes every field of the bean to its row. */
    public void updateMsg(MsgBean msg) {
        // The row is matched by the bean's id and every column is rewritten, so date is recomputed
        // from createTime as well.
        dbHelper.getWritableDatabase().update(DbHelper.TABLE_MSG, toValues(msg), "_id = ?",
                new String[] { String.valueOf(msg.getId()) });
        notifyHomeList();
    }

    /**
     * The business behind the message changed at the server time sysTime: the bean takes the new
     * code, text and time, and is stored.
     */
    public void updateMsgState(MsgBean msg, String sysTime, String msgCode, String content) {
        msg.setMsgCode(msgCode);
        msg.setMsgDesc(content);
        // When sysTime is empty the old createTime is kept, so the row's date and its place in
        // sort order stay the same.
        if (!TextUtils.isEmpty(sysTime)) {
            msg.setCreateTime(sysTime);
        }
        updateMsg(msg);
    }

    /** Marks every message of the type as new or read. */
    public void updateMsgState(int bizType, boolean isNew) {
        // This changes only is_new, on every row of the type, and leaves the other columns as they
        // are.
        ContentValues values = new ContentValues();
        values.put("is_new", isNew ? 1 : 0);
        dbHelper.getWritableDatabase().update(DbHelper.TABLE_MSG, values, "msg_biz_type = ?",
                new String[] { String.valueOf(bizType) });
        notifyHomeList();
    }

    /**
     * This is an alias of updateMsgState(int, boolean).
     */
    public void updateReadState(int bizType, boolean isNew) {
        updateMsgState(bizType, isNew);
    }

    /** One page of the type's messages, newest first. */
    public List<MsgBean> queryMsgList(int bizType, int pageSize, int offset) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The limit string "offset,pageSize" is SQLite's LIMIT skip,count. For example, offset 40
        // and pageSize 20 give "40,20", which is rows 41 to 60 in newest-first order.
        Cursor cursor = db.query(DbHelper.TABLE_MSG, null, "msg_biz_type = ?",
                new String[] { String.valueOf(bizType) }, null, null, "date DESC, _id DESC",
                offset + "," + pageSize);
        List<MsgBean> list = new ArrayList<>();
        try {
            // A new cursor starts before the first row, so the first call to moveToNext lands on
            // row one. An empty result returns an empty list, not null.
            while (cursor.moveToNext()) {
                list.add(toBean(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public List<MsgBean> queryMsgs(int bizType, int pageSize, int offset) {
        return queryMsgList(bizType, pageSize, offset);
    }

    /** A leave message and its reply, from a message's content or the leave message list. */
    public LyBean parseLyBean(JsonObject json) {
        LyBean ly = new LyBean();
        ly.setId(JsonUtils.getString(json, "id"));
        ly.setDoctorId(JsonUtils.getString(json, "doctorId"));
        ly.setDoctorName(JsonUtils.getString(json, "doctorName"));
        ly.setContent(JsonUtils.getString(json, "content"));
        ly.setLeavePicture(JsonUtils.getString(json, "leavePicture"));
        ly.setThumbnailPicture(JsonUtils.getString(json, "thumbnailPicture"));
        ly.setLeaveTime(JsonUtils.getString(json, "leaveTime"));
        ly.setReplyContent(JsonUtils.getString(json, "replyContent"));
        ly.setReplyTime(JsonUtils.getString(json, "replyTime"));
        // expire is true only for the exact text "1". Any other value, including a missing key,
        // counts as not expired.
        ly.setExpire("1".equals(JsonUtils.getString(json, "expire")));
        return ly;
    }

    /** The service package of a type-30 message's content. */
    public ServicePackage parseServicePackage(JsonObject json) {
        ServicePackage pkg = new ServicePackage();
        pkg.setId(JsonUtils.getString(json, "id"));
        pkg.setOrgId(JsonUtils.getString(json, "orgId"));
        pkg.setPkgName(JsonUtils.getString(json, "pkgName"));
        pkg.setIntro(JsonUtils.getString(json, "intro"));
        pkg.setImgUrl(JsonUtils.getString(json, "imgUrl"));
        pkg.setStatus(JsonUtils.getString(json, "status"));
        pkg.setValidDays(JsonUtils.getString(json, "validDays"));
        pkg.setPrice(JsonUtils.getString(json, "price"));
        return pkg;
    }

    /** The home visit of a type-31 message's content. */
    public VisitInfo parseVisit(JsonObject json) {
        VisitInfo visit = new VisitInfo();
        visit.setVisitId(JsonUtils.getString(json, "visitId"));
        visit.setOrgId(JsonUtils.getString(json, "orgId"));
        visit.setDoctorName(JsonUtils.getString(json, "doctorName"));
        visit.setVisitTime(JsonUtils.getString(json, "visitTime"));
        visit.setStatus(JsonUtils.getString(json, "status"));
        return visit;
    }

    /** The home list shows one row per message type; its cursor is watched on these URIs. */
    private void notifyHomeList() {
        // The list URI and the unread-count URI are both notified, because any write can change a
        // row's text as well as its is_new flag.
        resolver.notifyChange(DBProvider.homeMsgListUri, null);
        resolver.notifyChange(DBProvider.homeMsgUnreadUri, null);
    }

    private static ContentValues toValues(MsgBean msg) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msg.getMsgId());
        values.put("msg_biz_type", msg.getMsgBizType());
        values.put("msg_code", msg.getMsgCode());
        values.put("biz_id", msg.getBizId());
        values.put("msg_title", msg.getMsgTitle());
        values.put("msg_desc", msg.getMsgDesc());
        values.put("msg_content", msg.getMsgContent());
        values.put("create_by", msg.getCreateBy());
        values.put("create_name", msg.getCreateName());
        values.put("create_time", msg.getCreateTime());
        values.put("avatar", msg.getAvatar());
        values.put("status", msg.getStatus());
        // The server time in millis, for sorting and the home list; now when it can't be read.
        values.put("date", DateUtils.parseTime(msg.getCreateTime(), System.currentTimeMillis()));
        values.put("is_new", msg.isNew() ? 1 : 0);
        return values;
    }

    /**
     * _id, msg_biz_type and is_new are read as numbers. getColumnIndexOrThrow throws
     * IllegalArgumentException if the table lacks any of the columns read here.
     */
    private static MsgBean toBean(Cursor c) {
        MsgBean msg = new MsgBean();
        msg.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        msg.setMsgId(column(c, "msg_id"));
        msg.setMsgBizType(c.getInt(c.getColumnIndexOrThrow("msg_biz_type")));
        msg.setMsgCode(column(c, "msg_code"));
        msg.setBizId(column(c, "biz_id"));
        msg.setMsgTitle(column(c, "msg_title"));
        msg.setMsgDesc(column(c, "msg_desc"));
        msg.setMsgContent(column(c, "msg_content"));
        msg.setCreateBy(column(c, "create_by"));
        msg.setCreateName(column(c, "create_name"));
        msg.setCreateTime(column(c, "create_time"));
        msg.setAvatar(column(c, "avatar"));
        msg.setStatus(column(c, "status"));
        // Any non-zero is_new value counts as new, matching the 1 or 0 that toValues writes.
        msg.setNew(c.getInt(c.getColumnIndexOrThrow("is_new")) != 0);
        return msg;
    }

    /**
     * A null text column is returned as "", so the string fields of a bean read from the table are
     * never null.
     */
    private static String column(Cursor c, String name) {
        String value = c.getString(c.getColumnIndexOrThrow(name));
        return value == null ? "" : value;
    }

}
