package com.qualebex.tidalchronoscope;

import android.view.View;

import com.qualebex.tidalchronoscope.context.MyContext;

final class ClearStationClickListener implements View.OnClickListener
{
    ClearStationClickListener(final TidalChronoscopeActivity activity)
    {  
        this.activity = activity;
    }
    final TidalChronoscopeActivity activity;
    
    @Override
    public final void onClick(View view)
    {
    	
    	((MyContext)activity.getApplicationContext()).getClock().reset();
    	// The clock is reset first, so the saved instance and the display both get the reset time.
    	activity.updateSavedInstance( ((MyContext)activity.getApplicationContext()).getClock().getTime() );
    	activity.updateDisplay();

    }
}
