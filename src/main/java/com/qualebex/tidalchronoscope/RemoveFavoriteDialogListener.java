package com.qualebex.tidalchronoscope;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.qualebex.tidalchronoscope.exception.TidalDataException;
import com.qualebex.tidalchronoscope.station.Station;

/**
 * Carries out the removal chosen in the favorites long-press dialog. It clears the station's
 * favorite flag, drops the row from the list, saves the change, broadcasts the station id and
 * shows a toast naming the station.
 */
final class RemoveFavoriteDialogListener implements
        DialogInterface.OnClickListener {
    final FavoriteLongClickListener parent;
    final int position;

    RemoveFavoriteDialogListener(FavoriteLongClickListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        // Creates a separate Station from the listed row's id; the flag change and the save go
        // through this object, not the listed one.
        Station active = new Station(this.parent.activity.getApplicationContext(),
                ((Station) this.parent.activity.adapter.getItem(this.position)).getRowId());
        active.setFavorite(false);
        // getItem runs before remove shifts the later rows, so position still names the chosen
        // station.
        this.parent.activity.adapter.remove(this.parent.activity.adapter.getItem(this.position));
        // Once a search has run, remove() leaves the shown rows alone; the search runs again.
        this.parent.activity.adapter.getFilter().filter(this.parent.activity.searchBox.getText());
        active.setContext(this.parent.activity.getApplicationContext());
        try {
            // A failed save is only logged; the row has already left the list, and the broadcast
            // and toast still follow.
            active.save();
        }
        catch (TidalDataException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(FavoriteStationsActivity.ACTION_STATIONS_UPDATE);
        // Receivers of this action learn which station changed from the stationId extra.
        intent.putExtra("stationId", active.getStationId());
        this.parent.activity.sendBroadcast(intent);

        Context context = this.parent.activity.getApplicationContext();
        // The string resource takes the station name as its format argument.
        CharSequence text = context.getString(
                R.string.stations_toast_station_removed_from_favorites,
                active.getName());
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
