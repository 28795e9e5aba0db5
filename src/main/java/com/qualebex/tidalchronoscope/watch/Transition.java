package com.qualebex.tidalchronoscope.watch;

/**
 * Progress runs from 0 to 1 over startTime to startTime + duration; it stays -1 until update or
 * setProgress sets it.
 */
public final class Transition {
	public Transition(){
		this(0);
	}
	
	/**
	 * Creates a new transition descriptor with the specified duration.
	 * 
	 * @param duration The duration or length of the transition.
	 */
	public Transition(long duration){
		this.duration = duration;
		this.progress = -1;
		this.forward = true;
	}
	
	private long startTime = 0;
	
	private long duration;
	
	private float progress;
	
	private boolean forward;
	
	
	public final void setProgress(float progress){
		this.progress = progress;
	}
	
	public final void setStartTime(long startTime){
		this.startTime = startTime;
	}
	
	public final void setForward(boolean flag){
		this.forward = flag;
	}
	
	public final boolean isForward(){
		return this.forward;
	}

	/**
	 * The intended duration of the transition. When the animation loop
	 * reaches the given point the progress becomes 1f and all tweening ceases.
	 */
	public final void setDuration(long duration){
		this.duration = duration;
	}

	/**
	 * A boolean flag which indicates if the transition and its phase factor are
	 * complete.
	 * 
	 * @return <code>true</code> if the transition's progress is equal to 1.
	 */
	public final boolean isComplete(){
		return this.progress == 1;
	}

	/**
	 * A boolean flag which indicates if the transition is currently running.
	 * 
	 * @param timeElapsed The current time.
	 * @return <code>true</code> if the transition has started and either has
	 * not yet passed its end or has a progress of 0 or more. Otherwise,
	 * <code>false</code>.
	 */
	public final boolean isRunning(long timeElapsed){
		// Start 100, duration 50: false at 100, true at 120 and 150, true at 160 only if progress
		// was already set to 0 or more.
		return startTime < timeElapsed &&
				(this.startTime + this.duration >= timeElapsed ||
				this.startTime + this.duration < timeElapsed && progress >= 0);
	}

	/**
	 * Start 100, duration 50: 125 gives 0.5, 90 gives 0 and 200 gives 1. With duration 0, time 100
	 * gives 1.
	 */
	public final float update(long timeElapsed){
		if(this.startTime > timeElapsed)
			progress = 0;
		else if(startTime + duration <= timeElapsed)
			progress = 1;
		else
			progress = (float)(timeElapsed - startTime) / (float)duration;
		return progress;
	}
}
