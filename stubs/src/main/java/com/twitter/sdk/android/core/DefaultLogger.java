// Stand-in for com.twitter.sdk.android.core.DefaultLogger: writes the SDK's messages to Logcat from
// the given level up.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    void log(int priority, String message) {
        if (priority >= logLevel) Log.println(priority, "Twitter", message);
    }
}
