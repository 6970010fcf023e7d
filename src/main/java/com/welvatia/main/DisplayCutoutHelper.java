/*
 * Sets a window's display cutout mode. The field exists only from API 28, so callers must check
 * the version first.
 */
package com.welvatia.main;

import android.annotation.TargetApi;
import android.view.WindowManager;

public abstract class DisplayCutoutHelper {

	@TargetApi(28)
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attrs, int cutoutMode) {
        attrs.layoutInDisplayCutoutMode = cutoutMode;
    }
	
}
