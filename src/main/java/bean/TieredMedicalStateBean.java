/*
 * A read-only pair filled from server data; TieredMedicalStateAdapter shows statusName and formats
 * createTime through DateUtils.
 */
package bean;

/**
 * One step in the state history of an order or a referral (TieredMedicalStateAdapter): what
 * happened and when.
 */
public class TieredMedicalStateBean {
    private String statusName;
    // server time "yyyyMMddHHmmssSSS"
    private String createTime;

    public String getStatusName() {
        return statusName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
