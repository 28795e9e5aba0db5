/*
 * Shows the legal text layout and nothing else; pause and resume are passed on to the application
 * context after the framework calls.
 */
package com.qualebex.tidalchronoscope;

import android.app.Activity;
import android.os.Bundle;

import com.qualebex.tidalchronoscope.context.MyContext;

public class LegalActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal);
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
}
