/*
 * Orders Prediction objects by their Time via Time.compare, earliest first; Station sorts its
 * event lists with it before taking the first, last or leading entries.
 */
package com.qualebex.tidalchronoscope.station;

import android.text.format.Time;

import java.util.Comparator;

final class StationTimeComparator implements Comparator {
	final Station station;

	StationTimeComparator(Station station) {
		this.station = station;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		Prediction prediction1 = (Prediction)o1;
		Prediction prediction2 = (Prediction)o2;
		return Time.compare(prediction1.getTime(), prediction2.getTime());
	}

}
