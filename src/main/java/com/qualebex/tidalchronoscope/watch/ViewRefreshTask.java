/*
 * Runs on a thread through the surface view's engine, switching the engine to the view's current
 * index.
 */
package com.qualebex.tidalchronoscope.watch;

final class ViewRefreshTask implements Runnable
{

	final WatchSurfaceView view;
	
	ViewRefreshTask(WatchSurfaceView view)
	{
		this.view = view;
	}
	
	@Override
	public final void run() 
	{
		view.engine.setMode(view.currentIndex);
	}

}
