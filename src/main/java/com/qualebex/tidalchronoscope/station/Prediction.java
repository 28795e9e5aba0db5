/*
 * Tide extreme (high or low) at a time, with a height value and a link to its Station.
 * loadPredictions reads every row for a station into a set and attaches it to that station.
 * clearOldPredictions deletes rows older than two days. Equality and hashing are keyed on station
 * id plus time, so the set collapses rows that repeat the same moment. Both static methods work
 * with the database helpers directly rather than through instances.
 */
package com.qualebex.tidalchronoscope.station;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;

import com.qualebex.tidalchronoscope.database.BaseDatabase;
import com.qualebex.tidalchronoscope.database.PredictionDatabase;

import java.util.HashSet;

public final class Prediction extends ContextBase {
    private double value;
    private boolean isHigh;
    private Time time;
    private long stationId;
    private long id;
    private Station station;
    /**
     * Passed to toMillis in hashCode. It stays true as set by both constructors.
     */
    private boolean ignoreDst;

    public Prediction() {
        isHigh = false;
        ignoreDst = true;
    }

    public Prediction(Context context) {
        super(context);
        isHigh = false;
        ignoreDst = true;
    }

    public final void setValue(double doubleValue) {
        value = doubleValue;
    }

    public final void setTime(Time time) {
        this.time = time;
    }

    public final void setStation(Station s) {
        // The station must be non-null, because its row id is copied immediately.
        station = s;
        stationId = station.getRowId();
    }

    public final void setHigh(boolean flag) {
        isHigh = flag;
    }

    public final boolean isHigh() {
        return isHigh;
    }

    public final double getValue() {
        return value;
    }

    /**
     * Returns a copy, so callers cannot change the stored time.
     */
    public final Time getTime() {
        return new Time(time);
    }

    public final Station getStation() {
        // Lazily loads the station by row id, but only when a context is attached and the id is
        // positive.
        if (station == null && context != null && stationId > 0L)
            station = new Station(context, stationId);
        return station;
    }

    @Override
    public final boolean equals(Object o) {
        boolean equal;
        if (o == null) {
            equal = false;
        } else {
            Prediction other = (Prediction) o;
            // Two predictions are equal only when both stations have non-null, matching station
            // ids and this time is non-null. The times are then compared exactly.
            if (station == null || other.getStation() == null || station.getStationId() == null || other.getStation().getStationId() == null || !station.getStationId().equals(other.getStation().getStationId()) || time == null)
                equal = false;
            else
                equal = Time.compare(getTime(), other.getTime()) == 0;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        int hash;
        if (time == null)
            hash = 0;
        else
            hash = (int) getTime().toMillis(ignoreDst) / 10000;
        return hash;
    }

    @Override
    public final String toString() {
        return "Prediction time stamp is " + time + ". Value is " + value;
    }

    public static void loadPredictions(Station station, BaseDatabase database) {
        HashSet set;
        Cursor cursor;
        // Events stay null while loading, so they remain null if the query throws.
        station.setEvents(null);
        set = new HashSet();
        // Filters on the station's row id and returns rows in the helper's order.
        cursor = database.queryOrdered("Prediction", null, "station_id=" + station.getRowId(), null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Prediction prediction = new Prediction();
            prediction.isHigh = cursor.getInt(cursor.getColumnIndex("is_high")) != 0;
            prediction.value = cursor.getDouble(cursor.getColumnIndex("value"));
            prediction.station = station;
            prediction.stationId = cursor.getLong(cursor.getColumnIndex("station_id"));
            prediction.id = cursor.getLong(cursor.getColumnIndex("_id"));
            long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            // Timestamps are read as epoch milliseconds into a UTC Time.
            Time predictionTime = new Time("UTC");
            predictionTime.set(timestamp);
            prediction.time = predictionTime;
            // Rows with the same timestamp collapse into one entry, but only when the station id
            // is non-null. Otherwise equals is always false and every row is kept.
            set.add(prediction);
        }
        cursor.close();
        station.setEvents(set);
    }

    public static synchronized void clearOldPredictions(Context context) {
        PredictionDatabase databaseHelper;
        databaseHelper = new PredictionDatabase(context);
        // Holds the shared database lock so that the delete does not interleave with other
        // database work.
        synchronized (BaseDatabase.LOCK) {
            databaseHelper.openWritable();

            Time now = new Time();
            now.setToNow();
            // Subtracting days can go below 1. For example, day 1 becomes -1, and normalize moves
            // that to the second-to-last day of the previous month.
            now.monthDay -= 2;
            now.normalize(true);

            String sql = "timestamp<" + now.toMillis(false);
            databaseHelper.deletePredictions(sql);
            databaseHelper.close();
        }
    }
}
