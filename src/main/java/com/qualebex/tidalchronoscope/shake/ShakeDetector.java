/*
 * Turns accelerometer readings into shake callbacks for a ShakeListener. The constructor registers
 * at once, and register and unregister can be paired again later, each register fetching a fresh
 * SensorManager. Each reading that arrives more than 200 ms after the last kept one yields a speed
 * score. Scores above 500 count as spikes, and three spikes with no gap over 500 ms fire onShake,
 * at most once per second.
 */
package com.qualebex.tidalchronoscope.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake Detector
 * 
 * Listens for ACCELEROMETER sensor changes, and demands a series of short shakes
 * before instructing the listener to respond in some manner.
 * 
 */
public final class ShakeDetector implements SensorEventListener {

	/** Shake Listener */
	private ShakeListener listener;

	/** Sensor Manager */
	private SensorManager sensorManager;

	private Context context;

	private long lastUpdateTime;

	private float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;

	private int spikeCount = 0;
	private long lastSpikeTime;
	private long lastShakeTime;

	public ShakeDetector(Context context) {
		this.context = context;
		register();
	}

	/**
	 * Register
	 * 
	 * Register for ACCELEROMETER sensor updates.
	 */
	public final void register() {

		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		if (sensorManager != null) {

			boolean result = false;

			try {
				result = sensorManager.registerListener(this, sensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_GAME);
			} catch (Exception e) {

				// Nothing we can do.
			}

			// If registration failed, drop the listener again.

			if ((!result) && (sensorManager != null)) {

				sensorManager.unregisterListener(this);
			}
		}
	}

	public final void setListener(ShakeListener listener) {
		this.listener = listener;
	}

	/**
	 * Unregister
	 * 
	 * Unregister SensorEventListener
	 */
	public final void unregister() {

		if (sensorManager != null) {

			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			long currentTime = System.currentTimeMillis();

			// A gap of more than 500 ms since the last spike starts the count over.
			if ((currentTime - lastSpikeTime) > 500) {
				spikeCount = 0;
			}

			if ((currentTime - lastUpdateTime) > 200) {

				long diffTime = (currentTime - lastUpdateTime);

				// Only the summed change across the three axes counts, scaled by elapsed time, so
				// a sum change of 15 over 250 ms gives 15 / 250 * 10000 = 600, a spike. The first
				// reading meets a zero lastUpdateTime, so its score is near zero and it only seeds
				// the last values.
				float speed = Math.abs(event.values[0] + event.values[1]
						+ event.values[2] - lastX - lastY - lastZ)
						/ diffTime * 10000;

				if (speed > 500) {
					spikeCount++;
					if (spikeCount >= 3) {
						if ((currentTime - lastShakeTime) > 1000) {
							lastShakeTime = currentTime;
							spikeCount = 0;

							if (listener != null) {
								listener.onShake();
							}
						}
					}
					lastSpikeTime = currentTime;
				}

				lastUpdateTime = currentTime;
				lastX = event.values[0];
				lastY = event.values[1];
				lastZ = event.values[2];
			}
		}
	}
}
