package com.qualebex.tidalchronoscope.watch.scene;

import com.qualebex.tidalchronoscope.watch.WatchThemeManager;

import javax.microedition.khronos.opengles.GL10;

/**
 * The watch's elements and training overlays, drawn back to front with the angles, shadow and fade
 * the engine hands over. Slots 4 and 5 are the phase dial, turned by angles 0 and 1; 7 is the date;
 * 8, 9 and 10 are the hour, minute and second hands, turned by angles 2, 3 and 4.
 */
public final class ElementSet {
	private final Tween[] elements = new Tween[11];
	private final Tween[] overlays = new Tween[3];

	private final float[] angles = new float[5];
	private float shadow = 0f;
	private float fade = 1f;
	private boolean overlaysVisible = false;

	public final void setElement(int index, Tween element){
		elements[index] = element;
	}

	public final Tween getElement(int index){
		return elements[index];
	}

	public final void setOverlay(int index, Tween overlay){
		overlays[index] = overlay;
	}

	public final Tween getOverlay(int index){
		return overlays[index];
	}

	public final int getElementCount(){
		return elements.length;
	}

	public final synchronized void setOverlaysVisible(boolean visible){
		overlaysVisible = visible;
	}

	public final synchronized void setAngles(float[] angles, float shadow, float fade){
		System.arraycopy(angles, 0, this.angles, 0, this.angles.length);
		this.shadow = shadow;
		this.fade = fade;
	}

	/**
	 * Puts the day's number on the date element.
	 */
	public final void setMonthDay(int monthDay){
		elements[7].releaseTexture();
		elements[7].loadTexture(WatchThemeManager.createTextBitmap("" + monthDay), -1);
	}

	/**
	 * True while a loaded bitmap waits for its upload at the next draw.
	 */
	public final boolean isBusy(){
		for(Tween element : elements)
			if(element != null && element.isBusy())
				return true;
		for(Tween overlay : overlays)
			if(overlay != null && overlay.isBusy())
				return true;
		return false;
	}

	/**
	 * Forgets every GL texture name; the bitmaps are uploaded again at the next draw.
	 */
	public final void reset(){
		for(Tween element : elements)
			if(element != null)
				element.reset();
		for(Tween overlay : overlays)
			if(overlay != null)
				overlay.reset();
	}

	public final synchronized void draw(GL10 gl){
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		for(int i = 0; i < elements.length; i++){
			if(elements[i] == null)
				continue;
			// The overlays (z 0.15) go above the date and below the hands.
			if(i == 8 && overlaysVisible)
				for(Tween overlay : overlays)
					if(overlay != null)
						overlay.draw(gl, 0f, 0f, 0f, 1f, 1f, 1f, 1f);
			float angle = 0f;
			if(i == 4 || i == 5)
				angle = angles[i - 4];
			else if(i >= 8)
				angle = angles[i - 6];
			// A hand's shadow is its own shape in translucent black, offset down and right.
			if(i >= 8 && shadow > 0f)
				elements[i].draw(gl, angle, shadow, -shadow, 0f, 0f, 0f, 0.4f);
			elements[i].draw(gl, angle, 0f, 0f, 1f, 1f, 1f, elements[i].renderMode == 1 ? fade : 1f);
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
