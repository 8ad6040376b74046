// Stand-in for the JPush SDK (not served by any registry): a custom (in-app) push message.
package cn.jpush.android.api;

/** message: the text pushed; extra: the JSON object of extra fields, as text. */
public class CustomMessage {
    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message=" + message + ", extra=" + extra + "}";
    }
}
