/*
 * Holds a lunar position from moonPosition; right ascension is in hours.
 */
package com.qualebex.tidalchronoscope.predictor.astro;

final class LunarPosition {
    double declination;
    double distance;
    double rightAscension;

    LunarPosition() {
    }
}
