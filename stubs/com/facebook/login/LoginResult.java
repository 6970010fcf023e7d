/*
 * Stand-in for the Facebook SDK's login result; a() is the access token it carries.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private AccessToken accessToken;

    public AccessToken a() {
        return accessToken;
    }
}
