/*
 * Pairs an organisation id with a notice id; both are needed together to point at one notice, and
 * both stay null until set.
 */
package model;

import java.io.Serializable;

/**
 * The content of an organisation's notice message: which notice of which organisation.
 */
public class MsgContent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orgId;
    private String noticeId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }
}
