package com.qualebex.tidalchronoscope;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.qualebex.tidalchronoscope.context.MyContext;

/**
 * Offers the newer app on the Play Store. The started count in the settings records how the user
 * answered.
 */
public class NewVersionActivity extends Activity
{
	@Override
	public void onBackPressed()
	{
		// If the user hits the Back button, just set started count to
		// max to prevent nagging
		AppPreferences prefs = ((MyContext)getApplicationContext()).getSettings();
		// Only a count of exactly 0 is raised to the maximum. The -1 set after visiting the store
		// and any other value are left as they are.
		if (prefs.getStartedCount() == 0)
		{
			prefs.setStartedCountToMax();
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_version);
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
		super.onResume();
		
		((MyContext)getApplicationContext()).resume();
	}
	
	public void playStore(View view)
	{
		// Launch the Play Store page of the new version
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    // This market URI is handled by the Play Store app. startActivity throws
	    // ActivityNotFoundException if nothing handles it.
	    intent.setData(Uri.parse("market://details?id=com.qualebex.tidalchronoscope2"));
	    
	    this.startActivity(intent);
	    
	    // Set the started count to negative one
		AppPreferences prefs = ((MyContext)getApplicationContext()).getSettings();
		// -1 marks that the user went to the store, distinct from 0 and from the maximum set by
		// skip or back.
		prefs.setStartedCount(-1);
		
	    this.finish();
	}
	
	public void skip(View view)
	{
		// If the user hits the skip button, just set started count to
		// max to prevent nagging
		AppPreferences prefs = ((MyContext)getApplicationContext()).getSettings();
		if (prefs.getStartedCount() == 0)
		{
			prefs.setStartedCountToMax();
		}		
		
		this.finish();
	}	
}
