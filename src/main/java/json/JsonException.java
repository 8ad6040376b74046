/*
 * Checked exception that the json wrappers throw in place of org.json's unchecked JSONException.
 */
package json;

/**
 * Checked error of the json wrappers: text that is not valid JSON, or a value JSON can't hold.
 */
public class JsonException extends Exception {

    public JsonException(String message) {
        super(message);
    }

    public JsonException(Throwable cause) {
        // Reuses the cause's message, so getMessage shows the underlying parse error.
        super(cause.getMessage(), cause);
    }
}
