// Stand-in for the Facebook SDK (sign-in is not rebuilt; no network): records the application context; the package name serves as the application id.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context;
    }

    static String getApplicationId() {
        return applicationContext == null ? null : applicationContext.getPackageName();
    }
}
