/*
 * A singleton registry of live screens, kept in opening order. lastActivity and exit copy the
 * entries they need while holding the lock. They then finish those screens outside the lock, each
 * on its own UI thread.
 */
package com.g4b.shiminrenzheng.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open BaseActivity screens, oldest first. BaseActivity adds itself in onCreate and removes
 * itself in onDestroy.
 */
public class ActivityList {

    private static final ActivityList INSTANCE = new ActivityList();

    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityList() {
    }

    public static ActivityList getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Activity activity) {
        // Removing first keeps each activity listed only once, and moves a re-added one to the
        // end, the newest position.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭除最新打开的页面以外的所有页面 */
    public void lastActivity() {
        List<Activity> older;
        synchronized (this) {
            if (activities.isEmpty()) {
                return;
            }
            // Copies every entry but the last, so [A, B, C] finishes A and B and keeps C. The copy
            // matters because finishing leads to onDestroy, which calls remove and changes the
            // live list.
            older = new ArrayList<Activity>(activities.subList(0, activities.size() - 1));
        }
        finishAll(older);
    }

    /** 关闭所有页面 */
    public void exit() {
        List<Activity> all;
        synchronized (this) {
            all = new ArrayList<Activity>(activities);
        }
        finishAll(all);
    }

    /** finish 在主线程执行，可从工作线程调用 */
    private static void finishAll(List<Activity> list) {
        for (final Activity activity : list) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips screens that are already finishing.
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        }
    }
}
