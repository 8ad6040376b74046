/*
 * Runs one form-encoded POST to the app's server and turns the reply into callback calls on the
 * main thread. Subclasses collect params through putParam and override the hooks. execute copies
 * the params, adds the user's credentials, shows an optional dialog and posts the work on a shared
 * daemon pool. The result then comes back to the main thread, where deliver routes the Reply to
 * parseResponse or onParseFailed. Those hooks end in sendSuccess or sendFailure, which run the
 * ResultCallback before the PostRequestListener. Params, callback, listener and dialog are fields
 * of the task, read again by every execute.
 */
package http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.zenvator.patient.R;
import com.zenvator.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import config.AppConfig;
import json.JsonObject;

/**
 * One request to the server. Subclasses set their params, then a caller sets a callback and starts
 * it with execute(showLoading). The request is a form-encoded UTF-8 POST to
 * config(hostKey) + prefix + path that also carries userId and accessToken; it runs on a
 * background thread. The reply envelope {"code","msg","sysTime","data"} is handed, on the main
 * thread, to parseResponse (code "0" → onSuccess, other codes → handleResult) or, when there is no
 * envelope (network error, bad reply), to onParseFailed. The hooks end in sendSuccess or
 * sendFailure, which call the ResultCallback; then the PostRequestListener runs.
 */
public class HttpTask<T> {
    private static final String TAG = "HttpTask";
    /** The failure code of a request that got no valid reply, and the hooks' default. */
    public static final int ERROR_CODE = 2001;
    /**
     * Timeouts in milliseconds: 15s to connect and 30s to read.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * One cached pool serves all tasks: idle threads are reused and concurrent requests get new
     * threads. The threads are daemons, so they don't keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final String hostKey;
    private final String prefix;
    private final String path;
    /**
     * Insertion order becomes the field order in the request body. A repeated key keeps its first
     * position but takes the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread whichever
     * thread created the task.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ResultCallback<T> callback;
    private PostRequestListener postRequestListener;
    /**
     * Created by the first showLoading and reused by later executes of the same task.
     */
    private Dialog loadingDialog;

    public HttpTask(Context context, String hostKey, String path) {
        // With an empty prefix, the path follows the host URL directly.
        this(context, hostKey, "", path);
    }

    public HttpTask(Context context, String hostKey, String prefix, String path) {
        this.context = context;
        this.hostKey = hostKey;
        this.prefix = prefix;
        this.path = path;
    }

    // ---- params ----

    protected void putParam(String key, String value) {
        // Null becomes "", so stored values are never null and encodeForm can encode every one of
        // them.
        params.put(key, value == null ? "" : value);
    }

    protected void putIntParam(String key, int value) {
        putParam(key, String.valueOf(value));
    }

    /** Sends the object as JSON text. */
    protected void putJsonParam(String key, JsonObject value) {
        // A null object is sent as an empty value, not as the text null.
        putParam(key, value == null ? "" : value.toString());
    }

    protected void addParam(String key, String value) {
        putParam(key, value);
    }

    /** Sends the object as the "data" param; tasks with other params override it. */
    public void setParams(JsonObject params) {
        putJsonParam("data", params);
    }

    // ---- accessors for subclasses ----

    public Context getContext() {
        return context;
    }

    protected AppConfig getConfig() {
        return AppConfig.getInstance();
    }

    protected AppConfig getUserPrefs() {
        return getConfig();
    }

    protected String getResString(int resId) {
        return context.getString(resId);
    }

    protected String formatResString(int resId, Object... args) {
        return context.getString(resId, args);
    }

    /** The request URL: the setting hostKey (a base URL ending in "/") + prefix + path. */
    public String getUrl() {
        // Plain concatenation: no slash is added or removed between the three parts.
        return getConfig().getString(hostKey) + prefix + path;
    }

    // ---- hooks ----

    /**
     * A reply envelope arrived: code "0" goes to onSuccess, any other code to handleResult.
     *
     * @param code    the envelope's code
     * @param data    the envelope's data as text (JSON of an object or array; "" for null)
     * @param sysTime the server time, yyyyMMddHHmmssSSS
     * @param msg     the envelope's msg
     */
    protected void parseResponse(String code, String data, String sysTime, String msg) {
        // Only the exact text "0" counts as success. A missing code arrives as "" and goes to
        // handleResult.
        if ("0".equals(code)) {
            onSuccess(code, data, sysTime, msg);
        } else {
            handleResult(code, msg, sysTime, msg);
        }
    }

    /**
     * No reply envelope: the server couldn't be reached, answered with an HTTP error or with text
     * that is not an envelope. code is null, data the text received ("" if none), errorMsg says
     * what went wrong.
     */
    protected void onParseFailed(String code, String data, String sysTime, String errorMsg) {
        // The default reports errorMsg with ERROR_CODE and ignores data.
        sendFailure(sysTime, errorMsg, ERROR_CODE);
    }

    /** Success (code "0"): data is the envelope's data as text, msg the server's message. */
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, null);
    }

    /** The server answered with another code; msg (also the 4th argument) is its message. */
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // By default every non-"0" code reaches the callback as ERROR_CODE; the server's own code
        // is lost unless an override passes it on.
        sendFailure(sysTime, message, ERROR_CODE);
    }

    /** A success reply whose data can't be read: the error is logged and reported as bad data. */
    protected void sendDataError(String sysTime, Exception e) {
        LogUtils.e(e);
        sendFailure(sysTime, getResString(R.string.http_error_data), ERROR_CODE);
    }

    protected void sendSuccess(final String sysTime, final String msg, final T result) {
        // On the main thread the callback runs at once; from another thread it is posted. With no
        // callback set, the outcome is silently dropped.
        runOnMain(() -> {
            if (callback != null) {
                callback.onSuccess(sysTime, msg, result);
            }
        });
    }

    protected void sendFailure(final String sysTime, final String msg, final int code) {
        runOnMain(() -> {
            if (callback != null) {
                callback.onFailure(sysTime, msg, code);
            }
        });
    }

    // ---- public API ----

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public void setResultCallback(ResultCallback<T> callback) {
        setCallback(callback);
    }

    /** Sets the callback; the request starts with the setShowLoading call that follows. */
    public void execute(ResultCallback<T> callback) {
        setCallback(callback);
    }

    public void setOnPostRequestListener(PostRequestListener listener) {
        this.postRequestListener = listener;
    }

    /** Sends the request; with showLoading the loading dialog is shown until the reply is handled. */
    public void execute(boolean showLoading) {
        final String url = getUrl();
        // A copy, so params added after this call don't change the request already sent.
        final Map<String, String> form = new LinkedHashMap<>(params);
        AppConfig config = getConfig();
        // Credentials are added only when the task hasn't set its own value, so a subclass can
        // supply its own userId or accessToken.
        if (!form.containsKey("userId")) {
            form.put("userId", config.getString("userId"));
        }
        if (!form.containsKey("accessToken")) {
            form.put("accessToken", config.getString("accessToken"));
        }
        if (showLoading) {
            // The show step runs or is queued on the main thread before the work is submitted, so
            // it always comes before the dismiss in the main queue.
            runOnMain(this::showLoading);
        }
        EXECUTOR.execute(() -> {
            Reply reply = post(url, form);
            // The whole outcome is handled in one main-thread message. The dialog closes, then the
            // hooks run. sendSuccess and sendFailure run inline here, so the callback fires before
            // the listener.
            mainHandler.post(() -> {
                dismissLoading();
                deliver(reply);
                if (postRequestListener != null) {
                    postRequestListener.onPostRequest();
                }
            });
        });
    }

    public void start(boolean showLoading) {
        execute(showLoading);
    }

    public void start() {
        execute(false);
    }

    public void request(boolean showLoading) {
        execute(showLoading);
    }

    /** Sends the request (screens call these as the last call on a task). */
    public void setShowProgress(boolean showLoading) {
        // Each of these sends at once, so calling any of them again sends the request again.
        execute(showLoading);
    }

    public void setShowLoading(boolean showLoading) {
        execute(showLoading);
    }

    public void setShowDialog(boolean showLoading) {
        execute(showLoading);
    }

    /** The loading dialog: a spinner with a "loading" text. */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // The dialog has no title bar, and a touch outside doesn't close it. The back key still
        // can, because it stays cancelable.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // ---- internals ----

    /** The outcome of the HTTP exchange: the envelope's parts, or an error text. */
    private static class Reply {
        /**
         * Stays null until an envelope is read; deliver decides by error, not by code.
         */
        String code;
        /**
         * Defaults to "" so onParseFailed receives "" when nothing was read.
         */
        String data = "";
        String sysTime = "";
        String msg = "";
        /**
         * A non-null value marks a failed exchange and is the text handed to onParseFailed.
         */
        String error;
    }

    private Reply post(String url, Map<String, String> form) {
        Reply reply = new Reply();
        HttpURLConnection connection = null;
        try {
            // Encoded before connecting so that its byte length is known for fixed-length
            // streaming.
            byte[] body = encodeForm(form).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends the body with a known Content-Length instead of buffering it to measure it.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (status != HttpURLConnection.HTTP_OK) {
                LogUtils.d(TAG, url + " -> HTTP " + status);
                // The HTTP status fills the format argument of the error string.
                reply.error = context.getString(R.string.http_error_server, status);
                return reply;
            }
            String text;
            try (InputStream in = connection.getInputStream()) {
                text = readText(in);
            }
            // Set to the raw text first, so a body that isn't a JSON object still reaches
            // onParseFailed as what the server sent.
            reply.data = text;
            JSONObject envelope = new JSONObject(text);
            // A missing code becomes "", never null, so it cannot match "0".
            reply.code = envelope.optString("code", "");
            reply.msg = textOf(envelope.opt("msg"));
            reply.sysTime = textOf(envelope.opt("sysTime"));
            // Replaces the raw text with only the data member, rendered by textOf.
            reply.data = textOf(envelope.opt("data"));
        } catch (IOException e) {
            LogUtils.d(TAG, url + " -> " + e);
            reply.error = context.getString(R.string.http_error_network);
        } catch (JSONException e) {
            LogUtils.d(TAG, url + " -> " + e);
            reply.error = context.getString(R.string.http_error_data);
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a bad status.
                connection.disconnect();
            }
        }
        return reply;
    }

    private void deliver(Reply reply) {
        if (reply.error != null) {
            // code is always null on this path, whatever the exchange got.
            onParseFailed(null, reply.data, reply.sysTime, reply.error);
        } else {
            parseResponse(reply.code, reply.data, reply.sysTime, reply.msg);
        }
    }

    private void showLoading() {
        // A dialog needs a live Activity window. For any other context, or an Activity that is
        // finishing, the request runs without a dialog.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = createLoadingDialog(context);
            }
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        // isShowing covers tasks whose dialog was never shown or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void runOnMain(Runnable runnable) {
        // Running inline on the main thread keeps the callback in the same message as deliver,
        // rather than in a later one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** JSON null and absent values give "", strings themselves, objects and arrays their JSON. */
    private static String textOf(Object value) {
        // Strings come back without quotes, and objects and arrays become compact JSON such as
        // {"a":1}.
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    private static String encodeForm(Map<String, String> form) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder writes a space as "+" and other unsafe bytes as %XX, so "a b" becomes
            // "a+b".
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding only after everything is read keeps a multi-byte character intact when it is
        // split across two 8192-byte reads.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- nested types ----

    /**
     * The outcome of a request, on the main thread. onSuccess gets the server time (sysTime), the
     * message and the result. The failure method has three names: onFailure calls onFail, which
     * calls onError; override the one you use.
     */
    public abstract static class ResultCallback<T> {

        public abstract void onSuccess(String sysTime, String msg, T data);

        /**
         * Each default forwards down the chain, so overriding onError alone sees every failure.
         * Overriding onFailure without calling super cuts the chain there.
         */
        public void onFailure(String sysTime, String msg, int code) {
            onFail(sysTime, msg, code);
        }

        public void onFail(String sysTime, String msg, int code) {
            onError(sysTime, msg, code);
        }

        /**
         * Empty by default, so failures nobody overrides are ignored.
         */
        public void onError(String sysTime, String msg, int code) {
        }
    }

    /**
     * Runs on the main thread after each request's outcome has been delivered, success or not.
     * onPostRequest calls onFinish, which calls onRequestFinished; override the one you use.
     */
    public interface PostRequestListener {

        /**
         * The same forwarding chain as ResultCallback's failure methods, ending in an empty
         * onRequestFinished.
         */
        default void onPostRequest() {
            onFinish();
        }

        default void onFinish() {
            onRequestFinished();
        }

        default void onRequestFinished() {
        }
    }
}
