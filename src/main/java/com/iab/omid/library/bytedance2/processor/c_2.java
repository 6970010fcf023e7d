/*
 * Supplies views to a traversal. For any view it returns the same JSON: utils.c_2.a is built with
 * four zeros and then passed with utils.e_2.a() to a second utils.c_2.a call. Its child walk
 * ignores the given view and flags. Instead it hands each distinct root view found through the ad
 * sessions of the internal c_2 registry to the a_3 callback, together with the wrapped delegate.
 */
package com.iab.omid.library.bytedance2.processor;

import android.view.View;

import com.iab.omid.library.bytedance2.utils.h_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public class c_2 implements a_2
{
    /**
     * Passed to the callback with every root; this class never calls it itself.
     */
    private final a_2 a;

    // Distinct root views of all ad sessions, kept sorted ascending by h_2.c
    ArrayList<View> a() {
        final ArrayList<View> list = new ArrayList<View>();
        final com.iab.omid.library.bytedance2.internal.c_2 registry = com.iab.omid.library.bytedance2.internal.c_2.c();
        if (registry != null) {
            final Collection<com.iab.omid.library.bytedance2.adsession.a_2> adSessions = registry.a();
            final IdentityHashMap<Object, View> seenRoots = new IdentityHashMap<Object, View>(adSessions.size() * 2 + 3);
            for (final com.iab.omid.library.bytedance2.adsession.a_2 adSession : adSessions) {
                final View view = adSession.c();
                if (view == null) {
                    continue;
                }
                if (!h_2.e(view)) {
                    continue;
                }
                final View rootView = view.getRootView();
                if (rootView == null) {
                    continue;
                }
                // Lookup is by identity, so sessions that share one root yield it only once.
                if (seenRoots.containsKey(rootView)) {
                    continue;
                }
                seenRoots.put(rootView, rootView);
                final float rootOrder = h_2.c(rootView);
                int index;
                // Walks back from the tail. With stored orders 1, 3, 5 and a new 4, index stops at
                // 2, giving 1, 3, 4, 5. Ties go after existing entries because the test is a
                // strict greater-than.
                for (index = list.size(); index > 0 && h_2.c(list.get(index - 1)) > rootOrder; --index) {}
                list.add(index, rootView);
            }
        }
        return list;
    }
    
    @Override
    public JSONObject a(final View view) {
        final JSONObject json = com.iab.omid.library.bytedance2.utils.c_2.a(0, 0, 0, 0);
        com.iab.omid.library.bytedance2.utils.c_2.a(json, com.iab.omid.library.bytedance2.utils.e_2.a());
        return json;
    }
    
    @Override
    public void a(final View view, final JSONObject json, final a_3 callback, final boolean flag, final boolean forwardFlag) {
        for (final View rootView : this.a()) {
            callback.a(rootView, this.a, json, forwardFlag);
        }
    }
    
    public c_2(final a_2 delegate) {
        this.a = delegate;
    }
}
