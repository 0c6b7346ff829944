/*
 * Holds an access token, app id and app key as public mutable fields.
 */
package com.tencent.sdk.account;

public final class AppCredentials {
    public String accessToken;

    public String appId;

    public String appKey;
}
