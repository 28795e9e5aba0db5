/*
 * Handles a tap on a favorite station row. It shows the row's text in a toast, stores that
 * station's row id as the tracked station, broadcasts that tracking changed, and closes the
 * favorites screen.
 */
package com.qualebex.tidalchronoscope;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Station;

final class FavoriteItemClickListener implements
        AdapterView.OnItemClickListener {
    final FavoriteStationsActivity activity;

    FavoriteItemClickListener(FavoriteStationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The row view is cast to TextView, so the item layout's root must be a TextView.
        Toast.makeText(this.activity.getApplicationContext(), ((TextView) view).getText(),
                Toast.LENGTH_SHORT).show();
        MyContext context = ((MyContext) activity.getApplicationContext());
        // The station comes from the adapter at this position, which after a search indexes the
        // filtered rows rather than the full list.
        context.getSettings().setTrackedStationId(
                ((Station) activity.adapter.getItem(position)).getRowId());
        context.broadcast("com.qualebex.tidalchronoscope2.TRACKING_PREFERENCE_CHANGED");
        this.activity.finish();
    }
}
