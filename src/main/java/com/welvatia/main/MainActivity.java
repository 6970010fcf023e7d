/*
 * Hosts the Cocos2d-x game and wraps device services in static methods: clipboard, IDs,
 * permissions, app launching and sharing, web pages, location, recording, ads and login. onCreate
 * must run before them: it sets the static context that they cast back to this activity and
 * creates the helper objects held in static fields, which stay null until then. Results for Lua go
 * through notifyLuaHandler on the GL thread. Permission requests are asynchronous, so a check that
 * returns false leaves the work to onRequestPermissionsResult, which creates the download folder
 * or device ID and reports the ID to Lua.
 */
package com.welvatia.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity
{
	/**
	 * Selectors for checkPhonePermission, each mapped to one or two runtime permissions; any other
	 * value is treated as granted.
	 */
	public static final int EPER_TYPE_READ_PHONE_STATE      = 0;
	public static final int EPER_TYPE_EXTERNAL_STORAGE      = 1;
	public static final int EPER_TYPE_RECORD_AUDIO          = 2;
	public static final int EPER_TYPE_CAMERA                = 3;
	public static final int EPER_TYPE_ACCESS_LOCATION       = 4;

	/**
	 * Every request shares this code, so onRequestPermissionsResult can tell requests apart only
	 * by permission name.
	 */
	private static final int REQUEST_PERMISSION_CODE = 1;
	private static Context context = null;
	private static FacebookManager facebookManager = null;
	private static ImagePicker imagePicker = null;
	private static LocationHelper locationManager = null;
	private static VoiceManager voiceManager = null;
	private static BatteryNotificationReceiver broadcastReceiver = null;
	private static RewardedVideoAds ironSourceManager = null;
	
	/**
	 * Query part of the latest deep-link URI, set by onCreate or onNewIntent and cleared when
	 * getSchemeData hands it out.
	 */
	private static String queryString = "";
	private static String yvAppID = "YOUR_YV_APP_ID";
	private static String androidID = "";
	private static String deviceID = "";
	/**
	 * Set in onCreate with a trailing slash, so installApk can append a bare file name.
	 */
	private static String downloadPath;
	/**
	 * Refreshed on the UI thread whenever the window gains focus; getClipText serves this copy
	 * rather than reading the clipboard.
	 */
	private static String localClipText = "";

	/**
	 * Passes text as both ticker and text, and needs the battery receiver created in onCreate.
	 */
	public static void addNoticfy(final String title, final String text, int triggerOffset)
	{
		JSONObject jsonData = new JSONObject();
		try
		{
			jsonData.put("ticker", text);
			jsonData.put("title", title);
			jsonData.put("text", text);
			jsonData.put("triggerOffset", triggerOffset);
			broadcastReceiver.onTicker(context, jsonData.toString());
		} catch (final JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static boolean checkPhonePermission(int eperType)
	{
		// Before API 23 permissions are granted at install time, so there is nothing to request.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

		switch (eperType)
		{
			case EPER_TYPE_READ_PHONE_STATE:
				if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				{
					((MainActivity)context).requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_CODE);
					return false;
				}
				break;
			case EPER_TYPE_CAMERA:
				if (context.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					((MainActivity)context).requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_PERMISSION_CODE);
					return false;
				}
				break;
			case EPER_TYPE_ACCESS_LOCATION:
				// Missing either location permission requests both. The answer arrives later, so
				// this call reports false even if the user then grants.
				if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					((MainActivity)context).requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_CODE);
					return false;
				}
				break;
			case EPER_TYPE_RECORD_AUDIO:
				if (context.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
				{
					((MainActivity)context).requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_CODE);
					return false;
				}
				break;
			case EPER_TYPE_EXTERNAL_STORAGE:
				if (context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					((MainActivity)context).requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,  android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
					return false;
				}
				break;
		}
		return true;
	}
	
	public static void clearClipText()
	{
		localClipText = "";
		SystemHelper.clearClipboard();
	}

	public static void copy(String message)
	{
		SystemHelper.copyToClipboard(message);
	}
	
	public static String getAndroidID() 
	{
		// Computed lazily. It stays empty when ANDROID_ID is null or the excluded value, so every
		// later call tries again.
		if (androidID == "")
			((MainActivity)context).createOneAndroidID();
		return androidID;
	}
	
	public static int getAndroidVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public static String getApkSign()
	{
		return SystemHelper.getApkSign();
	}
	
	public static int getBatteryPercent()
	{
		return broadcastReceiver.getBatteryLevel();
	}
	
	public static String getBuildModel()
	{
		return SystemHelper.getBuildModel();
	}

	public static String getClipText()
	{
		if (localClipText == "") return "";
		return  localClipText;
	}
	
	public static String getDownloadPath()
	{
		// Without storage permission this requests it and returns an empty string; the folder is
		// then made in onRequestPermissionsResult.
		if (!checkPhonePermission(EPER_TYPE_EXTERNAL_STORAGE))
			return "";

		File downloadPathFile = new File(downloadPath);
		if(!downloadPathFile.exists()) {
			downloadPathFile.mkdirs();
		}
		
		return downloadPath;
	}

	public static String getGameVersionName() {
		return SystemHelper.getGameVersionName();
	}

	public static String getIMEI()
	{
		// The ID can still be empty after this: before Android 10, without phone-state permission,
		// it is deferred until the permission result arrives.
		if (deviceID == "")
			((MainActivity)context).createOneDeviceID();
		return deviceID;
	}

	public static String getMyPackName()
	{	
		return SystemHelper.getPackName();
	}
	
	public static String getSchemeData()
	{
		// One-shot read; a deep link with no query stored null, which also answers "".
		if (queryString == null || queryString == "") return "";
		String str = queryString;
		queryString = "";
		return str;
	}
	
	public static void installApk(String fileName)
	{
		SystemHelper.installApk(downloadPath + fileName);
	}

	public static boolean isNetInVPN()
	{
		return SystemHelper.isNetInVPN();
	}

	public static boolean isSimulator()
	{
		return  SystemHelper.isSimulator();
	}

	public static boolean isWifi()
	{
		return SystemHelper.isWifi();
	}
	
	public static void makeQrCode(String str, final int size, final int imgSize, String pathFile)
	{
		SystemHelper.makeQrCode(str, size, imgSize, pathFile);
	}

	public static String md5(String s)
	{
		return SystemHelper.md5(s);
	}
	
	public static void notifyLuaHandler(final String eventName, final String jsonData)
	{
		((MainActivity)context).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(eventName, jsonData);
			}
		});
	}
	
	/**
	 * Tries, in order: a web URL opened in a viewer; another scheme opened as packageName plus
	 * resUrl; a plain launch of the package when resUrl is empty; otherwise a share of resUrl as
	 * text or image to the package or component.
	 */
	public static boolean openOtherApp(String packageName, String activityName, String resUrl)
	{
		if (packageName.contains("http://") || packageName.contains("https://")) {
			Uri uri = Uri.parse(packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
			return true;
		}
		if (packageName.contains("://"))  // 打开第三方应用
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse(packageName + resUrl));
	        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
	        if (apps.isEmpty()) { // not exist
	            return false;
	        }
			context.startActivity(intent);
	        return true;
		}

		// the target app must be installed
		if (!packageName.isEmpty() && !((MainActivity)context).checkAppInstalled(packageName))
			return false;
		
		if (resUrl.isEmpty()) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent == null) return false;
			context.startActivity(intent);
			return true;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		// An activity name pins one component. With only a package, the system chooses among that
		// package's share targets; with neither, any app may receive it.
		if (!packageName.isEmpty() && !activityName.isEmpty()) {
			ComponentName comp = new ComponentName(packageName, activityName);
			intent.setComponent(comp);
		} else if (!packageName.isEmpty()) {
			intent.setPackage(packageName);
		}

		String ext = "";
		int lastIndex = resUrl.lastIndexOf('.');
		// lastIndex > 0 ignores a leading dot. a/b.png gives png, while b.PNG or b.jpeg falls to
		// the text branch because the match is exact.
		if (lastIndex > 0) {
			ext = resUrl.substring(lastIndex + 1);
		}
		if (!"jpg".equals(ext) && !"png".equals(ext)) {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, resUrl);
		} else {
			intent.setType("image/*");
			if (packageName.contains("xianliao")) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(resUrl));
			} else {
				File file = new File(resUrl);
				Uri contentUri;
				// From Android 7 a file URI cannot be handed to another app, so a FileProvider
				// content URI with authority package name plus .provider is sent with a read
				// grant.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					String authority = context.getPackageName() + ".provider";
					contentUri = FileProvider.getUriForFile(context, authority, file);
				} else {
					contentUri = Uri.fromFile(file);
				}
				intent.putExtra(Intent.EXTRA_STREAM, contentUri);
			}
		}
		// Only this final start is guarded, and false is returned when it throws; starts in
		// earlier branches propagate their exceptions.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	public static void openPhoto(String id)
	{
		if (imagePicker == null) return;
		imagePicker.pickImage(id);
	}
	
	public static void playRecord(String id)
	{		
		voiceManager.playSound(id);
	}

	public static void removeFile(File file)
	{
		SystemHelper.removeFile(file);
	}

	public static void setLocation()
	{
		SystemHelper.setLocation();
	}

	public static void setScreenshotState(boolean isEnable)
	{
		SystemHelper.setScreenshotState(isEnable);
	}
	
	public static void showRewardVideoAd()
	{
		if (ironSourceManager == null)
			return;
		ironSourceManager.showRewardedVideo();
	}
	
	public static void showTip(final String message)
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showWebView(String url, String refer_url)
	{
		Log.i("onClick:", url);
		Intent newActivity = new Intent(context, WebViewActivity.class);
		newActivity.putExtra("url", url);
		newActivity.putExtra("referer", refer_url);
		context.startActivity(newActivity);
	}

	public static void startLocation()
	{
		locationManager.startLocation();
	}

	public static void startLogin(int loginType, String jsonData)
	{
		// Both arguments are ignored; every call starts the Facebook login.
		if (facebookManager == null) return;
		facebookManager.login();
	}


	public static void startPay(int eType, String jsonMsg)
	{
	}
	
	public static boolean startRecord(String id)
	{
		return voiceManager.startRecording(id);
	}
	
	public static void stopRecord()
	{	
		voiceManager.stopRecording();
	}

	public static void vibrator()
	{
		SystemHelper.vibrate();
	}


	// ---------------- 以下为内部函数  -------------------
	public boolean checkAppInstalled(String name)
	{
		return SystemHelper.checkAppInstalled(name);
	}

	public void createOneAndroidID()
	{

		String sID = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			if (sID != null && !sID.equals("9774d56d682e549c")) {
				// Hashes ANDROID_ID into a name-based, MD5 version 3 UUID, so the raw value is
				// never returned. The one excluded constant leaves androidID unchanged.
				androidID = (UUID.nameUUIDFromBytes(sID.getBytes("utf8"))).toString();
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public void createOneClipText()
	{
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = cmb.getPrimaryClip();
				if(clipData != null) {
					ClipData.Item item = clipData.getItemAt(0);
					if (item != null) {
						if (item.getText() != null)
							localClipText = item.getText().toString();
					}
				}
			}
		});
	}
	
	public void createOneDeviceID()
	{
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("android_device_id.xml", Context.MODE_PRIVATE);
		String savedID = sharedPreferences.getString("device_id", null);
		// A saved ID wins, so a value chosen once, even a random one, stays the same across
		// launches.
		if (savedID != null) {
			deviceID = savedID;
			return;
		}
		
		int sdkInt = Build.VERSION.SDK_INT;
		// Before Android 10 the ID waits for READ_PHONE_STATE; without it this returns after
		// requesting, leaving deviceID as it was.
		if (sdkInt < Build.VERSION_CODES.Q && !checkPhonePermission(EPER_TYPE_READ_PHONE_STATE))
			return;

		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (sdkInt < Build.VERSION_CODES.Q && telephonyManager.getDeviceId() != null) {
			deviceID = telephonyManager.getDeviceId();
		} 
		else 
		{
			// From Android 10, or when telephony gives no ID, the hashed ANDROID_ID is used; a
			// random UUID is used when that is null or the excluded value.
			String mId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			try {
				if (mId != null && !mId.equals("9774d56d682e549c")) {
					deviceID = (UUID.nameUUIDFromBytes(mId.getBytes("utf8"))).toString();
				} else {
					deviceID = UUID.randomUUID().toString();
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}

		// commit writes synchronously, so the ID is on disk before this returns.
		sharedPreferences.edit().putString("device_id", deviceID).commit();
	}
	
    public String getStringFromXML(String fileName, final String tag)
    {
		return SystemHelper.getStringFromXML(fileName, tag);
    }  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both helpers, which are created in onCreate.
		imagePicker.onActivityResult(requestCode, resultCode, data);
		facebookManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		
		// A deep link that started the activity; its query waits for getSchemeData.
		Uri uri = this.getIntent().getData();
		if (uri != null) {
			queryString = uri.getQuery();
		}
		// With an external storage root of /sdcard this gives /sdcard/<package>/update/.
		downloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/update/";
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
// Android 9 	开始支持刘海屏
			DisplayCutoutHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
			getWindow().setAttributes(lp);
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		SystemHelper.init(this);

		// Helpers are created once here and kept in statics; the static wrappers use whichever
		// instance the latest onCreate made.
		locationManager = new LocationHelper();
		locationManager.init(this);
		
		broadcastReceiver = new BatteryNotificationReceiver();
		registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		imagePicker = new ImagePicker();
		imagePicker.setActivity(this);
		
		facebookManager = new FacebookManager();
		facebookManager.initLogin(this, false);
		
		ironSourceManager = new RewardedVideoAds();
		ironSourceManager.init(this);
		
		voiceManager = new VoiceManager();
		voiceManager.setActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		facebookManager.release();
		// Exiting the process clears all static state, so a new launch starts from a fresh
		// onCreate.
		System.exit(0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		// A deep link arriving while running replaces any query not yet read.
		if (uri != null) {
			queryString = uri.getQuery();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ironSourceManager.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_PERMISSION_CODE) {
			return;
		}
		// A single request may carry two permissions, for example read and write storage, and each
		// is handled by its name.
		for (int i = 0; i < permissions.length; i++) {
			Log.i("权限", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
			switch (permissions[i]) {
				// Only the write grant creates the download folder; READ_EXTERNAL_STORAGE results
				// are only logged.
				case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						File downloadPathFile = new File(downloadPath);
						if(!downloadPathFile.exists()) {
							downloadPathFile.mkdirs();
						}
					}
					break;
				case android.Manifest.permission.READ_PHONE_STATE:
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
						createOneDeviceID();
					// Lua hears the ID on both grant and denial. After a denial it gets whatever
					// deviceID already held, often an empty string.
					notifyLuaHandler("notify_device_handler", deviceID);
					break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		ironSourceManager.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);  
	    // From Android 10 only the focused app may read the clipboard, so the copy is refreshed
	    // here.
	    if (hasFocus) { 
	    	createOneClipText();
	    }  
	}  

	public void saveImage(Bitmap imageToSave, String fileName)
	{
		SystemHelper.saveImage(imageToSave, fileName);
	}

}
