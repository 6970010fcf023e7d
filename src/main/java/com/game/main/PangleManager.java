/*
 * Rewarded video ads through Pangle. Lua gets "notify_ad_handler": "0" when the reward is earned,
 * "1" when no ad loads or the reward fails.
 */
package com.game.main;

import android.util.Log;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;

/**
 * Every path either reports to Lua through notify_ad_handler or only logs; init must run before
 * showRewardVideo so the SDK is set up.
 */
public class PangleManager {

    private static final String TAG = "Pangle";
    private static final String APP_ID = "YOUR_PANGLE_APP_ID";
    private static final String PLACEMENT_ID = "YOUR_PANGLE_PLACEMENT_ID";

    private MainActivity activity;

    public void init(MainActivity act) {
        activity = act;
        // Initialisation is asynchronous and its outcome is only logged; nothing here waits for
        // success before loading ads.
        PAGSdk.init(act, new PAGConfig.Builder().appId(APP_ID).build(), new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                Log.d(TAG, "Pangle SDK is initialized");
            }

            @Override
            public void fail(int code, String msg) {
                Log.e(TAG, "Pangle SDK init failed: " + code + " " + msg);
            }
        });
    }

    public void showRewardVideo() {
        // Each call loads a fresh ad and shows it as soon as it arrives, so there is no preloaded
        // ad to reuse.
        PAGRewardedAd.loadAd(PLACEMENT_ID, new PAGRewardedRequest(), new PAGRewardedAdLoadListener() {
            @Override
            public void onAdLoaded(PAGRewardedAd rewardedAd) {
                // The listener is set before show, so no reward callback is missed.
                rewardedAd.setAdInteractionListener(new PAGRewardedAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdDismissed() {
                    }

                    @Override
                    public void onUserEarnedReward(PAGRewardItem item) {
                        MainActivity.notifyLuaHandler("notify_ad_handler", "0");
                    }

                    @Override
                    public void onUserEarnedRewardFail(int code, String message) {
                        // A reward failure sends the same "1" as a load failure, so Lua cannot
                        // tell the two apart.
                        MainActivity.notifyLuaHandler("notify_ad_handler", "1");
                    }
                });
                rewardedAd.show(activity);
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "rewarded ad failed to load: " + code + " " + message);
                // A load error reports "1" and no ad is shown.
                MainActivity.notifyLuaHandler("notify_ad_handler", "1");
            }
        });
    }
}
