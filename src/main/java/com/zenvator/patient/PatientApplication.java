/*
 * Sets up the process-wide services once at start, in order: settings, message store, message
 * counters, the IM SDK, then NimManager, which depends on the SDK.
 */
package com.zenvator.patient;

import android.app.Application;

import com.netease.nimlib.sdk.NIMClient;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenvator.net.load.UploadTask;
import com.zenvator.nim.NimManager;
import com.zenvator.utils.MsgCountManager;

import config.AppConfig;
import storage.MessageStore;

/** The app: loads the settings and opens the message store and the IM sessions at start. */
public class PatientApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
        MessageStore.init(this);
        MsgCountManager.init(this);
        NIMClient.init(this);
        // This comes after NIMClient.init because NimManager's constructor already uses the SDK's
        // message service.
        NimManager.init(this);
        // Record photos left in the upload queue by an earlier run are sent now.
        UploadTask.sendQueue(this);
        // Every SmartRefreshLayout's default header and footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }
}
