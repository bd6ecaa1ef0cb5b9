package de.calbezo.core.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.res.StringRes;

/**
 * Detects a shake of the device with the accelerometer while an activity that wants it is in the
 * foreground (start in onResume, stop in onPause). The user can switch shaking off and choose its
 * sensitivity in the settings; pause and resume hold detection while a shake is being handled.
 */
public final class ShakeListener implements SensorEventListener {

  public interface OnShakeListener {
    void onShake();
  }

  /** Gap after a shake in which further shakes are ignored. */
  private static final long SHAKE_GAP_MS = 1000;

  private static ShakeListener active;
  private static boolean paused;

  private final SensorManager sensorManager;
  private final OnShakeListener listener;
  private final float threshold;
  private long lastShake;

  private ShakeListener(SensorManager sensorManager, OnShakeListener listener, float threshold) {
    this.sensorManager = sensorManager;
    this.listener = listener;
    this.threshold = threshold;
  }

  /**
   * Starts listening for the activity, replacing any earlier listener. Does nothing when the user
   * switched shaking off or the device has no accelerometer.
   */
  public static synchronized void start(Context context, OnShakeListener listener) {
    stop();
    if (!Preferences.getBoolean(StringRes.key_basic_shake, true)) {
      return;
    }
    SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    Sensor sensor = manager != null ? manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
    if (sensor == null) {
      return;
    }
    active = new ShakeListener(manager, listener, thresholdFor(context));
    manager.registerListener(active, sensor, SensorManager.SENSOR_DELAY_UI);
  }

  public static synchronized void stop() {
    if (active != null) {
      active.sensorManager.unregisterListener(active);
      active = null;
    }
  }

  public static synchronized void pause() {
    paused = true;
  }

  public static synchronized void resume() {
    paused = false;
  }

  /**
   * The acceleration, in multiples of gravity, that counts as a shake: high sensitivity reacts to
   * weaker shakes.
   */
  private static float thresholdFor(Context context) {
    String sensitivity = Preferences.getString(StringRes.key_basic_shake_sensitivity,
        context.getString(StringRes.settings_basic_shake_sensitivity_default));
    if (context.getString(StringRes.shake_sensitivity_high).equals(sensitivity)) {
      return 1.8f;
    } else if (context.getString(StringRes.shake_sensitivity_low).equals(sensitivity)) {
      return 3.0f;
    }
    return 2.4f;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
    float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
    float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
    double force = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
    long now = System.currentTimeMillis();
    synchronized (ShakeListener.class) {
      if (force < threshold || paused || active != this || now - lastShake < SHAKE_GAP_MS) {
        return;
      }
      lastShake = now;
    }
    listener.onShake();
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
