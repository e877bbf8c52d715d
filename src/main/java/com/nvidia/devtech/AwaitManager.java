/*
 * Delays a callback by one second on the front UI layout's message queue. The callback then runs
 * on the UI thread whether or not an answer has arrived.
 */
package com.nvidia.devtech;

/**
 * The wait for the server after a screen's request: the server's answer comes in through the
 * engine meanwhile, and the callback runs when the wait is over.
 */
public class AwaitManager {
    static final long AWAIT_MILLIS = 1000L;
    private final NvEventQueueActivity activity;

    public AwaitManager(NvEventQueueActivity activity) {
        this.activity = activity;
    }

    public void startAwait(Runnable callback) {
        activity.getFrontUILayout().postDelayed(callback, AWAIT_MILLIS);
    }
}
