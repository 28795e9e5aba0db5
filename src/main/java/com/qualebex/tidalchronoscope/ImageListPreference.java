/*
 * A list preference whose choice dialog shows an image beside each entry. The constructor maps
 * every entry value to a drawable resource ID once, and onPrepareDialogBuilder passes those IDs,
 * the entry titles and the stored choice to an ImageListAdapter.
 */
package com.qualebex.tidalchronoscope;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ImageListPreference extends ListPreference
{
	private int[] resourceIds = null;
	
	/**
	 * Constructor
	 * @param context			Context to use
	 * @param attrs				Attributes to read
	 */
	public ImageListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray attrArray = context.obtainStyledAttributes(attrs, AttributeIds.imageListPreferenceAttrs);
		
		int arraySize = attrArray.getIndexCount();
		// Takes the resource at the last index the styled array found, read as the string array of
		// entry values.
		int entryValuesId= attrArray.getResourceId(arraySize - 1, -1);
		
		Resources res = context.getResources();
		String[] entryVals = res.getStringArray(entryValuesId);
		
		// Extract R IDs
		resourceIds = new int[entryVals.length];
		for (int i = 0; i < entryVals.length; ++i)
		{
			// Keeps the text between the first '/' and the last '.', so "drawable/wave.png" gives
			// "wave"; with no '/' the name starts at index 0.
			String imageName = entryVals[i].substring(entryVals[i].indexOf('/') + 1, entryVals[i].lastIndexOf('.'));
			resourceIds[i] = res.getIdentifier(imageName, null, context.getPackageName());
		}
	
		attrArray.recycle();
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		SharedPreferences prefs = this.getSharedPreferences();
		
		// findIndexOfValue returns -1 when the stored value is not one of the entry values.
		int selectedIndex = this.findIndexOfValue(prefs.getString(this.getKey(), "1"));
		
		ImageListAdapter adapter = new ImageListAdapter(this.getContext(), this.getEntries(), resourceIds, selectedIndex);
		
		builder.setAdapter(adapter, this);
		
		super.onPrepareDialogBuilder(builder);
	}
}
