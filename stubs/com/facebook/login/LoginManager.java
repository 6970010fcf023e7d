/*
 * Stand-in for the Facebook SDK's login manager, under the member names that FacebookManager
 * calls: i() the instance, l(activity, permissions) log in, m() log out. There is no Facebook
 * login service here: a login reports an error to the registered callback, and a log-out clears
 * the current token.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager i() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void l(Activity activity, Collection<String> permissions) {
        if (callback != null) {
            callback.onError(new FacebookException("No Facebook login service is available"));
        }
    }

    public void m() {
        AccessToken.setCurrentAccessToken(null);
    }
}
