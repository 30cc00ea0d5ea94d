/*
 * Gathers an ad request's target URL, placement, client request id and fields. getPostBody
 * flattens them into the form-encoded body that AdServerRequest writes, and the two timeouts
 * configure that connection. The uid map and cache info are fixed at construction; the other
 * fields are assigned before the body is built.
 */
package com.inmobi.ads;

import com.inmobi.commons.core.utilities.uid.UidMap;
import com.inmobi.commons.sdk.SdkContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** One request to the ad server: its URL, its fields and its timeouts. */
final class AdRequestData {
    final String requestUrl;
    final long placementId;
    /**
     * A fresh random UUID for each instance, so every request can be told apart; it is sent as
     * client-request-id.
     */
    final String clientRequestId = UUID.randomUUID().toString();
    private final UidMap uidMap;
    private final String cacheInfo;
    String keywords;
    Map<String, String> extras;
    String adType;
    String requestSource;
    int fetchLimit;
    Map<String, String> requestParams;
    String adSize;
    /** Milliseconds. */
    int connectTimeout;
    /** Milliseconds. */
    int readTimeout;
    InMobiAdRequest.MonetizationContext monetizationContext;
    Map<String, String> additionalParams;

    AdRequestData(String requestUrl, long placementId, UidMap uidMap, String cacheInfo) {
        this.requestUrl = requestUrl;
        this.placementId = placementId;
        this.uidMap = uidMap;
        this.cacheInfo = cacheInfo;
    }

    /** The request's fields, form-encoded for the POST body. */
    String getPostBody() {
        // Insertion order puts the fixed fields first in the body, and putting a key again
        // replaces its value in place, so a map merged below can override a fixed field without
        // moving it.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("im-plid", String.valueOf(this.placementId));
        fields.put("client-request-id", this.clientRequestId);
        fields.put("im-accid", SdkContext.getAccountId());
        fields.put("ad-type", this.adType);
        fields.put("ad-size", this.adSize);
        fields.put("fetch-limit", String.valueOf(this.fetchLimit));
        fields.put("keywords", this.keywords);
        fields.put("request-source", this.requestSource);
        fields.put("monetization-context", this.monetizationContext == null ? null : this.monetizationContext.name());
        fields.put("cached-assets", this.cacheInfo);
        // Merged in this order, so when a key is in several maps the last one wins:
        // additionalParams beats requestParams, which beats extras, which beats the uid map.
        for (Map<String, String> map : Arrays.asList(this.uidMap, this.extras, this.requestParams, this.additionalParams)) {
            if (map != null) {
                fields.putAll(map);
            }
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Null values, such as unset keywords, are left out rather than sent as the text
                // null.
                if (field.getValue() != null) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this cannot be reached.
            throw new AssertionError(e);
        }
        return body.toString();
    }
}
