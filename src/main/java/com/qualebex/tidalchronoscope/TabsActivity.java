/*
 * Hosts the two station lists as tabs, all stations first and favorites second. Each tab gets a
 * custom indicator view inflated from the tab layout and showing the localized title, and its
 * content is an intent that starts the matching list activity.
 */
package com.qualebex.tidalchronoscope;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class TabsActivity extends TabActivity
{
	private TabHost tabHost;
	
	private void addTab(Intent intent, String title)
	{
		LayoutInflater inflater = LayoutInflater.from(this.tabHost.getContext());
	    View view = inflater.inflate(R.layout.tabs_bg, null);
	    ((TextView) view.findViewById(R.id.tabsText)).setText(title);
	    
	    // The title also serves as the tab tag, so two tabs with the same title would share one
	    // tag.
	    TabHost.TabSpec spec = this.tabHost.newTabSpec(title)
	    	                     .setIndicator(view)
	    	                     .setContent(intent);
	    
        this.tabHost.addTab(spec);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.tabs);
	    
	    // Create the main tabs
	    this.tabHost = (TabHost)this.findViewById(android.R.id.tabhost);
	    // The host is looked up by ID, so setup runs before any tab is added.
	    this.tabHost.setup();
	    
	    TabWidget tabs = this.tabHost.getTabWidget();
	    tabs.setDividerDrawable(R.drawable.tab_divider);
	    
	    Context context = this.getApplicationContext();
	    String title = context.getString(R.string.stations_tab_title_all);
	    this.addTab(new Intent().setClass(this, StationsActivity.class), title);
        
	    title = context.getString(R.string.stations_tab_title_favorites);
        this.addTab(new Intent().setClass(this, FavoriteStationsActivity.class), title);
	}	
}
