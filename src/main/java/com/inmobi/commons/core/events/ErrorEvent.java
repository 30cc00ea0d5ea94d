package com.inmobi.commons.core.events;

/** An unexpected error that the SDK ran into, for the error reporter. */
public final class ErrorEvent {
    public final Throwable throwable;

    public ErrorEvent(Throwable throwable) {
        this.throwable = throwable;
    }
}
