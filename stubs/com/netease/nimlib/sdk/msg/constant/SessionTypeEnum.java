// Stand-in for the NetEase IM SDK (not served by any registry).
package com.netease.nimlib.sdk.msg.constant;

/** P2P: a session with one peer, named by the peer's account. */
public enum SessionTypeEnum {
    /**
     * The SDK also has Team and ChatRoom, which are missing here.
     */
    P2P
}
