/*
 * Turns a list of tide predictions into rows that show a time, a height and a high or low status.
 * Rows have alternating backgrounds, and one chosen event gets a highlighted background. getView
 * reuses recycled rows, formats values through the shared PortraitAdapter, and shows a null entry
 * as a blank row. isEnabled returns false for every row, and setItems replaces the whole list.
 */
package com.qualebex.tidalchronoscope.info;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.station.Prediction;

import java.util.ArrayList;

public final class PredictionAdapter implements ListAdapter
{
	private Context context;	

	/**
	 * Raw list whose entries are Prediction objects or null; getView casts each entry, so any
	 * other type fails there.
	 */
	private ArrayList items;
	/**
	 * Event whose row gets the marked background. It is matched by time in milliseconds, not by
	 * identity; null marks no row.
	 */
	private Prediction markedEvent;

	private PortraitAdapter portraitAdapter;

	public PredictionAdapter(Context context, PortraitAdapter portraitAdapter)
	{
		this.items = new ArrayList();
		this.markedEvent = null;

		this.context = context;
		this.portraitAdapter = portraitAdapter;
	}

	public final ArrayList getItems()
	{
		return this.items;
	}
	
	public final void setMarkedEvent(Prediction event)
	{
		this.markedEvent = event;
	}

	public final void setItems(ArrayList items)
	{
		// Only the reference is kept, so later changes the caller makes to this list show up in
		// the rows.
		this.items = items;
	}

	public final boolean areAllItemsEnabled()
	{
		return false;
	}
	
	public final int getCount()
	{
		return this.items.size();
	}
	
	public final Object getItem(int position)
	{
		return null;
	}

	public final long getItemId(int position)
	{
		return 0;
	}

	public final int getItemViewType(int position)
	{
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		PredictionListItemView view;
		Prediction 			 event;
		RelativeLayout  background;

		// getViewTypeCount is 1, so a recycled view handed back here is always a row this adapter
		// built.
		if(convertView == null) view = new PredictionListItemView(this.context, parent);
		else					view = (PredictionListItemView)convertView;

		event = (Prediction)this.items.get(position);

		background = view.getBackgroundLayout();

		if(event != null)
		{
			// 4 marks a high tide, 5 a low tide
			view.setStatus(event.isHigh()? 4 : 5);

			view.getTimeView().setText(this.portraitAdapter.formatTime(event.getTime()));					
			view.getTideView().setText(this.portraitAdapter.formatHeight(event.getValue()));					
			
			if(this.markedEvent != null)
			{
				// Two events count as the same when their times match to the millisecond. For
				// example, a marked event at 14:05 highlights only a row at exactly 14:05:00.000;
				// every other row falls back to the stripe.
				if(event.getTime().toMillis(false) == this.markedEvent.getTime().toMillis(false))
				{
					background.setBackgroundResource(R.drawable.info_bar_background_marked);
				}
				else if(position % 2 == 0) 
				{
					background.setBackgroundResource(R.drawable.info_bar_background_even);
				} 
				else 
				{
					background.setBackgroundResource(R.drawable.info_bar_background_odd);
				}
			}
			else
			{
				// Even positions get the even background, so rows 0, 2 and 4 share one look and
				// rows 1, 3 and 5 the other.
				if(position % 2 == 0) 
				{
					background.setBackgroundResource(R.drawable.info_bar_background_even);
				} 
				else 
				{
					background.setBackgroundResource(R.drawable.info_bar_background_odd);
				}
			}
		}
		else
		{
			// Status 0 and empty texts clear whatever a recycled row still showed, so a null entry
			// never displays stale values.
			view.setStatus(0);

			view.getTimeView().setText("");					
			view.getTideView().setText("");					
				
			if(position % 2 == 0) 
			{
				background.setBackgroundResource(R.drawable.info_bar_background_even);
			} 
			else 
			{
				background.setBackgroundResource(R.drawable.info_bar_background_odd);
			}
		}

		return view;
	}
	
	public final int getViewTypeCount()
	{
		return 1;
	}

	public final boolean hasStableIds()
	{
		return false;
	}
	
	public final boolean isEmpty()
	{
		return this.items.isEmpty();
	}

	public final boolean isEnabled(int position)
	{
		return false;
	}

	public final void registerDataSetObserver(DataSetObserver observer)
	{

	}

	public final void unregisterDataSetObserver(DataSetObserver observer)
	{

	}
}
