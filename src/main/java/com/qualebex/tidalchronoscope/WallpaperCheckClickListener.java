package com.qualebex.tidalchronoscope;

import android.view.View;
import android.widget.CheckBox;

import com.qualebex.tidalchronoscope.context.MyContext;

/**
 * Handles a tap on a grid check box. It takes the box's id as the wallpaper position, marks that
 * position as the only selection if it is not already selected, stores the matching wallpaper and
 * closes the screen.
 */
final class WallpaperCheckClickListener implements
        View.OnClickListener {
    final WallpaperAdapter adapter;

    WallpaperCheckClickListener(WallpaperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        CheckBox cb = (CheckBox) v;
        // The id was set to the grid position by WallpaperAdapter.getView.
        this.adapter.activity.selectedPosition = cb.getId();
        // If the position is already selected, the clear and check steps are skipped, but the
        // wallpaper is still saved.
        if (!this.adapter.activity.selected[this.adapter.activity.selectedPosition]) {
            this.adapter.activity.clearSelection();
            cb.setChecked(true);
            this.adapter.activity.selected[this.adapter.activity.selectedPosition] = true;
        }

        AppPreferences settings = ((MyContext) this.adapter.activity
                .getApplicationContext()).getSettings();
        settings.setWallpaper(this.adapter.wallpapers[this.adapter.activity.selectedPosition].intValue());
        this.adapter.activity.finish();
    }
}
