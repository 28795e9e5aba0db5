package com.qualebex.tidalchronoscope.predictor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.text.format.Time;

import com.qualebex.tidalchronoscope.exception.TidalDataException;
import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Prediction;
import com.qualebex.tidalchronoscope.station.Station;
import com.qualebex.tidalchronoscope.station.Substation;
import com.qualebex.tidalchronoscope.predictor.astro.SunTimes;
import com.qualebex.tidalchronoscope.predictor.communicator.ConnectionHelper;
import com.qualebex.tidalchronoscope.predictor.communicator.NoaaCommunicator;
import com.qualebex.tidalchronoscope.predictor.communicator.UkhoCommunicator;
import com.qualebex.tidalchronoscope.util.TimeClock;

/**
 * Holds the current station and caches solar windows, the day/night range and the extreme window.
 * A getter recomputes a window when the cache is empty or the current time falls outside it.
 */
public final class TidePredictor
{
	boolean		  updatePending;
	MyContext 	  context;
	/**
	 * Guards against starting a second LocationLoadTask while one is running.
	 */
	boolean		  computing;
	boolean		  needsRefresh;

	Station		  station;

	private boolean adjusted;
	private boolean nearExtreme;

	private Time   rangeStart;
	private Time   rangeEnd;
	private Time   extremeStart;
	private Time   extremeEnd;

	private BroadcastReceiver receiver;

	private boolean receiverRegistered;

	/**
	 * Passing true to Time.normalize makes it ignore isDst and recompute it from the zone.
	 */
	private static boolean normalizeDst = true;

	public TidePredictor(MyContext context)
	{
		this.receiver 	   = new PredictorReceiver(this);
		this.station  	   = null;

		this.context = context;

		if(this.context.getSettings().isStationTracking())
		{
			long stationId;

			stationId = this.context.getSettings().getTrackedStationId();

			// A tracked id of 0 means there is no station to load.
			if(
				stationId != 0 && 
				(
					this.station == null || this.station.getRowId() != stationId
				)
			)
			{
				this.station = null;					

				if(!this.computing)
				{
					this.computing = true;

					// Loading is asynchronous. Until it finishes, station stays null and
					// getCurrentLocation returns null in tracking mode.
					new LocationLoadTask(this).execute
					(							
						this.context,		
						stationId	
					);
				}
			}			
		}
	}

	/**
	 * Returns true when offsets were applied or predictions were fetched. A null context or
	 * station does no work and returns false.
	 */
	public final static boolean recalculateStation(Context context, Station station)
		throws TidalDataException
	{
		boolean	 		required;
		Station 		parentStation;
		Substation 		substation;
		Time     		today;
		Time     		lastValid;
		Time     		calculationStart;

		parentStation    = null;

		calculationStart = null;

		required	 	   = false;
		substation     	   = null;

		if(context != null && station != null)
		{
			today     = new Time(station.getTimezone());
			today.setToNow();
			lastValid = new Time(today);
			// Data must cover two events up to six days ahead. For example, monthDay 28 + 6 = 34,
			// which normalize carries into the next month.
			lastValid.monthDay = lastValid.monthDay + 6;

			lastValid.normalize(normalizeDst);

			if(station.getContext() == null) station.setContext(context);

			if(station.isNoaaStation())
			{						
				if(!station.isReference())
				{
					substation = new Substation(context, station);

					parentStation = substation.getParentStation();

					Time parentStart;
					Time daylightCheck;

					parentStart = parentStation.earliestTime();

					// This applies only when the parent has data. Offsets are reapplied if the
					// substation's earliest time plus 12 hours still precedes the parent's start.
					// For example, 03:00 + 12 h = 15:00, which is before an 18:00 parent start.
					if(parentStart != null)
					{
						daylightCheck = station.earliestTime();

						if(daylightCheck != null)
						{
							daylightCheck.hour = daylightCheck.hour + 12;
							daylightCheck.normalize(normalizeDst);

							if(daylightCheck.before(parentStart))
							{
								required = true;
								substation.applyOffsets(context, parentStation);
							}
						}
						else
						{
							// The substation has no data of its own, so offsets are applied from
							// the parent's data.
							if(parentStart != null)
							{
								required = true;
								substation.applyOffsets(context, parentStation);
							}
						}
					}
				}
				else parentStation = station;

				// For NOAA stations the window runs from yesterday to ten days ahead: now June 5
				// gives a start of June 4 and an end of June 15. For other stations today keeps
				// the station-zone time and calculationStart stays null.
				today.setToNow();
				today.monthDay = today.monthDay - 1;
				today.normalize(normalizeDst);

				calculationStart = new Time(today);
				calculationStart.monthDay = calculationStart.monthDay + 11;
				calculationStart.normalize(normalizeDst);
			}
			else parentStation = station;
			
			// Fetches only when the parent lacks two events by lastValid. The substation's offsets
			// are reapplied afterwards because its data derives from the parent's.
			if(!parentStation.hasTwoEvents(lastValid))
			{
				MyContext.isLicenseValid();

				(
					station.isNoaaStation()
						? new NoaaCommunicator(context)
						: new UkhoCommunicator(context)
				).fetch(context, parentStation, today, calculationStart);

				if(substation != null) 
				{
					substation.applyOffsets(context, parentStation);
				} 

				required = true;
			}

			// Runs whenever the context and station are non-null, even if nothing was fetched.
			Prediction.clearOldPredictions(context);
		}

		return required;
	}

	// Recomputes the solar ranges and announces the station change
	final void onStationLoaded()
	{
		// Outside tracking mode the location comes from the store, not the station, so a station
		// change leaves the solar windows alone.
		if(this.context.getSettings().isStationTracking())
		{
			this.computeExtremes();
			this.computeRange();
		}

		// The station change is announced before predictions are refreshed, so listeners see the
		// new station first.
		this.context.broadcast("com.qualebex.tidalchronoscope2.STATION_CHANGED");

		this.refreshStationPredictions();
	}

	final void notifyPredictionChanged()
	{
		this.needsRefresh = false;

		if(this.updatePending)
		{
			// A pending update starts a location load from the store's last location, unless a
			// load is already computing.
			this.updatePending = false;

			if(!this.computing)
			{
				this.computing = true;

				new LocationLoadTask(this).execute
				(							
					this.context,		
					this.context.getStore().getLastLocation()	
				);
			}
		}

		this.context.broadcast("com.qualebex.tidalchronoscope2.PREDICTION_CHANGED");		
	}	

	// A failed fetch is retried by resumeIfPending once the network is back
	final void notifyPredictionError()
	{
		this.needsRefresh = true;
	}

	final void refreshStationPredictions()
	{		
		if(this.station != null)
		{
			Time lastValid;

			// Uses the same six-day window as recalculateStation. If enough events exist, the
			// change is announced at once; otherwise a ValidationTask fetches data.
			lastValid = TimeClock.addDays(this.context.getClock().nowInTimezone(), 6);

			if(this.station.hasTwoEvents(lastValid))
			{
				// Cleared before notifyPredictionChanged so that a pending location load can start
				// there.
				this.computing = false;
				this.notifyPredictionChanged();					
			}
			else
			{				
				new ValidationTask(this).execute(new Station[] { this.station });				
			}	

		}		
	}

	public final Time getSunriseTime(int days)
	{
		Location location = this.getCurrentLocation();

		if(location == null) return null;

		return SunTimes.sunsetLocal
			(
				TimeClock.addDays(this.context.getClock().nowInTimezone(), days), 
				this.context.getClock().getTimezone(), 
				location.getLatitude(), location.getLongitude()
			);					
	}

	public final void registerReceiver()
	{
		IntentFilter filter;

		// Prevents double registration. unregisterReceiver clears the flag.
		if(!this.receiverRegistered)
		{
			this.receiverRegistered = true;

			filter = new IntentFilter();		

			filter.addAction("com.chonglobal.tidalchronoscope2.LOCATION_CHANGED");		
			filter.addAction("com.qualebex.tidalchronoscope2.STATION_CHANGED");			
			filter.addAction("com.qualebex.tidalchronoscope2.TRACKING_PREFERENCE_CHANGED");
			filter.addAction("com.qualebex.tidalchronoscope2.PREDICTION_CHANGED");
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction("com.chonglobal.tidalchronoscope2.GPS_TIMEOUT");

			this.context.registerReceiver(this.receiver, filter);
		}
	}

	public final Time getSunsetTime(int days)
	{
		Location location = this.getCurrentLocation();

		if(location == null) return null;

		return SunTimes.sunriseLocal
			(
				TimeClock.addDays(this.context.getClock().nowInTimezone(), days), 
				this.context.getClock().getTimezone(), 
				location.getLatitude(), location.getLongitude()
			);					
	}

	public final void unregisterReceiver()
	{
		if(this.receiverRegistered)
		{
			this.receiverRegistered = false;

			this.context.unregisterReceiver(this.receiver);
		}
	}


	/**
	 * days is an offset from now in the clock's timezone. Returns null without a location.
	 */
	public final Time getMoonriseTime(int days)
	{
		Location location = this.getCurrentLocation();

		if(location == null) return null;

		return SunTimes.sunsetAtZone
			(
				TimeClock.addDays(this.context.getClock().nowInTimezone(), days), 
				this.context.getClock().getTimezone(), 
				location.getLatitude(), location.getLongitude()
			);					
	}

	public final void resumeIfPending()
	{
		// Waits for a network connection. The flag is cleared before refreshing so the refresh
		// runs only once.
		if(this.needsRefresh && ConnectionHelper.isNetworkAvailable(this.context))
		{
			MyContext.isLicenseValid();

			this.needsRefresh = false;

			this.refreshStationPredictions();
		}
	}

	public final Location getCurrentLocation()
	{
		Location location;

		// In tracking mode the location is the station's position, or null while it loads.
		// Otherwise it is the store's last location.
		if(this.context.getSettings().isStationTracking())
		{
			if(this.station != null)
			{
				location = this.station.toLocation();
			}
			else
			{
				location = null;
			}
		}
		else
		{
			location = this.context.getStore().getLastLocation();
		}

		return location;
	}

	public final Time getMoonsetTime(int days)
	{
		Location location = this.getCurrentLocation();

		if(location == null) return null;

		return SunTimes.sunriseAtZone
			(
				TimeClock.addDays(this.context.getClock().nowInTimezone(), days), 
				this.context.getClock().getTimezone(), 
				location.getLatitude(), location.getLongitude()
			);			
	}
	
	public final Station getStation()
	{
		return this.station;
	}

	/**
	 * If now is before today's sunset, the range is yesterday's sunrise to today's sunset.
	 * Otherwise, if now is after today's sunrise, it is today's sunrise to tomorrow's sunset.
	 * Otherwise it is sunset to sunrise. The branch order matters.
	 */
	public final void computeRange()
	{
		Location        currentLocation;
		Time 			sunset;
		Time 			sunrise;
		Time			now;
		String			timezone;

		currentLocation = this.getCurrentLocation();

		if(currentLocation == null)
		{
			this.rangeStart = null;
			this.rangeEnd   = null;

			return;
		}

		now = this.context.getClock().getServerTime();

		Location location;

		location = this.getCurrentLocation();

		if(location != null)
		{
			sunset = SunTimes.sunsetLocal
			(
				this.context.getClock().getServerTime(), 
				this.context.getClock().getTimezone(), 
				location.getLatitude(), location.getLongitude()
			);
		}
		else sunset = null;

		location = this.getCurrentLocation();

		if(location != null)
		{
			sunrise = SunTimes.sunriseLocal
			(
				this.context.getClock().getServerTime(), 
				this.context.getClock().getTimezone(), 
				location.getLatitude(), location.getLongitude()
			);
		}
		else sunrise = null;

		timezone = this.context.getClock().getTimezone();

		if(sunset != null && sunrise != null)
		{
			if(now.before(sunset))
			{
				// now is shifted in place. From here on it holds the adjacent day, not the current
				// time.
				now.monthDay--;
				now.normalize(normalizeDst);

				this.rangeStart = SunTimes.sunriseLocal
				(
					now,
					timezone, 
					currentLocation.getLatitude(), 
					currentLocation.getLongitude()
				);
				this.rangeEnd   = sunset;

				adjusted = true;
			}
			else if(now.after(sunrise))
			{
				now.monthDay++;
				now.normalize(normalizeDst);

				Time nextSunset;

				nextSunset = SunTimes.sunsetLocal
					(
						now,
						timezone, 
						currentLocation.getLatitude(), 
						currentLocation.getLongitude()
					);

				this.rangeStart = sunrise;
				this.rangeEnd   = nextSunset;

				adjusted = true;
			}
			else
			{
				this.rangeStart = sunset;
				this.rangeEnd   = sunrise;

				adjusted = false;
			}
		}
		else
		{
			this.rangeStart = null;
			this.rangeEnd   = null;

			adjusted = false;
		}					
	}

	public final Time getRangeStart()
	{
		Time now;

		now = this.context.getClock().getServerTime();

		// If computeRange leaves the range null, every call recomputes it.
		if(this.rangeStart == null || (now.after(this.rangeEnd)) || (now.before(this.rangeStart)))
		{
			this.computeRange();
		}
		
		return this.rangeStart;
	}

	public final Time getRangeEnd()
	{
		Time now;

		now = this.context.getClock().getServerTime();

		if(this.rangeEnd == null || (now.after(this.rangeEnd) || (now.before(this.rangeStart))))
		{
			this.computeRange();
		}

		return this.rangeEnd;
	}

	public final boolean isAdjusted()
	{
		return this.adjusted;
	}

	/**
	 * Before today's earliest event the window is yesterday's latest event to today's earliest.
	 * After today's latest it is today's latest to tomorrow's earliest. Otherwise it is today's
	 * earliest to latest.
	 */
	public final void computeExtremes()
	{
		Location 	   currentLocation;
		Time 			sunset;
		Time 			sunrise;
		Time			earliest;
		Time			latest;
		Time			compare;

		currentLocation = this.getCurrentLocation();

		if(currentLocation == null)
		{
			this.extremeStart = null;
			this.extremeEnd   = null;
			return;
		}

		compare = this.context.getClock().getServerTime();

		Location location;

		location = this.getCurrentLocation();

		if(location != null)
		{
			sunset = SunTimes.sunsetAtZone
			(
				this.context.getClock().getServerTime(), 
				this.context.getClock().getTimezone(), 
				location.getLatitude(), location.getLongitude()
			);
		}
		else sunset = null;

		location = this.getCurrentLocation();

		if(location != null)
		{
			sunrise = SunTimes.sunriseAtZone
			(
				this.context.getClock().getServerTime(), 
				this.context.getClock().getTimezone(), 
				location.getLatitude(), location.getLongitude()
			);
		}
		else sunrise = null;

		earliest = SunTimes.earliestEvent
		(
			this.context.getClock().getServerTime(), 
			this.context.getClock().getTimezone(), 
			currentLocation.getLatitude(), currentLocation.getLongitude()
		);			
		latest   = SunTimes.latestEvent
		(
			this.context.getClock().getServerTime(), 
			this.context.getClock().getTimezone(), 
			currentLocation.getLatitude(), currentLocation.getLongitude()
		);			

		// With no earliest event today, the window is cleared.
		if(earliest == null)
		{
			this.extremeStart = null;
			this.extremeEnd   = null;
		} 
		else if(compare.before(earliest))
		{
			Time nextLatest;				

			nextLatest = SunTimes.latestEvent
			(
				this.context.getClock().timeAfterDays(-1), 
				this.context.getClock().getTimezone(), 
				currentLocation.getLatitude(), currentLocation.getLongitude()
			);

			if(nextLatest == null)
			{
				this.extremeStart = null;
				this.extremeEnd   = null;
			}
			else
			{
				this.extremeStart = nextLatest;
				this.extremeEnd   = earliest;

				if(sunset != null)
				{							
					// Time.compare returning 0 means the boundary is exactly the sunset instant.
					this.nearExtreme = Time.compare(this.extremeEnd, sunset) == 0;				
				}
				else
				{
					this.nearExtreme = Time.compare(this.extremeEnd, sunrise) == 0? false : true;
				}
			}
		}
		else if(compare.after(latest))
		{							
			Time nextEarliest;				

			nextEarliest = SunTimes.earliestEvent
			(
				this.context.getClock().timeAfterDays(1), 
				this.context.getClock().getTimezone(), 
				currentLocation.getLatitude(), currentLocation.getLongitude()
			);							

			if(nextEarliest == null)
			{
				this.extremeStart = null;
				this.extremeEnd   = null;
			}
			else
			{
				this.extremeStart = latest;
				this.extremeEnd   = nextEarliest;

				if(sunset != null)
				{							
					this.nearExtreme = Time.compare(this.extremeStart, sunset) == 0? false : true;
				}
				else
				{
					this.nearExtreme = Time.compare(this.extremeStart, sunrise) == 0;
				}
			}
		}
		else
		{
			this.extremeStart = earliest;
			this.extremeEnd   = latest;	
			this.nearExtreme  = sunset != null && Time.compare(this.extremeEnd, sunset) == 0;
		}			
	}

	public final Time getExtremeStart()
	{
		Time compare;

		compare = this.context.getClock().getServerTime();

		if(this.extremeStart == null || (compare.after(this.extremeEnd) || compare.before(this.extremeStart)))
		{
			this.computeExtremes();
		}
		
		return this.extremeStart;
	}

	public final Time getExtremeEnd()
	{
		Time compare;

		compare = this.context.getClock().getServerTime();

		if(this.extremeEnd == null || (compare.after(this.extremeEnd) || compare.before(this.extremeStart)))
		{
			this.computeExtremes();	
		}

		return this.extremeEnd;
	}

	public final boolean isNearExtreme()
	{
		return this.nearExtreme;
	}

	/**
	 * Returns the Julian day from SunTimes for the current server time.
	 */
	public final double getLunarAge()
	{
		return SunTimes.julianDayOf(this.context.getClock().getServerTime());
	}

	@Override
	protected final void finalize() throws Throwable
	{
		this.context.unregisterReceiver(this.receiver);

		super.finalize();
	}
}
