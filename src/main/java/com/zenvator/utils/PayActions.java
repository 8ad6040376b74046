package com.zenvator.utils;

/**
 * Broadcast actions about payments and records.
 */
public class PayActions {

    /**
     * Sent when an outside pay channel (WeChat) reports back; extra "code": "0" paid, "-1"
     * failed, "-2" cancelled. RechargeActivity registers for it NOT_EXPORTED, so the sender sets
     * the app's package on the intent.
     */
    public static final String ACTION_PAY_RESULT = "com.zenvator.patient.pay.result";

    /** Sent after a health record, the profile or the avatar was saved. */
    public static final String ACTION_HEALTH_RECORD_UPDATE = "com.zenvator.patient.health.record.edit.success";
}
