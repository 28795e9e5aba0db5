/*
 * Stand-in for the tide tables behind the NOAA and UKHO prediction servers, which can't be had
 * here. Both stand-in servers take their high and low waters from this model: a semidiurnal
 * tide (high water every 12 h 25 min) whose phase, range and mean level follow from the station
 * id, with a spring-neap swing of the range over 14.77 days.
 *
 * Times are minutes on the clock the request is made in (a wall-clock reading counted as if it
 * were UTC), so the servers answer in the same frame as they are asked.
 */
package standin.tides;

import java.util.ArrayList;
import java.util.List;

final class Tides {
	static final double HALF_PERIOD = 372.5;
	static final double SPRING_NEAP = 14.77 * 1440;

	/** One high or low water. */
	static final class Event {
		final long minute;
		final boolean high;
		final double metres;

		Event(long minute, boolean high, double metres) {
			this.minute = minute;
			this.high = high;
			this.metres = metres;
		}
	}

	private Tides() { }

	/** High and low waters of the station from minute from to minute to, both included. */
	static List<Event> between(String stationId, long from, long to) {
		int hash = stationId.hashCode();
		double phase = Math.floorMod(hash, 745);
		double range = 1.0 + Math.floorMod(hash / 745, 50) / 10.0;
		double mean = range / 2 + 0.3;
		List<Event> events = new ArrayList<>();
		for (long n = (long) Math.ceil((from - phase) / HALF_PERIOD); ; n++) {
			long minute = Math.round(phase + n * HALF_PERIOD);
			if (minute > to) break;
			if (minute < from) continue;
			boolean high = Math.floorMod(n, 2) == 0;
			double swing = range / 2 * (1 + 0.15 * Math.cos(2 * Math.PI * minute / SPRING_NEAP));
			events.add(new Event(minute, high, high ? mean + swing : mean - swing));
		}
		return events;
	}
}
