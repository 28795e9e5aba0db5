/*
 * Lists all stations with an alphabet side index for fast scrolling. onCreate shows a loading
 * dialog and starts StationsLoadTask; onWindowFocusChanged groups the loaded stations by first
 * letter into sections and draws labels for them in the side index; scrollToSection turns the
 * stored touch height on that index into a list position. A receiver for the stations-update
 * broadcast is registered on the first resume and unregistered in onDestroy; for a non-empty
 * station ID it clears that station's favorite flag and repaints the list.
 */
package com.qualebex.tidalchronoscope;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualebex.tidalchronoscope.context.MyContext;
import com.qualebex.tidalchronoscope.station.Station;

import java.util.ArrayList;
import java.util.List;

public class StationsActivity extends ListActivity
{	
	/**
	 * Lets repeated resumes register the receiver only once and onDestroy unregister it only if it
	 * was registered, since unregistering an unknown receiver throws.
	 */
	private boolean receiverRegistered = false;
	ProgressDialog loadingDialog = null;
	ListView stationList = null;
	ArrayList stations = null;
	ArrayAdapter adapter;
	EditText searchBox;
	private GestureDetector gestureDetector;
	private FavoriteRemovedReceiver changeListener = null;
	TextWatcher filterWatcher = new StationSearchWatcher(this);
	
	public static String ACTION_STATIONS_UPDATE = "com.qualebex.tidewatch.actions.STATIONS_UPDATE";
	
	private int sideIndexHeight;
	private int sectionCount;
    /**
     * Each section is an Object array of its letter, the index of its first station and the index
     * of its last station in the list.
     */
    private ArrayList sections = null;

	/**
	 * Example: an index 600 high with 20 sections gives sections 30 high. touchY 95 gives section
	 * 3 at offset 90; if it spans stations 10 to 19, each item is 30 / 9 ≈ 3.33 high, so item = 5
	 * / 3.33 + 10 = 11.5, truncated to 11.
	 */
	public final void scrollToSection()
	{
		double sectionHeight = (double)sideIndexHeight / (double)sectionCount;
		 
		int sectionIndex = (int)(touchY / sectionHeight);
		int sectionOffset = (int)(sectionIndex * sectionHeight);
		
		// A touch below the last section, or an empty section list, gives an index out of range,
		// and the list is not moved.
		if ((sectionIndex >= 0) && (sectionIndex < sections.size()))
		{
			Object[] section = (Object[])(sections.get(sectionIndex));
			int sectionFirst = Integer.parseInt(section[1].toString());
			int sectionLast = Integer.parseInt(section[2].toString());
			
			// Math.max keeps a section whose first and last index are equal, such as one holding a
			// single station, from dividing by zero.
			double itemHeight = sectionHeight / (double) (Math.max(1, sectionLast - sectionFirst));

			int item = (int)(((touchY - sectionOffset) / itemHeight) + sectionFirst);						
						
			ListView listView = (ListView)this.findViewById(android.R.id.list);
			listView.setSelection(item);		
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.station);
        
        // Display progress dialog
        this.loadingDialog = ProgressDialog.show(this, "", this.getApplicationContext().getString(R.string.general_dialog_loading_stations), true, false);
    	StationsLoadTask loader = new StationsLoadTask(this);
        loader.execute(new Activity[] { this });
        
        // Register intent
        changeListener = new FavoriteRemovedReceiver(this);
        
        // Set up list box and add context menu
        stationList = (ListView)this.findViewById(android.R.id.list);
        stationList.setTextFilterEnabled(true);
        
        gestureDetector = new GestureDetector(this, new StationScrollListener(this));

        stationList.setOnItemClickListener(new StationItemClickListener(this));
        stationList.setOnItemLongClickListener(new StationLongClickListener(this));
    }
    
    @Override
   	protected void onDestroy() {
       	super.onDestroy();
   		// The search box is set once the stations have loaded, so it is null before that.
   		if (searchBox != null)
   			searchBox.removeTextChangedListener(filterWatcher);
    	if (receiverRegistered)
    	{
    		this.unregisterReceiver(changeListener);
    		receiverRegistered = false;
    	}
   	}
    
    @Override
	protected void onPause()
	{
		((MyContext)getApplicationContext()).pause();

		super.onPause();
	}
    
	@Override
	protected void onResume()
	{
		if (!receiverRegistered)
		{
			// Registered once and kept until destroy: the favorites tab sends its updates while
			// this one is paused behind it.
			this.registerReceiver(changeListener, new IntentFilter(ACTION_STATIONS_UPDATE));
			receiverRegistered = true;
		}

		MyContext globals = ((MyContext)getApplicationContext()); 
		globals.resume();

		super.onResume();
	}
	
    /* (non-Javadoc)
	 * @see android.app.Activity#onSearchRequested()
	 */
	@Override
	public boolean onSearchRequested()
	{
		boolean rc = false;
		
		if (this.searchBox.requestFocus())
		{		
			InputMethodManager mgr = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	 mgr.showSoftInput(this.searchBox, InputMethodManager.SHOW_IMPLICIT);

	    	 rc = true;
		}
		return rc;
	}
	
	/**
	 * Static, so they are shared by every instance; scrollToSection reads touchY as a height
	 * measured from the top of the side index.
	 */
	static float touchX;
	static float touchY;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the activity window go only to the gesture detector built on
		// StationScrollListener, and its result is returned unchanged.
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	    
		LinearLayout sideIndex = (LinearLayout)findViewById(R.id.sideIndex);
	    // Read here, once the window has focus, because a view reports zero height before it has
	    // been laid out.
	    sideIndexHeight = sideIndex.getHeight();
	    
	    // Cleared first because this runs on every focus change, which would otherwise add another
	    // full set of labels.
	    sideIndex.removeAllViews();
	    
	    List<Station> stationItems = this.stations;
	    List<Object[]> rawSections = new ArrayList<Object[]>();
	    
	    String lastLetter = "";
	    int lastPosition = 0;
	    
	    // Example: names Apple, Avon, Bay. At i 0, A differs from the empty start and adds the
	    // throwaway {"", -1, -1}; at i 2, B adds {"A", 0, 1}; after the loop {"B", 2, 2} is added.
	    // lastPosition - 1 equals the index where the current letter began. An empty list adds
	    // only the throwaway record, so no sections remain.
	    for (int i = 0; i < stationItems.size(); ++i)
	    {
	    	String letter = stationItems.get(i).getName().substring(0, 1);
	    	
	    	if (!letter.equals(lastLetter))
	    	{
	    		Object[] sectionItem = {lastLetter, lastPosition - 1, i - 1};
	    		lastPosition = i + 1;
	    		
	    		rawSections.add(sectionItem);
	    		lastLetter = letter;
	    	}
	    }
	    
	    // At the end add in the final set of sections (create the last one)
	    Object[] sectionItem = {lastLetter, lastPosition - 1, stationItems.size() - 1};
	    rawSections.add(sectionItem);
	    
	    // Strip off the first throwaway record
	    if (rawSections.size() > 0)
	    {
	    	rawSections.remove(0);
	    }
	    	    	    
	    this.sections = (ArrayList) rawSections;
	    this.sectionCount = this.sections.size();
	    
	    // Pick the text size from the screen height
	    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
	    int size;
	    // Example: a screen taller than 800 pixels gets size 13, which also serves as the height
	    // per label in the fit calculation below.
	    if (screenHeight > 800)
	    {
	    	size = 13;
	    }
	    else if (screenHeight > 640)
	    {
	    	size = 12;
	    }
	    else
	    {
	    	size = 11;
	    }
	    
	    // Halve the number of shown entries until they fit into the side index
	    int maxEntries = (int)Math.floor(sideIndex.getHeight() / size);
	    // Example: an index 500 high with size 12 fits 41 labels; 100 sections halve to 50, then
	    // 25, so 25 are shown.
	    int shownEntries = this.sectionCount;
	    while (shownEntries > maxEntries)
	    {
	    	shownEntries /= 2;
	    }
	    
	    // Integer division happens before widening. 30 sections with 15 shown gives 2, so every
	    // second section is labelled. Math.max keeps an index too short for any label, or an
	    // empty list, from dividing by zero.
	    double increment = this.sectionCount / Math.max(1, shownEntries);

	    // The loop counts 1-based section numbers, hence the - 1 on get. With 100 sections and
	    // increment 4, labels go on sections 1, 5, 9 up to 97. The increment is at least 1
	    // whenever a section exists, so the loop always ends.
	    for (double i = 1; i <= this.sectionCount; i += increment)
	    {
	        Object[] section = (Object[])sections.get((int)i - 1);
	        String text = section[0].toString();
	        
	        TextView tv = new TextView(this);

	        tv.setText(text);
	        tv.setGravity(Gravity.CENTER);
	        tv.setTextSize(size);
	        tv.setLayoutParams(new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.WRAP_CONTENT,
	        		LinearLayout.LayoutParams.WRAP_CONTENT,
	        		1));

	        sideIndex.addView(tv);
	    }

	    // setOnTouchListener replaces any listener attached by an earlier focus change, so only
	    // one is active.
	    sideIndex.setOnTouchListener(new StationTouchListener(this));
	}
}
