package com.qualebex.tidalchronoscope.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualebex.tidalchronoscope.R;

/**
 * List Item View
 * 
 * A prediction list row whose child views are looked up lazily.
 */
public class PredictionListItemView extends RelativeLayout {

	private View itemView;
	
	private LayoutInflater inflater;
	
	private ListItemHolder holder;

	/**
	 * Inflated against parent for its layout params but not attached there. It is added to this
	 * view instead.
	 */
	public PredictionListItemView(Context context, ViewGroup parent) {

		super(context);

		// Get LayoutInflater instance
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate items layout
		itemView = inflater.inflate(R.layout.info_prediction_list_item, parent, /* attachToRoot */
		false);

		// Add it to this view
		addView(itemView);

		// The holder class
		holder = new ListItemHolder(this);
	}

	/**
	 * Get Background Layout
	 * 
	 * @return RelativeLayout background layout
	 */
	public final RelativeLayout getBackgroundLayout() {

		// Looked up on first use and cached in the holder for later calls.
		if (holder.layout == null) {

			holder.layout = (RelativeLayout) itemView.findViewById(R.id.background);
		}

		return holder.layout;
	}

	/**
	 * Set Status
	 * 
	 * @param status
	 */
	public final void setStatus(int status) {

		if (holder.icon == null) {

			// Searched from this view, which contains itemView, so the same subtree is covered.
			holder.icon = (ImageView) findViewById(R.id.info_line_status_image);
		}

		switch (status) {

		// Statuses other than 4 and 5 clear the icon, including one left on a recycled row.
		case 4: // high tide

			holder.icon.setImageResource(R.drawable.info_icon_tide_high);
			break;

		case 5: // low tide

			holder.icon.setImageResource(R.drawable.info_icon_tide_low);
			break;

		default:
			holder.icon.setImageDrawable(null);
			break;
		}
	}

	/**
	 * Get Time View
	 * 
	 * @return TextView
	 */
	public final TextView getTimeView() {

		if (holder.timeView == null) {

			holder.timeView = (TextView) itemView.findViewById(R.id.info_line_time);
		}

		return holder.timeView;
	}

	/**
	 * Get Tide View
	 * 
	 * @return TextView
	 */
	public final TextView getTideView() {

		if (holder.tideView == null) {

			holder.tideView = (TextView) itemView.findViewById(R.id.info_line_tide);
		}

		return holder.tideView;
	}
}
