package com.qualebex.tidalchronoscope.info;

import android.content.Context;
import android.location.Location;
import android.support.v4.view.PagerAdapter;
import android.text.format.Time;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.predictor.TidePredictor;
import com.qualebex.tidalchronoscope.station.Station;
import com.qualebex.tidalchronoscope.util.TimeClock;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base pager adapter. It holds a snapshot of settings, formats, location and station that
 * reloadSettings refreshes.
 */
public abstract class InfoScreenAdapter extends PagerAdapter {

	protected MyContext appContext;

	protected TimeZone timeZone;

	protected Context context;

	protected DateFormat dateFormat;

	protected DateFormat timeFormat;

	protected Date date = new Date();

	protected Station station;

	protected Time time = new Time();

	protected boolean metric;

	protected Location location;

	public InfoScreenAdapter(Context context) {

		super();

		this.context = context;

		this.appContext = (MyContext) context.getApplicationContext();

		reloadSettings();
	}

	/**
	 * Adjust for DST
	 * 
	 * For non-NOAA stations, shifts the page by the day difference between
	 * the current timezone and Europe/London.
	 * 
	 * @param page
	 *            the page number
	 * @return the adjusted page
	 */
	protected final int adjustForDst(int page) {

		// Example: world yearDay 100 and London yearDay 99 give 1, so page 3 maps to 2. Across New
		// Year, world day 0 against London day 364 gives -364, which is folded to 1.
		if (station != null && station.isNonNoaa()) {

			Time worldTime = ((MyContext) context.getApplicationContext()).getClock().nowInTimezone();

			Time londonTime = new Time(worldTime);

			// Europe/London keeps summer time, so in summer the comparison is against UTC+1.
			final String london = "Europe/London";
			londonTime.switchTimezone(london);

			// Okay, how many days out of sync are we?
			int dayAdjustByLondon = worldTime.yearDay - londonTime.yearDay;

			// Wrap across a year boundary
			if (dayAdjustByLondon < -1) {

				dayAdjustByLondon = 1;

			} else if (dayAdjustByLondon > 1) {

				dayAdjustByLondon = -1;
			}

			page = page - dayAdjustByLondon;
		}

		return page;
	}

	/**
	 * Reload Settings
	 * 
	 * Sets metric, clock time zone, formats, location and station.
	 */
	public final void reloadSettings() {

		// Reads the clock timezone anew on each call, so the formats follow timezone changes made
		// from the menu.
		this.metric = this.appContext.getSettings().isMetricUnits();

		MyContext myContext = this.appContext;

		TimeClock timeClock = myContext.getClock();

		String timezone = timeClock.getTimezone();

		this.timeZone = TimeZone.getTimeZone(timezone);

		this.dateFormat = android.text.format.DateFormat.getDateFormat(myContext);
		this.dateFormat.setTimeZone(this.timeZone);

		this.timeFormat = android.text.format.DateFormat.getTimeFormat(myContext);
		this.timeFormat.setTimeZone(this.timeZone);

		TidePredictor predictor = myContext.getPredictor();

		this.location = predictor.getCurrentLocation();
		this.station = predictor.getStation();
	}

	/**
	 * Set Prediction Time Station
	 * 
	 * @param station
	 *            the station request
	 */
	public final void setStation(Station station) {
		// notifyDataSetChanged reloads settings, which replaces this station with the predictor's
		// current one.
		this.station = station;
		notifyDataSetChanged();
	}

	/**
	 * Reload Data and Update Station Context
	 * 
	 * @see android.support.v4.view.PagerAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {

		// Settings reload before super, so pages rebuilt by the pager already see the fresh data.
		reloadSettings();

		if (this.station != null) {
			this.station.setContextAndReload(this.context);
		}

		super.notifyDataSetChanged();
	}

}
