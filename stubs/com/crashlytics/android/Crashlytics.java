/*
 * Stand-in for Crashlytics (a crash-report service): logs the throwable locally.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        // No report is queued or sent, unlike Crashlytics; the throwable only reaches logcat at
        // error level.
        Log.e("Crashlytics", "non-fatal", throwable);
    }
}
