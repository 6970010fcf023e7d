package com.welvatia.main;

/**
 * The id is a fixed literal rather than an R reference, so it must stay in step with the generated
 * resource ids.
 */
public abstract class DialogIconRes {
	
	//对话框使用的图标资源id
	public static int alertIcon = 2131492864;
	
}
