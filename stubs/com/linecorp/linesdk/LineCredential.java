/*
 * Stand-in for the LINE SDK's credential: the access token.
 */
package com.linecorp.linesdk;

public class LineCredential {

    private LineAccessToken accessToken;

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
