/*
 * Sends SDK messages to Android's log: ERROR goes to the error stream and every other level, now
 * only DEBUG, to the debug stream.
 */
package com.inmobi.commons.core.utilities;

import android.util.Log;

/** The SDK's log, written to android.util.Log. */
public final class Logger {

    public enum InternalLogLevel {
        DEBUG,
        ERROR
    }

    private Logger() {
    }

    public static void log(InternalLogLevel level, String tag, String message) {
        if (level == InternalLogLevel.ERROR) {
            Log.e(tag, message);
        } else {
            Log.d(tag, message);
        }
    }
}
