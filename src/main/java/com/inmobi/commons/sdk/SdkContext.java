package com.inmobi.commons.sdk;

/** What the SDK was started with: the publisher's InMobi account id. */
public final class SdkContext {
    private static volatile String accountId;

    private SdkContext() {
    }

    public static String getAccountId() {
        return accountId;
    }

    public static void setAccountId(String id) {
        accountId = id;
    }
}
