/*
 * Holds a disease name in a single serializable field. The bean has no id, so two entries with the
 * same name cannot be told apart.
 */
package bean;

import java.io.Serializable;

/**
 * A disease (ICD) entry, listed by name.
 */
public class IcdBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String icdName;

    public String getIcdName() {
        return icdName;
    }

    public void setIcdName(String icdName) {
        this.icdName = icdName;
    }
}
