// Stand-in for the NetEase IM SDK (not served by any registry): a listener of IM events.
package com.netease.nimlib.sdk;

/** Called on the thread that caused the event. */
public interface Observer<T> {
    void onEvent(T event);
}
