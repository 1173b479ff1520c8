package com.sysaria.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the device's accelerometer while enabled. The engine has no accelerometer entry yet,
 * so the readings are not passed on.
 */
public class Triniti2DAccelermeter implements SensorEventListener {
    private final SensorManager mSensorManager;

    public Triniti2DAccelermeter(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void enable() {
        // With no accelerometer on the device, getDefaultSensor answers null and nothing is
        // registered.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void disable() {
        // Unregisters this listener from every sensor, so calling it while not enabled has no
        // effect.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
