/*
 * Wraps IronSource rewarded video. init registers this object as the listener and starts the SDK
 * with the app key from StringRes. onPause and onResume forward the activity lifecycle. Results
 * reach Lua through notify_ad_handler: "0" when the user is rewarded, "1" when no ad is available
 * or showing fails. Other callbacks only log.
 */
package com.welvatia.main;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

public class RewardedVideoAds implements LevelPlayRewardedVideoListener{

	public final String tag = "IronSource";

	private static MainActivity activity;

	public void init(MainActivity act)
	{
		activity = act;
		IronSource.setLevelPlayRewardedVideoListener(this);  
		IronSource.init(activity, activity.getString(StringRes.appKeyString), new InitializationListener() {
				@Override
				public void onInitializationComplete() {
					Log.d(tag,"ronSource SDK is initialized");
				}
			});
	}

	public void onPause()
	{
		IronSource.onPause(activity);
	}

	public void onResume()
	{
		IronSource.onResume(activity);
	}

	public void showRewardedVideo()
	{
		// With no ad ready, the failure is reported at once and nothing is shown.
		if(IronSource.isRewardedVideoAvailable())
		{
			IronSource.showRewardedVideo();
		}else{
			//通知lua播放失败
			MainActivity.notifyLuaHandler("notify_ad_handler","1");
		}
	}

	@Override
	public void onAdAvailable(AdInfo adInfo) {
		Log.d(tag,"onAdAvailable");
	}

	@Override
	public void onAdClicked(Placement placement, AdInfo adInfo) {
		Log.d(tag,"onAdClicked");
	}

	@Override
	public void onAdClosed(AdInfo adInfo) {
		// Closing sends nothing to Lua. A user who closes before the reward gets neither "0" nor
		// "1".
		Log.d(tag,"onAdClosed");
	}

	@Override
	public void onAdOpened(AdInfo adInfo) {
		Log.d(tag,"onAdOpened");
	}

	@Override
	public void onAdRewarded(Placement placement, AdInfo adInfo) {
		Log.d(tag,"onAdRewarded");
		//通知lua播放成功
		MainActivity.notifyLuaHandler("notify_ad_handler","0");
	}

	@Override
	public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
		Log.d(tag,"onAdShowFailed");
		//通知lua播放失败
		MainActivity.notifyLuaHandler("notify_ad_handler","1");
	}

	@Override
	public void onAdUnavailable() {
		Log.d(tag,"onAdUnavailable");
	}


}
