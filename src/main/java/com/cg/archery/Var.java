package com.cg.archery;

import android.app.Activity;

/**
 * Resource ids that the Java code uses.
 */
public class Var {

    /**
     * Logs each id that does not resolve under its name in the running package.
     */
    public static void CheckIds(Activity activity) {
        check(activity, R.layout.activity_main, "layout", "activity_main");
        check(activity, R.id.fake_loading, "id", "fake_loading");
        check(activity, R.mipmap.app_icon, "mipmap", "app_icon");
        check(activity, R.string.app_name, "string", "app_name");
        check(activity, R.string.cancelled, "string", "cancelled");
        check(activity, R.string.permission_not_granted, "string", "permission_not_granted");
        check(activity, R.string.ok, "string", "ok");
        check(activity, R.string.error, "string", "error");
    }

    private static void check(Activity activity, int id, String type, String name) {
        if (activity.getResources().getIdentifier(name, type, activity.getPackageName()) != id) {
            LogUtils.out("resource id not found: " + type + "/" + name);
        }
    }
}
