/*
 * A serializable id and name pair. The no-argument constructor leaves both fields null for filling
 * through the setters, while the two-argument one builds an entry directly.
 */
package area;

import java.io.Serializable;

/** One place of the area data: a province, city or district (or a list entry of that form). */
public class Area implements Serializable {
    /**
     * Fixed, so the serialized form does not depend on an id computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String areaId;
    private String areaName;

    public Area() {
    }

    public Area(String areaId, String areaName) {
        this.areaId = areaId;
        this.areaName = areaName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
