package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public interface e_2 {

    /**
     * j_2 forwards a and b unchanged to its field a.
     */
    public void a(Context context, String adString, x1.d_2 adapterListener, y1.b_2 callback);

    public void b(Context context, boolean enabled, y1.b_2 callback);

    /**
     * c and d take the same query info but different callback types, h_2 and g_2.
     */
    public void c(Context context, x1.c_2 queryInfo, h_2 callback);

    public void d(Context context, x1.c_2 queryInfo, g_2 callback);

    void e(Context context, RelativeLayout layout, x1.c_2 queryInfo, int width, int height, f_2 callback);

    /**
     * Shows a loaded ad for the provided placementId
     *
     * @param activity The current activity
     * @param gameId The gameId for the requested ad
     * @param placementId The placementId for the requested ad
     */
    public void f(Activity activity, String gameId, String placementId);
}
