/*
 * Callback that ShakeDetector invokes when it detects a shake.
 */
package com.qualebex.tidalchronoscope.shake;

public interface ShakeListener {

	public void onShake();
}
