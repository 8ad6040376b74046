/*
 * A serializable room record with plain getters and setters, where every field starts null. status
 * "1" marks a room with its own org page, and for that room roomOrgId and roomOrgName name that
 * page's organisation.
 */
package bean;

import java.io.Serializable;

/**
 * A department (room) of an org; a room with its own org page has a room org.
 */
public class VisitRoomBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String roomId;
    private String roomName;
    private String roomOrgId;
    private String roomOrgName;
    private String shortName;
    // "1" = the room has its own org page
    private String status;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Meaningful only when status is "1"; otherwise it may be null.
     */
    public String getRoomOrgId() {
        return roomOrgId;
    }

    public void setRoomOrgId(String roomOrgId) {
        this.roomOrgId = roomOrgId;
    }

    public String getRoomOrgName() {
        return roomOrgName;
    }

    public void setRoomOrgName(String roomOrgName) {
        this.roomOrgName = roomOrgName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * Compare it as "1".equals(getStatus()), so a missing status counts as having no page of its
     * own instead of throwing.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
