/*
 * Holds the resource id of the main layout.
 */
package com.welvatia.main;

public abstract class LayoutRes {

	//这里放置所有使用到的layout
	public static int mainLayout = R.layout.layout_main;
	
}
