package com.qualebex.tidalchronoscope.info;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualebex.tidalchronoscope.AppPreferences;
import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.exception.TidalDataException;
import com.qualebex.tidalchronoscope.predictor.LocationTracker;
import com.qualebex.tidalchronoscope.predictor.TidePredictor;
import com.qualebex.tidalchronoscope.predictor.astro.SunTimes;
import com.qualebex.tidalchronoscope.station.Prediction;
import com.qualebex.tidalchronoscope.util.TimeClock;
import com.qualebex.tidalchronoscope.watch.WatchThemeManager;

import java.util.ArrayList;

/**
 * Portrait Adapter 
 * 
 * Pages of daily station information for the info screen.
 * 
 * @see android.support.v4.view.PagerAdapter
 */
public class PortraitAdapter extends InfoScreenAdapter {

	/** When set, no predictions are loaded. */
	private boolean skipPredictions;

	/** First event after the server time, marked in the list. */
	private Prediction nextEvent = null;

	/** Recycled page views. */
	private View[] pageViews = new View[3];

	public PortraitAdapter(Context context) {

		super(context);
	}

	/**
	 * Get Panel Width
	 * 
	 * @param displayMetrics
	 * @return float
	 */
	public static float getPanelWidth(DisplayMetrics displayMetrics) {
		// 1500 dp in pixels; at density 2.0 that is 3000 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1500, displayMetrics);
	}

	/**
	 * Views are never dropped here. They stay in pageViews and are removed from the container when
	 * their slot is reused.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// Page n shows the day n minus adjustForDst's UTC shift away from today.
		return 7;
	}

	/**
	 * This is called when notifyDataSetChanged() is called
	 * 
	 * @param object
	 *            the object
	 * @return POSITION_NONE to force recreation of all views
	 */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged rebuild all pages.
		return POSITION_NONE;
	}

	/**
	 * Instantiate item.
	 * 
	 * @param container the container
	 * @param position the position
	 * @return Object the object
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, 
	 *      int)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		reloadSettings();

		// Three views serve seven pages by position modulo 3. Adjacent pages 2, 3 and 4 use slots
		// 2, 0 and 1, so pages kept side by side never share a view.
		View view = pageViews[position % pageViews.length]; // which page

		ViewHolder viewHolder;

		if (view == null) { // Keep the instance for reuse

			pageViews[position % pageViews.length] = view = View.inflate(context, R.layout.info_portrait_page, null);

			viewHolder = new ViewHolder();

			TextView textView;

			// Header custom station view
			viewHolder.title = (TextView) view.findViewById(R.id.info_date);
			viewHolder.subtitle = textView = new TextView(context);

			FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.station_layout);

			frameLayout.addView(textView);

			viewHolder.position = (TextView) view.findViewById(R.id.info_position);
			viewHolder.distance = (TextView) view.findViewById(R.id.info_station_distance);

			viewHolder.listView = (ListView) view.findViewById(R.id.info_tides);
			viewHolder.listView.setAdapter(new PredictionAdapter(context, this));

			viewHolder.sunrise = (TextView) view.findViewById(R.id.info_station_sunrise);
			viewHolder.sunset = (TextView) view.findViewById(R.id.info_station_sunset);
			viewHolder.moonrise = (TextView) view.findViewById(R.id.info_station_moonrise);
			viewHolder.moonset = (TextView) view.findViewById(R.id.info_station_moonset);

			viewHolder.icon = (ImageView) view.findViewById(R.id.info_lunar_phase);
			viewHolder.bitmap = null;

			view.setTag(viewHolder);

		} else {

			// A view can have only one parent, so it is detached before being re-added at the end.
			container.removeView(view);

			viewHolder = (ViewHolder) view.getTag();
		}

		// Page number as tag
		viewHolder.tag = position;

		TextView textView;

		// *************************
		// * String the Header Row *
		// *************************

		textView = viewHolder.title;

		// Move the time to the day shown on this page
		setTimeOffset(adjustForDst(position));

		date.setTime(time.toMillis(true));

		// Show me the day
		textView.setText(dateFormat.format(date));

		// Set Style
		viewHolder.subtitle.setTypeface(Typeface.DEFAULT_BOLD);

		viewHolder.subtitle.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);

		Resources resources = context.getResources();

		// If we have a station
		if (station == null) {

			// Set color to error
			viewHolder.subtitle.setTextColor(resources
					.getColor(R.color.error_text));

			viewHolder.subtitle.setText(R.string.info_no_station);

		} else {

			// Set color
			viewHolder.subtitle.setTextColor(resources
					.getColor(R.color.textColor));

			viewHolder.subtitle.setText(station.getName());

			float textSize = 18;

			viewHolder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}

		// **********************
		// * String the subhead *
		// **********************

		MyContext myContext = (MyContext) context.getApplicationContext();

		// App Prefs
		AppPreferences appPreferences = myContext.getSettings();

		String distanceAway = "";
		String stationLocation = "";

		if (station == null || location == null) {

			// nothing to show

		} else {

			stationLocation = String.format("%s, %s",
					LocationTracker.formatLatitude(myContext, this.location), // Latitude
					LocationTracker.formatLongitude(myContext, this.location)); // Longitude

			// Is the position tracking the current location?
			if (!appPreferences.isStationTracking()) {

				// distanceTo gives meters. 12345 m shows as 12.35 km, or 12.345 * 0.621371192 =
				// 7.67 miles.
				float d = location.distanceTo(station.toLocation());

				distanceAway = ""
						+ context.getString(R.string.info_distance_label)
						+ ": "
						+ (metric ? String.format(
								"%.2f %s", // Metric
								d / 1000f, // kilometers
								context.getString(R.string.general_abr_kilometer))
								: String.format("%.2f %s", // English
										d / 1000f * 0.621371192, // miles
										context.getString(R.string.general_abr_mile)));

				// Add inline time stamp of the last location update.
				stationLocation += " @ " + formatTime(
						appPreferences.getLastLocationUpdate()
				);
			}

		} // end if

		viewHolder.position.setText(stationLocation);
		viewHolder.distance.setText(distanceAway);

		// ************************
		// * Predictions for Days *
		// ************************

		// Tide events, high and low?
		ArrayList<Prediction> predictions = null;

		// Get day offset for current position
		final int days = adjustForDst(position);

		TimeClock timeClock = ((MyContext) context.getApplicationContext()).getClock();
		String timezone = timeClock.getTimezone();

		// If skipping predictions?
		if (skipPredictions || station == null) { // Manage without station

			predictions = null;

		} else {

			// If a TidalDataException is thrown, predictions stay null, so the list is cleared,
			// while nextEvent keeps its previous value.
			try {

				// Initialize the time.
				time.switchTimezone(timezone);

				// Set the time to now.
				time.setToNow();

				// Add days to get relative offset.
				time = TimeClock.addDays(time, days);

				time.switchTimezone(timezone);

				// Get the next predictions.
				predictions = station.nextEvents(time, 20);

				// Mark the first event after the server time
				ArrayList<Prediction> predictionsAfter = station.eventsAfter(timeClock.getServerTime());

				// nextEvent does not depend on the page. It is the first event after server time,
				// marked on whichever page lists it.
				if (predictionsAfter.size() > 0) {

					nextEvent = predictionsAfter.get(0);

				} else {

					nextEvent = null;
				}

			} catch (TidalDataException e) {
				// On exception, keep the previous state
			}

		} // end If skip

		PredictionAdapter predictionAdapter = (PredictionAdapter) viewHolder.listView.getAdapter();

		predictionAdapter.setMarkedEvent(nextEvent);

		// Days events data
		if (predictions == null || predictions.size() == 0) {

			// Cleared in place, so the adapter keeps its own list object.
			predictionAdapter.getItems().clear();

		} else {

			predictionAdapter.setItems(predictions);
		}

		// Forces the rows to redraw with the new items and marked event.
		viewHolder.listView.invalidateViews();

		// Always offset by the page
		int day = adjustForDst(position);

		// We need a TidePredictor object.
		TidePredictor tidePredictor = ((MyContext) context.getApplicationContext()).getPredictor();

		// For facility, timezone id.
		String timezoneId = timeZone.getID();

		Time sunrise = tidePredictor.getSunriseTime(day);

		if (sunrise != null) {
			sunrise.switchTimezone(timezoneId);
		}

		viewHolder.sunrise.setText(formatTime(sunrise));

		Time sunset = tidePredictor.getSunsetTime(day);

		if (sunset != null) {
			sunset.switchTimezone(timezoneId);
		}

		viewHolder.sunset.setText(formatTime(sunset));

		day = adjustForDst(position);

		// We need a TidePredictor object.
		tidePredictor = ((MyContext) context.getApplicationContext()).getPredictor();

		// Timezone id.
		timezoneId = timeZone.getID();

		Time moonrise = tidePredictor.getMoonriseTime(day);

		if (moonrise != null) {
			moonrise.switchTimezone(timezoneId);
		}

		viewHolder.moonrise.setText(formatTime(moonrise));

		Time moonset = tidePredictor.getMoonsetTime(day);

		if (moonset != null) {
			moonset.switchTimezone(timezoneId);
		}

		viewHolder.moonset.setText(formatTime(moonset));

		// Move the time to the day shown on this page
		setTimeOffset(adjustForDst(position));

		// Which lunar phase is this?
		float julianDay = (float) SunTimes.moonPhaseAngle(time);

		// Release the previous moon icon.
		if (viewHolder.bitmap != null) {

			// The old moon bitmap is recycled before being replaced. The ImageView gets the new
			// bitmap below, before any draw on this thread.
			viewHolder.bitmap.recycle();
		}

		if (location != null) {

			// Singleton with dependencies
			WatchThemeManager watchThemeManager = WatchThemeManager.getInstance();

			myContext = (MyContext) context.getApplicationContext();
			watchThemeManager.setContext(myContext);

			// Latitude exactly 0 counts as southern hemisphere.
			viewHolder.bitmap = watchThemeManager
					.createMoonIcon(julianDay, // what phase of the moon ..
					(location.getLatitude() > 0) // ..northern
																// hemisphere
					);

		} else {

			viewHolder.bitmap = null;
		}

		viewHolder.icon.setImageBitmap(viewHolder.bitmap);

		((ViewPager) container).addView(view, 0);

		// The page number identifies the view
		return viewHolder.tag;
	}

	/**
	 * Is View from Object.
	 * 
	 * @param view the view.
	 * @param object the object.
	 * @return boolean
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {

		// The object is the Integer page number from instantiateItem. Any other type fails the
		// cast.
		return ((ViewHolder) view.getTag()).tag == (Integer) object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so pages are always rebuilt from current settings.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	/**
	 * Format Height
	 * 
	 * @param h
	 *            the height in meters
	 * @return the formatted height, empty when undefined
	 */
	public final String formatHeight(double h) {

		String result;

		// -10000.0 marks an undefined height and is compared exactly.
		if (h == -10000.0) { // undefined height

			result = "";

		} else if (metric) {

			result = String.format("%2.2f %s", h,
					context.getString(R.string.general_abr_meter));

		} else {

			// 3.28083 feet per meter; 2 m shows as 6.56 ft.
			result = String.format("%2.2f %s", 3.28083 * h,
					context.getString(R.string.general_abr_feet));
		}

		return result;
	}

	/**
	 * Format Time
	 * 
	 * @param time
	 *            the Time
	 * @return String the time
	 */
	public final String formatTime(Time time) {

		String result;

		if (null == time) {

			result = context.getString(R.string.general_undefined_value);

		} else {

			// Shares the date field with the page header. Each call overwrites it.
			date.setTime(time.toMillis(true));

			result = timeFormat.format(date);
		}

		return result;
	}

	/**
	 * Set Time Offset
	 * 
	 * Sets the time to now plus the given number of days in the current
	 * timezone.
	 * 
	 * @param n
	 *            the number of days
	 */
	private void setTimeOffset(int n) {

		String tz;
		tz = timeZone.getID();

		// Switching first makes setToNow express now in tz.
		time.switchTimezone(tz);

		time.setToNow();

		// Add days one at a time to take DST changes into account.
		time = TimeClock.addDays(time, n);

		// Switched back to tz after the day arithmetic.
		time.switchTimezone(tz);
	}
}
