package com.welvatia.main;

import android.content.Context;

import com.game.main.DeviceUtils;

/**
 * The device helpers of DeviceUtils under the names MainActivity calls; the static members of
 * DeviceUtils are inherited.
 */
public abstract class SystemHelper extends DeviceUtils {

	public static String getPackName()
	{
		return getAppPackageName();
	}

	public static boolean isNetInVPN()
	{
		return isNetInVpn();
	}

	public static boolean checkAppInstalled(String name)
	{
		return isAppInstalled(name);
	}

	/**
	 * The string under tag in the shared preferences file named fileName, "" when absent.
	 */
	public static String getStringFromXML(String fileName, String tag)
	{
		return activity.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(tag, "");
	}

}
