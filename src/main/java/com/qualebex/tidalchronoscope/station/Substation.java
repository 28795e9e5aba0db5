/*
 * A Station whose tide predictions are derived from another station by time and height offsets
 * kept in the Substation table. Offsets are read by the station's row ID, so a Substation is built
 * by copying a loaded Station and then reading its offsets; setContextAndReload refreshes both in
 * that order. applyOffsets shifts each source event's time and height, then stores the results
 * through Station.savePredictions. save writes the station row through a plain Station and then
 * the offsets row keyed by substationId.
 */
package com.qualebex.tidalchronoscope.station;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;
import android.util.Log;

import com.qualebex.tidalchronoscope.database.BaseDatabase;
import com.qualebex.tidalchronoscope.database.SubstationDatabase;
import com.qualebex.tidalchronoscope.exception.TidalDataException;
import com.qualebex.tidalchronoscope.validation.FieldValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class Substation extends Station implements Comparable {
	private long substationId;
	private int parentStation;
	private int sumOffsetType;
	private double heightHigh;
	private double heightLow;
	private double timeHigh;
	private double timeLow;

	public Substation() {
	}

	/**
	 * Looks up the offsets row whose station_id equals this station's row ID, so the row ID must
	 * already be set before this runs.
	 */
	private void loadOffsets(Context context) {
		SubstationDatabase substationDatabase = new SubstationDatabase(context);
		synchronized (BaseDatabase.LOCK) {
			substationDatabase.open(false);
			Cursor cursor = substationDatabase.queryWhere("Substation", "station_id", String.valueOf(this.getRowId()));
			heightHigh = cursor.getDouble(cursor.getColumnIndex("offset_height_high"));
			heightLow = cursor.getDouble(cursor.getColumnIndex("offset_height_low"));
			timeHigh = cursor.getDouble(cursor.getColumnIndex("offset_time_high"));
			timeLow = cursor.getDouble(cursor.getColumnIndex("offset_time_low"));
			parentStation = cursor.getInt(cursor.getColumnIndex("parent_station"));
			substationId = cursor.getLong(cursor.getColumnIndex("_id"));
			sumOffsetType = cursor.getInt(cursor.getColumnIndex("sum_offset_type"));
			cursor.close();
			substationDatabase.close();
		}
	}

	/**
	 * Calculates the predictions of this substation by applying its offsets to the predictions
	 * of the given station, and saves them.
	 * @param context2 - Android context
	 * @param station - Station to pull original predictions from
	 */
	public final void applyOffsets(Context context2, Station station) {
		// A NOAA substation whose source is not a reference station gets that source's own offsets
		// loaded as well, so both sets are applied in turn, the source's heights first.
		boolean sourceIsSubstation = false;
		Substation substation = null;
		if (isNoaaStation() && !station.isReference()) {
			substation = new Substation(context2, station);
			sourceIsSubstation = true;
		}
		double heightOffsetHigh = heightHigh;
		double heightOffsetLow = heightLow;
		long timeOffsetHigh;
		long timeOffsetLow;
		double parentHeightHigh;
		double parentHeightLow;
		// Time offsets are in minutes
		if (sourceIsSubstation) {
			// Chained minute offsets are summed before converting to milliseconds, e.g. 12 + (-5)
			// = 7 minutes gives 420000 ms.
			timeOffsetHigh = (long)((substation.timeHigh + timeHigh) * 60000D);
			timeOffsetLow = (long)((substation.timeLow + timeLow) * 60000D);
			parentHeightHigh = substation.heightHigh;
			parentHeightLow = substation.heightLow;
		} else {
			timeOffsetHigh = (long)(timeHigh * 60000D);
			timeOffsetLow = (long)(timeLow * 60000D);
			// Parent heights are only read when sourceIsSubstation is true, so these zeros are
			// never used.
			parentHeightHigh = 0.0D;
			parentHeightLow = 0.0D;
		}
		HashSet events = station.getEvents();
		ArrayList list = new ArrayList();
		Prediction prediction;
		// The update clause adds each finished prediction to the list after the loop body runs.
		for (Iterator iterator = events.iterator(); iterator.hasNext(); list.add(prediction))
		{
			Prediction source = (Prediction)iterator.next();
			prediction = new Prediction(context2);
			prediction.setStation(this);
			double value = source.getValue();
			long timeOffset;
			// Summed height offsets are converted from feet
			if (source.isHigh()) {
				if (sourceIsSubstation) {
					// Type 1 adds the offset divided by 3.28083, and any other type multiplies by
					// it. For example, a value of 1.0 with an offset of 3.28083 becomes 2.0 when
					// added, and with a ratio of 1.2 it becomes 1.2.
					if (substation.sumOffsetType == 1) {
						value += parentHeightHigh / 3.28083D;
					} else {
						value *= parentHeightHigh;
					}
				}
				if (sumOffsetType == 1) {
					value += heightOffsetHigh / 3.28083D;
				} else {
					value *= heightOffsetHigh;
				}
				timeOffset = timeOffsetHigh;
			} else {
				if (sourceIsSubstation) {
					if (substation.sumOffsetType == 1) {
						value += parentHeightLow / 3.28083D;
					} else {
						value *= parentHeightLow;
					}
				}
				if (sumOffsetType == 1) {
					value += heightOffsetLow / 3.28083D;
				} else {
					value *= heightOffsetLow;
				}
				timeOffset = timeOffsetLow;
			}
			// toMillis(true) ignores daylight saving time, as Station does when it stores
			// prediction timestamps, so the shifted times line up with stored ones.
			Time time = new Time();
			time.set(timeOffset + source.getTime().toMillis(true));
			time.normalize(false);
			prediction.setTime(time);
			prediction.setValue(value);
			prediction.setHigh(source.isHigh());
		}

		// Only predictions not already in the event set are inserted into the database, and the
		// in-memory events are then replaced by this list.
		savePredictions(list);
	}

 	/**
 	 * clearStationType sets the type to 0, which marks the station as subordinate.
 	 */
 	private Substation(Context context) {
		super(context);
		this.context = context;
		clearStationType();
 	}

 	/**
 	 * The copy constructor shares the source's event set rather than duplicating it, and the
 	 * offsets are loaded using the copied row ID.
 	 */
 	public Substation(Context context, Station station) {
		super(station);
		this.context = context;
		loadOffsets(this.context);
 	}

	@Override
	public final void setContextAndReload(Context context) {
		super.setContextAndReload(context);
		loadOffsets(context);
	}

	/**
	 * The int parent_station value widens to long, so it selects the constructor that loads by row
	 * ID.
	 */
	public final Station getParentStation() {
		return new Station(context, parentStation);
	}
	
	/**
	 * Unlike Station.save, a validation failure here is logged and ends in -1 instead of an
	 * exception. The station row is written through a plain Station copy, whose own save throws
	 * when the row ID is below 1.
	 */
	@Override
	public final int save() throws TidalDataException {
		if (context == null)
			throw new TidalDataException("Context must be initialized");
		if (substationId < 1L)
			throw new TidalDataException("Object must have Id");
		FieldValidator fieldValidator = new FieldValidator();
		if (!fieldValidator.isValid(this)) {
			Log.w("Substation", fieldValidator.getMessage());
		} else {
			SubstationDatabase substationDatabase = new SubstationDatabase(context);
			synchronized (BaseDatabase.LOCK) {
				try {
					substationDatabase.openWritable();
					Station substation = new Station(context);
					if (getRowId() > 0L) {
						substation.setRowId(getRowId());
					}
					substation.setScale(getScale());
					substation.setName(getName());
					substation.setNoaa(getNoaa());
					substation.setLatitude(getLatitude());
					substation.setLongitude(getLongitude());
					substation.setTimezone(getTimezone());
					substation.setStationId(getStationId());
					substation.setFavorite(isFavorite());
					int rv = substation.save();
					if (rv < 0) {
						return rv;
					} else {
						ContentValues values = new ContentValues();
						if (substationId > 0L) {
							values.put("_id", substationId);
						}
						values.put("offset_height_high", heightHigh);
						values.put("offset_height_low", heightLow);
						values.put("offset_time_high", timeHigh);
						values.put("offset_time_low", timeLow);
						values.put("sum_offset_type", sumOffsetType);
						values.put("parent_station", parentStation);
						values.put("station_id", getRowId());
						return substationDatabase.updateStation(values, "_id=" + substationId);
					}
				} finally {
					substationDatabase.close();
				}
			}
		}
		
		return -1;
	}

	/**
	 * Ordering and equality for substations use only the name, not the row IDs.
	 */
	@Override
	public final int compareTo(Object o) {
		Substation substation = (Substation)o;
		return getName().compareTo(substation.getName());
	}

	@Override
	public final boolean equals(Object o) {
		Station station = (Station)o;
		return getName().equals(station.getName());
	}
}
