/*
 * When the animation it listens to ends, it starts a second animation that slides the layout up by
 * its own height over 400 ms and holds it at that end position; start and repeat events are
 * ignored.
 */
package com.qualebex.tidalchronoscope;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

final class SlideOutAnimationListener implements Animation.AnimationListener
{

	   SlideOutAnimationListener( final TidalChronoscopeActivity activity, final FrameLayout layout )
	   {
		   this.activity = activity;
		   this.layout = layout;
	   }
	   final TidalChronoscopeActivity activity;
	   final FrameLayout layout;
	   
	
	@Override
	public final void onAnimationEnd(Animation animation) {


		TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -layout.getHeight() );

		slide.setDuration(400);
		slide.setFillAfter(true);
		
		layout.startAnimation(slide);
		
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}
	
}
