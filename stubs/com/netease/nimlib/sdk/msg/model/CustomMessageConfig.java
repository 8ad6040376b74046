// Stand-in for the NetEase IM SDK (not served by any registry).
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** How one message is treated; an unread message without enableUnreadCount is not counted. */
public class CustomMessageConfig implements Serializable {
    /**
     * This is the only one of the SDK's config flags; enablePush and enableHistory are missing.
     */
    public boolean enableUnreadCount = true;
}
