// Stand-in for the legacy Fabric Crashlytics SDK (not served): the log goes to logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
