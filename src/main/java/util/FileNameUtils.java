/*
 * URL-encodes file names in UTF-8 before they are used as upload keys.
 */
package util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** File names made safe for upload keys. */
public class FileNameUtils {

    /** The name URL-encoded in UTF-8, so that any character survives in a key. */
    public static String encodeFileName(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. It is
            // turned into an unchecked exception so that callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
