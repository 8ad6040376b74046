package bean;

/**
 * One step in the state history of an order or a referral (TieredMedicalStateAdapter): what
 * happened and when.
 */
public class TieredMedicalStateBean {
    private String stateName;
    // server time "yyyyMMddHHmmssSSS"
    private String stateTime;

    public String getStateName() {
        return stateName;
    }

    public String getStateTime() {
        return stateTime;
    }
}
