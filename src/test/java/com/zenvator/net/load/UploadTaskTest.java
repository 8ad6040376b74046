/*
 * Checks that UploadTask keeps a photo in the DbManager queue when its upload fails, and that
 * sendQueue later delivers it and empties the queue. The photo is a small JPEG written to the
 * cache directory. The queue is matched by the healthRecordId parameter added to the task.
 */
package com.zenvator.net.load;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenvator.patient.ServerTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import config.AppConfig;

public class UploadTaskTest extends ServerTestCase {

    @Test
    public void queuedPhotosStayQueuedUntilTheServerHasThem() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        String path = app.getCacheDir() + "/queued.jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        DbManager queue = DbManager.getInstance(app);
        // The request cannot reach this base address, so the first send fails and the row must
        // stay queued.
        AppConfig.getInstance().putString("ip_port", "http://127.0.0.1:9/");
        UploadTask task = new UploadTask(app, "v34/patient/healthInfo/upload", Collections.singletonMap("hr1_2_queued.jpg", path));
        task.addParam("healthRecordId", "hr1");
        task.execute();
        // sending is the queue's busy flag, and once it drops the failed attempt is over.
        waitFor(() -> !queue.sending);
        assertEquals(1, queue.queryCount("healthRecordId", "hr1"));

        AppConfig.getInstance().putString("ip_port", server.baseUrl());
        // Only after ip_port points back at the test server can the queued row be sent.
        UploadTask.sendQueue(app);
        waitFor(() -> queue.queryCount("healthRecordId", "hr1") == 0);
        // Once the queue is sent, the record's picList holds two entries, the queued photo among
        // them.
        assertEquals(2, server.store().find("healthRecords", "id", "hr1").getAsJsonArray("picList").size());
    }
}
