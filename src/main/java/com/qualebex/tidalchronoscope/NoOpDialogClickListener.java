/*
 * Dialog button handler whose onClick does nothing; the stored activity is kept but not read by
 * the handler.
 */
package com.qualebex.tidalchronoscope;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
    NoOpDialogClickListener(final TidalChronoscopeActivity activity)
    {  
        this.activity = activity;
    }
    final TidalChronoscopeActivity activity;
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
