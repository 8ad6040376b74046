/*
 * Carries one server message between the msg table, the message lists and the screens, as a
 * Serializable bean. Besides plain accessors it handles msgContent in two ways. updateMsgContent
 * rewrites the JSON text with org.json. getMsgContentObj returns either the object a list attached
 * or a LyBean that MessageStore parses from the text.
 */
package com.zenvator.patient.bean.db;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import json.JsonException;
import json.JsonObject;
import storage.MessageStore;

/**
 * One server message as stored by storage.MessageStore (table msg). msgContent is the message's
 * content object as JSON text.
 */
public class MsgBean implements Serializable {
    /**
     * The serial version is fixed, so serialized beans stay readable.
     */
    private static final long serialVersionUID = 1L;

    /** Row id in the msg table; 0 until saved. */
    private long id;
    private String msgId = "";
    private int msgBizType;
    private String msgCode = "";
    private String bizId = "";
    private String msgTitle = "";
    private String msgDesc = "";
    private String msgContent = "";
    /** msgContent read into its bean by the list that shows the message (Serializable). */
    private Object msgContentObj;
    private String createBy = "";
    private String createName = "";
    private String createTime = "";
    private String avatar = "";
    private String status = "";
    private boolean isNew;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgBizType() {
        return msgBizType;
    }

    public void setMsgBizType(int msgBizType) {
        this.msgBizType = msgBizType;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * Sets key to value in the msgContent JSON (an empty object when the content is not JSON).
     * Only the bean changes; MessageStore.updateMsg stores it.
     */
    public void updateMsgContent(String key, String value) {
        JSONObject content;
        try {
            // Any text that is not a JSON object, including the empty default, starts a fresh
            // object and drops the old content: "" with ("read", "1") becomes {"read":"1"}.
            content = new JSONObject(msgContent);
        } catch (JSONException e) {
            content = new JSONObject();
        }
        try {
            // An existing key is overwritten, and a null value removes the key.
            content.put(key, value);
        } catch (JSONException e) {
            // only thrown for a null key
            return;
        }
        // The text is written back only after a successful put, so a failed put leaves msgContent
        // unchanged.
        msgContent = content.toString();
    }

    /**
     * The content as an object: the one the message's list set (a notice's MsgContent), else the
     * leave message (LyBean) of a leave message reply.
     */
    public Object getMsgContentObj() {
        // An object that has been set always wins, and nothing is cached: each call without one
        // parses msgContent again.
        if (msgContentObj != null) {
            return msgContentObj;
        }
        try {
            return MessageStore.getInstance().parseLyBean(new JsonObject(msgContent));
        } catch (JsonException e) {
            // Returns a new blank LyBean each time the text does not parse.
            return new LyBean();
        }
    }

    public void setMsgContentObj(Object msgContentObj) {
        this.msgContentObj = msgContentObj;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** True until the list of its type has been read. */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
