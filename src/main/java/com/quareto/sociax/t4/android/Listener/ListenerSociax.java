/*
 * Three callbacks report a background task's outcome: success, error or cancellation.
 */
package com.quareto.sociax.t4.android.Listener;

/**
 * 一个后台操作的结果，在主线程回调
 */
public interface ListenerSociax {

    void onTaskSuccess();

    void onTaskError();

    void onTaskCancle();
}
