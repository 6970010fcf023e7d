/*
 * Bridges the game's Lua scripts and Android: Lua calls the public static methods, which reach the
 * running activity through the shared `context`, hand work to DeviceUtils or to the helper
 * managers, and send results back through notifyLuaHandler. onCreate must run before any static
 * call, because it sets `context` and `downloadPath` and creates every manager. The lifecycle
 * callbacks pass activity results, resume/pause and release on to those managers. Shared static
 * state includes the cached device ID, the clipboard text read each time the window gains focus,
 * and the deep-link query from launch or new intents, which getSchemeData hands out once. Every
 * permission request uses one request code, and the results either fill the device ID or create
 * the download folder.
 */
package com.game.main;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welvatia.main.BatteryNotificationReceiver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate to the external storage root plus "/<package>/update/". It always ends in a
     * slash, so installApk can simply append a file name.
     */
    private static String downloadPath;
    /**
     * Holds "" until createOneDeviceID fills it. Both getIMEI and the phone-state permission
     * callback read it.
     */
    private static String deviceID = "";
    /**
     * Filled on the UI thread by createOneClipText each time the window gains focus, and reset by
     * clearClipText.
     */
    private static String localClipText = "";
    /**
     * Query part of the latest deep-link intent. getSchemeData consumes it.
     */
    private static String queryString = "";

    /**
     * All managers are created once in onCreate. Only openPhoto, startPay and startLogin check for
     * null before using them.
     */
    private static ImagePicker imagePicker;
    private static VoiceManager voiceManager;
    private static BatteryNotificationReceiver broadcastReceiver;
    private static LocationManager locationManager;
    private static ShakeManager shakeManager;
    private static PangleManager pangleManager;
    private static GooglePayManager googlePayManager;
    private static LineManager lineManager;

    /**
     * One request code serves every permission group, so onRequestPermissionsResult tells the
     * results apart by permission name, not by code.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;

    /**
     * Type codes that Lua passes to checkPhonePermission.
     */
    public static final int EPER_TYPE_READ_PHONE_STATE = 0;
    public static final int EPER_TYPE_EXTERNAL_STORAGE = 1;
    public static final int EPER_TYPE_RECORD_AUDIO = 2;
    public static final int EPER_TYPE_CAMERA = 3;
    public static final int EPER_TYPE_ACCESS_LOCATION = 4;

    /**
     * The running MainActivity. Static methods cast it back to reach instance methods and the UI
     * and GL threads.
     */
    private static Context context;

    public static void copy(final String copyStr) {
        DeviceUtils.copyToClipboard(copyStr);
    }

    public void saveImage(final Bitmap bitmap, final String savePath) {
        DeviceUtils.saveImage(bitmap, savePath);
    }

    public static void setScreenshotState(final boolean state) {
        DeviceUtils.setScreenshotState(state);
    }

    public static String getGameVersionName() {
        return DeviceUtils.getGameVersionName();
    }

    public static String md5(String message) {
        return DeviceUtils.md5(message);
    }

    public static String getMyPackName() {
        return DeviceUtils.getAppPackageName();
    }

    public static String getApkSign() {
        return DeviceUtils.getApkSign();
    }

    public static boolean isWifi() {
        return DeviceUtils.isWifi();
    }

    public static int getNotchInScreenHeight() {
        return DeviceUtils.getNotchHeight();
    }

    public static boolean isSimulator() {
        return DeviceUtils.isSimulator();
    }

    public static boolean isNetInVPN() {
        return DeviceUtils.isNetInVpn();
    }

    public static void makeQrCode(String url, int width, int height, String savePath) {
        DeviceUtils.makeQrCode(url, width, height, savePath);
    }

    public static void vibrator() {
        DeviceUtils.vibrate();
    }

    public static String getBuildModel() {
        return DeviceUtils.getBuildModel();
    }

    /**
     * Returns true only when every permission in the group is already granted. Otherwise it fires
     * an asynchronous request and returns false at once, so the caller must try again after the
     * result arrives. For example, type 1 with write denied asks for both read and write and
     * returns false. Unknown type values match no branch and return true.
     */
    public static boolean checkPhonePermission(final int type) {
        boolean bResult = true;
        if (type == EPER_TYPE_READ_PHONE_STATE) {
            int permission = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ((MainActivity) context).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_CODE);
                bResult = false;
            }
        } else if (type == EPER_TYPE_EXTERNAL_STORAGE) {
            int permissionRead = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWrite = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionRead != PackageManager.PERMISSION_GRANTED
                    || permissionWrite != PackageManager.PERMISSION_GRANTED) {
                ((MainActivity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
                bResult = false;
            }
        } else if (type == EPER_TYPE_RECORD_AUDIO) {
            int permission = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ((MainActivity) context).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_CODE);
                bResult = false;
            }
        } else if (type == EPER_TYPE_CAMERA) {
            int permission = context.checkSelfPermission(Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ((MainActivity) context).requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CODE);
                bResult = false;
            }
        } else if (type == EPER_TYPE_ACCESS_LOCATION) {
            int permissionFine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCoarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionFine != PackageManager.PERMISSION_GRANTED
                    || permissionCoarse != PackageManager.PERMISSION_GRANTED) {
                ((MainActivity) context).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_CODE);
                bResult = false;
            }
        }
        return bResult;
    }

    /**
     * Returns the text captured at the last focus gain, or "" if nothing has been captured or the
     * text was cleared.
     */
    public static String getClipText() {
        if (localClipText == "") {
            return "";
        }
        return localClipText;
    }

    /**
     * Clears both the cached copy and the system clipboard, so the same text is not captured again
     * at the next focus gain.
     */
    public static void clearClipText() {
        localClipText = "";
        DeviceUtils.clearClipboard();
    }

    public static void trackPurchase(String sjson) {
    }

    /**
     * Returns "" while the storage permission is missing, and that call also triggers the request.
     * Once the permission is granted, it creates the folder if needed and returns the path with
     * its trailing slash.
     */
    public static String getDownloadPath() {
        if (!checkPhonePermission(EPER_TYPE_EXTERNAL_STORAGE)) {
            return "";
        } else {
            File destDir = new File(downloadPath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            return downloadPath;
        }
    }

    /**
     * A Toast must be shown on the UI thread, while Lua calls arrive on the GL thread.
     */
    public static void showTip(final String showstr) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, showstr, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void setLocation() {
        DeviceUtils.setLocation();
    }

    public static void startLocation() {
        locationManager.start();
    }

    public static void setShakeEnabled(boolean isEnable) {
        shakeManager.setEnabled(isEnable);
    }

    public static void showRewardVideoAd() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pangleManager.showRewardVideo();
            }
        });
    }

    /**
     * Does nothing when the pay manager is absent. Otherwise it hands the request string to the
     * manager on the UI thread; reqType plays no part.
     */
    public static void startPay(final int reqType, final String requestInfo) {

        if (googlePayManager == null) return;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                googlePayManager.pay(requestInfo);
            }
        });

    }

    /**
     * Runs the login on the calling thread, which differs from startPay; requestInfo plays no
     * part.
     */
    public static void startLogin(final int reqType, final String requestInfo) {

        if (lineManager == null) return;
        lineManager.login();

    }

    /**
     * The Lua state is touched only on the GL thread, so the call is queued there. handlerName
     * must name a global Lua function that takes one string.
     */
    public static void notifyLuaHandler(final String handlerName, final String strData) {
        ((MainActivity) context).runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(handlerName, strData);
            }
        });
    }

    public static void openPhoto(final String handlerName) {
        if (imagePicker == null) return;
        imagePicker.pick(handlerName);
    }

    /**
     * The success flag comes straight from voiceManager.start.
     */
    public static boolean startRecord(final String handlerName) {
        return voiceManager.start(handlerName);
    }

    public static void stopRecord() {
        voiceManager.stop();
    }

    public static void playRecord(final String recPath) {
        voiceManager.play(recPath);
    }

    /**
     * Fills the ID on first use. Below Android 10 without the phone-state permission,
     * createOneDeviceID returns early after requesting it, so this returns "". The ID then reaches
     * Lua later through notify_device_handler.
     */
    public static String getIMEI() {
        if (deviceID == "") {
            ((MainActivity) context).createOneDeviceID();
        }
        return deviceID;
    }

    public static void showWebView(final String URL, final String REF) {
        Log.i("onClick:", URL);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", URL);
        intent.putExtra("referer", REF);
        context.startActivity(intent);
    }

    /**
     * Takes one of three paths: it opens a URI scheme, shares the message to an app, or just
     * launches an installed app. It returns false when the target cannot be resolved, is not
     * installed or cannot be started.
     */
    public static boolean openOtherApp(final String packName, final String className, final String message) {
        boolean status;
        if (packName.contains("://")) {    //scheme
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse(packName + message);
            intent.setData(url);
            if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                status = false;
            } else {
                context.startActivity(intent);
                status = true;
            }
        } else {
            // An empty packName skips the installed check, so the share intent gets no package or
            // component restriction.
            if (packName.isEmpty() || ((MainActivity) context).checkAppInstalled(packName)) {
                if (!message.isEmpty()) {
                    // The file type is the text after the last dot, and lastindex > 0 ignores a
                    // dot in first position. For example, "/sdcard/a.png" gives "png", which is
                    // treated as an image; only lowercase "jpg" and "png" count.
                    int lastindex = message.lastIndexOf('.');
                    String type = "";

                    if (lastindex > 0) {
                        type = message.substring(lastindex + 1);
                    }

                    boolean isImage = "jpg".equals(type);
                    if (!isImage) isImage = "png".equals(type);
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    // Set to true before starting the activity; a failure in startActivity below
                    // is logged and sets it back to false.
                    status = true;

                    // className is used only together with a non-empty packName.
                    if (!packName.isEmpty() && !className.isEmpty()) {
                        ComponentName componentName = new ComponentName(packName, className);
                        intent.setComponent(componentName);
                    } else if (!packName.isEmpty()) {
                        intent.setPackage(packName);
                    }

                    if (isImage) {
                        intent.setType("image/*");
                        Uri url2share;
                        // For a package name containing "xianliao", message is passed as a raw
                        // URI. Every other target gets a FileProvider content URI under
                        // "<package>.provider" plus a read grant, so the receiving app can open
                        // the file.
                        if (packName.contains("xianliao")) {
                            url2share = Uri.parse(message);
                        } else {
                            File file = new File(message);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //加读取权限
                            String authority = context.getPackageName() + ".provider";
                            url2share = FileProvider.getUriForFile(context, authority, file);
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, url2share);
                    } else {
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                    }

                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = false;
                    }
                } else {
                    // With an empty message, it just opens the target app's launch activity, and
                    // returns false when the app has none.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packName);
                    status = intent != null;
                    if (status) context.startActivity(intent);
                }
            } else {
                status = false;
            }
        }
        return status;
    }

    /**
     * packPath is relative to downloadPath.
     */
    public static void installApk(final String packPath) {
        DeviceUtils.installApk(downloadPath + packPath);
    }

    /**
     * Returns the pending query once and clears it, so a second call returns "" until a new deep
     * link arrives.
     */
    public static String getSchemeData() {
        if (queryString == null || queryString == "") {
            return "";
        } else {
            String tmp = queryString;
            queryString = "";
            return tmp;
        }
    }

    /**
     * Content fills both "ticker" and "text", and triggeroffset is passed through unchanged.
     * BatteryNotificationReceiver receives the whole notification as one JSON string.
     */
    public static void addNoticfy(final String title, final String content, int triggeroffset) {
        JSONObject json = new JSONObject();
        try {
            json.put("ticker", content);
            json.put("title", title);
            json.put("text", content);
            json.put("triggerOffset", triggeroffset);
            broadcastReceiver.onTicker(context, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read from the receiver that onCreate registers for battery broadcasts.
     */
    public static int getBatteryPercent() {
        return broadcastReceiver.getBatteryLevel();
    }

    public static void removeFile(File file) {
        DeviceUtils.removeFile(file);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the managers are created and before any static call, since every
        // static helper goes through it.
        context = this;

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            // Saves the query of the launch deep link; onNewIntent does the same for later links.
            queryString = uri.getQuery();
        }

        downloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/update/";

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From Android P on, short-edge cutout mode lets the content draw into the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        DeviceUtils.init(this);

        locationManager = new LocationManager();
        locationManager.init(this);

        broadcastReceiver = new BatteryNotificationReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
        // soon as it is registered.
        registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        imagePicker = new ImagePicker();
        imagePicker.init(this);

        googlePayManager = new GooglePayManager();
        googlePayManager.init(this);

        voiceManager = new VoiceManager();
        voiceManager.init(this);

        shakeManager = new ShakeManager();
        shakeManager.init(this);

        pangleManager = new PangleManager();
        pangleManager.init(this);

        lineManager = new LineManager();
        lineManager.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result goes to both helpers, not only to the one that started the request.
        imagePicker.onActivityResult(requestCode, resultCode, intent);
        lineManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        final Uri uri = intent.getData();
        if (uri != null) {
            queryString = uri.getQuery();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        shakeManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        shakeManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        googlePayManager.release();
        // Ends the whole process after the pay manager is released, so no static state outlives
        // the activity.
        System.exit(0);
    }

    public boolean checkAppInstalled(String pkgName) {
        return DeviceUtils.isAppInstalled(pkgName);
    }

    public String getStringFromXML(String sKey, String sDftValue) {
        return DeviceUtils.getStringFromXml(sKey, sDftValue);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // Only phone-state and write-storage results are handled; all others are logged
                // and then ignored.
                for (int i = 0; i < permissions.length; i++) {
                    Log.i("权限", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
                    switch (permissions[i]) {
                        case Manifest.permission.READ_PHONE_STATE:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                createOneDeviceID();
                            }
                            // Lua is notified even when the permission is denied, in which case
                            // deviceID can still be "".
                            notifyLuaHandler("notify_device_handler", deviceID);
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            // On grant, creates the download folder so later getDownloadPath calls
                            // find it.
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                File destDir = new File(downloadPath);
                                if (!destDir.exists()) {
                                    destDir.mkdirs();
                                }
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads only the first clip item, and only its text. When the clipboard is empty or holds no
     * text, the previous value is kept.
     */
    public void createOneClipText() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null) {
                    ClipData.Item item = clip.getItemAt(0);
                    if (item != null && item.getText() != null) {
                        localClipText = item.getText().toString();
                    }
                }
            }
        });
    }

    /**
     * Uses the first source that works. An ID saved in shared preferences always wins. Below
     * Android 10, it needs the phone-state permission: without it, it requests the permission and
     * returns, leaving deviceID unchanged. With it, a non-null telephony device ID is used.
     * Otherwise ANDROID_ID is hashed into a UUID, with a random UUID used when ANDROID_ID is null
     * or equals the excluded constant. Whatever it picks is saved with commit, so the ID stays the
     * same across launches.
     */
    public void createOneDeviceID() {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("android_device_id.xml", Context.MODE_PRIVATE);
        final String id = prefs.getString("device_id", null);
        if (id != null) {
            deviceID = id;
        } else {
            final String androidId;
            // android 10以下 需要判断read_phone_state权限
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt < Build.VERSION_CODES.Q && !checkPhonePermission(EPER_TYPE_READ_PHONE_STATE)) {
                return;
            }
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (sdkInt < Build.VERSION_CODES.Q && tm.getDeviceId() != null) {
                deviceID = tm.getDeviceId();
            } else {
                androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                try {
                    // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always maps to
                    // the same UUID.
                    deviceID = (androidId != null && !androidId.equals("9774d56d682e549c")) ?
                            UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString() :
                            UUID.randomUUID().toString();
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
            prefs.edit().putString("device_id", deviceID).commit();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Newer Android versions let the clipboard be read only while the app window has focus, so
        // it is read here.
        if (hasFocus) {
            createOneClipText();
        }
    }

}
