/*
 * Stand-in for the Pangle SDK's rewarded ad. There is no ad network here: every load reports
 * "no fill" to its listener, so no ad is ever shown.
 */
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

public class PAGRewardedAd {

    public static final int ERROR_NO_FILL = 20001;

    private PAGRewardedAdInteractionListener interactionListener;

    public static void loadAd(String placementId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        listener.onError(ERROR_NO_FILL, "no fill");
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void show(Activity activity) {
        interactionListener.onAdShowed();
    }
}
