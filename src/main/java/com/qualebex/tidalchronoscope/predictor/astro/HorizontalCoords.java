/*
 * Holds altitude and azimuth in degrees as filled by horizontalPosition.
 */
package com.qualebex.tidalchronoscope.predictor.astro;

final class HorizontalCoords {
    double altitude;
    double azimuth;

    HorizontalCoords() {
    }
}
