package com.qualebex.tidalchronoscope.info;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Info View Pager Class
 * 
 * Simple extension to allow us to set whether swipe is supported.
 * 
 */
public class InfoViewPager extends ViewPager {

	private boolean swipeEnabled = true;

	public InfoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While swipe is off, touches are neither intercepted nor consumed.
		return (swipeEnabled ? super.onInterceptTouchEvent(event) : false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return (swipeEnabled ? super.onTouchEvent(event) : false);
	}
}
