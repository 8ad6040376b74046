// Stand-in for the NetEase IM SDK (not served by any registry).
package com.netease.nimlib.sdk.msg.constant;

/** Out: sent from this device; In: received from the session's peer. */
public enum MsgDirectionEnum {
    Out, In
}
