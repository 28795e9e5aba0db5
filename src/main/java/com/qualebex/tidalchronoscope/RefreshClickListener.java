package com.qualebex.tidalchronoscope;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener
{
    RefreshClickListener(final TidalChronoscopeActivity activity)
    {  
        this.activity = activity;
    }
    final TidalChronoscopeActivity activity;
    
    @Override
    public final void onClick(View view)
    {
    	 // Closes the picker only; nothing is reset or saved.
    	 activity.hideDateTimePicker();

    }
}
