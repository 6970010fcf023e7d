package com.welvatia.main;

/**
 * RewardedVideoAds.init reads appKeyString as the IronSource app key.
 */
public abstract class StringRes {

	//这里放置所有string constants
	public static int appKeyString = R.string.appKeyString;
	
}
