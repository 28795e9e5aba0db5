/*
 * Runs the main screen: an OpenGL watch face surrounded by control bars, time-mode buttons and an
 * on-demand Set Date & Time picker. Touches that reach onTouchEvent are shifted into the surface's
 * coordinates and passed to a gesture detector. The detector calls onSingleTapUp and onFling,
 * which ask the surface which element was hit and then animate the bars, start the engine's
 * transition or open the picker. Settings, clock, predictor and license checking live in the
 * application context, which onResume reads to reconcile the station-time and tracking modes. The
 * engine started in onCreate is interrupted in onDestroy, and the receiver registered in onResume
 * is unregistered in onPause, so each pair stays balanced across the lifecycle.
 */
package com.qualebex.tidalchronoscope;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualebex.tidalchronoscope.database.StationDatabase;
import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Station;
import com.qualebex.tidalchronoscope.info.InfoScreenActivity;
import com.qualebex.tidalchronoscope.info.PortraitAdapter;
import com.qualebex.tidalchronoscope.predictor.communicator.ConnectionHelper;
import com.qualebex.tidalchronoscope.watch.WatchSurfaceView;
import com.qualebex.tidalchronoscope.watch.WatchRenderer;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

public class TidalChronoscopeActivity extends Activity implements GestureDetector.OnGestureListener {
	
	// GUI Variables and initialization
	WatchSurfaceView watchSurface;
	private WatchRenderer renderer;
	private GestureDetector gestureDetector;
	private ImageButton tidalButton;
	private ImageButton solarButton;
	private ImageButton lunarButton;
	private ImageButton detailsButton;
	private Button localTimeButton;
	private Button stationTimeButton;
	/**
	 * True while the top and bottom bars are slid off screen by a tap outside the watch. It
	 * decides whether the next such tap slides them back, and whether closing the picker or
	 * leaving the details view may re-enable the buttons.
	 */
	private boolean barsHidden = false;
	
	// Time and date pickers
	private LinearLayout dateTimePicker = null;
	/**
	 * While true, taps on the watch are ignored and the back button closes the picker instead of
	 * the activity.
	 */
	private boolean pickerShown = false;
	/**
	 * The terms dialog built for id 0, kept so its accept and cancel buttons can be looked up
	 * inside it.
	 */
	Dialog termsDialog;
	
	// Time format variables
	boolean is24HourFormat;
	
	/**
	 * Records whether the terms were already agreed when onCreate ran. onResume resumes the
	 * application context and may show the start-up slide text only when this is true.
	 */
	boolean licenseChecked;
	
	// Receives prediction, connection, location, GPS timeout, license and time broadcasts
	private final BroadcastReceiver timeReceiver = new StationChangeReceiver(this);
	
	
	// Methods
	
	final void hideDateTimePicker() {
		// Undoes what the digital-display tap did: detaches and drops the picker view, clears the
		// flag, and re-enables the engine that was disabled when the picker opened.
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativelayout);
		dateTimePicker.setVisibility(View.INVISIBLE);
		relativeLayout.removeView(dateTimePicker);
		dateTimePicker = null;
		pickerShown = false;
		watchSurface.getEngine().enable();
		// Bars slid off screen keep their buttons off until a tap brings them back.
		setControlsEnabled(!barsHidden);
	}
	
	/**
	 * Shows exactly one of the two top layouts; the other is set to GONE rather than INVISIBLE so
	 * it takes no space.
	 */
	private void updateTrackingLayout(boolean stationTrackingOn) {
		RelativeLayout relativeLayoutTrackingON =
			(RelativeLayout) findViewById(R.id.relativeLayoutInnerTopStationTrackingON);
		RelativeLayout relativeLayoutTrackingOFF =
			(RelativeLayout) findViewById(R.id.relativeLayoutInnerTopStationTrackingOFF);
		if (stationTrackingOn) {
			relativeLayoutTrackingON.setVisibility(View.VISIBLE);
			relativeLayoutTrackingOFF.setVisibility(View.GONE);
		}
		else {
			relativeLayoutTrackingON.setVisibility(View.GONE);
			relativeLayoutTrackingOFF.setVisibility(View.VISIBLE);
		}
	}
	
    // Run the licensing verification once the terms have been accepted
	final void checkLicense() {
    	// The license query is made only after the terms were agreed, and its return value is
    	// discarded here.
    	AppPreferences settings = ((MyContext) getApplicationContext()).getSettings();
    	if (settings.hasAgreedToTerms()) {
    		MyContext.isLicenseValid();
    	}
	}
    
    /**
     * Gives the selected mode's button the pressed drawable and white text and greys the other;
     * timeSelector applies the same styling when the user switches modes.
     */
    private void updateTimeButtons(boolean stationTime) {
    	if (stationTime) {
    		localTimeButton.setBackgroundResource(R.drawable.main_menu_local_time_button);
    		localTimeButton.setTextColor(getResources().getColor(R.color.grayTransparentLight));
    		
    		stationTimeButton.setBackgroundResource(R.drawable.main_menu_station_time_button_pressed);
    		stationTimeButton.setTextColor(Color.WHITE);
    	}
    	else {
    		localTimeButton.setBackgroundResource(R.drawable.main_menu_local_time_button_pressed);
    		localTimeButton.setTextColor(Color.WHITE);
    		
    		stationTimeButton.setBackgroundResource(R.drawable.main_menu_station_time_button);
    		stationTimeButton.setTextColor(getResources().getColor(R.color.grayTransparentLight));
    	}
    }
    
	/**
	 * Enables or disables all six bar buttons together. View animations do not move a view's touch
	 * area, so buttons on bars that are slid away, dimmed or covered by the picker are disabled to
	 * stop clicks at their old places.
	 */
	private void setControlsEnabled(boolean enabled) {
		tidalButton.setEnabled(enabled);
		solarButton.setEnabled(enabled);
		lunarButton.setEnabled(enabled);
		detailsButton.setEnabled(enabled);
		localTimeButton.setEnabled(enabled);
		stationTimeButton.setEnabled(enabled);
	}

	@Override
	// This hides the Set Date & Time picker via the Android back button
	public void onBackPressed() {
		if (pickerShown) {
    		hideDateTimePicker();
    	}
    	else {
    		// With no picker shown, the default back handling finishes the activity.
    		super.onBackPressed();
    	}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);
		
		// Set the main content view and various other options
		setContentView(R.layout.qualebex);
		// Drops the window background drawable, so only the layout's own content is drawn behind
		// the views.
		getWindow().setBackgroundDrawable(null);
		
		final MyContext context = (MyContext) getApplicationContext();
		// License checking started here is stopped in onDestroy.
		context.startLicenseCheck();
		
		// Get the main icon buttons for theme selection
		tidalButton = (ImageButton)findViewById(R.id.tidal);
		solarButton = (ImageButton)findViewById(R.id.solar);
		lunarButton = (ImageButton)findViewById(R.id.lunar);
		detailsButton = (ImageButton)findViewById(R.id.details);
		
		localTimeButton = (Button) findViewById(R.id.main_menu_local_time);
		stationTimeButton = (Button) findViewById(R.id.main_menu_station_time);
		
		// The first tracking layout and button styling come straight from the saved settings;
		// onResume reapplies both after reconciling those settings.
		updateTrackingLayout(context.getSettings().isStationTracking());
		updateTimeButtons(context.getSettings().isStationTime());
	    
		// Load the watch renderer
		watchSurface = (WatchSurfaceView) findViewById(R.id.WatchSurfaceView);
		// The renderer is given the surface's scene and the surface itself before it is installed
		// on the surface.
		renderer = new WatchRenderer();
		renderer.setScene(watchSurface.getScene());
		renderer.setSurfaceView(watchSurface);
		watchSurface.setRenderer(renderer);
		// setRenderMode has to follow setRenderer on a GLSurfaceView. WHEN_DIRTY means frames are
		// drawn only when a render is requested.
		watchSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		watchSurface.setActivity(this);
		// Started once per creation and interrupted in onDestroy.
		watchSurface.getEngine().start();
		
		// The control bars start out visible
		barsHidden = false;
		
		// Gesture detector listens for swipes and other things across the watch face which
		// are interpreted as commands to animate the watch face
		gestureDetector = new GestureDetector(this);
		
		// Check whether the user has enabled GPS and network services and if not alert them
		// that some functionality will be unavailable
		if (!ConnectionHelper.isNetworkAvailable(getApplicationContext())
				|| (!ConnectionHelper.isGpsEnabled(getApplicationContext())
						&& !ConnectionHelper.isNetworkLocationEnabled(getApplicationContext())) ) {
			// Shown when there is no network connection, or when neither GPS nor network
			// positioning is on. The message appends one reason per missing service and ends with
			// the limitation text. For example, no connection with GPS on and network positioning
			// off gives the no-connection reason, then the network-positioning reason, then the
			// limitation.
			AlertDialog.Builder limitedFunctionalityDialogBuilder = new AlertDialog.Builder(this);
			
			String limitedFunctionalityMessage = "";
			 
	        //Setting Dialog Title
			limitedFunctionalityDialogBuilder.setTitle(R.string.limited_functionality_alert_title);
	 
	        //Setting Dialog Message
	        if (!ConnectionHelper.isNetworkAvailable(getApplicationContext())) {
	        	limitedFunctionalityMessage += context.getString(R.string.limited_functionality_alert_reason_no_connection);
	        }
	        if (!ConnectionHelper.isGpsEnabled(getApplicationContext())) {
	        	limitedFunctionalityMessage += context.getString(R.string.limited_functionality_alert_reason_no_GPS);
	        }
	        if (!ConnectionHelper.isNetworkLocationEnabled(getApplicationContext())) {
	        	limitedFunctionalityMessage += context.getString(R.string.limited_functionality_alert_reason_no_network_positioning);
	        }
	        limitedFunctionalityMessage += context.getString(R.string.limited_functionality_alert_message_limitiation);
	        limitedFunctionalityDialogBuilder.setMessage(limitedFunctionalityMessage);
	        
	        //On pressing OK
	        limitedFunctionalityDialogBuilder.setNeutralButton(R.string.limited_functionality_alert_button_label_OK, null);
	        
	        // Allow the user to dismiss the dialog with the Android back button
	        limitedFunctionalityDialogBuilder.setCancelable(true);
	 
	        //Showing Alert Message
	        limitedFunctionalityDialogBuilder.show();
		}
		
		// Creates the station database and opens it read-only once, closing it straight away.
		StationDatabase sqlite = new StationDatabase(this);
		
		try {
		sqlite.createDatabase();
		sqlite.openReadable();
		sqlite.close();
		} catch (IOException ioe) {
			
		}
		
		// Until the terms are agreed, the terms dialog built for id 0 in onCreateDialog is shown.
		licenseChecked = ((MyContext) getApplicationContext()).getSettings().hasAgreedToTerms();
		if (!licenseChecked) {
			showDialog(0);
		}
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds dialogs by id: 0 is the terms dialog, 1 is the unlicensed alert with OK and quit
		// buttons, and any other id returns null.
		super.onCreateDialog(id);
		
		Dialog dialog = null;
		
		switch (id) {
		case 0:
			dialog = new Dialog(TidalChronoscopeActivity.this);
			
    		dialog.setContentView(R.layout.terms_dialog);
    		// Not cancellable, so neither the back button nor a tap outside dismisses it.
    		dialog.setCancelable(false);
    		dialog.setTitle(R.string.terms_dialog_title);
    		termsDialog = dialog;
    		
    		Button terms_accept = (Button) termsDialog.findViewById(R.id.terms_accept);
    		terms_accept.setOnClickListener(new ResetClickListener(this));
    		
    		Button terms_cancel = (Button) termsDialog.findViewById(R.id.terms_cancel);
    		terms_cancel.setOnClickListener(new ExitClickListener(this));
    		
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.license_check_unlicensed_dialog_title)
			.setMessage(R.string.license_check_unlicensed_dialog_body)
			.setNeutralButton(R.string.license_check_unlicensed_dialog_button_ok, new NoOpDialogClickListener(this))
			.setNegativeButton(R.string.license_check_unlicensed_dialog_button_quit, new ExitDialogClickListener(this))
			.create();
			break;
		}
		return dialog;
	}
	  
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        // Query the license state
        MyContext.isLicenseValid();
        
        // Hides the item at index 1 of the inflated menu, whatever the license query returns.
        menu.getItem(1).setVisible(false);
        
        return true;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts the engine started in onCreate and stops the license checking started there.
		watchSurface.getEngine().interrupt();
    	MyContext myContext = (MyContext) getApplicationContext();
    	myContext.stopLicenseCheck();
	}
	
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	
	/**
	 * Seconds added per unit of vertical fling velocity divided by the surface height in pixels.
	 */
	private static final float FLING_SECONDS_SCALE = 200.0f;
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean handled = false;
		// A fling acts only while the engine's transition is active and only when it starts on
		// element 0. It shifts the server time by 200 × velocityY / surface height seconds. For
		// example, 1000 px/s downward on an 800 px tall surface adds 250 seconds, and an upward
		// fling subtracts.
		if (watchSurface.getEngine().isTransitionActive()) {
			if (watchSurface.pickElement(e1) == 0) {
				Time serverTime = ((MyContext) getApplicationContext()).getClock().getServerTime();

				serverTime.second += (int) (FLING_SECONDS_SCALE * velocityY / watchSurface.getHeight());
				// Carries second overflow or underflow into minutes, hours and days, ignoring the
				// isDst flag.
				serverTime.normalize(true);
				
				watchSurface.getEngine().setTimeAnimated(serverTime, true);
				handled = true;
			}
		}
		return handled;
	}
	
	
	@Override
	public void onLongPress(MotionEvent e) {
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every item, matched or not, is reported as handled.
		switch (item.getItemId()) {
		case R.id.app_preferences:
			startActivity(new Intent(this,SettingsActivity.class));
			break;
		case R.id.app_license_recheck:
			MyContext myContext = (MyContext) getApplicationContext();
			myContext.restartLicenseCheck();
			break;
		case R.id.app_about:
			startActivity(new Intent(this,LegalActivity.class));
			break;
		}
		
		return true;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Tell the EGL surface to stop drawing
		watchSurface.onPause();
		
		MyContext myContext = (MyContext) getApplicationContext();
		// The application context is paused together with the surface and is resumed in onResume.
		myContext.pause();
		
		// Stop listening for prediction and time broadcasts
		getApplicationContext().unregisterReceiver(timeReceiver);
		
		if (null != renderer) {
			// The renderer is reset on every pause.
			renderer.reset();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The license query runs on each resume, but only once the terms were agreed.
		checkLicense();
		
		// Tell the EGL surface to resume
		watchSurface.onResume();	
		
		// Pass the predictor's current station to the watch surface
		Station station;
		try {
			// Any exception while fetching the predictor's station is printed, and the surface is
			// left without the new provider or the tide, date and crown calls.
			station = ((MyContext) getApplicationContext()).getPredictor().getStation();
			watchSurface.setProvider(station);
			watchSurface.showTide();
			watchSurface.showDate();
			watchSurface.showCrown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set up the BroadcastReceiver for prediction, location, license and time broadcasts
		IntentFilter timeIntentFilter = new IntentFilter();
		timeIntentFilter.addAction("com.qualebex.tidalchronoscope2.PREDICTION_CHANGED");
		timeIntentFilter.addAction("com.chonglobal.tidalchronoscope2.CONNECTION_ERROR");
		timeIntentFilter.addAction("com.chonglobal.tidalchronoscope2.LOCATION_CHANGED");
		timeIntentFilter.addAction("com.chonglobal.tidalchronoscope2.GPS_TIMEOUT");
		timeIntentFilter.addAction("com.qualebex.tidalchronoscope2.LICENSE_CHECK_FAILED");
		timeIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		timeIntentFilter.addAction(Intent.ACTION_TIME_TICK);
		// Registered on the application context, matching the unregister in onPause; each resume
		// registers again after the previous pause removed the receiver.
		getApplicationContext().registerReceiver(timeReceiver, timeIntentFilter);

		if (licenseChecked) {
			
			MyContext myContext = (MyContext) getApplicationContext();
			myContext.resume();
			
			// After a period of inactivity, a zero started count opens the new-version screen.
			// Otherwise the top text bar slides down over 400 ms and its text scrolls sideways for
			// 11 seconds.
			if (myContext.isInactive()) {
				myContext.clearInactive();
				if (myContext.getSettings().getStartedCount() == 0) {
					startActivity(new Intent(this,NewVersionActivity.class));
				} else {
					FrameLayout frameLayout = (FrameLayout) findViewById(R.id.relativeLayoutInnerTopSlideText);
					frameLayout.setVisibility(View.VISIBLE);
					// The bar slides from one bar height above its place down to its place, and
					// fillAfter keeps it there when the animation ends.
					float barTransformFromY = -frameLayout.getHeight();
					float barTransformToY = 0.0f;
					Animation slideInAnimation = new TranslateAnimation(0,0,barTransformFromY,barTransformToY);
					slideInAnimation.setDuration(400);
					slideInAnimation.setFillAfter(true);
					frameLayout.startAnimation(slideInAnimation);  
					TextView tv = (TextView) findViewById(R.id.main_menu_qualebex_slide_text);
					
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					
					// The text travels from 0 to the screen width minus the panel width. For
					// example, a 1080 px wide display with a 300 px panel gives a 780 px travel.
					float screenTransformFromX = -1 * PortraitAdapter.getPanelWidth(displaymetrics);
					float screenTransformToX = displaymetrics.widthPixels + screenTransformFromX;
					Animation slideTextAnimation = new TranslateAnimation(0,screenTransformToX,0,0.0f);
					slideTextAnimation.setDuration(11000);
					slideTextAnimation.setFillAfter(true);
					slideTextAnimation.setFillBefore(true);
					slideTextAnimation.setAnimationListener(new SlideOutAnimationListener(this,frameLayout));
					tv.startAnimation(slideTextAnimation);
				}
			}
		}
		
		// Reconciles the saved mode. Station time survives only when tracking is on with a tracked
		// station id of 0 or more, and then the clock's zone is left untouched. Tracking with a
		// negative id turns off both station time and tracking, and station time without tracking
		// is turned off. In those cases and in local mode, the clock returns to the device's time
		// zone.
		AppPreferences settings = ((MyContext) getApplicationContext()).getSettings();
		if (settings.isStationTime()){
			if (settings.isStationTracking()) {
				if (settings.getTrackedStationId() < 0) {
					settings.setStationTime(false);
					settings.clearStationTracking();
					// reset time zone to local
					((MyContext) getApplicationContext()).getClock().setTimezone(Time.getCurrentTimezone());
				}
			} else {
				// reset time zone to local
				((MyContext) getApplicationContext()).getClock().setTimezone(Time.getCurrentTimezone());
				settings.setStationTime(false);
			}
		} else {
			// reset time zone to local 
			((MyContext) getApplicationContext()).getClock().setTimezone(Time.getCurrentTimezone());
		}
		// Redraws the top layout and the time buttons from the reconciled settings.
		updateTrackingLayout(settings.isStationTracking());
		updateTimeButtons(settings.isStationTime());
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	/**
	 * Responds to taps on the watch: a tap outside the watch elements slides the control
	 * bars out or back in, a tap on the faceplate toggles the details view and a tap on
	 * the digital display opens the Set Date & Time picker.
	 */

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean handled = false;
		// While the engine is disabled or the picker is up, taps are ignored and handled stays
		// false.
		if (watchSurface.getEngine().isEnabled()) {
			if (!pickerShown) {
				switch (watchSurface.pickElement(e)) {
				case -1: {
					if (!watchSurface.getEngine().isTransitionActive() && !pickerShown) {
						FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
						RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutInnerBottom);
						// Measured heights set how far each bar travels: the top bar moves up by
						// its own height and the bottom bar moves down by its own height.
						// fillAfter keeps them in their end positions.
						int topHeight = frameLayout.getMeasuredHeight();
						int bottomHeight = relativeLayout.getMeasuredHeight();
						if (!barsHidden) {
							// slide the control bars off the screen
							Animation topAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -topHeight);
							topAnimation.setDuration(400);
							topAnimation.setFillAfter(true);
							frameLayout.startAnimation(topAnimation);
							Animation bottomAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, bottomHeight);
							bottomAnimation.setDuration(400);
							bottomAnimation.setFillAfter(true);
							relativeLayout.startAnimation(bottomAnimation);
							setControlsEnabled(false);
							barsHidden = true;
						} else {
							// slide the control bars back onto the screen
							Animation topAnimation = new TranslateAnimation(0.0f, 0.0f, -topHeight, 0.0f);
							topAnimation.setDuration(400);
							topAnimation.setFillAfter(true);
							frameLayout.startAnimation(topAnimation);
							Animation bottomAnimation = new TranslateAnimation(0.0f, 0.0f, bottomHeight, 0.0f);
							bottomAnimation.setDuration(400);
							bottomAnimation.setFillAfter(true);
							relativeLayout.startAnimation(bottomAnimation);
							setControlsEnabled(true);
							barsHidden = false;
						}
					}
					handled = true;
					break;
				}
				case 0: {
					// The shadow transition is started first, and its resulting active state
					// decides the direction. Active means details are on, so the bars fade to 20%
					// opacity over 250 ms and their buttons are disabled. Inactive fades them back
					// to full and re-enables them. Bars already slid away are left alone.
					watchSurface.getEngine().startShadowTransition();
					if (watchSurface.getEngine().isEnabled()) {
						boolean detailsOn = watchSurface.getEngine().isTransitionActive();
						if (!barsHidden) {
							FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
							RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutInnerBottom);
							if (detailsOn) {
								setControlsEnabled(false);
								// A single animation instance is started on both bars so they fade
								// in step.
								AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
								animation.setFillAfter(true);
								animation.setDuration(250);
								frameLayout.startAnimation(animation);
								relativeLayout.startAnimation(animation);
							} else {
								AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
								animation.setFillAfter(true);
								animation.setDuration(250);
								frameLayout.startAnimation(animation);
								relativeLayout.startAnimation(animation);
								setControlsEnabled(true);
							} 
						}
						// The engine is disabled after the tap; in this activity,
						// hideDateTimePicker is where it is enabled again.
						watchSurface.getEngine().disable();
					}
					handled = true;

					break;								
				} 
				case 1: {
					// Opens the picker only when no transition is running and no picker exists;
					// otherwise handled stays false.
					if (!watchSurface.getEngine().isTransitionActive() && (dateTimePicker == null)) {
						setControlsEnabled(false);
						watchSurface.getEngine().disable();
						// The system's 24-hour setting is read each time the picker opens. It
						// picks between the two picker layouts and decides how the hour wheel is
						// set up.
						is24HourFormat = DateFormat.is24HourFormat(getBaseContext());
						RelativeLayout relativeLayout =
							(RelativeLayout) findViewById(R.id.relativelayout);
						if (is24HourFormat) {
							dateTimePicker = (LinearLayout) getLayoutInflater().inflate(R.layout.setdatetime, null); 
						}
						else {
							dateTimePicker = (LinearLayout) getLayoutInflater().inflate(R.layout.setdatetime2, null);
						}
						LinearLayout.LayoutParams layoutParams =
							new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						dateTimePicker.setLayoutParams(layoutParams);
						dateTimePicker.setGravity(Gravity.BOTTOM);
						// The picker fills the root layout with its content at the bottom. Adding
						// it to the hierarchy is what lets the findViewById calls below find the
						// wheels and buttons.
						relativeLayout.addView(dateTimePicker);
						pickerShown = true;
						
						WheelView wheelHour = (WheelView) findViewById(R.id.wheelhour);
						kankan.wheel.widget.a.d adapterNumericHours;
						// In 24-hour mode, the hour wheel's adapter gets 0 to 23 with format %02d,
						// like the minutes' 0 to 59. In 12-hour mode, it takes only the context,
						// and the AM/PM wheel gets the two labels.
						if (is24HourFormat) {
							adapterNumericHours = new kankan.wheel.widget.a.d(TidalChronoscopeActivity.this, 0, 23, "%02d");
						}
						else {
							adapterNumericHours = new kankan.wheel.widget.a.d(TidalChronoscopeActivity.this);
						}
						adapterNumericHours.b();
						adapterNumericHours.b(R.id.text);
						
						wheelHour.a(adapterNumericHours);
						wheelHour.e();
						
						WheelView wheelMins = (WheelView) findViewById(R.id.wheelmins);
						kankan.wheel.widget.a.d adapterNumricMinutes = new kankan.wheel.widget.a.d(TidalChronoscopeActivity.this, 0, 59, "%02d");
						adapterNumricMinutes.b();
						adapterNumricMinutes.b(R.id.text);
						wheelMins.a(adapterNumricMinutes);
						wheelMins.e();
						
						WheelView wheelAmPm = (WheelView) findViewById(R.id.wheelampm);
						if (!is24HourFormat) {
							kankan.wheel.widget.a.c amPmAdapter = new kankan.wheel.widget.a.c(TidalChronoscopeActivity.this, new String[] { "AM", "PM" });
							amPmAdapter.b();
							amPmAdapter.b(R.id.text);
							wheelAmPm.a(amPmAdapter);
						}
						
						// The calendar starts at the device's current local time. In station-time
						// mode with tracking, it is shifted by the station zone's offset minus the
						// local zone's offset at this instant. For a station at UTC+10 seen from
						// UTC+1, that is 32,400,000 ms, so 32,400 seconds are added.
						TimeZone localTimeZone = TimeZone.getDefault();
						Calendar cal = Calendar.getInstance(localTimeZone);
						int currentDayOfYear = 0;
						int offsetDayOfYear = 0;
						int currentDayOfMonth = 0;
						int currentMonth = 0;
						int currentYear = 0;
						int offsetYear = 0;
						
						
						TimeZone stationTimeZone;
						MyContext context = (MyContext) getApplicationContext();
						AppPreferences settings = context.getSettings();
						
						if (settings.isStationTracking() && settings.isStationTime()){
							Time nowTime = context.getClock().nowInTimezone();
							String stationTimezoneId = context.getClock().getTimezone();
							stationTimeZone = TimeZone.getTimeZone(stationTimezoneId);
							int offset = stationTimeZone.getOffset(nowTime.toMillis(false)) - localTimeZone.getOffset(nowTime.toMillis(false));
							cal.add(Calendar.SECOND, offset / 1000);
						}
						
						
						// Today's date is captured before the user's time offset is applied, so it
						// can be compared with the offset date to place the day wheel.
						currentDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
						currentDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
						currentMonth = cal.get(Calendar.MONTH);
						currentYear = cal.get(Calendar.YEAR);
						
						// The stored offset is added as whole seconds, with the float truncated.
						// The minute, hour and AM/PM wheels are then set from this offset time.
						float offsetTimeOfDay = settings.getTimeOffset();
						cal.add(Calendar.SECOND, (int) offsetTimeOfDay);
						
						offsetDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
						offsetYear = cal.get(Calendar.YEAR);
						
						wheelMins.a(cal.get(Calendar.MINUTE));
						
						if (is24HourFormat) {
							wheelHour.a(cal.get(Calendar.HOUR_OF_DAY));
						}
						else {
							wheelAmPm.a(cal.get(Calendar.AM_PM));
							// hour wheel index 0 is 1 o'clock, so 12 o'clock (HOUR 0) is index 11
							if (cal.get(Calendar.HOUR) == 0) {
								wheelHour.a(11);
							}
							else {
								// Other hours sit one below their value; for example, HOUR 5 goes
								// to index 4.
								wheelHour.a(cal.get(Calendar.HOUR) - 1);
							}
						}
						
						// Restores today's date while keeping the offset time of day. The day
						// adapter is built from this calendar, and getActualMaximum below gives
						// the length of the current year.
						cal.set(currentYear, currentMonth, currentDayOfMonth);						
						WheelView wheelDay = (WheelView) findViewById(R.id.wheelday);
					    wheelDay.a(new DayWheelAdapter(TidalChronoscopeActivity.this, this, cal));
					  
					    // rotate to current day
					    int wheelIndex;
					    // The index is how many days the offset moves forward from today, clamped
					    // to 0..6. Across a year end, the current year's length is added: offset
					    // day 2 of the next year from day 364 of a 365-day year gives 2 + 365 −
					    // 364 = 3. An offset into the past clamps to 0.
					    if (offsetYear > currentYear) {
					    	wheelIndex = offsetDayOfYear + cal.getActualMaximum(Calendar.DAY_OF_YEAR) - currentDayOfYear;
					    }
					    else {
					    	wheelIndex = offsetDayOfYear - currentDayOfYear;
					    }
					    if (wheelIndex < 0) {
					    	wheelIndex = 0;
					    }
					    if (wheelIndex >= 7) {
					    	wheelIndex = 6;
					    }
					    wheelDay.a(wheelIndex);
					    
					    
					    // The reset, cancel and set buttons get their listeners; the set listener
					    // receives the four wheels to read the chosen values from.
					    Button reset = (Button) findViewById(R.id.datepicker_reset_time);
					    reset.setOnClickListener(new ResetTimeClickListener(this));
					    Button cancel = (Button) findViewById(R.id.datepicker_cancel);
					    cancel.setOnClickListener(new RefreshClickListener(this));
					    Button commit = (Button) findViewById(R.id.datepicker_set_time);
					    commit.setOnClickListener(
					    		new SetTimeClickListener(this,
					    				wheelMins,
					    				wheelHour,
					    				wheelAmPm,
					    				wheelDay));
						
						handled = true;
						
					}
						
					break;
				} // end of watchSurface picked digital
				default:
					break;
				} // end of watch surface pick element switch
			} // end of !pickerShown
		} // end of watch engine ready check
		return handled;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, in the watch surface's own pixels, and it is
		// always reported as handled.
		int[] surfaceOrigin = new int[2];
		// For example, with the surface's top-left at (0, 150) in the window, a touch at y = 400
		// reaches the detector as y = 250.
		watchSurface.getLocationInWindow(surfaceOrigin);
		event.offsetLocation(-surfaceOrigin[0], -surfaceOrigin[1]);
		this.gestureDetector.onTouchEvent(event);
		return true;
	}

	public void themeSelector(View view) {
		// Public and taking the clicked View, this method serves as the icon buttons' click
		// handler. Tidal, solar and lunar set watch themes 0, 1 and 2, the details button opens
		// the info screen, and other ids do nothing.
		switch (view.getId()) {
		case R.id.tidal:
			watchSurface.setTheme(0);
			break;
		case R.id.solar:
			watchSurface.setTheme(1);
			break;
		case R.id.lunar:
			watchSurface.setTheme(2);
			break;
		case R.id.details:
			startActivity(new Intent(this, InfoScreenActivity.class));
			break;
		}
	}
	
	public void timeSelector(View view) {
		// Switches only when the mode actually changes. Each switch restyles the buttons, saves
		// the mode, sets the clock to the device's zone or to the predictor station's zone, and
		// asks the engine to refresh.
		switch (view.getId()) {
		case R.id.main_menu_local_time:
			if (((MyContext) getApplicationContext()).getSettings().isStationTime()) {
				localTimeButton.setBackgroundResource(R.drawable.main_menu_local_time_button_pressed);
				localTimeButton.setTextColor(Color.WHITE);
				
				stationTimeButton.setBackgroundResource(R.drawable.main_menu_station_time_button);
				stationTimeButton.setTextColor(getResources().getColor(R.color.grayTransparentLight));
				
				((MyContext) getApplicationContext()).getSettings().setStationTime(false);
				// reset time zone to local
				((MyContext) getApplicationContext()).getClock().setTimezone(Time.getCurrentTimezone());
				watchSurface.getEngine().requestRefresh();
			}
			break;
		case R.id.main_menu_station_time:
			if (!((MyContext) getApplicationContext()).getSettings().isStationTime()) {
				// check to see if a station exists first..
				if (watchSurface.getProvider() != null) {
					localTimeButton.setBackgroundResource(R.drawable.main_menu_local_time_button);
					localTimeButton.setTextColor(getResources().getColor(R.color.grayTransparentLight));
					
					stationTimeButton.setBackgroundResource(R.drawable.main_menu_station_time_button_pressed);
					stationTimeButton.setTextColor(Color.WHITE);
					
					
					((MyContext) getApplicationContext()).getSettings().setStationTime(true);
					// set time zone to provider time zone
					((MyContext) getApplicationContext()).getClock().setTimezone(((MyContext) getApplicationContext()).getPredictor().getStation().getTimezone());
					watchSurface.getEngine().requestRefresh();
				}
			}
			break;
		} // end switch
	} // end timeSelector
	
}
