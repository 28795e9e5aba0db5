package com.qualebex.tidalchronoscope.watch;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Prediction;
import com.qualebex.tidalchronoscope.station.Station;
import com.qualebex.tidalchronoscope.watch.scene.ElementSet;
import com.qualebex.tidalchronoscope.watch.scene.Tween;

/**
 * An OpenGL surface that draws the watch and maps touches onto its elements.
 */
public class WatchSurfaceView extends GLSurfaceView {

	/**
	 * Order must match the theme indices: 0 tidal, 1 solar, 2 lunar, as used by currentIndex, the
	 * first index of times and the cases of loadThemeData.
	 */
	public static final String[] themeNames = new String[] {"tidal", "solar",
		"lunar"};
	
	/**
	 * The execution engine that drives the animation for this surface view.
	 */
	WatchEngine engine=null;

	/**
	 * The index of the current theme.
	 */
	int currentIndex=0;

	/**
	 * The dimensions of the surface that the OpenGL context is backed by.
	 */
	private int[] surfaceSize = {320,480};
	
	/**
	 * The view bounds which define the orthographic viewport.
	 */
	private float[] viewBounds = new float[4];

	/**
	 * The options to use when translating bitmaps into OpenGL textures.
	 */
	private BitmapFactory.Options decodeOptions = createDecodeOptions();

	/**
	 * The provider that supplies the times to/from which the primary and
	 * secondary hands point.
	 */
	Station provider=null;
	
	/**
	 * A two-dimensional array that holds the appropriate time-points for each
	 * of the wall clock themes.
	 */
	private Time[][] times = new Time[3][2];
	
	/**
	 * Set by the tidal and lunar themes and reset to 0 when their data is missing; loading the
	 * solar theme leaves it unchanged.
	 */
	private double timeOffset=0;

	/**
	 * A boolean flag which is set when both the previous and the next tidal
	 * events are high tides.
	 */
	private boolean bothHigh=false;
	
	/**
	 * A boolean flag which states whether the next tidal event is a high tide.
	 * It is <code>true</code> when no tidal data is available.
	 */
	private boolean primaryHigh = true;
	
	/**
	 * A boolean flag read from the ephemeris for the solar theme.
	 */
	private boolean dateVisible = true;
	
	/**
	 * Read from the ephemeris for the lunar theme; true when no location is known.
	 */
	private boolean crownVisible = true;
	
	private Activity activity;
	
	/**
	 * The touch regions of the crown and of the date element.
	 */
	private TouchRegion[] hitAreas;
	
	/**
	 * The collection of elements that define this watch.
	 */
	private ElementSet scene;
	
	/**
	 * Builds a new WatchSurfaceView on top of the given context.
	 * @param context The context to attach to.
	 */
	public WatchSurfaceView(Context context) {
		this(context, null);
	}

	/**
	 * Builds a new WatchSurfaceView on top of the given context.
	 * @param context The context to attach to.
	 * @param attrs Attached Attribute sets.
	 */
	public WatchSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The application context must be a MyContext, otherwise this cast throws during
		// construction.
		engine = new WatchEngine((MyContext)context.getApplicationContext());
		engine.setSurfaceView(this);
		
		/*
		 * Create the collection of touch regions used to identify user
		 * interactions.
		 */
		hitAreas = new TouchRegion[2];
		// These ids are what pickElement returns: 0 for the crown, 1 for the date.
		hitAreas[0] = new TouchRegion(0);
		hitAreas[1] = new TouchRegion(1);
		
		ElementSet set = new ElementSet();
		Tween element = null;
		// [0,x] Base image chosen in the settings
		set.setElement(0, new Tween(2.2653723f, 3.8834953f, -0.2f));		
		//[1,x] Band top
		set.setElement(1, new Tween(1.3116883f, 1.3116883f, -0.01f, 1.3592235f, -0.1f));
		//[2,x] Band bottom
		set.setElement(2, new Tween(1.3116883f, 1.3116883f, -0.01f, -1.3592235f, -0.1f));
		
		// [3,x] Crown at 3:00
		set.setElement(3, new Tween(0.25f, 0.25f, 0.9190939f, -0.005f, -0.1f));
		// Crown element 3 centred at x 0.9190939 plus or minus 0.25 gives 0.6690939 to 1.1690938;
		// y spans 0.25 down to -0.25.
		hitAreas[0].setBounds(0.6690939f, 1.1690938f, 0.25f, -0.25f);
		// [4,x] Dial back
		element = new Tween(1.025974f, 1.025974f);
		// Elements 4 and 5 share size and position and differ only in z: front at -0.05, back at
		// -0.1.
		element.x = -0.006472492f;
		element.y = 0.103559874f;
		element.z = -0.1f;
		element.renderMode = 1;
		set.setElement(4, element);
		
		// [5,x] Dial front
		element = new Tween(1.025974f, 1.025974f);
		element.x = -0.006472492f;
		element.y = 0.103559874f;
		element.z = -0.05f;
		element.renderMode = 1;
		set.setElement(5, element);
		
		// [6,x] Watch face
		set.setElement(6, new Tween(2f, 2f, 0.01f, -0.005f, 0f));
		// [7,x] Date
		set.setElement(7, new Tween(0.12987013f, 0.12987013f, 0.01f, -0.48543692f, 0.1f));
		// Date region: x -0.25 to 0.25, y -0.48543692 plus or minus 0.25; larger than the date
		// element itself.
		hitAreas[1].setBounds(-0.25f, 0.25f, -0.23543692f, -0.7354369f);
		
		// [8,x] Hour hand
		set.setElement(8,new Tween(0.19480519f, 0.7987013f, 0.2f));
		// [9,x] Minute hand
		set.setElement(9,new Tween(0.09090909f, 1.3961039f, 0.3f));
		// [10,x] Seconds hand
		set.setElement(10,new Tween(0.084415585f, 1.3636364f, 0.4f));
		
		// Overlays shown in training mode.
		set.setOverlay(0, new Tween(1f, 0.25f, 0.15f));
		// Overlay slots 0, 1 and 2 take the tide, date and crown training images in loadAssets.
		set.setOverlay(1, new Tween(0.5f, 0.25f, 0f, -0.5048544f, 0.15f));
		set.setOverlay(2, new Tween(0.25f, 1f, 1f, 0f, 0.15f));
		
		this.scene = set;
		// The engine draws this same ElementSet instance that getScene returns.
		engine.setRenderer(scene);
	}
	
	/**
	 * Reads the times and flags of the given theme from the current data
	 * providers.
	 * @param theme The theme to select, from 0 to 2.
	 */
	private void loadThemeData(int theme){
		// Row [theme][1] holds the primary time, row [theme][0] the secondary time.
		Prediction prediction = null;
		switch(theme){
		case 0:
			// Prepare the first hand's data.
			if(provider != null && (prediction = provider.nextEvent(((MyContext)getContext().getApplicationContext()).getClock().getServerTime())) != null){
				times[0][1] = prediction.getTime();
				Prediction previous = provider.previousEvent(((MyContext)getContext().getApplicationContext()).getClock().getServerTime());
				// With no previous event, times[0][0] and bothHigh keep the values from the last
				// load.
				if(previous != null){
					times[0][0] = previous.getTime();
					// If both events are high tides...
					if(previous.isHigh() && prediction.isHigh())
						bothHigh = true;
					else
						bothHigh = false;
				}
				primaryHigh = prediction.isHigh();
				timeOffset = ((MyContext)getContext().getApplicationContext()).getPredictor().getMoonPhaseAngle();
			} else {
				// No station or no next event: both hands cleared and primaryHigh falls back to
				// true.
				times[0][1] = null;
				times[0][0] = null;
				bothHigh = false;
				primaryHigh = true;
				timeOffset = 0;
			}
			break;
		case 1:
			// Solar theme.
			if(((MyContext)getContext().getApplicationContext()).getPredictor().getCurrentLocation() != null) {
				times[1][1] = ((MyContext)getContext().getApplicationContext()).getPredictor().getRangeEnd();
				times[1][0] = ((MyContext)getContext().getApplicationContext()).getPredictor().getRangeStart();
				dateVisible = ((MyContext)getContext().getApplicationContext()).getPredictor().isAdjusted();
			} else {
				// Without a location the solar hands are cleared and the date stays visible.
				times[1][1] = null;
				times[1][0] = null;
				dateVisible = true;
			}
			break;
		case 2:
			// Lunar theme.
			if(((MyContext)getContext().getApplicationContext()).getPredictor().getCurrentLocation() != null) {
				times[2][1] = ((MyContext)getContext().getApplicationContext()).getPredictor().getExtremeEnd();
				times[2][0] = ((MyContext)getContext().getApplicationContext()).getPredictor().getExtremeStart();
				crownVisible = ((MyContext)getContext().getApplicationContext()).getPredictor().isNearExtreme();
				timeOffset = ((MyContext)getContext().getApplicationContext()).getPredictor().getMoonPhaseAngle();
			} else {
				times[2][1] = null;
				times[2][0] = null;
				crownVisible = true;
				timeOffset = 0;
			}
			break;
		// Themes outside 0 to 2 load nothing.
		default:
		}
	}
	
	/**
	 * Creates a new pair of Bitmap decode options according to the shape and
	 * size of the control.
	 * @return The calculated decode options for this view.
	 */
	private BitmapFactory.Options createDecodeOptions(){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Keeps bitmaps at their resource pixel size instead of scaling them by screen density.
		opts.inScaled = false;
		// Narrow surfaces load textures at half resolution.
		if(surfaceSize[0] <= 240)
			opts.inSampleSize = 2;
		else
			opts.inSampleSize = 1;
		
		return opts;
	}

	private float[] touchPoint;
	/**
	 * Translates a touch-screen event coordinate to a value that indicates
	 * which, if any, of the elements in the watch face received the event.
	 * @param e The event to process.
	 * @return The index of the element that was touched, or -1.
	 */
	public final int pickElement(MotionEvent e){
		float x = e.getX();
		float y = e.getY();
		// Maps pixels to view bounds. On 320x480 with x -1.0026 to 1.1026 and y -1.5789 to 1.5789,
		// touch (160, 240) becomes (0.05, 0).
		touchPoint = new float[] { 
				// Find percentage of the view's width and multiply across to the bounds.
				(x * (viewBounds[1] - viewBounds[0]) / surfaceSize[0]  + viewBounds[0] ),
				// Signs inverted since touch Y forms like a mirrored Cartesian grid.
				( (viewBounds[2] - viewBounds[3]) * (surfaceSize[1] - y) / surfaceSize[1] + viewBounds[3] ) };
		int hit = -1;
		// The crown is tested first; -1 when neither region contains the point.
		if(hitAreas[0].contains(touchPoint[0], touchPoint[1]))
			hit = hitAreas[0].getId();
		else if(hitAreas[1].contains(touchPoint[0], touchPoint[1]))
			hit = hitAreas[1].getId();
		return hit;
	}

	public final WatchEngine getEngine(){
		return engine;
	}
	
	/**
	 * Ignored unless the engine's dial is shown and the theme changes; theme must be 0 to 2
	 * since it indexes times. The refresh runs on the GL thread.
	 */
	public final void setTheme(int theme){
		if(this.engine.isDialShown() && theme != this.currentIndex){
			this.currentIndex = theme;
			this.loadThemeData(currentIndex);
			this.queueEvent(new ViewRefreshTask(this));
		}
	}

	/**
	 * Syncs the surface settings with the surface's current size and bounds. 
	 */	
	public final void setSurfaceLayout(int width, int height, float minX, float maxX, float maxY, float minY){
		// Called from the renderer on each surface change; new decode options affect only textures
		// decoded later.
		this.surfaceSize[0] = width;
		this.surfaceSize[1] = height;
		this.viewBounds[0] = minX;
		this.viewBounds[1] = maxX;
		this.viewBounds[2] = maxY;
		this.viewBounds[3] = minY;
		this.decodeOptions = this.createDecodeOptions();
	}
		
	public final void setActivity(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Specifies the source for time information used to position the watch's hands.
	 * @param provider The station to read tidal events from.
	 */
	public final void setProvider(Station provider){
		this.provider = provider;
	}
	
	/**
	 * Retrieves the collection of elements rendered by this WatchSurfaceView.
	 * @return The scene itself.
	 */
	public final ElementSet getScene(){
		return scene;
	}
	
	public final int getCurrentIndex(){
		return currentIndex;
	}
	
	/**
	 * Retrieves the station information structure to query for tidal data.
	 * @return The current station or <code>null</code>.
	 */
	public final Station getProvider(){
		return provider;
	}
	
	/**
	 * May be null when the current theme has no data.
	 */
	public final Time getPrimaryTime(){
		return times[currentIndex][1];
	}
	
	public final Time getSecondaryTime(){
		return times[currentIndex][0];
	}
	
	public final boolean isBothHigh(){
		return bothHigh;
	}
	
	public final boolean isPrimaryHigh(){
		return primaryHigh;
	}
	
	public final boolean isDateVisible(){
		return dateVisible;
	}
	
	public final boolean isCrownVisible(){
		return crownVisible;
	}
	
	public final double getTimeOffset(){
		return timeOffset;
	}
	
	/**
	 * Loads a theme's data without changing currentIndex, so the getters still read the current
	 * theme's row.
	 */
	public final void showTide(){
		loadThemeData(0);
	}
	
	public final void showDate(){
		loadThemeData(1);
	}
	
	public final void showCrown(){
		loadThemeData(2);
	}
	
	public final void reloadCurrent(){
		loadThemeData(currentIndex);
	}
	
	@Override
	public void onPause(){
		engine.pause();
		super.onPause();
	}
	
	@Override
	public void onResume(){
		// Engine resumes before the GL thread, then theme data is reloaded for the current theme.
		engine.unpause();
		super.onResume();
		loadThemeData(currentIndex);
	}


	
	/**
	 * Runs on the GL thread from onSurfaceCreated, where texture creation has a current context.
	 */
	public final void loadAssets(){
		/*
		 * Load the watch face, the training overlays and the resources of the
		 * current theme.
		 */
		
		int wallpaperId = ((MyContext)getContext().getApplicationContext()).getSettings().getWallpaper();
    	// The face texture is decoded only when element 0 doesn't already hold this resource id.
    	if(!engine.getRenderer().getElement(0).hasTexture(wallpaperId)){
			engine.getRenderer().getElement(0).releaseTexture();
			engine.getRenderer().getElement(0).loadTexture(BitmapFactory.decodeResource(getResources(), 
				((MyContext)getContext().getApplicationContext()).getSettings().getWallpaper(), decodeOptions), wallpaperId);
    	}
		//[0,'training'] Overlays for training mode.
		if(((MyContext)getContext().getApplicationContext()).getSettings().isTrainingWheels()){
			// Training overlays are reloaded on every call while training mode is on.
			engine.getRenderer().getOverlay(0).releaseTexture();
			engine.getRenderer().getOverlay(0).loadTexture(BitmapFactory.decodeResource(getResources(), 
					R.drawable.training_tide, decodeOptions), R.drawable.training_tide);
			
			engine.getRenderer().getOverlay(1).releaseTexture();
			engine.getRenderer().getOverlay(1).loadTexture(BitmapFactory.decodeResource(getResources(), 
					R.drawable.training_date, decodeOptions), R.drawable.training_date);
			
			engine.getRenderer().getOverlay(2).releaseTexture();
			engine.getRenderer().getOverlay(2).loadTexture(BitmapFactory.decodeResource(getResources(), 
					R.drawable.training_crown, decodeOptions), R.drawable.training_crown);
			
			engine.getRenderer().setOverlaysVisible(true);
		} else {
			// Deallocate now-unused texture memory
			engine.getRenderer().getOverlay(0).releaseTexture();
			engine.getRenderer().getOverlay(1).releaseTexture();
			engine.getRenderer().getOverlay(2).releaseTexture();
			engine.getRenderer().setOverlaysVisible(false);
		}

		int resource;
		// Identity element [0,x] handled above.
		int elementCount = engine.getRenderer().getElementCount();
		// Starts at 1 because element 0 (the face) is loaded above; a resource of 0 means the
		// theme has none for that element.
		for(int i = 1; i < elementCount; i++){
			// Call for the element.
			resource = WatchThemeManager.getInstance().getThemeValue(themeNames[currentIndex],
					((MyContext)getContext().getApplicationContext()).getSettings().getTheme(themeNames[currentIndex]), i);
			if(resource != 0){
				// 1. Load theme's element into memory.
				if(!engine.getRenderer().getElement(i).hasTexture(resource)){
					engine.getRenderer().getElement(i).releaseTexture();
					engine.getRenderer().getElement(i).loadTexture(BitmapFactory.decodeResource(getResources(), 
							resource, decodeOptions), resource);
				}
			}
			else if (i == 7) {
				// Case: Load the current day of the month onto the date element.
				engine.getRenderer().getElement(i).releaseTexture();
				// The date element gets a bitmap of the day of the month, rebuilt on every call,
				// with id -1.
				engine.getRenderer().getElement(i).loadTexture(WatchThemeManager.createTextBitmap(""+((MyContext)getContext().getApplicationContext()).getClock().getServerTime().monthDay), -1);
			}
		}
		if(currentIndex != 1)
			engine.updatePhase(2.0);
		
	}
}
