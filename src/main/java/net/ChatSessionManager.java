/*
 * One eagerly created shared instance that hands each task straight to its execute(false); it
 * keeps no queue or state of its own.
 */
package net;

import http.HttpTask;

/**
 * Starts the message tasks: the message sync (msgtask.UnSendMessageTask) asked for by a push or the
 * messages tab, and the acknowledgement of the messages it received (msgtask.MsgReceiptTask). Their
 * replies are handled on the main thread one at a time, in the order they arrive.
 */
public class ChatSessionManager {
    private static final ChatSessionManager instance = new ChatSessionManager();

    public static ChatSessionManager getInstance() {
        return instance;
    }

    /**
     * Any HttpTask can be passed; the manager does not inspect it or its result.
     */
    public void addTask(HttpTask<?> task) {
        task.execute(false);
    }
}
