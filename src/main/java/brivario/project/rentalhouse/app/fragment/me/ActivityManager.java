/*
 * Keeps a static list of activities so that a flow spread over several screens can close them all
 * at once. Each screen calls addActivity, and the last step calls allActivityFinsh.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录修改密码流程中打开的页面，完成后一起关闭。
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    /**
     * Static and strongly held, so registered activities stay referenced until the next
     * allActivityFinsh.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 关闭记录的全部页面并清空记录。
     */
    public static void allActivityFinsh() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
