/*
 * Pairs a fixed status code with an optional message, which stays null until setCustomMessage sets
 * it.
 */
package com.inmobi.ads;

/** Why an ad request did not give an ad. */
public final class InMobiAdRequestStatus {
    private final StatusCode statusCode;
    /**
     * Not final, so setCustomMessage can replace it at any time.
     */
    private String message;

    public enum StatusCode {
        NO_FILL,
        INTERNAL_ERROR,
        NETWORK_UNREACHABLE,
        REQUEST_INVALID,
        REQUEST_TIMED_OUT,
        SERVER_ERROR,
        GDPR_COMPLIANCE_ENFORCED
    }

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return this.statusCode;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCustomMessage(String message) {
        this.message = message;
    }
}
