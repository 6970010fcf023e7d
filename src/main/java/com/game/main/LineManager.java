/*
 * LINE login for Lua. login starts the LINE login for a result; its result sends
 * "notify_line_login_handler" {"ret":0,"token":...,"userid":...} on success, else
 * {"ret":1,"msg":...}.
 */
package com.game.main;

import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result arrives only if onActivityResult is handed this activity's results; any request code
 * other than REQUEST_CODE is passed over.
 */
public class LineManager {

    private static final String CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
    /**
     * This differs from ImagePicker's 16, so the two results can share one onActivityResult path.
     */
    private static final int REQUEST_CODE = 17;

    private MainActivity activity;

    public void init(MainActivity act) {
        activity = act;
    }

    public void login() {
        activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, CHANNEL_ID), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return;
        // The result is read from the returned intent for success and failure alike.
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        try {
            JSONObject json = new JSONObject();
            if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
                json.put("ret", 0);
                // The credential and profile are read only on SUCCESS; other codes carry the error
                // message instead.
                json.put("token", result.getLineCredential().getAccessToken().getTokenString());
                json.put("userid", result.getLineProfile().getUserId());
            } else {
                json.put("ret", 1);
                json.put("msg", result.getErrorData().getMessage());
            }
            MainActivity.notifyLuaHandler("notify_line_login_handler", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
