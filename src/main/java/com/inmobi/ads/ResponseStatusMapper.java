/*
 * Pairs an ad request with its network response and turns the response's error code into the
 * InMobiAdRequestStatus reported on failure; without an error, status stays null.
 */
package com.inmobi.ads;

import com.inmobi.commons.core.network.NetworkResponse;

final class ResponseStatusMapper {
    AdRequestData adRequest;
    NetworkResponse response;
    InMobiAdRequestStatus status;

    /**
     * Network-unavailable, bad-request, gateway-timeout and GDPR codes each get a matching status,
     * five server-side HTTP errors share SERVER_ERROR, and any other code becomes INTERNAL_ERROR.
     */
    public ResponseStatusMapper(AdRequestData adRequestData, NetworkResponse networkResponse) {
        this.adRequest = adRequestData;
        this.response = networkResponse;
        // Status is only set here, so on the success path it is null and is only read by
        // AdRequestHandler.onError.
        if (this.response.error != null) {
            switch (this.response.error.errorCode) {
                case NETWORK_UNAVAILABLE_ERROR:
                    this.status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE);
                    return;
                case BAD_REQUEST:
                    this.status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID);
                    // Carries the server's message onto the status only when one is present,
                    // leaving the default message otherwise.
                    if (this.response.error.errorMessage != null) {
                        this.status.setCustomMessage(this.response.error.errorMessage);
                        return;
                    }
                    return;
                case HTTP_GATEWAY_TIMEOUT:
                    this.status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT);
                    return;
                case HTTP_INTERNAL_SERVER_ERROR:
                case HTTP_NOT_IMPLEMENTED:
                case HTTP_BAD_GATEWAY:
                case HTTP_SERVER_NOT_AVAILABLE:
                case HTTP_VERSION_NOT_SUPPORTED:
                    this.status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.SERVER_ERROR);
                    return;
                case GDPR_COMPLIANCE_ENFORCED:
                    this.status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED);
                    return;
                default:
                    this.status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR);
                    return;
            }
        }
    }
}
