/*
 * Holds drawable resource ids; iconRes is the notification small icon.
 */
package com.welvatia.main;

public abstract class DrawableRes {

	//这里放置所有使用到的icon和drawable
	public static int iconRes = R.drawable.icon;

	public static int bannerRes = R.drawable.ad_banner;
	
}
