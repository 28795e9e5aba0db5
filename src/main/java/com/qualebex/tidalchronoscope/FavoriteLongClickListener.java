package com.qualebex.tidalchronoscope;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Answers a long press on a favorite row with a one-item dialog offering removal. The row position
 * goes to RemoveFavoriteDialogListener, which performs the removal when the item is chosen.
 */
final class FavoriteLongClickListener implements
        AdapterView.OnItemLongClickListener {
    final FavoriteStationsActivity activity;

    FavoriteLongClickListener(FavoriteStationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position,
            long id) {
        CharSequence[] menuItems = new CharSequence[1];
        menuItems[0] = this.activity.getApplicationContext().getString(
                R.string.stations_dialogue_item_remove_from_favorites);

        AlertDialog.Builder dialogue = new AlertDialog.Builder(this.activity);
        dialogue.setTitle(R.string.stations_dialogue_item_remove_from_favorites);
        dialogue.setItems(menuItems,
                new RemoveFavoriteDialogListener(this, position));
        dialogue.create().show();
        // Returning true consumes the long press, so the ordinary click listener does not also
        // fire and track the station.
        return true;
    }
}
