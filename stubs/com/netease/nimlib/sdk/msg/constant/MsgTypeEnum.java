// Stand-in for the NetEase IM SDK (not served by any registry).
package com.netease.nimlib.sdk.msg.constant;

/** text: a chat text; tip: a notice shown in the session, from neither side. */
public enum MsgTypeEnum {
    /**
     * These are only two of the SDK's many message types.
     */
    text, tip
}
