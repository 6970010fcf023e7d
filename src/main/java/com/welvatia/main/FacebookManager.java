/*
 * Connects Facebook SDK login to the Lua side through MainActivity.notifyLuaHandler under
 * notify_facebook_login_handler. initLogin must run first: it stores the activity and creates the
 * CallbackManager that the login callback is registered on. The activity's onActivityResult
 * results must then be forwarded here so the SDK can finish a login. A result reaches Lua as a
 * JSON string, either ret 0 with token, appid and userid, or ret 1 with msg. A canceled login is
 * only logged and sends nothing.
 */
package com.welvatia.main;

import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookManager {
    public final String providerName = "Facebook";
    public final int successCode = 0;
    public final int errorCode = 1;

    /**
     * Static, so login uses the activity stored by the most recent initLogin.
     */
    private static MainActivity activity;
    /**
     * Null until initLogin runs, so results must not be forwarded before then.
     */
    private static CallbackManager callbackManager;
    private static RewardedVideoAd rewardedVideoAd;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void notifyLuaLogin(String jsonData)
    {
        MainActivity.notifyLuaHandler("notify_facebook_login_handler", jsonData);
    }

    public void initLogin(final MainActivity activity, final boolean showAds) {
        FacebookManager.activity = activity;

        // The callback below is registered against this manager, so only results forwarded to this
        // instance reach its handlers.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {

            // null result(cancel) callback of this login api
            @Override
            public void onCancel() {
                Log.e(providerName, "登录取消");
            }

            // login fail callback of this api
            @Override
            public void onError(FacebookException error)  {
                Log.e(providerName, "登录错误:" + error.toString());
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", errorCode);
                    json.put("msg", error.toString());
                    notifyLuaLogin(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // login success callback of this api
            public void onLoginSuccess(LoginResult result)  {
                Log.e(providerName, "登录成功");
                sendTokenResult(result.getAccessToken());
            }


            @Override
            public void onSuccess(LoginResult result) {
                onLoginSuccess(result);
            }
        });

    }

    public void login()
    {
        // Without the Facebook app package the login stops at once, and Lua receives ret 1 with
        // msg Not Installed.
        if (!activity.checkAppInstalled("com.facebook.katana")) {
            try {
                JSONObject json = new JSONObject();
                json.put("ret", errorCode);
                json.put("msg", "Not Installed");
                notifyLuaLogin(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Reuses the current token unless it has expired; otherwise it logs out before starting a
        // login asking only for public_profile.
        if (accessToken != null && !accessToken.isExpired())
            sendTokenResult(accessToken);
        else {
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        }
    }

    /**
     * Shared by the token-reuse path in login and by successful logins. If building the JSON
     * throws, the trace is printed and Lua is not notified.
     */
    protected void sendTokenResult(AccessToken result)
    {
        try {
            JSONObject json = new JSONObject();
            json.put("ret", successCode);
            String token = result.getToken();
            String appId = result.getApplicationId();
            String userId = result.getUserId();
            json.put("token", token);
            json.put("appid", appId);
            json.put("userid", userId);
            notifyLuaLogin(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void release()
    {
        // After this logout there is no current token, so the next login always runs the full
        // login flow.
        LoginManager.getInstance().logOut();
        if(rewardedVideoAd != null)
        {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }


}
