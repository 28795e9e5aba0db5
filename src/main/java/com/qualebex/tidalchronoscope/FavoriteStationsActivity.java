/*
 * Shows the favorite stations as a list under the favorites tab. Each resume shows a
 * non-cancelable loading dialog and starts a FavoriteStationsLoadTask, so the list is rebuilt
 * every time the tab comes back into view. The list click, long-click and search-watcher helpers
 * are each constructed with this activity. Pause and resume are passed on to the application
 * context.
 */
package com.qualebex.tidalchronoscope;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.qualebex.tidalchronoscope.context.MyContext;

import java.util.ArrayList;

public class FavoriteStationsActivity extends ListActivity
{    
	ProgressDialog loadingDialog = null;
	ListView stationList = null;
	ArrayList stations = null;
	ArrayAdapter adapter;
	EditText searchBox;
	/**
	 * Held as one instance for the activity's whole life, so onDestroy can remove the exact object
	 * the search box holds.
	 */
	TextWatcher filterWatcher = new FavoriteSearchWatcher(this);
	
	public static String ACTION_STATIONS_UPDATE = "com.qualebex.tidewatch.actions.STATIONS_UPDATE";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station);
        
        // Set up list box
        stationList = (ListView)this.findViewById(android.R.id.list);
        stationList.setTextFilterEnabled(true);
        stationList.setOnItemClickListener(new FavoriteItemClickListener(this));
        stationList.setOnItemLongClickListener(new FavoriteLongClickListener(this));
    }

    @Override
   	protected void onDestroy() {
       	super.onDestroy();
   		// The watcher is detached here so the search box no longer calls back into this finished
   		// activity. The search box is set once the favorites have loaded, so it is null before
   		// that.
   		if (searchBox != null)
   			searchBox.removeTextChangedListener(filterWatcher);
   	}
    
    @Override
	protected void onPause()
	{
    	super.onPause();
		((MyContext)getApplicationContext()).pause();
	}
    
	@Override
	protected void onResume()
	{
		MyContext globals = ((MyContext)getApplicationContext());
		globals.resume();

		// Display progress dialog
		this.loadingDialog = ProgressDialog.show(this, "", globals.getString(R.string.general_dialog_loading_stations), true, false);
    	// A new task is created on each resume because a task object is executed once; this also
    	// shows favorites changed on the other tab.
    	FavoriteStationsLoadTask loader = new FavoriteStationsLoadTask(this);
        loader.execute(this);
        
		super.onResume();
	}
	
    @Override
    public boolean onSearchRequested()
	{
		boolean rc = false;
		
		// The keyboard is requested only after the box actually takes focus. Returning true tells
		// the system the search request was handled here; false reports it as not started.
		if (searchBox.requestFocus())
		{		
			InputMethodManager mgr = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	 mgr.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);

	    	 rc = true;
		}
		return rc;
	}
}
