/*
 * All fields come with getters only, except status, which also has a setter so a copy's state can
 * be changed in place without rebuilding the object. The nested PrescPhoto is likewise getter-only
 * and serializable, as is Prescription, so a whole copy serializes together.
 */
package model;

import java.io.Serializable;

/**
 * A request for a copy of a prescription: of one of the patient's prescriptions (copyType "0",
 * presc) or of a photographed one (copyType "1", copyPrescImg and prescPhoto). status indexes the
 * copy status labels.
 */
public class PrescCopy implements Serializable {
    private static final long serialVersionUID = 1L;

    private String prescCopyId;
    private String copyType;
    private String status;
    private String remark;
    /**
     * Creation and update times are kept as received text, unparsed.
     */
    private String createTime;
    private String updateTime;
    private String copyPrescImg;
    private Prescription presc;
    private PrescPhoto prescPhoto;

    public String getPrescCopyId() {
        return prescCopyId;
    }

    public String getCopyType() {
        return copyType;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Stores the text as given, with no check that it is a valid index into the status labels.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getCopyPrescImg() {
        return copyPrescImg;
    }

    public Prescription getPresc() {
        return presc;
    }

    public PrescPhoto getPrescPhoto() {
        return prescPhoto;
    }

    /** What the patient filled in for a photographed prescription. */
    public static class PrescPhoto implements Serializable {
        private static final long serialVersionUID = 1L;

        private String prescContent;
        private String diagnosis;
        private String usage;
        private String medicineForm;
        /**
         * Number of doses as an int; it reads 0 when the value was never set.
         */
        private int prescNum;

        public String getPrescContent() {
            return prescContent;
        }

        public String getDiagnosis() {
            return diagnosis;
        }

        public String getUsage() {
            return usage;
        }

        public String getMedicineForm() {
            return medicineForm;
        }

        public int getPrescNum() {
            return prescNum;
        }
    }
}
