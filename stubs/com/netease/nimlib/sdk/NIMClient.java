// Stand-in for the NetEase IM SDK (not served by any registry): the entry point to its services.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;

/**
 * Hands out the IM services. {@link #init(Context)} runs in the Application's onCreate; the
 * messages are kept on this device, per session, in the database "nim.db".
 */
public class NIMClient {
    private static AuthService authService;
    private static MsgService msgService;

    public static void init(Context context) {
        authService = new AuthService();
        msgService = new MsgService(context.getApplicationContext(), authService);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == MsgService.class) {
            return (T) msgService;
        }
        if (type == AuthService.class) {
            return (T) authService;
        }
        // Any other service type throws here, while the SDK hands out many more service
        // interfaces.
        throw new IllegalArgumentException("no IM service " + type.getName());
    }
}
