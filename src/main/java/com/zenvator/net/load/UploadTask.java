/*
 * Uploads either one file at once or a batch through the persistent DbManager queue. The
 * single-file constructor encodes the file into params straight away, while the map constructor
 * only keeps the map. For a map, execute stores each entry as a queue row with the path and the
 * healthRecordId seen by addParam, then calls sendQueue. sendQueue takes the oldest row and builds
 * a new single-file task for it; on success it deletes the row and calls itself again, and
 * DbManager's sending flag keeps at most one queue request in flight.
 */
package com.zenvator.net.load;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import com.zenvator.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import http.HttpTask;

/**
 * Uploads files to api-web/ + path: each file goes as the params fileName and file (its bytes in
 * Base64), with the task's other params. The result is the reply's data.
 * <ul>
 * <li>(path, fileType, filePath): one file, sent at once.</li>
 * <li>(path, files): upload key → local path; execute() puts them in the upload queue
 * (DbManager) with the task's healthRecordId and sends the queue in the background, one file a
 * request; a file leaves the queue once the server has it.</li>
 * </ul>
 */
public class UploadTask extends HttpTask<String> {
    private final String path;
    private final Map<String, String> files;
    /**
     * Caught by addParam so that queued rows carry it; it stays empty unless addParam receives
     * healthRecordId before execute.
     */
    private String healthRecordId = "";
    private UploadCallback uploadCallback;

    public UploadTask(Context context, String path, String fileType, String filePath) {
        super(context, "ip_port", "api-web/", path);
        this.path = path;
        // An empty map marks single-file mode, which execute checks.
        this.files = Collections.emptyMap();
        putParam("fileType", fileType);
        // The upload name is the file's own name, so /sdcard/a/x.jpg is sent with fileName x.jpg.
        putFile(new File(filePath).getName(), filePath);
    }

    public UploadTask(Context context, String path, Map<String, String> files) {
        super(context, "ip_port", "api-web/", path);
        this.path = path;
        this.files = files;
    }

    @Override
    public void addParam(String key, String value) {
        // Recorded as well as added, so the request and the queued rows carry the same id.
        if ("healthRecordId".equals(key)) {
            healthRecordId = value;
        }
        putParam(key, value);
    }

    /** Adds the file's content; false when it can't be read. */
    private boolean putFile(String fileName, String filePath) {
        try {
            // Each call overwrites fileName and file, so a task carries only one file at a time.
            putParam("fileName", fileName);
            putParam("file", Base64.encodeToString(Files.readAllBytes(new File(filePath).toPath()), Base64.NO_WRAP));
            return true;
        } catch (IOException e) {
            LogUtils.e(e);
            return false;
        }
    }

    /** The reply goes to onResult(code, data, msg) whatever its code; no reply to onError. */
    public void setCallback(UploadCallback callback) {
        // Queue tasks use the inherited setCallback(ResultCallback) instead and leave this null,
        // so their replies go through HttpTask's own handling.
        uploadCallback = callback;
    }

    @Override
    protected void parseResponse(String code, String data, String sysTime, String msg) {
        if (uploadCallback != null) {
            uploadCallback.onResult(code, data, msg);
        } else {
            super.parseResponse(code, data, sysTime, msg);
        }
    }

    @Override
    protected void onParseFailed(String code, String data, String sysTime, String errorMsg) {
        if (uploadCallback != null) {
            uploadCallback.onError(errorMsg);
        } else {
            super.onParseFailed(code, data, sysTime, errorMsg);
        }
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, data);
    }

    @Override
    protected void handleResult(String code, String msg, String sysTime, String message) {
        // Reports the fourth argument as the failure message, always with ERROR_CODE whatever code
        // the server sent.
        sendFailure(sysTime, message, ERROR_CODE);
    }

    /** Sends the single file (with the loading dialog), or queues the files and sends the queue. */
    public void execute() {
        // A task from the single-file constructor has an empty map and is sent directly, with true
        // passed to execute.
        if (files.isEmpty()) {
            execute(true);
            return;
        }
        DbManager db = DbManager.getInstance(getContext());
        for (Map.Entry<String, String> file : files.entrySet()) {
            db.add(path, healthRecordId, file.getKey(), file.getValue());
        }
        // The application context lets the queue keep running after the calling screen closes.
        sendQueue(getContext().getApplicationContext());
    }

    /** Sends the queued files one after another; stops at a failure (the rest wait for the next run). */
    public static void sendQueue(final Context context) {
        final DbManager db = DbManager.getInstance(context);
        // A send already in flight moves on to the next row when it succeeds, so new rows are
        // reached without starting a second loop.
        if (db.sending) {
            return;
        }
        final ContentValues row = db.next();
        if (row == null) {
            return;
        }
        UploadTask task = new UploadTask(context, row.getAsString("path"), Collections.<String, String>emptyMap());
        task.addParam("healthRecordId", row.getAsString("healthRecordId"));
        // An unreadable file can never be uploaded, so its row is dropped and the next one tried;
        // a deleted photo, for example, is skipped.
        if (!task.putFile(row.getAsString("uploadKey"), row.getAsString("filePath"))) {
            db.remove(row.getAsLong("_id"));
            sendQueue(context);
            return;
        }
        // Set only after the file has been read, so a skipped row never leaves the flag set.
        db.sending = true;
        task.setCallback(new ResultCallback<String>() {
            @Override
            public void onSuccess(String sysTime, String msg, String data) {
                db.sending = false;
                db.remove(row.getAsLong("_id"));
                sendQueue(context);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                // The row stays queued and the loop stops; the next call to sendQueue, for example
                // from a later execute, retries this row first.
                db.sending = false;
            }
        });
        // Passes false, unlike the single-file send, which passes true.
        task.execute(false);
    }
}
