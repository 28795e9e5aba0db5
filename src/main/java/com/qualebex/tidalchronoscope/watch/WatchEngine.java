/*
 * Runs its own thread that animates the watch display. Five angles are eased between fromAngles
 * and toAngles: indices 0 and 1 are the phase hand pair, 2 the hour, 3 the minute and 4 the second
 * hand. A shadow amount and a dial fade amount are eased the same way, and all of these are handed
 * to the renderer each frame. About every 16 ms the run loop reads the clock into nowTime. While
 * smooth, it starts a hand rotation toward that time through applyTime, and three Transition
 * objects time the hand turn, the shadow and the fade. setSurfaceView and setRenderer must be
 * called before start, because run uses both straight away.
 */
package com.qualebex.tidalchronoscope.watch;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.SystemClock;
import android.text.format.Time;

import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.watch.scene.ElementSet;
import com.qualebex.tidalchronoscope.watch.scene.Tween;

public final class WatchEngine extends Thread
{
	/**
	 * Wait in ms added while the renderer is busy. It grows by 16 on each busy pass and drops to 8
	 * after each drawn frame.
	 */
	private int frameDelay;
	/**
	 * Shared by all three transitions. During a frame it holds the value from whichever update ran
	 * last, so the hand code reads it before the shadow and fade updates overwrite it.
	 */
	private float progress;
	
	/**
	 * Phase position that updatePhase eases away from. It becomes the snapped time offset once a
	 * rotation reaches its end.
	 */
	private int basePosition;
	private float shadowAmount;
	private float fadeAmount;
	
	/**
	 * Angles in degrees at the start of the current hand rotation. They are copied from
	 * currentAngles when the rotation completes.
	 */
	private float[] fromAngles;
	private float[] currentAngles;
	private float[] toAngles;

	private Transition handTransition;
	private Transition shadowTransition;
	private Transition fadeTransition;
	
	// Time represents start time of a hand rotation.
	private Time startTime;
	// Target time of the current hand rotation.
	private Time targetTime;
	private Time nowTime;
	
	// time of current frame.
	private long frameTime;

	/**
	 * Day of the month last shown. A change seen in run reloads the view's times and passes the
	 * new day to the renderer.
	 */
	private int lastMonthDay; 
	
	private MyContext context;
	private ElementSet renderer;
	private WatchSurfaceView surfaceView;
	
	private boolean animating;
	/**
	 * Set when a fade-out completes. The next loop pass then reloads assets, snaps the hands and
	 * starts the fade back in.
	 */
	private boolean needsRefresh;
	private boolean running;
	/**
	 * While true, run keeps stepping the hands toward the clock time. setMode and a forward shadow
	 * transition turn it off.
	 */
	private boolean smooth;
	private boolean dialShown;
	/**
	 * True from a forward shadow transition until the next backward one. While it is set, a
	 * finished fade-in leaves smooth off.
	 */
	private boolean transitionActive;
	private boolean enabled; 
	private int mode;
	/**
	 * Last snapped phase position drawn into the dial. A negative value makes updatePhase seed it
	 * from basePosition.
	 */
	private int cachedBase;
	/**
	 * Makes the next step in run go through setTimeAnimated (250 ms, times reloaded) instead of
	 * animateTo.
	 */
	private boolean forceInstant;
		
	public WatchEngine(MyContext ctx)
	{
		super("WatchEngineThread");
		
		animating = false;

		frameDelay = 16;
		
		context = ctx;
		
		fromAngles = new float[5];
		currentAngles = new float[5];
		toAngles = new float[5];
		this.cachedBase = -1;

		this.enabled = true;
		this.needsRefresh = false;
		this.forceInstant = false;
		mode = 0;
		
		// applyTime sets the hand transition's duration on every call.
		handTransition = new Transition(100);
		shadowTransition = new Transition(250);
		fadeTransition = new Transition(600);
		
		// These are three separate objects because each one is later changed in place with
		// setToServerTime or set.
		startTime = context.getClock().nowInTimezone();
		lastMonthDay = startTime.monthDay; 
		
		targetTime = context.getClock().nowInTimezone();
		nowTime = context.getClock().nowInTimezone();
		
		frameTime = SystemClock.uptimeMillis();
		
		smooth = true;
		dialShown = true;
		transitionActive = false;
		
		running = true;
	}
	
	private synchronized void applyTime(Time tm, long millis, boolean seconds, boolean forward, boolean reload)
	{
		// The engine's own step is skipped while a hand rotation is still running; a set time
		// (reload) always takes.
		if (reload || !handTransition.isRunning(SystemClock.uptimeMillis())) {
			// With seconds off, tm keeps startTime's second, and the second hand's target stays at
			// its starting angle, so only the hour and minute hands turn.
			if (seconds == false)
				tm.second = startTime.second;
			
			context.getClock().setOffset(tm);
			// targetTime is read back from the clock after the offset is applied, so the angles
			// below come from the clock's view of tm.
			context.getClock().setToServerTime(targetTime);
			
			// The dial's times are reloaded for a set time, and once the shown time passes the
			// dial's primary time.
			if (reload || (surfaceView.getPrimaryTime() != null && targetTime.after(surfaceView.getPrimaryTime())))
				surfaceView.reloadCurrent();
			
			// set the end time to the goto time
			
			if (seconds == false)
				toAngles[4] = fromAngles[4];
			else
				toAngles[4] = targetTime.second * 6f;

			// Each minute is 6 degrees, plus the second angle over 60. For 10:30:30, the second
			// angle is 180, the minute angle 180 + 3 = 183, and the hour angle 10 × 30 + 183 / 12
			// = 315.25.
			toAngles[3] = (targetTime.minute * 6f) + (toAngles[4] / 60f);
			toAngles[2] = ( (targetTime.hour < 12 ? targetTime.hour : targetTime.hour-12) * 30f) + (toAngles[3] / 12f);

			// computeHandAngles fills slots 0 and 1, and it needs targetTime already set.
			computeHandAngles();
			
			handTransition.setForward(forward);
			handTransition.setDuration(millis);
			handTransition.setProgress(0f);
			// Restarting from progress 0 at the current uptime makes the rotation run from
			// fromAngles over the given number of milliseconds.
			handTransition.setStartTime(SystemClock.uptimeMillis());
		}
	}
	
	/**
	 * Truncates toward zero to a multiple of 3. For example, 100.9 gives 33 × 3 = 99 and -4.0
	 * gives -1 × 3 = -3.
	 */
	private static int snapToStep(double val)
	{
		int step = 3;
		return (int)(val / step) * step;
	}
	
	private synchronized void animateTo(Time tm)
	{
		// This is the 100 ms step used by run. Because reload is false, it is dropped while a hand
		// rotation is still running.
		applyTime(tm, 100, true, false, false);
	}
	
	/**
	 * Makes startTime and targetTime equal and copies the targets into fromAngles and
	 * currentAngles. The hands then jump with no rotation, and handTransition is left alone.
	 */
	private synchronized void setTimeImmediately(Time tm)
	{
		context.getClock().setOffset(tm);
		context.getClock().setToServerTime(startTime);
		context.getClock().setToServerTime(targetTime);

		surfaceView.reloadCurrent();
		
		// set the end time to the goto time(now)
		toAngles[4] = targetTime.second * 6f;
		toAngles[3] = (targetTime.minute * 6f) + (toAngles[4] / 60f);
		toAngles[2] = ( (targetTime.hour < 12 ? targetTime.hour : targetTime.hour-12) * 30f) + (toAngles[3] / 12f);

		computeHandAngles();
		
		System.arraycopy(toAngles, 0, fromAngles, 0, toAngles.length);
		System.arraycopy(toAngles, 0, currentAngles, 0, toAngles.length);
		
	}
	
    /**
     * The first call fades out and clears dialShown. When that fade ends, needsRefresh leads run
     * back here to fade in.
     */
    private synchronized void startPhaseFade(){
		// A call made while the fade is still running is ignored.
		if (!fadeTransition.isRunning(SystemClock.uptimeMillis()) ) 
		{
			if (dialShown)
			{
				dialShown = false;
				fadeTransition.setForward(true);
			}
			else
			{
				// The backward run makes fadeAmount climb from 0 to 1. dialShown turns true only
				// when run sees that fade complete.
				fadeTransition.setForward(false);
			}
			
			fadeTransition.setProgress(0f);
			fadeTransition.setStartTime(SystemClock.uptimeMillis());
		}
    }

    private void computeHandAngles()
    {
    	long span, elapsed;
		
		// Slots 0 and 1 stay 0 if either of the view's times is null, or if mode is not 0, 1 or 2.
		final Time secondaryTime = surfaceView.getSecondaryTime();
		final Time primaryTime = surfaceView.getPrimaryTime();
		
		toAngles[0] = 0f;
		toAngles[1] = 0f;
		

		if (secondaryTime != null && primaryTime != null)
		{
			// spinFrac is how far targetTime lies from the secondary time toward the primary one.
			// With times at 0 h and 6 h and a target of 1.5 h, it is 0.25. It is not floored at 0
			// and is capped just below 1.
			span = primaryTime.toMillis(true) - secondaryTime.toMillis(true);
			elapsed = targetTime.toMillis(true) - secondaryTime.toMillis(true);
			
			float spinFrac = span > 0 ? (float)elapsed / (float)span : 0f; 

			if (spinFrac >= 0.99999f) spinFrac = 0.99999f;  
			
			
			switch (mode)
			{
				case 0:
					
					// The starting phase angle is reduced into [0, 180) so that diffAngle below is
					// measured within a half turn.
					fromAngles[0] = fromAngles[0] % 180f;
					if (fromAngles[0] < 0f) fromAngles[0] += 180f;
					if (surfaceView.isBothHigh())
					{
						// both events are high tides
						spinFrac = spinFrac <= 0.5f ? (spinFrac + 0.5f) : (spinFrac - 0.5f); 
						// When both events are high, the fraction is shifted by half. A fraction
						// of 0.25 becomes 0.75, giving 135 degrees.
						toAngles[0] = 180f * spinFrac;
					}
					else if (surfaceView.isPrimaryHigh())
					{
						// With a fraction of 0.25, a high primary gives 22.5 degrees and otherwise
						// 90 × 1.25 = 112.5.
						toAngles[0] = 90f * spinFrac;
					}
					else
					{
						toAngles[0] = 90f * (1f + spinFrac);
					}

					// Adding 180 keeps the hand moving the same way as time. For example, a
					// forward move from 170 to 10 (diff -160) becomes a target of 190.
					float diffAngle = (toAngles[0] - fromAngles[0] );

					if (startTime.before(targetTime) )
						toAngles[0] = (diffAngle < -90.0f) ? toAngles[0] + 180f : toAngles[0];
					else
						toAngles[0] = (diffAngle > 90.0f) ? toAngles[0] + 180f : toAngles[0];
					
					break;
				
				case 1:
					
					if (surfaceView.isDateVisible() == true)
					{
						// In modes 1 and 2 a span covers a half turn, and the second half turn is
						// used while the date or the crown is visible.
						toAngles[0] = (1f + spinFrac) * 180f;
					}
					else
					{
						toAngles[0] = spinFrac * 180f;
					}
					
					break;
				case 2:

					if (surfaceView.isCrownVisible() == true)
					{
						toAngles[0] = (1f + spinFrac) * 180f;
					}
					else
					{
						toAngles[0] = spinFrac * 180f;
					}
					break;
			}
			
		}

		switch (mode)
		{
			case 0:
				// Modes 0 to 2 give both phase slots the same target.
				toAngles[1] = toAngles[0];
				break;
			case 1:
				toAngles[1] = toAngles[0];
				break;
			case 2:
				toAngles[1] = toAngles[0];
				break;
		}
    }
    
    /**
     * Eases the phase dial from basePosition toward the view's time offset by the clamped fraction
     * and snaps the result to steps of 3. The dial texture is rebuilt only when the snapped value
     * changes, when the fraction had to be clamped, and when a location is known. For example,
     * with base 30 and offset 120, a fraction of 0.5 gives 75, and 0.52 gives 76.8, which also
     * snaps to 75, so there is no redraw.
     */
    public final void updatePhase(double fraction)
    {
    	int position; 
    	double clampedFraction;
    	boolean clamped = false;
    	
    	if (fraction < 0f)
    	{
    		clampedFraction = 0f;
    		clamped = true;
    	}
    	else if (fraction > 1f)
    	{
    		clampedFraction = 1f;
    		clamped = true;
    	}
    	else
    	{
    		clampedFraction = fraction;
    	}
    	
    	// After a completed run, the first call compares against basePosition rather than a stale
    	// value.
    	if (cachedBase < 0)
    		cachedBase = basePosition;
    		
    	float baseTime = (float)surfaceView.getTimeOffset();
    	
    	// interpolate from the base position towards the current time offset
		double interpolated = (baseTime - basePosition) * clampedFraction + basePosition;
     	
     	position = snapToStep(interpolated);
		
		if (clamped || position != cachedBase)
		{ 
			cachedBase = position;
		
			Location loc = context.getPredictor().getCurrentLocation();
			boolean north = true;
			
			if (loc != null)
			{
				// The dial is drawn mirrored for southern or equatorial latitudes, where the
				// latitude is not above 0.
				north = loc.getLatitude() > 0;
				Bitmap dialBitmap = WatchThemeManager.createPhaseDial(cachedBase, north);
				// Element 5 of the renderer receives the new dial texture.
				Tween dialTween = renderer.getElement(5);
	
				if (dialBitmap != null && dialTween != null)
						dialTween.loadTexture(dialBitmap, R.drawable.watch_theme_dial_front);
			}
		}

		// At the end of a rotation the offset becomes the new base, and cachedBase is marked for
		// re-seeding.
		if (clampedFraction >= 1f)
		{
			basePosition = snapToStep(baseTime);
			cachedBase = -1;
		}
			
    }
    
    /**
     * A change of mode stops the stepping toward clock time and fades the dial out. When the
     * fade-out ends, run reloads assets and fades back in, and smooth returns only if no shadow
     * transition is active.
     */
    public final synchronized void setMode(int mode)
    {
    	if (mode != this.mode)
    	{
	    	this.mode = mode;
	    	smooth = false;
	    	startPhaseFade();
	    	// This wakes the run loop from its wait, so the new state is seen without waiting out
	    	// the timeout.
	    	this.notifyAll();
    	}
    }
    
    public final synchronized void setTime(Time tm)
    {
    	// Reload is true, so this takes effect even while a rotation is running. It also reloads
    	// the view's times, and it leaves the second hand where it is.
    	applyTime(tm, 250, false, false, true);
    }
    
    public final synchronized void setTimeAnimated(Time tm, boolean forward)
    {
    	applyTime(tm, 250, false, forward, true);
    }
    
    public final void setSurfaceView(WatchSurfaceView view)
    {
    	surfaceView = view;
    }
    
    public final void setRenderer(ElementSet rend)
    {
    	renderer = rend;
    }
    
    public final synchronized void setSmooth(boolean smooth)
    {
    	this.smooth = smooth;
    }    
    
    public final synchronized boolean isDialShown()
    {
    	return dialShown;
    }
    
    public final ElementSet getRenderer()
    {
    	return renderer;
    }
    
    /**
     * Each call toggles the shadow: from smooth, it fades in to 0.08 and turns smooth off;
     * otherwise it fades out to 0. A call made while the shadow is still running is ignored.
     */
    public final synchronized void startShadowTransition() {
		if (!shadowTransition.isRunning(SystemClock.uptimeMillis()) ) {
			if (smooth) 
			{
				smooth = false;
				transitionActive = true;
				shadowTransition.setForward(true);
			}
			else
			{
				transitionActive = false;
				shadowTransition.setForward(false);
			}
						
			shadowTransition.setProgress(0f);
			shadowTransition.setStartTime(SystemClock.uptimeMillis());
			this.notifyAll();
		}
    }
    
    public final void resetCache()
    {
    	// Setting 0 rather than a negative value means the next updatePhase redraws unless its
    	// snapped position is 0.
    	cachedBase = 0;
    }
    
    public final synchronized void pause()
    {
    	running = false;
    }
    
    public final synchronized void unpause()
    {
    	running = true;
    	this.notifyAll();
    }
    
    public final boolean getDialShown()
    {
    	return dialShown;
    }
   
    public final boolean isTransitionActive()
    {
    	return transitionActive;
    }
    
    public final boolean isEnabled()
    {
    	return enabled;
    }
    
    public final void disable()
    {
    	enabled = false;
    }
    
    public final void enable()
    {
    	enabled = true;
    }
    
    public final synchronized void requestRefresh()
    {
    	// The flag is cleared by run on its next step toward the clock time.
    	forceInstant = true;
    }
    
	@Override
	public final void run()
	{
		// The first frame snaps to the current clock time with no rotation. The shadow and fade
		// then start from the values matching smooth and dialShown.
		context.getClock().setToServerTime(startTime);
		lastMonthDay = startTime.monthDay;
		progress = 0f;
		setTimeImmediately(startTime);
		
		shadowAmount = smooth ? 0f : 0.08f;
		fadeAmount = dialShown ? 1f : 0f;
		renderer.setAngles(currentAngles, shadowAmount, fadeAmount);
		surfaceView.requestRender();
		
		// The loop holds the monitor throughout. wait releases it, so the synchronized setters can
		// run between frames. An interrupt ends the thread.
		synchronized(this) {
			
			for (;;) {
				// stall thread so it doesn't hog cpu unnecesarily
				if (!running) 
					while (!running)
						try { wait(); } catch (InterruptedException e) { return; }
					
				// This paces the loop at about 16 ms per pass, and setters that call notifyAll can
				// cut the wait short.
				try { wait(16); } catch (InterruptedException e) { return; }
				
				// if the renderer is busy, delay to throttle framerate.
				
				if (renderer.isBusy() == true) {
					try { 
						// While the renderer stays busy, each pass waits 16 ms longer than the
						// last. Starting from 16, the waits are 32, 48 and so on, until a drawn
						// frame resets the delay to 8.
						frameDelay += 16;
						wait(frameDelay);
						
					} catch (InterruptedException e) { return; }
				}
				
				if (needsRefresh)
				{
					needsRefresh = false;

					// This is the second half of a mode change: the assets are reloaded, the hands
					// are snapped, and startPhaseFade now fades the dial back in.
					surfaceView.loadAssets();
					setTimeImmediately(startTime);
					startPhaseFade();
				}

				context.getClock().setToServerTime(nowTime);
	
				if (lastMonthDay != nowTime.monthDay) 
				{ 
					lastMonthDay = nowTime.monthDay;
					surfaceView.reloadCurrent();
					renderer.setMonthDay(lastMonthDay);
				}			
				
				// startTime only moves to targetTime when a rotation completes, so this test keeps
				// firing during a rotation. animateTo drops those calls until the rotation ends.
				if (smooth && Time.compare(startTime, nowTime) != 0)
				{
					// work out whether to animate or snap
					frameTime = SystemClock.uptimeMillis();
	
					if (forceInstant == false)
					{
						animateTo(nowTime);
					}
					else
					{
						// forced
						forceInstant = false;
						setTimeAnimated(nowTime, false);
					}
				}
	
				frameTime = SystemClock.uptimeMillis();
				// No frame is drawn unless some transition is running and the renderer is not
				// busy.
				animating =  (handTransition.isRunning(frameTime) || shadowTransition.isRunning(frameTime)
						|| fadeTransition.isRunning( frameTime)) && !(renderer.isBusy());
	
				if ( animating ) 
				{
					frameTime = SystemClock.uptimeMillis();
				
					if ( handTransition.isRunning(frameTime) )
					{
						progress = handTransition.update( frameTime );
						if (surfaceView.getCurrentIndex() != 1)
							updatePhase(progress);
						
						// the phase hand takes the shorter way round
						float phaseFrom = fromAngles[0] % 360.0f;
						float phaseTo = toAngles[0] % 360.0f;

						float phaseTurn = (phaseTo - phaseFrom);
						
						if (phaseTurn <= -180.0f) phaseTurn += 360.0f;
						if (phaseTurn >= 180.0f) phaseTurn -= 360.0f;
						
						currentAngles[0] = phaseTurn * (progress) + phaseFrom;
						currentAngles[1] = currentAngles[0];
						
						// These are the hour, minute and second hands. A forward rotation follows
						// the direction of time even past 180 degrees: moving forward, a minute
						// hand going from 354 to 6 turns through 354 + 12 × progress.
						for (int k=2; k<5; ++k)
						{
							float fromAngle = fromAngles[k];
							float toAngle = toAngles[k];
							
							if (handTransition.isForward() == true) 
							{
								// follow the direction of time
								if (startTime.before(targetTime))
								{
									if (toAngle - fromAngle < 0.0f)
									{
										currentAngles[k] = fromAngle + (toAngle - fromAngle + 360.0f) * progress; 
									}
									else
									{
										currentAngles[k] =  fromAngle + (toAngle - fromAngle) * progress;
									}
									
								}
								else
								{
									if (toAngle - fromAngle > 0.0f)
									{
										currentAngles[k] = fromAngle - (360.0f - (toAngle - fromAngle)) * progress;
									}
									else
									{
										currentAngles[k] = fromAngle + (toAngle - fromAngle) * progress; 
									}
								}
							}
							else
							{
								// take the shorter way round
								if (toAngle - fromAngle < -180.0f)
								{
									currentAngles[k] = fromAngle + (toAngle - fromAngle + 360.0f) * progress; 
								}
								else if (toAngle - fromAngle < 0.0f)
								{
									currentAngles[k] = fromAngle + (toAngle - fromAngle) * progress;
								}
								else if (toAngle - fromAngle < 180.0f)
								{
									currentAngles[k] = fromAngle + (toAngle - fromAngle) * progress;
								}
								else
								{
									currentAngles[k] = fromAngle - (360.0f - (toAngle - fromAngle) ) * progress;
								} 
							}
							
						 	// Angles are kept in [0, 360) after each step.
						 	if (currentAngles[k] >= 360.0f) currentAngles[k] = currentAngles[k] % 360.0f; 
						 	else if (currentAngles[k] < 0.0f) currentAngles[k] = (currentAngles[k] % 360.0f) + 360.0f;
						}
						
						if (handTransition.isComplete() )
						{
							// The finished target becomes the new start, so the next rotation
							// begins from the angles now on screen.
							startTime.set(targetTime);
							System.arraycopy(currentAngles, 0, fromAngles, 0, currentAngles.length);
							handTransition.setProgress(-1f);
						}
					}
					
					if ( shadowTransition.isRunning(frameTime) )
					{
						progress = shadowTransition.update( frameTime );
	
						if ( shadowTransition.isForward() ) {
	
							// The shadow eases linearly between 0 and 0.08.
							shadowAmount = 0.0f + (progress * (0.08f - 0.0f));
	
						} else {
	
							shadowAmount = 0.08f -  (progress * (0.08f - 0.0f));
						}
	
						if ( shadowTransition.isComplete() ) {
							// Only the backward shadow restores smooth stepping, and it first sets
							// the clock offset from startTime.
							if ( !shadowTransition.isForward() ) {
								smooth = true;
								context.getClock().setOffset(startTime);
							}
							enabled = true;
	
							shadowTransition.setProgress(-1f);
						}
					}
					
					if ( fadeTransition.isRunning(frameTime) )
					{
						progress = fadeTransition.update( frameTime );
	
						if ( fadeTransition.isForward() ) {
							
							// A forward fade takes fadeAmount from 1 to 0, and a backward fade
							// takes it from 0 to 1.
							fadeAmount = 1 -  progress;
							
						} else {
	
							fadeAmount = 0.0f + progress;
						}
	
						if ( fadeTransition.isComplete() ) {
							if ( fadeTransition.isForward() ) {
								// This flag makes the next loop pass reload assets and start the
								// fade back in through startPhaseFade.
								needsRefresh = true;
							} else {
								dialShown = true;
								if (!transitionActive) smooth = true;
							}
	
							fadeTransition.setProgress(-1f);
						}
					}
					
					renderer.setAngles(currentAngles, shadowAmount, fadeAmount);
					surfaceView.requestRender();
					// After a drawn frame, a busy renderer is next waited on for 8 + 16 = 24 ms.
					frameDelay = 8;
				}
			}
		}	
	}
}
