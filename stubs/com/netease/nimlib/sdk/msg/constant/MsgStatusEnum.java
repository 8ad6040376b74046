// Stand-in for the NetEase IM SDK (not served by any registry).
package com.netease.nimlib.sdk.msg.constant;

/** unread counts toward the session's unread count until it is cleared (then read). */
public enum MsgStatusEnum {
    /**
     * The SDK also has draft and sending, which are missing here.
     */
    success, fail, unread, read
}
