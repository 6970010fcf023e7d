/*
 * Runs each Lua-facing job that the two main activities share, once for each activity class
 * supplied by BridgeTest's parameters, using BridgeTest's launch, call, grant and lua helpers.
 * Each test launches an activity and drives it with reflective calls by name. It then checks the
 * outcome against Robolectric's shadows: started intents, requested permissions, toasts, alarms,
 * notifications and the logged Lua handler calls. Several tests depend on the order of their
 * steps, such as granting permissions before a second call or idling the main looper before
 * reading what a posted task produced.
 */
package bridge;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that both activities offer to Lua, run on each.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BothActivitiesTest extends BridgeTest {

    /**
     * The parameterized runner builds one instance per row of activities(), passing in the
     * activity class that launch and call then use.
     */
    public BothActivitiesTest(Class<? extends Activity> main) {
        super(main);
    }

    /** Opens a shared file as the receiving app does. */
    private byte[] read(Uri uri) throws Exception {
        // Reads through the content resolver, so a content URI is opened through the app's file
        // provider just as another app would open it; try-with-resources closes the stream.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void deepLinkQueryIsHandedOutOnce() {
        // getSchemeData returns the link's query, not its scheme or host: room=1 here.
        launch("com.welvatia.main://open?room=1");
        assertEquals("room=1", call("getSchemeData"));
        // A second read gives "" because the stored query is cleared once it has been handed out.
        assertEquals("", call("getSchemeData"));
        // A new intent reaching the running activity replaces the stored query, so room=2 is read
        // next.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.welvatia.main://open?room=2")));
        assertEquals("room=2", call("getSchemeData"));
        // A link without a query leaves nothing to hand out, so the read gives "".
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.welvatia.main://open")));
        assertEquals("", call("getSchemeData"));
    }

    @Test
    public void clipboardTextIsCapturedOnFocusAndCleared() {
        launch(null);
        // Copying alone does not fill the captured text; it is read from the clipboard only when
        // focus returns, which is why focus is toggled below.
        call("copy", "invite 77");
        assertEquals("", call("getClipText"));
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals("invite 77", call("getClipText"));
        // After clearing, regaining focus captures "" again, so the clear still holds at the next
        // focus capture.
        call("clearClipText");
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals("", call("getClipText"));
    }

    @Test
    public void permissionCheckAsksForWhatIsMissing() {
        launch(null);
        // Camera and fine location are granted; coarse location is not.
        grant(CAMERA, ACCESS_FINE_LOCATION);
        // Type 3 is met by the granted camera permission, so true comes back and no request is
        // made.
        assertTrue(call("checkPhonePermission", 3));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Type 2 lacks record-audio, so false comes back and a request for exactly that one
        // permission is made.
        assertFalse(call("checkPhonePermission", 2));
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Type 4 stays false while only fine location is held, and its request names both location
        // permissions, fine first.
        assertFalse(call("checkPhonePermission", 4));
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void deviceIdComesFromAndroidIdAndIsKept() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The expected id is a name-based UUID of ANDROID_ID's UTF-8 bytes, so "a1b2c3d4" maps to
        // one fixed UUID, computed the same way on the next line.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        String expected = UUID.nameUUIDFromBytes("a1b2c3d4".getBytes(StandardCharsets.UTF_8)).toString();
        // Clearing the static field makes the launch derive the id afresh instead of reusing one
        // left by an earlier test.
        setStatic("deviceID", "");
        launch(null);
        assertEquals(expected, call("getIMEI"));

        // With the static field cleared again and ANDROID_ID changed, the first id still comes
        // back, so it must be kept somewhere that outlives the static field.
        setStatic("deviceID", "");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ffff0000");
        launch(null);
        assertEquals(expected, call("getIMEI"));
        // A granted phone-state result under request code 1 makes the activity send the kept id to
        // Lua; the list holds only that one call, so neither launch reported it.
        activity.onRequestPermissionsResult(1, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList("notify_device_handler(" + expected + ")"), lua());
    }

    @Test
    public void downloadPathNeedsStorageAndIsCreated() {
        launch(null);
        // Without storage permissions the path is "".
        assertEquals("", call("getDownloadPath"));
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Once storage is granted, the folder is created and its path ends in the package folder's
        // update directory, for both activities alike.
        File folder = new File((String) call("getDownloadPath"));
        assertTrue(folder.getPath().endsWith("/com.welvatia.main/update"));
        assertTrue(folder.isDirectory());
        // The folder is deleted so the next step can show that a write-permission result under
        // request code 1 creates it again.
        folder.delete();
        activity.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(folder.isDirectory());
    }

    @Test
    public void showTipShowsAToast() {
        launch(null);
        call("showTip", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webViewLoadsWithRefererAndItsButtonsWork() throws Exception {
        launch(null);
        // The second argument becomes the Referer header of the first page load.
        call("showWebView", "https://example.org/pay", "https://example.org/");
        Intent started = nextStarted();
        // The page opens in a separate WebViewActivity in the same package as the activity under
        // test.
        assertEquals(main.getPackage().getName() + ".WebViewActivity", started.getComponent().getClassName());
        // The started intent is replayed into a real build of that activity so its layout can be
        // inspected.
        Activity web = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // The content root's first child holds the web view at index 0 and a row of buttons at
        // index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) root.getChildAt(0);
        assertEquals("https://example.org/pay", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://example.org/", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        ViewGroup buttons = (ViewGroup) root.getChildAt(1);
        // The first button reloads the page and the second closes the activity.
        buttons.getChildAt(0).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        buttons.getChildAt(1).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void openOtherAppFollowsLinksSharesAndLaunches() throws Exception {
        launch(null);
        PackageManager pm = activity.getPackageManager();
        assertFalse(call("openOtherApp", "chat://", "", "room/5"));
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("chat://room/5")), resolveInfo("com.example.chat"));
        assertTrue(call("openOtherApp", "chat://", "", "room/5"));
        assertEquals(Uri.parse("chat://room/5"), nextStarted().getData());
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")), resolveInfo("com.example.browser"));
        // A web link with an empty third argument is opened exactly as given.
        assertTrue(call("openOtherApp", "https://example.org/", "", ""));
        assertEquals(Uri.parse("https://example.org/"), nextStarted().getData());

        // An empty first argument turns the third into text that is sent as a plain-text share.
        assertTrue(call("openOtherApp", "", "", "Join my table"));
        Intent text = nextStarted();
        assertEquals("text/plain", text.getType());
        assertEquals("Join my table", text.getStringExtra(Intent.EXTRA_TEXT));

        File shot = new File(activity.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // A package name with a file path shares the file as an image with that package, but only
        // once the package is installed; before that the call returns false.
        assertFalse(call("openOtherApp", "com.example.chat", "", shot.getPath()));
        install("com.example.chat");
        assertTrue(call("openOtherApp", "com.example.chat", "", shot.getPath()));
        Intent image = nextStarted();
        assertEquals("image/*", image.getType());
        assertEquals("com.example.chat", image.getPackage());
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI of the app's provider, built from the provider root
        // and the file's canonical path, with read permission granted on it.
        assertEquals(Uri.parse("content://com.welvatia.main.provider/root" + shot.getCanonicalPath()), stream);
        assertArrayEquals(Files.readAllBytes(shot.toPath()), read(stream));
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A package name with an empty third argument launches that app, which fails until the
        // package has a launcher activity.
        assertFalse(call("openOtherApp", "com.example.chat", "", ""));
        ComponentName launcher = new ComponentName("com.example.chat", "com.example.chat.Main");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        assertTrue(call("openOtherApp", "com.example.chat", "", ""));
        assertEquals(launcher, nextStarted().getComponent());
    }

    /**
     * Builds a resolve entry so that the package manager reports an activity, named after the
     * package plus .Main, able to handle a given intent.
     */
    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void deviceFactsComeFromTheSystem() {
        launch(null);
        // md5 returns lowercase hex; the second case pins how non-ASCII text is turned into bytes
        // before hashing.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", call("md5", "abc"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", call("md5", "中文"));
        assertEquals("1.0.0", call("getGameVersionName"));
        assertEquals("com.welvatia.main", call("getMyPackName"));
        // With no signatures on the package the result is "", and once a signature is set the
        // result is derived from its bytes.
        assertEquals("", call("getApkSign"));
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.welvatia.main").signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        assertEquals("5289df737df57326fcdd22597afb1fac", call("getApkSign"));
        ShadowBuild.setModel("Pixel 9");
        assertEquals("Pixel 9", call("getBuildModel"));
        // The default test build is not taken for an emulator, while a fingerprint of an emulator
        // system image is.
        assertFalse(call("isSimulator"));
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AP3A/1:userdebug/dev-keys");
        assertTrue(call("isSimulator"));
    }

    @Test
    public void networkTransportsAreReported() {
        launch(null);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // isWifi and isNetInVPN read the transports of the active network's capabilities: Wi-Fi
        // alone gives true and false.
        assertTrue(call("isWifi"));
        assertFalse(call("isNetInVPN"));
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        // Cellular plus VPN gives false for Wi-Fi and true for VPN.
        assertFalse(call("isWifi"));
        assertTrue(call("isNetInVPN"));
    }

    @Test
    public void screenshotsVibrationSettingsAndInstallReachTheSystem() throws Exception {
        launch(null);
        // Passing false blocks screenshots by setting FLAG_SECURE on the window; passing true
        // clears the flag.
        call("setScreenshotState", false);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        call("setScreenshotState", true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        call("vibrator");
        assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // setLocation opens the system location settings.
        call("setLocation");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // installApk takes a name relative to the download folder, so the file is written there
        // first.
        File apk = new File((String) call("getDownloadPath"), "game.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        call("installApk", "game.apk");
        Intent install = nextStarted();
        // The package reaches the installer as a provider content URI with the package-archive
        // type and a read grant.
        assertEquals(Uri.parse("content://com.welvatia.main.provider/root" + apk.getCanonicalPath()), install.getData());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), read(install.getData()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void filesAreRemovedSavedAndQrCodesDecode() throws Exception {
        launch(null);
        File dir = new File(activity.getCacheDir(), "update");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "sub/a.bin").toPath(), new byte[]{1});
        // removeFile deletes a folder together with its nested contents.
        call("removeFile", dir);
        assertFalse(dir.exists());

        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File jpg = new File(activity.getCacheDir(), "shot.jpg");
        File png = new File(activity.getCacheDir(), "shot.png");
        call("saveImage", bitmap, jpg.getPath());
        call("saveImage", bitmap, png.getPath());
        // The format follows the file's extension: JPEG data starts with 0xFF and PNG data with
        // 0x89.
        assertEquals((byte) 0xFF, Files.readAllBytes(jpg.toPath())[0]);
        assertEquals((byte) 0x89, Files.readAllBytes(png.toPath())[0]);

        File qr = new File(activity.getCacheDir(), "qr.png");
        // The code is written at the requested size and read back with ZXing to show that it holds
        // the text.
        call("makeQrCode", "https://example.org/invite/42", 200, 200, qr.getPath());
        BufferedImage image = ImageIO.read(qr);
        assertEquals(200, image.getWidth());
        int[] pixels = image.getRGB(0, 0, 200, 200, null, 0, 200);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals("https://example.org/invite/42", new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void batteryLevelIsAPercentOfTheScale() {
        launch(null);
        // The percentage is level times 100 over scale: 45 of 50 gives 90.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The broadcast reaches the receiver only when the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(90, (int) call("getBatteryPercent"));
    }

    @Test
    public void notificationsAreScheduledThenShown() throws Exception {
        launch(null);
        long now = System.currentTimeMillis();
        // The last argument is a delay in seconds: 60 sets an alarm about 60,000 ms from now and
        // 3600 about 3,600,000 ms, each checked to within one second.
        call("addNoticfy", "Daily bonus", "Your coins are waiting", 60);
        call("addNoticfy", "Tournament", "It starts soon", 3600);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        Collections.sort(alarms);
        assertEquals(now + 60_000, alarms.get(0).getTriggerAtMs(), 1000);
        assertEquals(now + 3_600_000, alarms.get(1).getTriggerAtMs(), 1000);

        // Firing the earlier alarm shows one notification carrying its title and text, while the
        // later one stays unshown.
        alarms.get(0).operation.send();
        ShadowLooper.idleMainLooper();
        List<Notification> shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Daily bonus", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your coins are waiting", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void rewardedVideoWithoutAnAdTellsLuaItFailed() {
        launch(null);
        // With no ad loaded, failure code 1 reaches the ad handler once the posted task runs on
        // the main looper.
        call("showRewardVideoAd");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("notify_ad_handler(1)"), lua());
    }
}
