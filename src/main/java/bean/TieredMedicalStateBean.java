package bean;

import com.zenvator.utils.JsonUtils;

import json.JsonObject;

/**
 * One step in the state history of an order or a referral (TieredMedicalStateAdapter): what
 * happened and when.
 */
public class TieredMedicalStateBean {
    private final String stateName;
    // server time "yyyyMMddHHmmssSSS"
    private final String stateTime;

    public TieredMedicalStateBean(JsonObject json) {
        stateName = JsonUtils.getString(json, "stateName");
        stateTime = JsonUtils.getString(json, "stateTime");
    }

    public String getStateName() {
        return stateName;
    }

    public String getStateTime() {
        return stateTime;
    }
}
