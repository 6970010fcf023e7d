/*
 * Gets one location fix and sends it to Lua. init must be called first; it sets the static
 * context, manager and listener. startLocation stops any running request and checks that GPS or
 * network is enabled. If neither is, it shows a dialog leading to location settings. Otherwise, on
 * the UI thread and only with location permission, it requests updates from every enabled
 * provider. The first fix is sent as JSON and updates are then stopped. The requesting flag makes
 * stopLocation do nothing unless updates were requested.
 */
package com.welvatia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

public class LocationHelper {

    private static Context context;
	private static LocationManager locationManager;
	private static LocationListener locationListener;
	private static boolean requesting = false;
	
	/**
	 * GPS is checked first, so it wins when both are enabled. startLocation uses the result only
	 * as a null check.
	 */
	private String getEnabledProvider()
	{
	
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			return LocationManager.GPS_PROVIDER;
		}
		else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			return LocationManager.NETWORK_PROVIDER;
		}
		
		return null;
	}

	//停止定位
	public void stopLocation()
	{
		if (!requesting) return;
		locationManager.removeUpdates(locationListener);
		requesting = false;
	}
	
	//初始化定位
	public void init(final MainActivity activity)
	{

		context = activity;
		locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			//定位到的返回信息
			@Override public void onLocationChanged(Location location) {
				Log.i("定位", "onLocationChanged");

				// Example: latitude 31.2 and longitude 121.5 give {"x":31.2,"y":121.5}, so x holds
				// latitude.
				MainActivity.notifyLuaHandler("notify_location_handler","{\"x\":"+location.getLatitude()+",\"y\":"+location.getLongitude()+"}");

				stopLocation();
			}
			//当前正在定位的方式关闭时
			@Override public void onProviderDisabled(String provider) {
				Log.i("定位", "onProviderDisabled");
				
			}
			//开启定位提供者
			@Override public void onProviderEnabled(String provider) {
				Log.i("定位", "onProviderEnabled");
				// startLocation stops any running request first, so restarting here does not
				// double the requests.
				startLocation();
			}
			//定位状态变化的回调
			@Override public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.i("定位", "onStatusChanged");
			}
		};
	}

	//定位服务未开启，弹窗引导开启
	public void showLocationSettingsDialog()
	{
		((Activity)context).runOnUiThread(new Runnable(){

				public void run() {

					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setIcon(DialogIconRes.alertIcon);
					dialog.setTitle("获取位置信息失败");
					dialog.setMessage("请检查您的网络定位是否开启");
					dialog.setPositiveButton("去开启", new DialogInterface.OnClickListener(){

							public void onClick(DialogInterface dialog, int which) {

								Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								((Activity)context).startActivityForResult(settingsIntent, 0);
							}

						});
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener(){

							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						});
					dialog.setCancelable(true);
					dialog.create().show();
				}
			});

	}

	//开始定位
	public void startLocation()
	{

		Log.i("定位", "startLocation");

		stopLocation();

		final String provide = getEnabledProvider();
		// Null means neither GPS nor network is enabled.
		if (provide == null)
		{
			showLocationSettingsDialog();
			return;
		}

		((Activity)context).runOnUiThread(new Runnable(){

				public void run() {

					// Without the location permission, nothing is requested and requesting stays false.
					boolean hasPermission = MainActivity.checkPhonePermission(MainActivity.EPER_TYPE_ACCESS_LOCATION);

					if (hasPermission)
					{ //已有权限
						if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
						// Updates at most every 1000 ms, with a minimum distance of 0 meters.
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000,0,locationListener);
					}
					if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000,0,locationListener);
					}

						requesting = true;
					}
				}

			});
	}
}
