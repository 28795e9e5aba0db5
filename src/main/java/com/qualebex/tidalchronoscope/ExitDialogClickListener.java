/*
 * Dialog button handler that ignores which button was pressed, stops the license check on the
 * application context, then ends the process with exit status 0.
 */
package com.qualebex.tidalchronoscope;

import android.content.DialogInterface;

import com.qualebex.tidalchronoscope.context.MyContext;

final class ExitDialogClickListener implements DialogInterface.OnClickListener
{
    ExitDialogClickListener(final TidalChronoscopeActivity activity)
    {  
        this.activity = activity;
    }
    final TidalChronoscopeActivity activity;
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	((MyContext)activity.getApplicationContext()).stopLicenseCheck();

        System.exit(0);
    }
}
