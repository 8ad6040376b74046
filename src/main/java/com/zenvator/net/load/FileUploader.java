/*
 * Sends one file through HttpTask. The constructor sets type; upload reads the whole file, adds
 * fileName and the file's Base64 bytes, then calls execute with true, while a read error fails
 * through the callback without sending. setCallback(UploadCallback) adapts HttpTask's callback, so
 * success yields the reply data and failure yields the numeric code as text.
 */
package com.zenvator.net.load;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import http.HttpTask;

/**
 * Uploads a local file to api-web/ + path with the upload type, as the form fields fileName and
 * file (Base64), beside the patient's userId and accessToken. The reply's data (JSON text) goes to
 * UploadCallback.onSuccess.
 */
public class FileUploader extends HttpTask<String> {
    private final String localFile;

    public FileUploader(Context context, String path, String type, String localFile) {
        super(context, "ip_port", "api-web/", path);
        this.localFile = localFile;
        putParam("type", type);
    }

    public void setCallback(final UploadCallback callback) {
        setCallback(new ResultCallback<String>() {
            @Override
            public void onSuccess(String sysTime, String msg, String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                // The message fills both msg and responseBody; code 500, for example, gives
                // onFailure("500", msg, msg).
                callback.onFailure(String.valueOf(code), msg, msg);
            }
        });
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, data);
    }

    /** Reads the file and sends it; a file that can't be read fails at once. */
    public void upload() {
        File file = new File(localFile);
        try {
            putParam("fileName", file.getName());
            // NO_WRAP keeps the Base64 text on one line, with no newline characters.
            putParam("file", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
        } catch (IOException e) {
            sendFailure("", e.toString(), ERROR_CODE);
            return;
        }
        execute(true);
    }
}
