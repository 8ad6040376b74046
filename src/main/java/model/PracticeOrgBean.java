/*
 * Pairs a hospital name with a room name as two settable strings; nothing here checks that the
 * room belongs to the hospital, and either may be null.
 */
package model;

import java.io.Serializable;

/** An organisation a doctor practises at: the hospital (one level) and the room (second level). */
public class PracticeOrgBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String oneLevelName;
    private String secLevelName;

    public String getOneLevelName() {
        return oneLevelName;
    }

    public void setOneLevelName(String oneLevelName) {
        this.oneLevelName = oneLevelName;
    }

    public String getSecLevelName() {
        return secLevelName;
    }

    public void setSecLevelName(String secLevelName) {
        this.secLevelName = secLevelName;
    }
}
