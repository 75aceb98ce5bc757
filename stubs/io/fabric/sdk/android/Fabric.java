// Stand-in for the Fabric SDK (not served): its logger writes to logcat.
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {
    public static class Logger {
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }
    }

    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }
}
