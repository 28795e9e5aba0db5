package com.qualebex.tidalchronoscope;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.qualebex.tidalchronoscope.station.Station;

import java.util.ArrayList;

/**
 * Loads the favorite stations off the main thread. Then, on the main thread, it builds and
 * attaches the list adapter, wires the search box to filter it, focuses the list and dismisses the
 * loading dialog.
 */
final class FavoriteStationsLoadTask extends AsyncTask<Activity, Integer, Object> {

    final FavoriteStationsActivity activity;

    FavoriteStationsLoadTask(FavoriteStationsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Activity... params) {
        // Only the first activity passed to execute is used; calling execute with no argument
        // would throw here.
        return Station.getFavorites(params[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        this.activity.stations = (ArrayList<Station>) result;
        this.activity.adapter = new ArrayAdapter<Station>(this.activity,
                R.layout.station_item, this.activity.stations);
        this.activity.setListAdapter(this.activity.adapter);

        this.activity.searchBox = ((EditText) this.activity.findViewById(R.id.search_box));
        // The watcher is attached only once the adapter exists, because it filters through that
        // adapter.
        this.activity.searchBox.addTextChangedListener(this.activity.filterWatcher);

        this.activity.stationList.requestFocus();

        // The loading dialog may be absent, so it is checked before being dismissed.
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.dismiss();
        }
    }
}
