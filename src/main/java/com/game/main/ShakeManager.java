/*
 * Shakes for Lua: listens to the accelerometer only while enabled and the activity is resumed,
 * and sends "notify_shake_handler" for a shake, at most one a second.
 */
package com.game.main;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * The listener is registered only while setEnabled(true) and resume both apply; any change to
 * either flag goes through update.
 */
public class ShakeManager implements SensorEventListener {

    /** A shake is an acceleration of more than this many times gravity. */
    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    private SensorManager sensorManager;
    private boolean enabled = false;
    private boolean resumed = false;
    private boolean listening = false;
    /**
     * This starts one interval in the past, so the first shake passes the gap check at any
     * elapsedRealtime of 0 or more.
     */
    private long lastShakeTime = -SHAKE_INTERVAL_MS;

    public void init(MainActivity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        update();
    }

    public void resume() {
        resumed = true;
        update();
    }

    public void pause() {
        resumed = false;
        update();
    }

    private void update() {
        // Registering and unregistering happen only on transitions. For example, setEnabled(true)
        // while paused registers nothing until resume.
        boolean listen = enabled && resumed;
        if (listen && !listening) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        } else if (!listen && listening) {
            sensorManager.unregisterListener(this);
        }
        listening = listen;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by gravity gives units of g. A device at rest reads about 1, so the magnitude
        // must pass 2.5 to count.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        // The magnitude is the 3-axis Euclidean length. A second strong reading within 1000 ms of
        // the last shake is dropped.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShakeTime >= SHAKE_INTERVAL_MS) {
            lastShakeTime = now;
            MainActivity.notifyLuaHandler("notify_shake_handler", "");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
