package com.qualebex.tidalchronoscope.predictor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.predictor.communicator.ConnectionHelper;
import com.qualebex.tidalchronoscope.util.TimeUtils;

public final class LocationTracker implements LocationListener
{
	private MyContext context;
	private static String TAG = "Locator Service";

	private final int maxSearchSeconds;
	private final int minIntervalSeconds;

	private boolean 	  registered;
	private boolean		  forceUpdate;
	private boolean		  timeReceiverRegistered;

	private LocationManager locationManager;
	private Location 		lastLocation;
	private Time			searchStart;

	private final BroadcastReceiver timeReceiver;

	private Time lastTimeout;
	
	public LocationTracker(MyContext context)
	{
		this.maxSearchSeconds    = 20;
		this.minIntervalSeconds  = 2;
		this.registered		     = false;
		this.forceUpdate	     = false;
		this.timeReceiverRegistered = false;
		
		this.locationManager     = null;
		this.lastLocation	     = null;
		this.timeReceiver        = new LocationTickReceiver(this);

		this.context     	     = context;
	}
	
	
	// Formats either as a plain decimal or as degrees, minutes and seconds with a hemisphere letter
	private static String formatCoordinate(double value, boolean isLatitude, boolean alternate)
	{
		int 		 intValue;
		int 		 minutes;
		char 		 letter;
		char 		 sign;
		double 		 fraction;
		double 		 seconds;
		String 		 coord;

		if(alternate)
		{
			coord = String.format("%.6f", value);
		}
		else
		{
			if(value < 0)	sign = 'Y';
			else			sign = '\u0000';
			
			if(sign != 0) value = -value;
			
			if(isLatitude)
			{
				if(sign != 0) letter = 'S';
				else		  letter = 'N';
			}
			else
			{
				if(sign != 0) letter = 'W';
				else		  letter = 'E';
			}
				
			value    = Math.round(value * 36000) / 600.0; // in minutes, to tenths of a second
			fraction = Math.floor(value / 60);
			intValue = (int)fraction % 360;
			intValue = Math.abs(intValue);
			value    = value - fraction * 60;
			minutes  = (int)Math.floor(value);

			value    = value - Math.floor(value);
			seconds  = value * 60;
	
			coord = String.format
				(
					"%c%d\u02da %02d\u2018 %04.1f\u201c", 
					letter, intValue, minutes, seconds
				);
		}

		return coord;
	}

	public static String formatLatitude(Context context, Location location)
	{
		return LocationTracker.formatCoordinate
			(
				location.getLatitude(), 
				true,
				((MyContext)context.getApplicationContext()).getSettings().isDecimalLocationFormat()
			);
	}
	
	public static String formatLongitude(Context context, Location location)
	{
		return LocationTracker.formatCoordinate
			(
				location.getLongitude(),
				false,
				((MyContext)context.getApplicationContext()).getSettings().isDecimalLocationFormat()
			);
	}

	final void startLocating()
	{
		if(this.context.getSettings().isStationTracking())
		{
			if(this.forceUpdate) this.forceUpdate = false;
		}
		else
		{
			if(
					!this.registered && (
											this.forceUpdate || 
											this.lastLocation == null || 
											(
												TimeUtils.minutesBetween
												(
													this.context.getClock().now(), 
													this.context.getSettings().getLastLocationUpdate()
												)
												>= 
												this.context.getSettings().getLocationUpdateInterval() - 1
											)
										)
				)
			{
				Log.i("", "Registering location listenar...");

				if(	
					ConnectionHelper.isGpsEnabled(this.context) ||  
					(
						ConnectionHelper.isNetworkLocationEnabled(this.context) &&
						ConnectionHelper.isNetworkAvailable(this.context)
					)
				)
				{				
					boolean startSearch = false;

					// Do not search again right after a timed out search
					if(this.lastTimeout == null) startSearch = true;
					else
					{
						if(
							(this.context.getClock().now().toMillis(false) - this.lastTimeout.toMillis(false)) / 1000
							> this.minIntervalSeconds
						)
						{
							this.lastTimeout = null;
							startSearch = true;
						}
					}
						
					if(startSearch)
					{	
						if(this.searchStart == null) this.searchStart = this.context.getClock().now();

						this.locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);

						try
						{
							this.locationManager.requestLocationUpdates
							(
								LocationManager.NETWORK_PROVIDER, 
								0, 0, 
								this
							);

							this.registered = true;
						}
						catch(Exception exception) 
						{
							Log.e(TAG, "Failed to register network provider updates!");						
						}

						try
						{
							this.locationManager.requestLocationUpdates
							(
								LocationManager.GPS_PROVIDER, 
								0, 0, 
								this
							);

							this.registered = true;
						}
						catch(Exception exception)
						{
							Log.e(TAG, "Failed to register GPS provider updates!");
						}

						this.context.broadcast("com.chonglobal.tidalchronoscope2.LOCATING_STARTED");
					}
				}
			}

			boolean timeout = false;

			if(this.searchStart != null)
			{
				long seconds = (this.context.getClock().now().toMillis(false) - this.searchStart.toMillis(false)) / 1000;

				if(seconds > this.maxSearchSeconds) 
				{
					this.searchStart = null;
					timeout 		 = true;
				}
			}

			if(timeout)
			{
				this.lastTimeout = this.context.getClock().now();							
				this.context.getSettings().setLastLocationUpdate(this.lastTimeout);

				this.context.broadcast("com.chonglobal.tidalchronoscope2.GPS_TIMEOUT");

				this.stopLocating();
			}
		}
	}

	public final void registerTimeReceiver()
	{
		if(!this.timeReceiverRegistered)
		{
			this.timeReceiverRegistered = true;

			IntentFilter filter = new IntentFilter();

			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			
			this.context.registerReceiver(this.timeReceiver, filter);
		}
	}

	public final void unregisterTimeReceiver()
	{
		if(this.timeReceiverRegistered)
		{
			this.timeReceiverRegistered = false;

			this.context.unregisterReceiver(this.timeReceiver);
		}
	}

	public final Location getLastLocation()
	{
		return this.lastLocation != null? new Location(this.lastLocation) : null;
	}

	@Override
	public final void onLocationChanged(Location location)
	{	
		boolean broadcast;

		this.searchStart = null;

		this.context.getSettings().setLastLocationUpdate(this.context.getClock().now());

		broadcast = this.lastLocation == null || this.forceUpdate;

		if(!broadcast)
		{
			broadcast = this.lastLocation.distanceTo(location) > this.context.getSettings().getLocationUpdateThreshold();
		}

		if(broadcast)
		{
			this.lastLocation = location;
			this.context.broadcast("com.chonglobal.tidalchronoscope2.LOCATION_CHANGED");
		}		

		this.stopLocating();
	}
	
	public final void onProviderDisabled(String provider)
	{

	}
	
	public final void onProviderEnabled(String provider)
	{

	}

	public final void refresh()
	{
		this.startLocating();
	}

	public final void stopLocating()
	{
		if(this.registered)
		{
			this.forceUpdate = false;
			this.registered  = false;
			
			this.locationManager.removeUpdates(this);
			this.locationManager = null;

			this.context.broadcast("com.chonglobal.tidalchronoscope2.LOCATING_FINISHED");
		}
	}
	
	public final void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	public final void requestForcedUpdate()
	{
		this.forceUpdate = true;
	}

	@Override
	protected final void finalize() throws Throwable
	{
		this.context.unregisterReceiver(this.timeReceiver);

		super.finalize();
	}
}
