package com.qualebex.tidalchronoscope.station;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.text.format.Time;
import android.util.Log;

import com.qualebex.tidalchronoscope.database.BaseDatabase;
import com.qualebex.tidalchronoscope.database.PredictionDatabase;
import com.qualebex.tidalchronoscope.database.StationDatabase;
import com.qualebex.tidalchronoscope.exception.TidalDataException;
import com.qualebex.tidalchronoscope.validation.FieldValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a tide station, which has tidal predictions.  This may also be used
 * for a Substation with calculated predictions.
 */
public class Station extends ContextBase {
	/** Flag passed to Time.toMillis() when storing prediction timestamps, to ignore daylight saving time. */
	private static boolean ignoreDst = true;

	/** Name of the station. */
	private String name;

	/** Time zone for this station. */
	private String timezone;

	/** Latitude of the station. */
	private double latitude;

	/** Longitude of the station. */
	private double longitude;

	/** Indicates a station is from the NOAA feed.  0=no 1=yes */
	private int noaa = 0;
	
	/** The remote ID of the station, from NOAA. */
	private String stationId;

	/** Row ID of the station in the Station table. */
	private long rowId;

	/** Whether to display this station at the top of the list. */
	private boolean favorite;
	
	/** Station code. */
	private String code;
	
	/** Type of station:
	 * 0 = Subordinate
	 * 1 = Reference
	 */
	private int stationType;

	/** Height scale for this station. */
	private double scale;
	
	/** Set of tidal events (predictions) of this station. */
	private HashSet events;

	/**
	 * Load a Station from the database.
	 * @param context - Android context
	 * @param row - Row ID of Station to load
	 */
	public Station(Context context, long row) {
		super(context);
		load(context, row);
	}

	/**
	 * Get a Station from the NOAA station ID.
	 * @param context - Android context
	 * @param id - NOAA ID of Station to load
	 */
	public Station(Context context, String id) {
		super(context);
		StationDatabase stationDAO = new StationDatabase(context);
		synchronized (BaseDatabase.LOCK) {
			stationDAO.open(false);
			// The NOAA ID is a string, so it is escaped and quoted before it goes into the query.
			// The row-ID path in load() passes a bare number instead.
			Cursor cursor = stationDAO.queryWhere("Station", "station_id", DatabaseUtils.sqlEscapeString(String.valueOf(id)));
			fromCursor(cursor, stationDAO);
			cursor.close();
			stationDAO.close();
		}
	}

	/**
	 * Default constructor.  Note that Context must still be set or the object cannot be saved.
	 */
	public Station() {
		super();
	}

	/**
	 * Constructor accepting context.
	 * @param context - Android context
	 */
	public Station(Context context) {
		super(context);
	}

	/**
	 * Loads a Station from a Cursor.
	 * @param cursor - Cursor associated with a Station record.
	 * @param db - Database to use for loading associated events (Predictions)
	 */
	private void fromCursor(Cursor cursor, BaseDatabase db) {
		// The cursor must already sit on a Station row. It is read in place and never moved.
		// Predictions are loaded last, after rowId and the other fields of this object are set.
		rowId = cursor.getLong(cursor.getColumnIndex("_id"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
		longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
		noaa = cursor.getInt(cursor.getColumnIndex("noaa"));
		timezone = cursor.getString(cursor.getColumnIndex("timezone"));
		stationId = cursor.getString(cursor.getColumnIndex("station_id"));
		stationType = cursor.getInt(cursor.getColumnIndex("station_type"));
		favorite = cursor.getInt(cursor.getColumnIndex("favorite")) != 0;
		Prediction.loadPredictions(this, db);
	}
	
	/**
	 * Create a copy of an existing Station.
	 * @param station - Original Station to copy
	 */
	public Station(Station station) {
		// The events set is shared, not copied. Both Stations hold the same HashSet, so
		// savePredictions() on either one clears and refills the other's events too.
		this.setContext(station.getContext());
		this.rowId = station.rowId;
		this.name = station.name;
		this.latitude = station.latitude;
		this.longitude = station.longitude;
		this.stationId = station.stationId;
		this.timezone = station.timezone;
		this.code = station.code;
		this.stationType = station.stationType;
		// Any noaa value other than 1 is copied as 0.
		this.noaa = station.isNoaaStation() ? 1 : 0;
		this.favorite = station.favorite;
		this.scale = station.scale;
		this.events = station.events;
	}

	/**
	 * Get the name of a Station from its row ID.
	 * @param context - Android context
	 * @param id - Row ID of station to get name for
	 * @return Name of station
	 */
	public static String getNameById(Context context, Long id) {
		String rv = "";
		// Row ID 0 returns the empty string without touching the database. A null id throws on
		// unboxing here.
		if (id != 0) {
			StationDatabase stationsDB = new StationDatabase(context);
			synchronized (BaseDatabase.LOCK) {
				stationsDB.openReadable();
				Cursor cursor = stationsDB.queryStation(null, "_id="+id, null);
				if (cursor.moveToFirst()) {
					rv = cursor.getString(cursor.getColumnIndex("name"));
				}
				cursor.close();
				stationsDB.close();
			}
		}

		return rv;
	}

	/**
	 * Query stations within a region around the given point.
	 * @param stationDB - Database which will be used for the query
	 * @param location - Location to find nearest station for
	 * @param latRange - latitude range to find stations within
	 * @param lonRange - longitude range to find stations within
	 * @return Cursor with the nearest station of the region, with the columns _id and distance
	 */
	private static Cursor queryNearby(StationDatabase stationDB, Location location, float latRange, float lonRange) {
		// sin(lat1)sin(lat2) + cos(lat1)cos(lat2)cos(lon1 - lon2), with the longitude difference
		// expanded so the SQL only multiplies and adds the latsin, latcos, loncos and lonsin
		// columns written by save(). The value is 1 for the same point and -1 for the antipode.
		double latCos = Math.cos(Math.toRadians(location.getLatitude()));

		// Cosine of the angle between the station and the location; larger means nearer
		String innerDistanceDef =
			"latsin*" + Math.sin(Math.toRadians(location.getLatitude())) +
			"+latcos*" + latCos + "*(" +
			Math.cos(Math.toRadians(location.getLongitude())) + "*loncos+" +
			Math.sin(Math.toRadians(location.getLongitude())) + "*lonsin)";

		String distanceDef =
			", (" + innerDistanceDef + ") as distance";

		double latMin = location.getLatitude() - latRange;
		double latMax = location.getLatitude() + latRange;
		// Near a pole the window is shifted rather than cut, so it keeps a height of 2 * latRange.
		// At latitude 85 with range 10, 75..95 becomes 70..90.
		if (latMax > 90.0) {
			latMin -= latMax - 90.0;
			latMax = 90.0;
		}
		if (latMin < -90.0) {
			latMax += -latMin - 90.0;
			latMin = -90.0;
		}

		double lonSpan;
		// Degrees of longitude shrink toward the poles, so above 50 degrees the span becomes 180 *
		// abs(sin(latitude)) regardless of lonRange. That is about 155.9 degrees at latitude 60.
		if (Math.abs(location.getLatitude()) < 50.0) {
			lonSpan = lonRange;
		} else {
			lonSpan = 180.0 * Math.abs(Math.sin(Math.toRadians(location.getLatitude())));
		}

		double lonMin = location.getLongitude() - lonSpan;
		double lonMax = lonSpan + location.getLongitude();
		// Bounds past the antimeridian are wrapped back into -180..180. Afterwards lonMin > lonMax
		// means the window crosses it, and the bounds are joined with "or". At longitude 175 with
		// span 10 this gives longitude < -175 or longitude > 165.
		if (lonMax > 180.0) {
			lonMax -= 360.0;
		}
		if (lonMin < -180.0) {
			lonMin = 360.0 + lonMin;
		}
		
		boolean wrapLon = lonMin > lonMax;
		boolean wrapLat = latMin > latMax;
		
		String latClause =
			"latitude < " + latMax +
			(wrapLat ? " or " : " and ") +
			"latitude > " + latMin;

		String lonClause =
			"longitude < " + lonMax +
			(wrapLon ? " or " : " and ") +
			"longitude > " + lonMin;

		// AND binds tighter than OR in SQL, so each clause is parenthesised whenever either one
		// may contain an "or".
		String whereClause =
			!wrapLon && !wrapLat ?
				lonClause + " AND " + latClause
			:
				"("+lonClause+") AND ("+latClause+")";

		String raw =
			"SELECT _id" + distanceDef +
			" FROM Station" +
			" WHERE " + whereClause;
		// Larger distance values are nearer, hence descending order. LIMIT 1 keeps only the
		// nearest station.
		raw +=
			" ORDER BY distance DESC";
		raw +=
			" LIMIT 1";

		Cursor cursor = stationDB.rawQuery(raw);
		
		return cursor;
	}

	/**
	 * Given a Location, find and return the station nearest to that position.
	 * @param context - Android context
	 * @param location - Location to find the nearest station to
	 * @return Station nearest to the Location given
	 */
	public static Station findNearest(Context context, Location location) {
		// Searches a 10-degree window first and, only if it finds no station, one twice as wide.
		// Returns null when neither window has a match.
		final float latitudeRange = 10f, longitudeRange = 10f;
		long id = -1;
		StationDatabase stationsDB = new StationDatabase(context);
		boolean hasResults = false;
		synchronized (BaseDatabase.LOCK) {
			stationsDB.openReadable();
			Cursor cursor = queryNearby(stationsDB, location, latitudeRange, longitudeRange);
			if (cursor != null) {
				hasResults = cursor.moveToFirst();
				if (!hasResults) {
					cursor.close();
					cursor = queryNearby(stationsDB, location, latitudeRange*2f, longitudeRange*2f);
					if (cursor != null) {
						hasResults = cursor.moveToFirst();
					}
				}
			}
			
			if (hasResults) {
				id = cursor.getLong(cursor.getColumnIndex("_id"));

			}
			cursor.close();
			stationsDB.close();
		}
		
		// id is a long row ID, so this resolves to the row-ID constructor, not the NOAA-ID one. It
		// runs after the lock block, and that constructor takes the lock itself.
		return (hasResults ? new Station(context, id) : null);
	}

	/**
	 * Handle loading a Station.  It will be loaded, and its predictions will also be loaded.
	 * @param context - Android context
	 * @param row - Row ID of Station to load
	 */
	private void load(Context context, long row) {
		StationDatabase stationDAO = new StationDatabase(context);
		synchronized (BaseDatabase.LOCK) {
			stationDAO.open(false);
			// Row IDs are numeric, so unlike the NOAA-ID lookup no escaping is applied.
			Cursor cursor = stationDAO.queryWhere("Station", "_id", String.valueOf(row));
			fromCursor(cursor, stationDAO);
			cursor.close();
			stationDAO.close();
		}
	}

	/**
	 * Returns a new ArrayList<Station> with the full list of Stations.
	 * @param context - Android context
	 * @return ArrayList<Station> of all defined Stations
	 */
	public static ArrayList getAll(Context context) {
		StationDatabase stationsDatabase = new StationDatabase(context);
		synchronized (BaseDatabase.LOCK) {
			stationsDatabase.openReadable();
			Cursor cursor = stationsDatabase.queryStation(new String[] { "name",
																		 "_id",
																		 "latitude",
																		 "longitude",
																		 "favorite" },
														  null,
														  "name");
			ArrayList list = new ArrayList();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// These Stations hold only name, row ID, coordinates and the favorite flag,
				// ordered by name. With no context, save() throws. With null events, the event
				// methods throw until setContextAndReload() loads the full record.
				Station station = new Station();
				station.name = cursor.getString(cursor.getColumnIndex("name"));
				station.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
				station.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				station.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				station.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) != 0;
				list.add(station);
			}
			cursor.close();
			stationsDatabase.close();
			
			return list;
		}
	}

	/**
	 * Query the database for all Stations with the favorite flag set to true.
	 * @param context - Android context
	 * @return ArrayList<Station> of Stations with the favorite flag set to true
	 */
	public static ArrayList getFavorites(Context context) {
		StationDatabase stationsDatabase = new StationDatabase(context);
		synchronized (BaseDatabase.LOCK) {
			stationsDatabase.openReadable();
			Cursor cursor = stationsDatabase.queryStation(new String[] { "name",
																		 "_id",
																		 "latitude",
																		 "longitude",
																		 "favorite" },
														  "favorite=1",
														  "name");
			ArrayList list = new ArrayList();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// Same partial Stations as getAll(), limited to rows with favorite=1.
				Station station = new Station();
				station.name = cursor.getString(cursor.getColumnIndex("name"));
				station.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
				station.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				station.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				station.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) != 0;
				list.add(station);
			}
			cursor.close();
			stationsDatabase.close();
			
			return list;
		}
	}
	
	/**
	 * Returns the first event occurring after a given time.
	 * @param time - Time to get events after
	 * @return ArrayList<Prediction> holding at most the first event after the given time
	 */
	public final ArrayList eventsAfter(Time time) {
		ArrayList list = new ArrayList();
		// events must not be null. Only predictions strictly after the given time qualify.
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			Prediction prediction = (Prediction) iterator.next();
			if (prediction.getTime().after(time))
				list.add(prediction);
		}

		Collections.sort(list, new StationTimeComparator(this));

		ArrayList rv;
		// After sorting earliest first, a list of two or more is cut to its first element. An
		// empty or single-entry list is returned as it is, so the result holds zero or one
		// prediction.
		if (list.size() > 1) {
			rv = new ArrayList();
			rv.add(list.get(0));
		} else {
			rv = list;
		}
		
		return rv;
	}

	/**
	 * Get the tidal events on the day of the given time.  The given time is moved to the start of its day.
	 * @param time - Time to filter the events by
	 * @param limit - Total events to return
	 * @return A List containing the events of that day
	 * @throws TidalDataException if the limit is less than 1
	 */
	public final ArrayList nextEvents(Time time, int limit) throws TidalDataException {
		ArrayList rv;

		if (limit <= 0) {
			throw new TidalDataException("Limit must be at least 1");
		}

		// The caller's Time is changed in place, moved to 00:00:01 of its day.
		time.hour = 0;
		time.minute = 0;
		time.second = 1;
		time.normalize(true);

		Time endTime = new Time(time);
		// Normalizing rolls over month and year ends, e.g. 31 January becomes 1 February. Both
		// bounds are exclusive in eventsBetween(), so an event at exactly midnight counts toward
		// the day before it.
		endTime.monthDay++;
		endTime.normalize(true);
				
		ArrayList list = eventsBetween(time, endTime);

		// Keeps the earliest limit events of the day, since eventsBetween() returns them in time
		// order.
		if (list.size() > limit) {
			rv = new ArrayList();
			for (int n = 0; n < limit; n++)
				rv.add(list.get(n));
		} else {
			rv = list;
 		}

		return rv;
	}

	/**
	 * Return an ArrayList<Prediction> containing the predictions occurring between start and end.
	 * @param start - Starting Time
	 * @param end - Ending Time
	 * @return ArrayList<Prediction> of the events occurring within the time range
	 */
	private ArrayList eventsBetween(Time start, Time end) {
		ArrayList list = new ArrayList();
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			Prediction prediction = (Prediction) iterator.next();
			// Both bounds are exclusive: a prediction exactly at start or end is left out.
			if (prediction.getTime().after(start) && prediction.getTime().before(end))
				list.add(prediction);
		}

		Collections.sort(list, new StationTimeComparator(this));

		return list;
	}

	/**
	 * Set the latitude of the station.
	 * @param latitude Latitude
	 */
	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Indicate whether this station is from the NOAA feed.
	 */
	public final void setNoaa(int flag) {
		this.noaa = flag;
	}

	/**
	 * Set the row ID of this Station.
	 */
	protected final void setRowId(long id) {
		this.rowId = id;
	}

	/**
	 * Set the name of this Station.
	 * @param name Name of the station
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Store the given predictions (replace or add).
	 * @param predictions - List<Prediction> of predictions to store
	 */
	public final void savePredictions(List predictions) {
		PredictionDatabase predictionsDB = null;
		synchronized (BaseDatabase.LOCK) {
			try {
				predictionsDB = new PredictionDatabase(context);
				predictionsDB.openWritable();
				
				predictionsDB.beginTransaction();
				ContentValues values;
				// events is null on a Station built without loading; it then starts empty.
				if (events == null)
					events = new HashSet();
				
				for (Iterator iterator = predictions.iterator(); iterator.hasNext();) {
					Prediction prediction = (Prediction) iterator.next();
					// Only predictions the set does not already hold, by their equals and
					// hashCode, are inserted, all in one transaction. station_id comes from each
					// prediction's own Station, so that must be set and carry a row ID.
					if (events.add(prediction)) {
						values = new ContentValues();
						values.put("is_high", prediction.isHigh());
						values.put("timestamp", prediction.getTime().toMillis(ignoreDst));
						values.put("station_id", prediction.getStation().getRowId());
						values.put("value", prediction.getValue());
						predictionsDB.insert("Prediction", values);
					}
				}
				
				predictionsDB.commitTransaction();
			} finally {
				predictionsDB.close();
			}
		}
		// Afterwards the in-memory events are exactly the given list. Earlier predictions not in
		// it are dropped here, but this method deletes no rows.
		events.clear();
		events.addAll(predictions);
	}

	/**
	 * Set the HashSet of events associated with this station.  Note the difference between
	 * this and savePredictions() - this will not save anything to the database, just set the
	 * value of the events property.
	 */
	public final void setEvents(HashSet events) {
		this.events = events;
	}

	/**
	 * Indicates whether the Station should be displayed at the top of the main menu.
	 * @param favorite - Whether this will appear at the top of the main menu.
	 */
	public final void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Return the latest time this station has prediction data for.  Will return null if there is no tidal data!
	 * @return Time object containing the latest event time.
	 */
	public final Time earliestTime() {
		Time earliest = null;
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			Time time = ((Prediction) iterator.next()).getTime();
			if (earliest == null || time.before(earliest))
				earliest = time;
		}
		return earliest;
	}

	public final Time latestTime() {
		Time latest = null;
		// events must not be null. The result is a prediction's own Time object, so changing it
		// changes that prediction.
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			Prediction current = (Prediction) iterator.next();
			Time time = current.getTime();
			if (latest == null)
				latest = time; // yyy: clone time?
			else
				latest = time.after(latest) ? time : latest;
		}
		
		return latest;
	}
	
	/**
	 * Returns the next event occurring after the given time.
	 * @param currentTime - Time to get next event for
	 * @return The next Prediction occuring after the given time
	 */
	public final Prediction nextEvent(Time currentTime) {
		ArrayList list = eventsAfter(currentTime);
		return !list.isEmpty() ? (Prediction) list.get(0) : null;
	}

	/**
	 * Set the longitude of the station.
	 * @param longitude - Longitude of the station
	 */
	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Set the context and reload this Station from the database.
	 * @param context - Android context
	 */
	public void setContextAndReload(Context context) {
		// Reloads the stored fields and the events from the row at rowId, replacing changes made
		// through the setters.
		this.context = context;
		load(context, rowId);
	}

	/**
	 * Set the NOAA station ID.
	 * @param stationId String of NOAA station ID.
	 */
	public final void setStationId(String stationId) {
		this.stationId = stationId;
	}

	/**
	 * Save Station to the database.  Throws if the validation failed; the FieldValidator
	 * message is logged.
	 * @return result of the database update
	 * @throws TidalDataException if the context is missing, the row ID is not set or the validation failed
	 */
	public int save() throws TidalDataException {
		if (context == null) {
			throw new TidalDataException("Context must be initialized");
		}
		// Only existing rows are updated. A Station without a positive row ID is rejected before
		// anything is written.
		if (rowId < 1) {
			throw new TidalDataException("Object must have Id");
		}
		FieldValidator fieldValidator = new FieldValidator();
		if (!fieldValidator.isValid(this)) {
			Log.w("Station", fieldValidator.getMessage());
			throw new TidalDataException("Validation failed");
		}
		StationDatabase stationDatabase = new StationDatabase(context);
		synchronized (BaseDatabase.LOCK) {
			try {
				stationDatabase.openWritable();
				ContentValues contentValues = new ContentValues();
				if (rowId > 0) {
					contentValues.put("_id", rowId);
				}
				contentValues.put("favorite", favorite ? "1" : "0");
				// substring(0, 1) throws for a null or empty name.
				contentValues.put("firstLetter", name.substring(0, 1).toUpperCase());
				contentValues.put("latitude", latitude);
				contentValues.put("longitude", longitude);
				contentValues.put("name", name);
				contentValues.put("noaa", noaa);
				contentValues.put("station_id", stationId);
				contentValues.put("timezone", timezone);
				contentValues.put("station_type", stationType);
				
				// Stored so queryNearby() can compute distance in SQL with products and sums only.
				// They are rewritten on every save, keeping them in step with latitude and
				// longitude.
				contentValues.put("latcos", Math.cos(Math.toRadians(latitude)));
				contentValues.put("latsin", Math.sin(Math.toRadians(latitude)));
				contentValues.put("loncos", Math.cos(Math.toRadians(longitude)));
				contentValues.put("lonsin", Math.sin(Math.toRadians(longitude)));
				
				return stationDatabase.updateStation(contentValues, "_id=" + rowId);
			} finally {
				stationDatabase.close();
			}
		}
	}
	
	/**
	 * Handles finding the previous Event.
	 * @param currentTime - Time to calculate the previous event from
	 * @return Prediction object
	 */
	public final Prediction previousEvent(Time currentTime) {
		ArrayList list = new ArrayList();
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			Prediction prediction = (Prediction) iterator.next();
			// Only predictions strictly before the given time qualify. After the ascending sort
			// the last one is the most recent.
			if (prediction.getTime().before(currentTime))
				list.add(prediction);
		}

		Collections.sort(list, new StationTimeComparator(this));
		return list.size() > 0 ? (Prediction) list.get(list.size() - 1) : null;
	}

	/**
	 * Set the height scale of this station.
	 * @param scale - Height scale
	 */
	public final void setScale(double scale) {
		this.scale = scale;
	}

	/**
	 * Set the time zone of this station.
	 * @param tzName String containing time zone identifier.
	 */
	public final void setTimezone(String tzName) {
		this.timezone = tzName;
	}

	/**
	 * Get the default (reported) name of this station.
	 * @return Name of this station
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Check if the station has two events on the day of a given time.
	 * @param time - Time to compare
	 * @return True if two events exist on the day of the given time
	 */
    public final boolean hasTwoEvents(Time time) {
		try {
	        // nextEvents() moves the given time to the start of its day. With a limit of 2 the
	        // result never exceeds two, so this is true when the day has two or more events.
	        return nextEvents(time, 2).size() == 2;
		}
		catch (TidalDataException e) {
			return false;
		}
    }

	public final double getLatitude() {
		return latitude;
	}

	public boolean equals(Object object) {
		boolean rv = false;
		
		// If either side has row ID 0, names are compared, and two nameless Stations are never
		// equal. Otherwise only row IDs count. A non-Station argument throws ClassCastException.
		if (object != null) {
			Station station = (Station) object;
			if (this.rowId == 0 || station.rowId == 0) {
				if (this.name != null && station.name != null) {
					rv = this.name.equals(station.name);
				}
			} else {
				rv = this.rowId == station.rowId;
			}
		}
		
		return rv;
	}
	
	public final double getLongitude() {
		return longitude;
	}

	public final String getStationId() {
		return stationId;
	}

	public final String getTimezone() {
		return timezone;
	}

	public final int getNoaa() {
		return noaa;
	}

	public final HashSet getEvents() {
		return events;
	}

	public final double getScale() {
		return scale;
	}

	public final long getRowId() {
		return rowId;
	}

	public final boolean isFavorite() {
		return favorite;
	}

	public final void clearStationType() {
		this.stationType = 0;
	}
	
	public final boolean isReference() {
		return stationType == 1;
	}
	
	public final boolean isNoaaStation() {
		return noaa == 1;
	}
	
	public final boolean isNonNoaa() {
		return noaa == 0;
	}

	/**
	 * Get a Location object with our coordinates.
	 * @return Location object containing the coordinates of this station.
	 */
	public final Location toLocation() {
		// The station name is used as the Location's provider string.
		Location location = new Location(name);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
	
	public String toString() {
		return name != null ? name : super.toString();
	}
}
