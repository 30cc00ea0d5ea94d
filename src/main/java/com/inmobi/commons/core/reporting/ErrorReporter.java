/*
 * Keeps one shared reporter, created when the class loads, that writes each reported error event
 * as an error-level log line through the SDK logger.
 */
package com.inmobi.commons.core.reporting;

import com.inmobi.commons.core.events.ErrorEvent;
import com.inmobi.commons.core.utilities.Logger;

/** Reports the SDK's unexpected errors to its log. */
public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(ErrorEvent event) {
        Logger.log(Logger.InternalLogLevel.ERROR, "InMobi", "Unexpected error: " + event.throwable);
    }
}
