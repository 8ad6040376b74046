/*
 * Read-only record of one card and the patient it belongs to. cardType is an int, so compare it
 * with 1 or 2 directly; orgId and orgShortName name the organisation of a type-2 card.
 */
package model;

import java.io.Serializable;

/** A card of a medical person: cardType 1 security card, 2 visit card of the organisation orgId. */
public class MedicalCardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String card;
    private int cardType;
    private String orgId;
    private String orgShortName;
    private String patientId;
    private String patName;

    public String getCard() {
        return card;
    }

    public int getCardType() {
        return cardType;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgShortName() {
        return orgShortName;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatName() {
        return patName;
    }
}
