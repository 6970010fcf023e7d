package com.welvatia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

public class BatteryNotificationReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by all instances. It stays 100 until the first
     * ACTION_BATTERY_CHANGED arrives.
     */
    private static int batteryLevel = 100;

    public int getBatteryLevel()
	{
		return batteryLevel;
	}

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

		switch (action) {

			//电池状态
			case Intent.ACTION_BATTERY_CHANGED:

				int mLevel = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);
				int mScale = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);

				// Multiplying before dividing keeps integer precision: level 45 with scale 50
				// gives 4500/50 = 90.
				batteryLevel = mLevel * 100/mScale;

				break;

			// This custom action carries ticker, title and text extras, which are handed to
			// showNotification.
			case "ACTION_CUSTOM_GAME_NOTIFY": {

					Bundle bundle = intent.getExtras();

					String  ticker = bundle.getString("ticker");
					String  title = bundle.getString("title");
					String  text = bundle.getString("text");

					showNotification(context,ticker,title,text);

				}

				break;

		}
    }

	public void onTicker(final Context context, final String message) {
	}

	public void showNotification(final Context context, final String ticker, final String title, final String text) {
    }

}
