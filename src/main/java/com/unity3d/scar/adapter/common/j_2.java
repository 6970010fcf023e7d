package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class j_2 implements e_2 {

    // Delegate that the a and b calls are passed to.
    protected y1.c_2 a;

    // Keeps track of current ad being shown.
    protected x1.a_2 c;

    // Ads of this adapter, keyed by placementId.
    protected Map b = new ConcurrentHashMap();

    // Listener notified when an ad cannot be shown.
    protected d_2 d;

    /**
     * The constructor sets only d. Field a must be assigned before a or b is called.
     */
    public j_2(d_2 listener) {
        this.d = listener;
    }

    @Override
    public void a(Context context, String adString, x1.d_2 adapterListener, y1.b_2 loadCallback) {
        a.a(context, adString, adapterListener, loadCallback);
    }

    @Override
    public void b(Context context, boolean enabled, y1.b_2 callback) {
        a.b(context, enabled, callback);
    }

    @Override
    public void f(final Activity activity, final String gameId, final String placementId) {
        // placementId must not be null, because ConcurrentHashMap.get throws on a null key.
        x1.a_2 ad = (x1.a_2)this.b.get(placementId);

        if (ad != null) {
            // The Runnable reads c, not ad. A later f call that runs before it changes which ad is
            // shown.
            c = ad;
            k_2.a(new Runnable() {
                public void run() {
                    c.a(activity);
                }
            });
        } else {
            // A missing placement is reported through d rather than thrown.
            d.handleError(b_2.f(placementId, gameId, "Could not find ad for placement '" + placementId + "'."));
        }
    }
}
