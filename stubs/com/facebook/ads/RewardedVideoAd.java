/*
 * Stand-in for the Facebook Audience Network rewarded video ad; nothing loads one here.
 */
package com.facebook.ads;

public class RewardedVideoAd {

    public void destroy() {
    }
}
