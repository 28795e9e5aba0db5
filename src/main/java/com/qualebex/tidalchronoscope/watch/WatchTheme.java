package com.qualebex.tidalchronoscope.watch;

import com.qualebex.tidalchronoscope.R;

/**
 * Resource ids keyed by the element slots the surface view builds: 1 to 6 and 8 to 10.
 */
public final class WatchTheme {
	/**
	 * The resource ID of the band's top section.
	 */
	private int bandTop =  R.drawable.watch_theme_band_top;
	/**
	 * The resource ID of the band's bottom section.
	 */
	private int bandBottom =  R.drawable.watch_theme_band_bottom;
	/**
	 * The resource ID of the crown cap.
	 */
	private int crown = R.drawable.watch_theme_crown;
	/**
	 * The resource ID of the dial's back.
	 */
	private int dialBack = R.drawable.watch_theme_dial_back;
	/**
	 * The resource ID of the dial's front.
	 */
	private int dialFront = R.drawable.watch_theme_dial_front;
	/**
	 * The resource ID of the face's hour hand.
	 */
	private int handHour = R.drawable.watch_theme_hand_hour;
	/**
	 * The resource ID of the face's minute hand.
	 */
	private int handMinute = R.drawable.watch_theme_hand_minute;
	/**
	 * The resource ID of the face's second hand.
	 */
	private int handSecond = R.drawable.watch_theme_hand_second;
	
	/**
	 * The resource ID of the watch face, element 6.
	 */
	private int watchFace =  R.drawable.watch_theme_watch_face;
	
	/**
	 * Retrieves the resource ID for the given element.
	 * 
	 * @param elementId The element's ID.
	 * @return The element's resource ID.
	 */
	public final int resourceFor(final int elementId){
		// Stays 0 for slot 0, slot 7 and anything outside 1 to 10; 0 means no resource for that
		// element.
		int resourceId = 0;
		switch(elementId){
		case 1:
			resourceId = this.bandTop;
			break;
		case 2:
			resourceId = this.bandBottom;
			break;
		case 3:
			resourceId = this.crown;
			break;
		case 4:
			resourceId = this.dialBack;
			break;
		case 5:
			resourceId = this.dialFront;
			break;
		case 6:
			resourceId = this.watchFace;
			break;
		case 8:
			resourceId = this.handHour;
			break;
		case 9:
			resourceId = this.handMinute;
			break;
		case 10:
			resourceId = this.handSecond;
			break;
		}
		return resourceId;
	}
	
	/**
	 * Switches the top band element to its night theme resource.
	 */
	public final void useNightBandTop(){
		// Nothing in this class switches the bands back to their day resources.
		this.bandTop = R.drawable.watch_theme_band_top_night;
	}
	
	/**
	 * Switches the bottom band element to its night theme resource.
	 */
	public final void useNightBandBottom(){
		this.bandBottom = R.drawable.watch_theme_band_bottom_night;
	}
	
	public final void setCrown(int resourceId){
		this.crown = resourceId;
	}
	
	public final void setDialBack(int resourceId){
		this.dialBack = resourceId;
	}
	
	public final void setDialFront(int resourceId){
		this.dialFront = resourceId;
	}
	
	public final void setHandHour(int resourceId){
		this.handHour = resourceId;
	}
	
	public final void setHandMinute(int resourceId){
		this.handMinute = resourceId;
	}
	
	public final void setHandSecond(int resourceId){
		this.handSecond = resourceId;
	}

	public final void setWatchFace(int resourceId){
		this.watchFace = resourceId;
	}
}
