/*
 * Plain field holder for a list view, an icon, text views for title, subtitle, sun and moon times,
 * distance and position, plus a bitmap and a loose tag.
 */
package com.qualebex.tidalchronoscope.info;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

final class ViewHolder
{
	public ListView  listView;
	public ImageView icon;
	public TextView  title;
	public TextView  subtitle;
	public TextView  sunset;
	public TextView  moonrise;
	public Bitmap 	 bitmap;
	public Object	 tag;
	public TextView	 distance;
	public TextView	 position;
	public TextView	 sunrise;
	public TextView  moonset;
}
