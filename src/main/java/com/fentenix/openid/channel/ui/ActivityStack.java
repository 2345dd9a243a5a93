/*
 * Keeps a process-wide list of open activities so they can all be closed at once: screens add and
 * remove themselves, and finishAll calls finish on each one still listed.
 */
package com.fentenix.openid.channel.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityStack {

    private ArrayList activities = new ArrayList<Activity>();
    private ArrayList tasks = new ArrayList();

    private static ActivityStack instance;

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        return instance;
    }


    public final void addActivity(Activity activity) {

        activities.add(activity);

    }

    public final void removeActivity(Activity activity) {
        // Removes the first equal entry; an activity that was never added leaves the list
        // unchanged.
        activities.remove(activity);
    }

    /**
     * Finishes every non-null entry. Each entry leaves the list when its activity is destroyed.
     */
    public final void finishAll() {
        Iterator iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = (Activity) iterator.next();

            if (activity != null) {
                activity.finish();
            }

        }
    }

}
