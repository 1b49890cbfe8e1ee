package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric Crashlytics, which no registry here serves: the one call the app makes,
 * logging a caught exception, goes to the device log.
 */
public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "caught exception", throwable);
    }
}
