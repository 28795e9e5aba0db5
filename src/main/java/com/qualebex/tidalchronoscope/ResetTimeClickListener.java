package com.qualebex.tidalchronoscope;

import android.view.View;

import com.qualebex.tidalchronoscope.context.MyContext;

final class ResetTimeClickListener implements View.OnClickListener
{
    ResetTimeClickListener(final TidalChronoscopeActivity activity)
    {  
        this.activity = activity;
    }
    final TidalChronoscopeActivity activity;
    
    @Override
    public final void onClick(View view)
    {
    	
    	((MyContext)activity.getApplicationContext()).getClock().resetOffset();
    	// The clock is reset first, so the watch gets the reset time before the picker closes.
    	activity.watchSurface.getEngine().setTime( ((MyContext)activity.getApplicationContext()).getClock().getServerTime() );
    	activity.hideDateTimePicker();

    }
}
