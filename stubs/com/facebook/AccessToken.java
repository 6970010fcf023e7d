/*
 * Stand-in for the Facebook SDK's access token, under the member names that FacebookManager calls:
 * d() the current token, o() whether it has expired, m() the token string, c() the app id and
 * n() the user id. No login succeeds here, so no session is saved and the current token is null.
 */
package com.facebook;

import java.util.Date;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private String token;
    private String applicationId;
    private String userId;
    private Date expires;

    public static AccessToken d() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean o() {
        return new Date().after(expires);
    }

    public String m() {
        return token;
    }

    public String c() {
        return applicationId;
    }

    public String n() {
        return userId;
    }
}
