package com.qualebex.tidalchronoscope;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stores each touch position in static fields on StationsActivity, then asks the activity to
 * scroll to a section.
 */
final class StationTouchListener implements View.OnTouchListener {
    final StationsActivity activity;

    StationTouchListener(StationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        StationsActivity.touchX = event.getX();
        StationsActivity.touchY = event.getY();
        this.activity.scrollToSection();
        // Returning true consumes every touch event, so the view gets no further handling of it.
        return true;
    }
}
