package com.qualebex.tidalchronoscope;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.qualebex.tidalchronoscope.station.Station;

/**
 * Answers a long press on a station row with a one-item dialog labelled by the station's current
 * favorite state. The choice goes to StationMenuListener together with the row position and view.
 */
final class StationLongClickListener implements
        AdapterView.OnItemLongClickListener {
    final StationsActivity activity;

    StationLongClickListener(StationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        CharSequence[] menuItems = new CharSequence[1];
        // The label follows the listed station's flag, and StationMenuListener reads the same flag
        // again when the item is chosen, so the action matches the label shown.
        if (((Station) this.activity.adapter.getItem(position)).isFavorite()) {
            menuItems[0] = this.activity.getApplicationContext().getString(
                    R.string.stations_dialogue_item_remove_from_favorites);
        }
        else {
            menuItems[0] = this.activity.getApplicationContext().getString(
                    R.string.stations_dialogue_item_add_to_favorites);
        }

        AlertDialog.Builder dialogue = new AlertDialog.Builder(this.activity);
        dialogue.setTitle(R.string.stations_tab_title_favorites);
        dialogue.setItems(menuItems, new StationMenuListener(this, position, view));
        dialogue.create().show();
        // Returning true consumes the press, so the tap handler does not also run.
        return true;
    }
}
