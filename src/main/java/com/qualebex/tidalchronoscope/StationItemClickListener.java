package com.qualebex.tidalchronoscope;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Station;

/**
 * Handles a tap on a row in the full station list. It toasts the selected station's text, saves
 * its row id as the tracked station, broadcasts the tracking change and closes the screen.
 */
final class StationItemClickListener implements
        AdapterView.OnItemClickListener {
    final StationsActivity activity;

    StationItemClickListener(StationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        MyContext myContext = (MyContext) this.activity.getApplicationContext();
        // The row view is cast to TextView, so the item layout's root must be a TextView.
        CharSequence text = myContext.getString(
                R.string.stations_toast_station_selected,
                ((TextView) view).getText());

        Toast.makeText(myContext, text, Toast.LENGTH_SHORT).show();
        AppPreferences settings = myContext.getSettings();
        // The station is read from the adapter at this position, which after a search refers to
        // the filtered rows.
        settings.setTrackedStationId(
                ((Station) this.activity.adapter.getItem(position)).getRowId());
        // AppPreferences commits synchronously, so listeners reacting to this broadcast read the
        // new tracked id.
        myContext.broadcast("com.qualebex.tidalchronoscope2.TRACKING_PREFERENCE_CHANGED");

        activity.finish();
    }
}
