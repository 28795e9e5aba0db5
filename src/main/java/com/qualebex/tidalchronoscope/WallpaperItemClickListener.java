package com.qualebex.tidalchronoscope;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.qualebex.tidalchronoscope.context.MyContext;

/**
 * Handles a tap on a wallpaper thumbnail. It clears the earlier selection, checks the sibling
 * check box in the same cell, saves the wallpaper at that position and closes the screen.
 */
final class WallpaperItemClickListener implements
        View.OnClickListener {

    final WallpaperAdapter adapter;

    WallpaperItemClickListener(WallpaperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.activity.clearSelection();

        // position 1 is checkbox, so recover view and
        // set appropriate checkbox state
        CheckBox cb = (CheckBox) ((RelativeLayout) v.getParent()).getChildAt(1);
        cb.setChecked(true);
        // The position is read from the check box id, which getView set equal to the thumbnail's
        // id.
        this.adapter.activity.selectedPosition = cb.getId();

        AppPreferences settings = ((MyContext) this.adapter.activity
                .getApplicationContext()).getSettings();
        // wallpapers is indexed by that position, so the stored value is the full image for the
        // tapped thumbnail.
        settings.setWallpaper(this.adapter.wallpapers[this.adapter.activity.selectedPosition].intValue());
        this.adapter.activity.finish();
    }
}
