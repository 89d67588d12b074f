/*
 * Starts screens and keeps a list of the screens that are open. BaseActivity adds each screen on
 * create, which lets appExit finish them all and backHomeActivity finish the screens above
 * HomeNewActivity. goHome replaces the task with one screen.
 */
package com.calvidor.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvidor.app.ui.HomeNewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Starts screens and keeps the stack of open ones, so that the app can close them together.
 */
public class ActivityUtils extends cn.blankapp.util.ActivityUtils {

    /**
     * Ordered oldest first. Weak references keep the list from holding screens alive, and every
     * access holds the list's lock.
     */
    private static final List<WeakReference<Activity>> sActivities = new ArrayList<WeakReference<Activity>>();

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivity(Activity activity, Class<?> cls, HashMap<String, Object> extras, int requestCode) {
        activity.startActivityForResult(intentOf(activity, cls, extras), requestCode);
    }

    /**
     * Starts cls as the only screen of a new task and closes the caller.
     */
    public static void goHome(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // NEW_TASK together with CLEAR_TASK removes every screen of the task before cls starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void addActivity(Activity activity) {
        synchronized (sActivities) {
            // Runs from the end, so removing an entry does not shift entries still to be visited.
            // Cleared and finishing screens are pruned before the new one is added.
            for (int i = sActivities.size() - 1; i >= 0; i--) {
                Activity a = sActivities.get(i).get();
                if (a == null || a.isFinishing()) {
                    sActivities.remove(i);
                }
            }
            sActivities.add(new WeakReference<Activity>(activity));
        }
    }

    /**
     * Closes every open screen.
     */
    public static void appExit(Context context) {
        synchronized (sActivities) {
            // Screens already finishing are skipped, and afterwards the list is emptied.
            for (WeakReference<Activity> ref : sActivities) {
                Activity a = ref.get();
                if (a != null && !a.isFinishing()) {
                    a.finish();
                }
            }
            sActivities.clear();
        }
        // The caller is finished as well, even when it is not in the list.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Closes the screens opened above the home screen, so that it shows again.
     */
    public static void backHomeActivity() {
        synchronized (sActivities) {
            // Works from the newest screen down and stops at the first HomeNewActivity, which
            // stays open. Without one, every entry is finished and removed. Cleared references are
            // removed as the loop passes them.
            for (int i = sActivities.size() - 1; i >= 0; i--) {
                Activity a = sActivities.get(i).get();
                if (a instanceof HomeNewActivity) {
                    break;
                }
                if (a != null) {
                    a.finish();
                }
                sActivities.remove(i);
            }
        }
    }
}
