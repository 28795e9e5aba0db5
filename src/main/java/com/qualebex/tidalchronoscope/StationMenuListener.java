package com.qualebex.tidalchronoscope;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.qualebex.tidalchronoscope.exception.TidalDataException;
import com.qualebex.tidalchronoscope.station.Station;

/**
 * Toggles a station's favorite status from the long-press dialog. It flips the flag on a Station
 * built from the row id and on the listed Station, recolors the row, saves, and toasts the result.
 * Updating the listed object means the next long press offers the opposite action.
 */
final class StationMenuListener implements
        DialogInterface.OnClickListener {
    final StationLongClickListener outer;
    final int position;
    final View itemView;

    StationMenuListener(StationLongClickListener outer, int position, View itemView) {
        this.outer = outer;
        this.position = position;
        this.itemView = itemView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        // A separate Station is built from the row id, and it is this object that gets saved; the
        // listed one changes only in memory.
        Station active = new Station(this.outer.activity.getApplicationContext(),
                ((Station) this.outer.activity.adapter.getItem(position)).getRowId());
        int message;
        // The branch follows the listed station's current flag: a favorite is removed, and any
        // other station is added.
        if (((Station) this.outer.activity.adapter
                .getItem(position)).isFavorite()) { // Remove
            active.setFavorite(false);
            ((Station) this.outer.activity.adapter
                    .getItem(position)).setFavorite(false);
            // The row background marks the state: black once removed, and the favorite color once
            // added.
            this.itemView.setBackgroundResource(android.R.color.black);
            message = R.string.stations_toast_station_removed_from_favorites;
        }
        else { // Add
            active.setFavorite(true);
            ((Station) this.outer.activity.adapter
                    .getItem(position)).setFavorite(true);
            this.itemView.setBackgroundResource(R.color.favoriteStationBackgroud);
            message = R.string.stations_toast_station_added_to_favorites;
        }

        active.setContext(this.outer.activity.getApplicationContext());
        try {
            // A failed save is only logged; the list flag and the background already show the new
            // state, and the toast still appears.
            active.save();
        }
        catch (TidalDataException e) {
            e.printStackTrace();
        }

        Context context = this.outer.activity.getApplicationContext();
        // message holds the resource chosen in the branch above, formatted with the station name.
        CharSequence text = context.getString(message, active.getName());
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
