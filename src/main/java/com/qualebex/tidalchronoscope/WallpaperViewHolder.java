package com.qualebex.tidalchronoscope;

import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * Caches a grid cell's thumbnail, check box and position; it is stored in the cell's tag so that
 * recycled cells skip view lookups.
 */
final class WallpaperViewHolder {
    final WallpapersActivity activity;
    CheckBox checkBox;
    ImageView thumbnail;
    int position;

    WallpaperViewHolder(WallpapersActivity activity) {
        this.activity = activity;
    }
}
