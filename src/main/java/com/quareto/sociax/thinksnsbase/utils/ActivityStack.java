/*
 * Tracks open activities in the order they were added, so the newest can be looked up and all of
 * them can be finished.
 */
package com.quareto.sociax.thinksnsbase.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The open activities, newest last.
 */
public class ActivityStack {

    private final Stack<Activity> activities = new Stack<>();

    public void addCache(Activity activity) {
        activities.add(activity);
    }

    public void removeCache(Activity activity) {
        activities.remove(activity);
    }

    public Activity getLastActivity() {
        // Returns null when empty, instead of the EmptyStackException that lastElement would
        // throw.
        return activities.isEmpty() ? null : activities.lastElement();
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    /** 关闭并移除所有Activity */
    public void clear() {
        while (!activities.isEmpty()) {
            // Pops the newest first, so activities finish in reverse order of adding and the stack
            // ends empty.
            activities.pop().finish();
        }
    }
}
