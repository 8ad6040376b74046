/*
 * A serializable holder for a phone region's display name and dialling code; both are plain
 * strings and stay null until set.
 */
package bean;

import java.io.Serializable;

/** A region of phone numbers: its name and dialling code ("+86"). */
public class Country implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * The code is stored exactly as given; nothing here adds or strips the plus sign.
     */
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
