// Stand-in for the organisation's backend: the reply of one call.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * A reply: the envelope {"code","msg","sysTime","data"} that every API call gets
 * (code "0" = success), or an HTML page for yibao-h5.
 */
public class Reply {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final String contentType;
    public final String body;
    /** The bytes of a file reply (Reply.file), else null. */
    public byte[] content;

    private Reply(String contentType, String body) {
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply ok(String msg, JsonElement data) {
        return envelope("0", msg, data);
    }

    public static Reply fail(String code, String msg) {
        return envelope(code, msg, null);
    }

    /** A failure with the generic code "1". */
    public static Reply fail(String msg) {
        return fail("1", msg);
    }

    public static Reply html(String page) {
        return new Reply("text/html; charset=utf-8", page);
    }

    /** A file's bytes (an uploaded image). */
    public static Reply file(byte[] content) {
        Reply reply = new Reply("application/octet-stream", "");
        reply.content = content;
        return reply;
    }

    /** The envelope with any code (some calls answer data with a code other than "0"). */
    public static Reply envelope(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("sysTime", Store.now());
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return new Reply("application/json; charset=utf-8", GSON.toJson(o));
    }
}
