package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts a MainActivity from a deep link, as a device would, and then does what the game's Lua
 * scripts do: calls bridge statics by name, as the engine's bridge does, and prints what they
 * answer and every Lua handler call the engine stand-in received. The device grants the
 * permissions asked for and gives one location fix. A downloaded APK goes to the installer and a
 * picture is shared with an installed app; each opens its content URI as the receiver would.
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

        String folder = (String) mainActivity.getMethod("getDownloadPath").invoke(null);
        Files.write(new File(folder, "game.apk").toPath(), "an APK".getBytes(StandardCharsets.UTF_8));
        mainActivity.getMethod("installApk", String.class).invoke(null, "game.apk");
        receive(activity, "installApk(\"game.apk\")", lastStarted(activity).getData());

        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        shadowOf(activity.getPackageManager()).installPackage(chat);
        File shot = new File(activity.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), "a picture".getBytes(StandardCharsets.UTF_8));
        mainActivity.getMethod("openOtherApp", String.class, String.class, String.class)
                .invoke(null, chat.packageName, "", shot.getPath());
        receive(activity, "openOtherApp(\"" + chat.packageName + "\", \"\", \"" + shot.getName() + "\")",
                lastStarted(activity).getParcelableExtra(Intent.EXTRA_STREAM));

        for (ShadowLog.LogItem call : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            System.out.println("Lua <- " + call.msg);
        }
    }

    private static Intent lastStarted(Activity activity) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    /** Prints the content URI that a call handed on and what the receiving app reads from it. */
    private static void receive(Activity activity, String call, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            System.out.println(call + " -> " + uri + " opens to \"" + new String(in.readAllBytes(), StandardCharsets.UTF_8) + "\"");
        }
    }
}
