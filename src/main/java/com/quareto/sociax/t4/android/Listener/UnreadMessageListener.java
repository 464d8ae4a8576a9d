package com.quareto.sociax.t4.android.Listener;

/**
 * Implemented by the activity that hosts the top-level tabs.
 */
public interface UnreadMessageListener {
    void clearUnreadMessage(int type, int count);
}
