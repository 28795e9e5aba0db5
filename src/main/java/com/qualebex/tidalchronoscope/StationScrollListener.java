/*
 * Tracks scroll gestures in the activity's static touch coordinates and calls scrollToSection
 * while both stay non-negative.
 */
package com.qualebex.tidalchronoscope;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class StationScrollListener extends GestureDetector.SimpleOnGestureListener
{

   StationScrollListener (final StationsActivity activity)
   {
	   this.activity = activity;
   }
   final StationsActivity activity;
   
	@Override
	public final boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
	{
		
	
		// distanceX is old minus new position, so touchX 10 with distanceX 15 becomes -5 and
		// scrollToSection is skipped.
		StationsActivity.touchX = StationsActivity.touchX - distanceX;
		StationsActivity.touchY = StationsActivity.touchY - distanceY;
		
			if ( StationsActivity.touchX >= 0 && StationsActivity.touchY  >= 0 )
			{

				
				activity.scrollToSection();
	
			}
	

			return super.onScroll(e1, e2, distanceX, distanceY );
		
	}
	
}
