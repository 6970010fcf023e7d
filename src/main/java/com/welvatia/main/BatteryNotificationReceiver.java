/*
 * Handles two broadcasts: battery changes, turned into a percentage kept in a static field for
 * getBatteryLevel, and a custom notify action, turned into a posted notification. onTicker
 * schedules that custom action. It parses a JSON message, packs ticker, title and text into an
 * intent aimed at this receiver, and sets a wake-up alarm. When the alarm fires, onReceive reads
 * the extras back and calls showNotification.
 */
package com.welvatia.main;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryNotificationReceiver extends BroadcastReceiver {

    private static int batteryLevel = 100;

    private static final String CHANNEL_ID = "game_notify";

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

				// Multiplying before dividing keeps integer precision: level 45 on scale 200 gives
				// 4500/200 = 22, whereas 45/200*100 would give 0.
				batteryLevel = mLevel * 100/mScale;

				break;

			// Must match the action set in onTicker, which is how a fired alarm reaches this
			// branch.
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

	/**
	 * Sets an alarm at now + triggerOffset seconds that sends "ACTION_CUSTOM_GAME_NOTIFY" with
	 * the ticker, title and text of the JSON message to this receiver.
	 */
	public void onTicker(final Context context, final String message) {
		try {
			JSONObject json = new JSONObject(message);
			Intent intent = new Intent(context, BatteryNotificationReceiver.class);
			intent.setAction("ACTION_CUSTOM_GAME_NOTIFY");
			intent.putExtra("ticker", json.getString("ticker"));
			intent.putExtra("title", json.getString("title"));
			intent.putExtra("text", json.getString("text"));
			// Each message gets its own request code, so one alarm does not replace another.
			PendingIntent pending = PendingIntent.getBroadcast(context, message.hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// triggerOffset is in seconds: 90 adds 90000 ms to wall-clock time, which matches
			// RTC_WAKEUP. The long literal keeps the product in long arithmetic.
			long triggerAt = System.currentTimeMillis() + json.getInt("triggerOffset") * 1000L;
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pending);
		} catch (JSONException e) {
			// Malformed JSON, or a missing ticker, title, text or triggerOffset key, lands here,
			// and no alarm is set.
			e.printStackTrace();
		}
	}

	/**
	 * Posts a notification that opens the app when tapped and then clears.
	 */
	public void showNotification(final Context context, final String ticker, final String title, final String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are needed from Android O on. Creating an existing id again does not add a
			// duplicate channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(DrawableRes.iconRes)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// The id comes from title plus text. A repeat of the same title and text replaces the
		// earlier notification, while different ones stack.
		manager.notify((title + text).hashCode(), builder.build());
    }

}
