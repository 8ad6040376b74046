/*
 * Holds one record photo. The only constructor takes a local path, so a PicBean built here has a
 * null id, which the adapters read as not yet uploaded.
 */
package photo;

import java.io.Serializable;

/**
 * One photo of a health record: its id and address on the server and its place in the record;
 * a photo not uploaded yet has no id and its local path as address.
 */
public class PicBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String picUrl;
    private int sortCode;

    public PicBean(String localPath) {
        this.picUrl = localPath;
    }

    public String getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getSortCode() {
        return sortCode;
    }
}
