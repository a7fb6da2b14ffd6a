/*
 * Holds one shared list of open activities. BaseActivity adds each screen in onCreate and removes
 * it in onDestroy, and finishAllActivity finishes every listed screen.
 */
package com.sybelia.model_lib.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The stack of open screens, so that sign-out or exit can close them all. */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // Iterates over a copy, so changes to the list during the loop cannot break it.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Emptied at once, before the finished screens reach onDestroy.
        activities.clear();
    }
}
