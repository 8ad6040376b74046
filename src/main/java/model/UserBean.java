/*
 * Extends PatientInfo with two fields: avatar, which has a getter only, and updateReadFlag, which
 * can also be set so the read state changes on the same object.
 */
package model;

/**
 * The patient's card on the health tab: the patient's info with the avatar and whether the newest
 * medical advice was read (updateReadFlag "1"). It is handed on as the "userBean" PatientInfo.
 */
public class UserBean extends PatientInfo {
    private String avatar;
    private String updateReadFlag;

    public String getAvatar() {
        return avatar;
    }

    public String getUpdateReadFlag() {
        return updateReadFlag;
    }

    public void setUpdateReadFlag(String updateReadFlag) {
        this.updateReadFlag = updateReadFlag;
    }
}
