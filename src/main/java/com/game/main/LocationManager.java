/*
 * One location fix for Lua. start uses the GPS or network provider; with neither enabled it shows
 * a dialog that leads to the location settings. Updates are asked for only with the location
 * permission (type 4), and the first fix goes to "notify_location_handler" as
 * {"x":latitude,"y":longitude} and ends the updates.
 */
package com.game.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.provider.Settings;

import com.welvatia.main.DialogIconRes;

/**
 * The class shares its simple name with the platform class, so the platform type is always written
 * fully qualified here.
 */
public class LocationManager {

    private MainActivity activity;
    private android.location.LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * This is true only while the listener is registered, so stop removes updates only when there
     * is something to remove.
     */
    private boolean requesting = false;

    public void init(MainActivity act) {
        activity = act;
        locationManager = (android.location.LocationManager) act.getSystemService(android.content.Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The JSON is built by hand with x as latitude and y as longitude: the fix
                // 21.0285, 105.8542 gives {"x":21.0285,"y":105.8542}.
                MainActivity.notifyLuaHandler("notify_location_handler",
                        "{\"x\":" + location.getLatitude() + ",\"y\":" + location.getLongitude() + "}");
                // Removing updates after the first fix makes each start deliver at most one fix.
                stop();
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                // Re-enabling a provider runs start again, which clears the old registration
                // first.
                start();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
    }

    private void stop() {
        if (!requesting) return;
        locationManager.removeUpdates(locationListener);
        requesting = false;
    }

    public void start() {
        // Stopping first keeps a repeated start from registering the listener twice.
        stop();
        // Enabled states are captured before the UI-thread hop, so the runnable uses the values
        // seen at call time.
        final boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        final boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            showSettingsDialog();
            return;
        }
        // Updates are requested from the UI thread, so listener callbacks arrive on the main
        // looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without the location permission it returns here, leaving requesting false and
                // sending Lua nothing.
                if (!MainActivity.checkPhonePermission(MainActivity.EPER_TYPE_ACCESS_LOCATION)) return;
                if (gps) {
                    // Updates are at least 1000 ms apart with no distance minimum; with both
                    // providers on, whichever reports first wins.
                    locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                }
                if (network) {
                    locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
                }
                requesting = true;
            }
        });
    }

    private void showSettingsDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setIcon(DialogIconRes.alertIcon)
                        .setTitle("获取位置信息失败")
                        .setMessage("请检查您的网络定位是否开启")
                        .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Request code 0 is not matched by the handlers shown, so
                                // returning from settings triggers no new start.
                                activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .setCancelable(true)
                        .show();
            }
        });
    }
}
