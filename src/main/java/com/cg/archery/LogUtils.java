/*
 * Writes warning-level logs under two fixed tags, general and purchase.
 */
package com.cg.archery;

import android.util.Log;

public class LogUtils {
    public static void out(String msg) {
        Log.w("doodle", msg);
    }

    public static void purchase(String msg) {
        Log.w("purchase", msg);
    }
}
