package com.qualebex.tidalchronoscope;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * Fills a grid of wallpaper thumbnails, each paired with a check box, and attaches listeners that
 * store the matching full wallpaper as the chosen one. The thumbnails and wallpapers arrays run in
 * parallel, indexed by grid position. Each cell's child views take their position as their id, so
 * the listeners can recover that index.
 */
public final class WallpaperAdapter extends BaseAdapter {

    final WallpapersActivity activity;

    private LayoutInflater inflater = null;

    /**
     * The grid count comes from this array's length, 15 entries, so wallpapers needs at least as
     * many.
     */
    private Integer[] thumbnails = {
            R.drawable.wallpaper_00_thumb,
            R.drawable.wallpaper_01_thumb,
            R.drawable.wallpaper_02_thumb,
            R.drawable.wallpaper_03_thumb,
            R.drawable.wallpaper_04_thumb,
            R.drawable.wallpaper_05_thumb,
            R.drawable.wallpaper_06_thumb,
            R.drawable.wallpaper_07_thumb,
            R.drawable.wallpaper_08_thumb,
            R.drawable.wallpaper_09_thumb,
            R.drawable.wallpaper_10_thumb,
            R.drawable.wallpaper_11_thumb,
            R.drawable.wallpaper_12_thumb,
            R.drawable.wallpaper_13_thumb,
            R.drawable.wallpaper_14_thumb};

    /**
     * Package-visible so the click listeners can map a position to the drawable to store; entry i
     * is the full image for thumbnail i.
     */
    Integer[] wallpapers = {
            R.drawable.wallpaper_00,
            R.drawable.wallpaper_01,
            R.drawable.wallpaper_02,
            R.drawable.wallpaper_03,
            R.drawable.wallpaper_04,
            R.drawable.wallpaper_05,
            R.drawable.wallpaper_06,
            R.drawable.wallpaper_07,
            R.drawable.wallpaper_08,
            R.drawable.wallpaper_09,
            R.drawable.wallpaper_10,
            R.drawable.wallpaper_11,
            R.drawable.wallpaper_12,
            R.drawable.wallpaper_13,
            R.drawable.wallpaper_14};

    public WallpaperAdapter(WallpapersActivity activity) {
        super();
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return thumbnails.length;
    }

    @Override
    public final Object getItem(int i) {
        // No item objects are exposed; the listeners work from view ids instead.
        return null;
    }

    @Override
    public final long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, android.view.ViewGroup parent) {

        WallpaperViewHolder holder;
        // A recycled view keeps its holder in the tag, so child lookups happen only when a cell is
        // first inflated.
        if (convertView == null) {

            holder = new WallpaperViewHolder(activity);

            convertView = inflater.inflate(R.layout.griditem, null);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbImage);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);

            convertView.setTag(holder);

        } else {
            holder = (WallpaperViewHolder) convertView.getTag();
        }

        // The position becomes each child's view id, which the listeners read back as the
        // wallpaper index. For example, the fourth cell gets id 3 and maps to wallpaper_03.
        holder.checkBox.setId(position);
        holder.thumbnail.setId(position);

        // New listeners are attached on every bind, replacing those left from the view's previous
        // position.
        holder.checkBox.setOnClickListener(new WallpaperCheckClickListener(this));
        holder.thumbnail.setOnClickListener(new WallpaperItemClickListener(this));

        holder.thumbnail.setImageResource(thumbnails[position]);
        holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.thumbnail.setPadding(5, 5, 5, 5);

        // Each bind starts unchecked, so a recycled view does not carry over a check from another
        // position.
        holder.checkBox.setChecked(false);
        holder.position = position;

        return convertView;
    }
}
