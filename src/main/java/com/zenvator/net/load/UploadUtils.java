/*
 * Builds the key by plain concatenation, so ext is given without its dot: ("r1", 2, "a", "jpg")
 * gives "r1_2_a.jpg".
 */
package com.zenvator.net.load;

/** Names of uploaded files. */
public class UploadUtils {

    /** The key a record photo is uploaded under: healthRecordId_sortCode_name.ext. */
    public static String buildUploadKey(String healthRecordId, int sortCode, String encodedName, String ext) {
        return healthRecordId + "_" + sortCode + "_" + encodedName + "." + ext;
    }
}
