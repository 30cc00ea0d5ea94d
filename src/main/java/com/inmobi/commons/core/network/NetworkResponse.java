package com.inmobi.commons.core.network;

/** The answer of a network call: its body, or the error that it ended with. */
public final class NetworkResponse {
    public final NetworkError error;
    private final String responseBody;

    public NetworkResponse(String responseBody, NetworkError error) {
        this.responseBody = responseBody;
        this.error = error;
    }

    public String getResponseBody() {
        return this.responseBody;
    }

    public static final class NetworkError {
        public final ErrorCode errorCode;
        public final String errorMessage;

        public NetworkError(ErrorCode errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    public enum ErrorCode {
        NETWORK_UNAVAILABLE_ERROR(0),
        UNKNOWN_ERROR(-1),
        BAD_REQUEST(400),
        GDPR_COMPLIANCE_ENFORCED(451),
        HTTP_INTERNAL_SERVER_ERROR(500),
        HTTP_NOT_IMPLEMENTED(501),
        HTTP_BAD_GATEWAY(502),
        HTTP_SERVER_NOT_AVAILABLE(503),
        HTTP_GATEWAY_TIMEOUT(504),
        HTTP_VERSION_NOT_SUPPORTED(505);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /** The code of an HTTP status; UNKNOWN_ERROR for a status that has none of its own. */
        public static ErrorCode fromValue(int value) {
            for (ErrorCode errorCode : values()) {
                if (errorCode.value == value) {
                    return errorCode;
                }
            }
            return UNKNOWN_ERROR;
        }
    }
}
