/*
 * Uploads one file through HttpTask. The constructor sets bizType and fileName, start reads the
 * whole file into memory and adds it Base64-encoded as file before sending, and onSuccess passes
 * on the reply's data. setUploadListener adapts HttpTask's callback to UploadListener and hands
 * the local path back on failure.
 */
package com.zenvator.net.load;

import android.content.Context;
import android.util.Base64;

import com.zenvator.patient.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import http.HttpTask;

/**
 * Uploads one local file to api-web/ + url: the file goes as the param "file" (Base64) with
 * "fileName" and "bizType"; the server answers with the file's data, e.g. {"url": ...}.
 */
public class FileUploadTask extends HttpTask<String> {
    private final String filePath;

    public FileUploadTask(Context context, String url, String bizType, String filePath) {
        super(context, "ip_port", "api-web/", url);
        this.filePath = filePath;
        putParam("bizType", bizType);
        putParam("fileName", new File(filePath).getName());
    }

    public void setUploadListener(final UploadListener listener) {
        setCallback(new ResultCallback<String>() {
            @Override
            public void onSuccess(String sysTime, String msg, String data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(String sysTime, String msg, int code) {
                // No reply body is passed on, so json is always empty here.
                listener.onFailure(filePath, "", msg);
            }
        });
    }

    @Override
    public void start() {
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            putParam("file", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            // A read failure reports through the callback and returns before super.start, so no
            // request is sent.
            sendFailure("", getResString(R.string.upload_error_read), ERROR_CODE);
            return;
        }
        super.start();
    }

    @Override
    protected void onSuccess(String code, String data, String sysTime, String msg) {
        sendSuccess(sysTime, msg, data);
    }
}
