/*
 * Keeps a list row view, plus slots for its layout, time and tide texts and icon, which are filled
 * after construction.
 */
package com.qualebex.tidalchronoscope.info;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ListItemHolder 
{
	final PredictionListItemView view;

	RelativeLayout       layout;
	TextView       		 timeView;
	TextView	   		 tideView;
	ImageView	   		 icon;
	
	ListItemHolder(PredictionListItemView view) 
	{
		this.view   = view;
	}
}
