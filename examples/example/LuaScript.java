package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts a MainActivity from a deep link, as a device would, and then does what the game's Lua
 * scripts do: calls bridge statics by name, as the engine's bridge does, and prints what they
 * answer and every Lua handler call the engine stand-in received. The device grants the
 * permissions asked for and gives one location fix.
 */
public final class LuaScript {

    public static void play(Class<? extends Activity> mainActivity, String deepLink) throws Exception {
        System.out.println("== " + mainActivity.getName() + " <- " + deepLink);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        Activity activity = Robolectric.buildActivity(mainActivity, link).setup().windowFocusChanged(true).get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        for (String name : new String[]{"getSchemeData", "getIMEI", "getBatteryPercent", "getDownloadPath"}) {
            System.out.println(name + "() = " + mainActivity.getMethod(name).invoke(null));
        }
        System.out.println("md5(\"hello\") = " + mainActivity.getMethod("md5", String.class).invoke(null, "hello"));
        mainActivity.getMethod("startLocation").invoke(null);
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.0285);
        fix.setLongitude(105.8542);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        for (ShadowLog.LogItem call : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            System.out.println("Lua <- " + call.msg);
        }
    }
}
