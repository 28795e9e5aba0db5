/*
 * Handles a view tap by stopping the application context's license check and then ending the
 * process with System.exit(0), so nothing after it runs.
 */
package com.qualebex.tidalchronoscope;

import android.view.View;

import com.qualebex.tidalchronoscope.context.MyContext;

final class ExitClickListener implements View.OnClickListener
{
    ExitClickListener(final TidalChronoscopeActivity activity)
    {  
        this.activity = activity;
    }
    final TidalChronoscopeActivity activity;
    
    @Override
    public final void onClick(View view)
    {
    	((MyContext)activity.getApplicationContext()).stopLicenseCheck();
	  	System.exit(0);

    }
}
