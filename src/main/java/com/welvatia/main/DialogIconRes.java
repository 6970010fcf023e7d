/*
 * Holds the drawable resource id used as the alert dialog icon.
 */
package com.welvatia.main;

public abstract class DialogIconRes {
	
	//对话框使用的图标资源id
	public static int alertIcon = R.drawable.icon;
	
}
